package com.dravivan.basePro.service.Interface;

import com.dravivan.basePro.service.JBusiCallback;

/**
 * Messages of third-party apps relayed through the server (module 112).
 */
public interface IThPartService {

    void sendP2pMessage(int uid, int tid, String msgId, String msgBody, JBusiCallback callback);

    void sendAssureP2pMessage(int uid, int tid, String msgId, String msgBody, JBusiCallback callback);

    void sendP2eMessage(String msgId, String msgBody, JBusiCallback callback);
}
