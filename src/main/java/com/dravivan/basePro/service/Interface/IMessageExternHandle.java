package com.dravivan.basePro.service.Interface;

import com.dravivan.basePro.service.entity.Interface.IChatBox;

import java.util.List;

/**
 * Hears every message the services store: chat messages sent and received, and the school and
 * organisation pushes that get a row in the conversation list.
 */
public interface IMessageExternHandle {

    void onReceiveMessage(IChatBox message);

    void onReceiveMessages(List<? extends IChatBox> messages);

    void onSendMessage(IChatBox message);
}
