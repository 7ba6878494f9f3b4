/*
 * Sends third-party messages over module 112 and turns replies and pushes for that module into UI
 * notifications. Each send method packs its arguments as a JSON body with ThPartMessagePackage,
 * issues an asynchronous request through JBusiService and records the returned sequence number
 * with onReqSend. The matching reply arrives in callback and is dispatched to a handler that calls
 * onReqHandle with the same event code. Server pushes arrive through notify, where receipts on cid
 * 1 and 4 are handled directly and other cids go to invokeMethod.
 */
package com.dravivan.basePro.service.impl;

import com.dravivan.basePro.service.BaseService;
import com.dravivan.basePro.service.Interface.IThPartService;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.JTcpNotifier;
import com.dravivan.basePro.service.entity.ThPartMessageEntry;
import com.dravivan.basePro.service.json.ThPartMessagePackage;
import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.util.InjectHandle;
import com.rm.sdk.ReqParam;
import com.rm.sdk.RspParam;

/**
 * @description 第三方接入
 */

class ThPartService extends BaseService implements JTcpNotifier, IRequestCallback, IThPartService {

    protected ThPartService() {}

    /**
     * Responses whose module id is not -127 are ignored here.
     */
    @Override
    public void callback(ResponseParam rspParam) {
        int moduleId = rspParam.getModuleId();
        if (moduleId == -127) {
            RspParam rsp = new RspParam(rspParam);
            invokeMethod(rsp);
        }
    }

    /* = = = = = = = = = = = =  P2P消息  = = = = = = = = = = = = =  */

    @Override
    public void sendP2pMessage(int uid, int tid, String msgId, String msgBody, JBusiCallback callback) {
        String body = ThPartMessagePackage.createP2p(uid, tid, msgId, msgBody);

        ReqParam param = createReqParam((byte) 112, 1);
        param.setParam(body);

        int seq = JBusiService.getInstance().asyncRequest(param, this);
        // The sequence number and event code recorded here pair with the code handSendP2pMessage
        // passes to onReqHandle, so the two codes must stay equal.
        onReqSend(seq, 112, callback, 7340033);
    }

    @InjectHandle(cid = 1)
    private void handSendP2pMessage(RspParam rsp) {
        onReqHandle(112, rsp, 7340033, null);
    }

    @Override
    public void sendAssureP2pMessage(int uid, int tid, String msgId, String msgBody, JBusiCallback callback) {
        String body = ThPartMessagePackage.createP2p(uid, tid, msgId, msgBody);

        // cid 4 is the assured variant; its body is built exactly like the plain P2P send.
        ReqParam param = createReqParam((byte) 112, 4);
        param.setParam(body);

        int seq = JBusiService.getInstance().asyncRequest(param, this);
        onReqSend(seq, 112, callback, 7340036);
    }

    @InjectHandle(cid = 4)
    private void handSendAssureP2pMessage(RspParam rsp) {
        onReqHandle(112, rsp, 7340036, null);
    }

    @Override
    public void sendP2eMessage(String msgId, String msgBody, JBusiCallback callback) {
        String body = ThPartMessagePackage.createP2e(msgId, msgBody);

        // The P2E body carries only the message id and text, with no user ids.
        ReqParam param = createReqParam((byte) 112, 2);
        param.setParam(body);

        int seq = JBusiService.getInstance().asyncRequest(param, this);
        onReqSend(seq, 112, callback, 7340034);
    }

    @InjectHandle(cid = 2)
    private void handSendP2eMessage(RspParam rsp) {
        onReqHandle(112, rsp, 7340034, null);
    }


    @Override
    public void notify(RspParam rsp) {

        if (rsp.getMid() == 112) {
            switch (rsp.getCid()) {
                case 1:
                    handReceiveP2pMessage(rsp);
                    break;

                case 4:
                    handReceiveAssureP2pMessage(rsp);
                    // Assured P2P pushes are acknowledged after the UI is notified.
                    ackMessage(rsp);
                    break;

                // Other cids, such as 3 and 5 carried by the annotated methods below, go to
                // invokeMethod.
                default:
                    invokeMethod(rsp);
                    break;
            }
        }
    }

    @InjectHandle(cid = 5)
    private void handE2pAssureMessage(RspParam rsp) {
        String message = ThPartMessagePackage.parseE2p(rsp.getParam());
        // Here the acknowledgement goes out before the UI is notified, the reverse of the cid 4
        // order in notify.
        ackMessage(rsp);
        notifyUI(112, message, 7344133);
    }

    @InjectHandle(cid = 3)
    private void handE2pMessage(RspParam rsp) {
        String message = ThPartMessagePackage.parseE2p(rsp.getParam());
        notifyUI(112, message, 7344131);
    }

    private void handReceiveP2pMessage(RspParam rsp) {
        ThPartMessageEntry messageEntry = ThPartMessagePackage.parseP2p(rsp.getParam());
        notifyUI(112, messageEntry, 7344129);
    }

    private void handReceiveAssureP2pMessage(RspParam rsp) {
        ThPartMessageEntry messageEntry = ThPartMessagePackage.parseP2p(rsp.getParam());
        notifyUI(112, messageEntry, 7344132);
    }

    private ReqParam getReqParam(int cid) {
        ReqParam param = new ReqParam();
        param.setMid(97);
        param.setCid(cid);
        param.setReqType(-1);
        param.setLen(0);

        return param;
    }


}
