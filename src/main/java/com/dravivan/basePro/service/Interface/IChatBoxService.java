/*
 * Declares the chat-list store: do-not-disturb and pin-to-top flags keyed by chat id plus type,
 * deletion by id or by type, a query into a caller-supplied list, and the total unread count.
 */
package com.dravivan.basePro.service.Interface;

import com.dravivan.basePro.service.entity.ChatBox;

import java.util.List;

public interface IChatBoxService {
    String TAG = IChatBoxService.class.getSimpleName();

    String ACTION_INSTANTMESSAGE = "com.dravivan.basePro.service.ACTION_MESSAGE";
    String  EXTRA_INSTANTMESSAGE = "EXTRA_INSTANTMESSAGE";


    void updateNobother(boolean b, String userId, int type);

    void updateTopTimestamp(String userId, int type);
    /**
     * Overload that takes the type as a String instead of an int.
     */
    void updateTopTimestamp(String userId, String type);

    void delChatByType(int type);

    void cleanChats();

    void queryChatbox(List<ChatBox> chatBoxs, int avoidWithEffective);

    boolean isNobother(String chatId, int type);

    boolean isChatTop(String chatId, int type);

    void delChatById(String chatId, int type);

    int getChatBoxUnReadCount();

}
