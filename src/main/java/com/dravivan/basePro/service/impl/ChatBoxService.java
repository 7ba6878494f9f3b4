package com.dravivan.basePro.service.impl;

import com.dravivan.basePro.service.Interface.IChatBoxService;
import com.dravivan.basePro.service.Interface.IMessageExternHandle;
import com.dravivan.basePro.service.database.ChatboxTable;
import com.dravivan.basePro.service.entity.ChatBox;
import com.dravivan.basePro.service.entity.Interface.IChatBox;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.service.entity.school.ExamResultNotify;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.entity.school.NoticeEntity;
import com.lanmenix.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list: the rows of ChatboxTable with their unread counts, which come from the
 * tables that hold the messages. It also takes the school and organisation pushes that get a row
 * (one row per push type), and hands chat messages to ChatBoxMessageExternHandle.
 */
class ChatBoxService implements IChatBoxService, IMessageExternHandle {

    private final ChatBoxMessageExternHandle messageHandle = new ChatBoxMessageExternHandle();

    @Override
    public void updateNobother(boolean b, String userId, int type) {
        ChatboxTable.getInstance().updateNobother(b, userId, type);
    }

    /**
     * Pins (timestamp in ms) or unpins (empty) every row of the type.
     */
    @Override
    public void updateTopTimestamp(String timestamp, int type) {
        ChatboxTable.getInstance().updateTopTimestamp(timestamp, "", type);
    }

    /**
     * Pins (timestamp in ms) or unpins (empty) the chat, whatever its type.
     */
    @Override
    public void updateTopTimestamp(String timestamp, String chatId) {
        ChatboxTable.getInstance().updateTopTimestamp(timestamp, chatId, 0);
    }

    @Override
    public void delChatByType(int type) {
        ChatboxTable.getInstance().delChatByType(type);
    }

    @Override
    public void cleanChats() {
        ChatboxTable.getInstance().cleanChats();
    }

    /**
     * Appends the rows of the chat type (0 = all) with their unread counts: chats count their
     * unread messages, school push rows their unread pushes, the organisation pop row its unread
     * contents.
     */
    @Override
    public void queryChatbox(List<ChatBox> chatBoxs, int chatType) {
        int start = chatBoxs.size();
        ChatboxTable.getInstance().queryChatbox(chatBoxs, chatType);
        ServiceManager manager = ServiceManager.getInstance();
        for (int i = start; i < chatBoxs.size(); i++) {
            ChatBox box = chatBoxs.get(i);
            int type = box.getChatType();
            if (type == 1 || type == 2) {
                box.setUnreadCounte(manager.getIImService()
                        .queryUnreadMessageCountByChatId(box.getChatId(), type));
            } else if (type == 11) {
                box.setUnreadCounte(manager.getIOrganizeService().queryPopPushContentUnReadCount());
            } else {
                box.setUnreadCounte(manager.getISchoolService().queryUnreadCount(type));
            }
        }
    }

    @Override
    public boolean isNobother(String chatId, int type) {
        return ChatboxTable.getInstance().isNobother(chatId, type);
    }

    @Override
    public boolean isChatTop(String chatId, int type) {
        return ChatboxTable.getInstance().isChatTop(chatId, type);
    }

    @Override
    public void delChatById(String chatId, int type) {
        ChatboxTable.getInstance().delChatById(chatId, type);
    }

    @Override
    public int getChatBoxUnReadCount() {
        List<ChatBox> boxes = new ArrayList<ChatBox>();
        queryChatbox(boxes, 0);
        int count = 0;
        for (ChatBox box : boxes) {
            count += box.getUnreadCounte();
        }
        return count;
    }

    /**
     * A chat message updates its chat's row; a school or organisation push becomes the last line
     * of its type's row, at the time it arrived.
     */
    @Override
    public void onReceiveMessage(IChatBox message) {
        if (message instanceof IMessageInterface) {
            messageHandle.onReceiveMessage(message);
            return;
        }
        String content = "";
        if (message instanceof Homework) {
            content = ((Homework) message).getSubject();
        } else if (message instanceof NoticeEntity) {
            content = ((NoticeEntity) message).getNoticeName();
        } else if (message instanceof ActiveEntity) {
            content = ((ActiveEntity) message).getActiveName();
        } else if (message instanceof ExamResultNotify) {
            content = ((ExamResultNotify) message).getExamName();
        } else if (message instanceof OrganizeContent) {
            content = ((OrganizeContent) message).getName();
        }
        ChatboxTable.getInstance().insertChatbox(new ChatBox(message.getChatId(), "", content,
                DateUtil.currentTime(), 0, message.getChatType()));
    }

    @Override
    public void onReceiveMessages(List<? extends IChatBox> messages) {
        for (IChatBox message : messages) {
            onReceiveMessage(message);
        }
    }

    @Override
    public void onSendMessage(IChatBox message) {
        messageHandle.onSendMessage(message);
    }
}
