package com.dravivan.basePro.service.impl;

import android.text.TextUtils;

import com.dravivan.basePro.service.Interface.IMessageExternHandle;
import com.dravivan.basePro.service.database.ChatboxTable;
import com.dravivan.basePro.service.database.GroupTable;
import com.dravivan.basePro.service.entity.ChatBox;
import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.Interface.IChatBox;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;

import java.util.List;

/**
 * Keeps the conversation list in step with the chat messages: each message sent or received
 * becomes the last line of its chat's row in ChatboxTable, titled with the user's nick or the
 * group's name.
 */
class ChatBoxMessageExternHandle implements IMessageExternHandle {

    @Override
    public void onReceiveMessage(IChatBox message) {
        updateChatBox((IMessageInterface) message);
    }

    @Override
    public void onReceiveMessages(List<? extends IChatBox> messages) {
        for (IChatBox message : messages) {
            onReceiveMessage(message);
        }
    }

    @Override
    public void onSendMessage(IChatBox message) {
        updateChatBox((IMessageInterface) message);
    }

    private void updateChatBox(IMessageInterface msg) {
        ChatBox box = new ChatBox(msg.getChatId(), getChatTitle(msg.getChatId(), msg.getChatType()),
                msg.getMsgContent(), msg.getTimestamp(), msg.getMsgtype(), msg.getChatType());
        ChatboxTable.getInstance().insertChatbox(box);
    }

    /**
     * A group chat (type 2) is titled by the group's name, a chat with a user by the user's nick;
     * the chat id stands in for either while it is unknown.
     */
    private String getChatTitle(String chatId, int chatType) {
        String title = null;
        if (chatType == 2) {
            GroupEntity group = GroupTable.getInstance().queryGroupEntry(chatId);
            if (group != null) {
                title = group.getGroupName();
            }
        } else if (!TextUtils.isEmpty(chatId) && TextUtils.isDigitsOnly(chatId)) {
            title = ServiceManager.getInstance().getIFriendService().getUserNick(Integer.parseInt(chatId));
        }
        return TextUtils.isEmpty(title) ? chatId : title;
    }
}
