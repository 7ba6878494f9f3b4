/*
 * Implements the instant-messaging service over requests tagged with module id 97. Text, location
 * and gif messages are packaged and sent directly, while photo, audio and video messages first
 * request a file id, then upload the file, then send a message that refers to it. Sent messages
 * are stored in a MessageTable, and their status is updated as request responses and upload
 * results arrive through the callback methods. Each request is matched back to its message through
 * the value stored in params. Incoming pushes are parsed by command id and either stored and
 * announced at once or queued and flushed in batches. Results reach listeners through BaseService
 * notifier lists, a package-scoped broadcast and registered external handlers.
 */
package com.dravivan.basePro.service.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpProgressor;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.fhttp.FileProgress;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.service.BaseService;
import com.dravivan.basePro.service.Interface.IImService;
import com.dravivan.basePro.service.Interface.IMessageExternHandle;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.JTcpNotifier;
import com.dravivan.basePro.service.Resource;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.GroupTable;
import com.dravivan.basePro.service.database.MessageTable;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.database.simple.ChatBuffer;
import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.ImMessage;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.entity.MessageSearchResult;
import com.dravivan.basePro.service.xml.msg.MessagePackage;
import com.dravivan.basePro.service.xml.msg.MessageParser;
import com.dravivan.basePro.util.HandlerUtil;
import com.dravivan.component.emoji.EmotionManager;
import com.dravivan.component.emoji.GifEmotion;
import com.dravivan.component.emoji.IEmotion;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.util.CharacterUtil;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;
import com.rm.sdk.ReqParam;
import com.rm.sdk.RspParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即使通信服务
 * 
 * @title ImService
 * @package com.dravivan.basePro.service.impl
 */
class ImService extends BaseService implements JTcpNotifier, IRequestCallback, FHttpProgressor, FHttpCallback, IImService
{
    /**
     * Value of the "t" field that marks a gif body, both when building outgoing gif bodies and
     * when classifying incoming ones in updateMessageType.
     */
    private static final int TYPE_GIF = 1;
    /**
     * Vids of the known gif emotions, built lazily on the first isSupportId call and then kept for
     * the life of the class.
     */
    private static List<Integer> suportv = null;

    /**
     * Incoming messages waiting for the poster runnable; every access is synchronized on this
     * service instance.
     */
    private List<IMessageInterface> cacheMsgs = new ArrayList<IMessageInterface>();

    /**
     * Hooks told about every stored, sent or batch-received message; the constructor registers the
     * first one.
     */
    private List<IMessageExternHandle> mMssageExternHandles = new ArrayList<IMessageExternHandle>();
    /**
     * True while the poster runnable is scheduled; guarded by the same lock as cacheMsgs so only
     * one poster chain runs at a time.
     */
    private boolean batched = false;
    /**
     * Consecutive poster runs that found the cache empty; the chain stops once this reaches 10.
     */
    private int batchTime = 0;

    MessageTable mMessageTable = new MessageTable();
    /**
     * File ids whose download failed, keyed by file id; downloadFile skips any id found here.
     */
    Map<String, Integer> mErrorFileDownIds = new HashMap<>();

    /**
     * Flushes cacheMsgs every 2000 ms on the main handler. Ten empty runs in a row end the chain:
     * runs 1 to 9 reschedule, and run 10 gives batchTime 10, clears batched and stops. That is
     * about 20 seconds of silence, after which startBatchHanlder starts a new chain.
     */
    private Runnable poster = new Runnable()
    {

        @Override
        public void run()
        {
            List<IMessageInterface> imsgs = new ArrayList<IMessageInterface>();
            // Uses the same monitor as handleIncomingMessage and startBatchHanlder, so adding to
            // the cache and draining it cannot interleave.
            synchronized (ImService.this)
            {
                // Copies and then clears the cache, so the database and notification work below
                // runs without holding the lock.
                imsgs.addAll(cacheMsgs);
                cacheMsgs.clear();

                if (imsgs.isEmpty())
                {
                    batchTime++;
                }
                else
                {
                    batchTime = 0;
                }

                if (batchTime < 10)
                {
                    HandlerUtil.getMainHandler().postDelayed(poster, 2000);

                }
                else
                {
                    batched = false;
                    batchTime = 0;
                }
            }

            // Runs after the lock is released, so new messages can be queued while this batch is
            // written.
            mMessageTable.insertMessages(imsgs);
            externaHandleMessages(imsgs);
            if (!imsgs.isEmpty())
            {
                // Only the first message of the batch is announced, with notify id 6362112, to the
                // listeners registered under 6361856.
                notifyMessage(imsgs.get(0), 6362112);
            }
        }
    };

    protected ImService()
    {
        super();
        // Every stored, sent or batch-received message is passed to this chat-box handler.
        mMssageExternHandles.add(new ChatBoxMessageExternHandle());

    }

    @Override
    public void delMessageByChatId(String toChatId, int type)
    {
        mMessageTable.delMessageByChatId(toChatId, type);
    }

    @Override
    public void queryMessageByChatId(String chatId, List<IMessageInterface> msgs, int size, int chatType)
    {
        mMessageTable.queryMessageByChatId(chatId, msgs, size, chatType);
    }

    @Override
    public void queryMessageByChatId(String chatId, List<IMessageInterface> msgs, int size, String condition, int messageType, int chatType)
    {
        mMessageTable.queryMessageByChatId(chatId, msgs, size, condition, messageType, chatType);
    }

    @Override
    public void queryPicturesByChatId(String chatId, List<String> files, int chatType)
    {
        mMessageTable.queryPicturesByChatId(chatId, files, chatType);
    }

    @Override
    public void setMessageReadByChatId(String chatId, int chatType)
    {
        mMessageTable.setMessageReadByChatId(chatId, chatType);
    }

    @Override
    public void queryMessageByCondition(String condition, List<MessageSearchResult> rt, int messageType)
    {
        mMessageTable.queryMessageByCondition(condition, rt, messageType);
    }

    @Override
    public void delMessages()
    {
        mMessageTable.delMessage();
    }

    @Override
    public int queryUnreadmessageCount()
    {
        return mMessageTable.queryUnreadmessageCount();
    }

    @Override
    public void sendWordMessage(final String content, final String chatId, int chatType, JBusiCallback callback)
    {
        long timestamp = DateUtil.currentTime();
        int count = (content.length() - 1) / 300 + 1;
        for (int i = 0; i < count; i++)
        {
            // Each part gets its own timestamp, one greater than the last and starting one past
            // the current time, so the parts keep their order.
            timestamp++;
            int slen = 300;
            if (i == count - 1)
            {
                slen = content.length() - i * 300;
            }
            String sc = content.substring(i * 300, i * 300 + slen);
            ImMessage msg = new ImMessage(ServiceManager.getInstance().getIAuthService().getSelfId()
                    , chatId
                    , 0
                    , sc
                    , timestamp);
            msg.setChatType(chatType);
            sendWordMessageImpl(msg, callback, false);
        }
    }

    /**
     * Maps the message type to a command id, sends the packaged body and records the status. Group
     * chats (chat type 2) use one id set and all other chat types use the other. Unmatched types
     * keep cid 0. With reSend true the message is not inserted again, and its status and params
     * entry are set here instead of by onReqSendMsg.
     */
    public void sendWordMessageImpl(IMessageInterface msg, JBusiCallback callback, boolean reSend)
    {
        int cid = 0;
        if (2 == msg.getChatType())
        {
            switch (msg.getMsgtype())
            {
                case 0:
                case 12292:
                    cid = 5;
                    break;
                case 5:
                    cid = 23;
                    break;
                case 8192:
                case 8193:
                    cid = 45;
                    break;
            }
        }
        else
        {
            switch (msg.getMsgtype())
            {
                case 0:
                    cid = 1;
                    break;
                case 5:
                    cid = 22;
                    break;
                case 8192:
                case 8193:
                    cid = 43;
                    break;
            }
        }
        // A GIF (8193) is packaged with a tip text loaded from the string resource
        // "msg_tip_gif_notfiy"; every other type uses the plain send XML.
        ReqParam param = getReqParam(cid);
        if (msg.getMsgtype() == 8193)
        {
            param.setParam(MessagePackage.createSendGifXml(msg, CharacterUtil.getStringWithName(ServiceManager.getInstance()
                    .getContext(), "msg_tip_gif_notfiy")));
        }
        else
        {
            param.setParam(MessagePackage.createSendXml(msg));
        }
        msg.setStatus(10);
        if (!reSend)
        {
            // A new message is inserted and handed to the external handlers before the request
            // goes out, so it is stored even if sending fails.
            onSendMessage(msg);
        }
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (!reSend)
        {
            // The function id combines 0x610100 with the command id; a group text message with cid
            // 5 gives 0x610105.
            onReqSendMsg(msg, ret, 97, callback, 0x610100 | cid);
        }
        else
        {
            // A return value above 1 means the request was queued; the message is kept under that
            // value so the response handler can find it.
            if (ret > 1)
            {
                msg.setStatus(4);
                params.put(ret, msg);
            }
            else
            {
                msg.setStatus(2);
            }
            notifyInstantMessageStatus(msg);
        }
        // Persists whatever status the branches above left on the message, stamped with the
        // current time.
        mMessageTable.setMessageStatusbyMsgId(msg.getMessageId(), msg.getStatus(), DateUtil.currentTime());
    }

    @Override
    public void sendLocationMessage(String content, String chatId, int chatType, JBusiCallback callback)
    {
        long timestamp = DateUtil.currentTime();
        ImMessage msg = new ImMessage(ServiceManager.getInstance().getIAuthService().getSelfId()
                , chatId
                , 5
                , content
                , timestamp);
        msg.setChatType(chatType);
        sendWordMessageImpl(msg, callback, false);
    }

    @Override
    public void sendGifMessage(String content, int vNo, String tipContent, String chatId, int chatType, JBusiCallback callback)
    {
        long timestamp = DateUtil.currentTime();
        ImMessage msg = new ImMessage(ServiceManager.getInstance().getIAuthService().getSelfId()
                , chatId
                , 8193
                , MessagePackage.creatOtherMessageBody(TYPE_GIF, vNo, content, tipContent)
                , timestamp);
        // Local gif name is "<content>_<vNo>.gif", the same pattern updateMessageType builds for
        // incoming gifs.
        msg.setPhotoRadio(content + "_" + vNo + ".gif");
        msg.setChatType(chatType);
        sendWordMessageImpl(msg, callback, false);
    }

    @Override
    public void sendMediaMessage(final FileParam initParam, String chatId, int chatType, JBusiCallback callback)
    {
        // The message content starts as the file name up to its first dot, so "abc.jpg" gives
        // "abc". The name must contain a dot, or substring gets an index of -1 and throws.
        String initPath = initParam.getFileName();
        String initId = initPath.substring(0, initPath.indexOf("."));
        ImMessage msg = new ImMessage(ServiceManager.getInstance().getIAuthService().getSelfId()
                , chatId
                , convertFileTypeMessageType(initParam.getFileType())
                , initId
                , DateUtil.currentTime());
        msg.setChatType(chatType);
        // Only file type 1 (photo) records photo ratio; other types record the duration.
        if (initParam.getFileType() == 1)
        {
            /** 图片消息，使用缩放后的尺寸 */
            String photoRadio = FileUtil.getPhotoRadio(initParam.getFileName());
            msg.setPhotoRadio(photoRadio);

        }
        else
        {
            msg.setDuration(initParam.getDuration());
        }

        msg.setStatus(12);

        // Stored before the file id is requested, so the message exists in the table while the
        // file id request and upload are pending.
        onSendMessage(msg);
        int ret = getMediaFileId(initParam, msg, callback);
        if (ret > 1)
        {
            msg.setStatus(12);
            // With no callback this returns early, so onReqSend and the status write below run
            // only when a callback is given or the request failed.
            if (callback == null)
            {
                return;
            }
            callback.callback(msg, 97, 6357257, 0);
        }
        else
        {
            msg.setStatus(2);
        }
        onReqSend(msg, ret, 97, callback, 6357257);
        mMessageTable.setMessageStatusbyMsgId(msg.getMessageId(), msg.getStatus(), DateUtil.currentTime());
    }

    /**
     * Requests a new file id with command 9. On success it stores the message and its FileParam as
     * a Pair, and also the callback, under the request's return value; handleGetFileId reads both
     * back. Returns that value, where anything up to 1 means the request was not queued.
     */
    private int getMediaFileId(FileParam initParam, IMessageInterface msg, JBusiCallback callback)
    {
        ReqParam param = getReqParam(9);
        param.setParam(MessagePackage.createGetFileId());
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (ret > 1)
        {
            Pair<IMessageInterface, FileParam> p = Pair.create(msg, initParam);
            params.put(ret, p);
            callbacks.put(ret, callback);
        }
        return ret;
    }

    /**
     * Sends the message that refers to an uploaded file. cid defaults to 2 with an empty body,
     * which stays unchanged for unmatched chat or message types. Types 1 and 3 both use the audio
     * packer, and type 2 uses the photo packer. Group chats use cids 7, 6 and 8; chat type 1 uses
     * 3, 2 and 4.
     */
    public void sendMediaMessageImpl(IMessageInterface msg, JBusiCallback callback)
    {
        int cid = 2;
        String senddata = "";
        if (2 == msg.getChatType())
        {
            switch (msg.getMsgtype())
            {
                case 1:
                    cid = 7;
                    senddata = MessagePackage.createAudioSendData(msg);
                    break;
                case 2:
                    cid = 6;
                    senddata = MessagePackage.createPhotoSendData(msg);
                    break;
                case 3:
                    cid = 8;
                    senddata = MessagePackage.createAudioSendData(msg);
                    break;
            }
        }
        else if (1 == msg.getChatType())
        {
            switch (msg.getMsgtype())
            {
                case 1:
                    cid = 3;
                    senddata = MessagePackage.createAudioSendData(msg);
                    break;
                case 2:
                    cid = 2;
                    senddata = MessagePackage.createPhotoSendData(msg);
                    break;
                case 3:
                    cid = 4;
                    senddata = MessagePackage.createAudioSendData(msg);
                    break;
            }
        }
        ReqParam param = getReqParam(cid);
        param.setParam(senddata);
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (ret > 1)
        {
            msg.setStatus(4);
            params.put(ret, msg);
            if (callback != null)
            {
                callback.callback(msg, 97, 0x610100 | cid, 0);
            }
        }
        else
        {
            msg.setStatus(2);
        }
        // Runs whether or not the callback was null, and then listeners get the new status.
        onReqSend(msg, ret, 97, callback, 0x610100 | cid);
        notifyInstantMessageStatus(msg);
    }

    @Override
    public void reSendMessage(IMessageInterface msg, JBusiCallback callback)
    {
        // Resent messages take a new timestamp before being packaged.
        msg.setTimestamp(DateUtil.currentTime());
        switch (msg.getMsgtype())
        {
            case 0:
            case 5:
            case 8193:
            case 8192:
            case 12292:
                sendWordMessageImpl(msg, callback, true);
                break;
            case 1:
            case 2:
            case 3:
                /** 重新获取一个fileid */
                FileParam param = new FileParam();
                // The FileParam is rebuilt from the stored message. After handleGetFileId runs,
                // the message content is the previous file id, so the local file name comes from
                // that id.
                param.setFileType(convertMessageTypeFileType(msg.getMsgtype()));
                param.setDuration(msg.getDuration());
                param.setFileName(getFileNameByMessageType(msg.getMsgtype(), msg.getMsgContent()));
                // A resend of a media message therefore repeats the whole path: new file id,
                // rename, upload, then sendMediaMessageImpl. Message types not listed are ignored.
                getMediaFileId(param, msg, callback);
                break;
        }
    }

    /**
     * 请求audio或video/photo 文件的fileId返回处理,然后上传文件到服务器
     */
    private void handleGetFileId(RspParam param)
    {

        // Reads back the callback and the Pair stored by getMediaFileId under this response's
        // sequence.
        JBusiCallback callback = getCallback(param.getSeq());
        /** 拼接文件上传URL并，启动上传 */
        @SuppressWarnings("unchecked")
        Pair<IMessageInterface, FileParam> p = (Pair<IMessageInterface, FileParam>) getParam(param.getSeq());
        FileParam initParam = p.second;

        if (param.getErrcode() == 0)
        {
            // Success needs both error code 0 and a parsable file param; any other outcome falls
            // through to the failure handling below.
            FileParam fparam = MessageParser.parseFileParam(param.getParam());
            if (fparam != null)
            {
                initParam.setFileId(fparam.getFileId());
                initParam.setFileKey(fparam.getFileKey());
                // Renames the local file from its initial name to the name based on the file id,
                // so later lookups by file id find it.
                FileUtil.renameFile(initParam.getFileName(), initParam.getFileNameByFileId());
                // From here on the message content is the file id; callback(boolean, String, int)
                // and downloadFile rely on this to find the message and the file.
                p.first.setMsgContent(fparam.getFileId());
                p.first.setStatus(13);

                mMessageTable.updateFileId(p.first.getMessageId(), initParam.getFileId());

                String uploadUrl = FileUpDownUtil.getUploadUrl(initParam.getFileId()
                        , initParam.getFileType()
                        , ServiceManager.getInstance().getIAuthService().getSelfId()
                        , initParam.getFileKey()
                        , 1);
                String path = FileUtil.getFileByName(initParam.getFileNameByFileId())
                        .getAbsolutePath();

                // This service is both the progress listener and the completion callback, so
                // results come back through publicProgress and callback(boolean, String, int).
                FHttpUtil.getInstance().upload(initParam.getFileId(), path, uploadUrl, this, this);

                if (callback != null)
                {
                    // The function id here is the response cid combined with 0x610200; cid 9 gives
                    // 0x610209.
                    callback.callback(p.first, 97, param.getCid() | 0x610200, 0);
                }
                return;
            }
        }

        // Failure: status 2 is stored and reported, and the callback gets error 11000.
        p.first.setStatus(2);
        mMessageTable.setMessageStatusbyMsgId(p.first.getMessageId(), 2, DateUtil.currentTime());
        notifyInstantMessageStatus(p.first);
        if (callback != null)
        {
            callback.callback(p.first, 97, param.getCid() | 0x610200, 11000);
        }

    }

    @Override
    public void postIm()
    {
        // Command id -1 with no callback, so nothing tracks the outcome.
        ReqParam param = getReqParam(-1);
        JBusiService.getInstance().asyncRequest(param, null);
    }

    @Override
    public void notify(RspParam param)
    {
        // Only pushes for module 97 are handled; all others are ignored.
        if (param.getMid() == 97)
        {
            handleIncomingMessage(param);
        }

    }

    /**
     * Parses a push by command id. Ids 1–8, 22, 23, 43 and 45 are stored and announced at once.
     * Their paired ids (10–17, 24, 25, 44 and 46) use the same parsers but go through the batch
     * queue. Group variants set chat type 2. An unknown cid leaves msg null, so nothing is stored
     * or acknowledged.
     */
    private void handleIncomingMessage(RspParam param)
    {
        ImMessage msg = null;
        IMessageInterface notifyMsg = null;
        int cid = param.getCid();
        switch (cid)
        {
            case 1:
            case 10:
                msg = MessageParser.parseWordMessage(param.getParam(), false);
                break;
            case 2:
            case 11:
                msg = MessageParser.parsePhotoMessage(param.getParam(), false);
                break;
            case 3:
            case 12:
                msg = MessageParser.parseAudioMessage(param.getParam(), false);
                break;
            case 4:
            case 13:
                msg = MessageParser.parseVideoMessage(param.getParam(), false);
                break;
            case 5:
            case 14:
                msg = MessageParser.parseWordMessage(param.getParam(), true);
                msg.setChatType(2);
                /** 判断是不是有@信息推送 */
                notifyMsg = createInstenceNotifyMsg(msg);
                break;
            case 6:
            case 15:
                msg = MessageParser.parsePhotoMessage(param.getParam(), true);
                msg.setChatType(2);
                break;
            case 7:
            case 16:
                msg = MessageParser.parseAudioMessage(param.getParam(), true);
                msg.setChatType(2);
                break;
            case 8:
            case 17:
                msg = MessageParser.parseVideoMessage(param.getParam(), true);
                msg.setChatType(2);
                break;
            case 22:
            case 24:
                msg = MessageParser.parseLocationMessage(param.getParam(), false);
                break;
            case 23:
            case 25:
                msg = MessageParser.parseLocationMessage(param.getParam(), true);
                msg.setChatType(2);
                break;
            case 43:
            case 44:
                msg = MessageParser.parseWordMessage(param.getParam(), false);
                // Types 43/44 and 45/46 carry a JSON body, which decides between the gif type 8193
                // and the generic type 8192.
                updateMessageType(msg);
                break;
            case 45:
            case 46:
                msg = MessageParser.parseWordMessage(param.getParam(), true);
                updateMessageType(msg);
                msg.setChatType(2);
                break;
        }
        if (msg != null)
        {
            // Every parsed incoming message gets status 100 before it is stored.
            msg.setStatus(100);
            if (msg != null)
            {
                if (cid == 1 || cid == 2 || cid == 3 || cid == 4
                        || cid == 22 || cid == 43 || cid == 5 || cid == 6
                        || cid == 7 || cid == 8 || cid == 45 || cid == 23)
                {
                    handleMessage(msg);
                    if (notifyMsg != null)
                    {
                        handleMessage(notifyMsg);
                    }
                }
                else
                {
                    synchronized (this)
                    {
                        cacheMsgs.add(msg);
                        if (notifyMsg != null)
                        {
                            cacheMsgs.add(notifyMsg);
                        }
                    }
                    // Starts the poster chain if it is not already running; queued messages are
                    // written within about 2 seconds.
                    startBatchHanlder();
                }
                // Every parsed push is acknowledged after it is handled or queued, echoing its
                // mid, cid and seq.
                ackMessage(param, msg.getSenderId());

            }

        }
    }

    /**
     * Reads "t", "v" and "e.k" from the JSON content. For example, {"t":1,"v":3,"e":{"k":"smile"}}
     * with vid 3 known gives type 8193 and photo ratio "smile_3.gif". Any other type or an unknown
     * vid gives 8192. Missing numbers read as 0. A parse error is logged and leaves the type
     * unchanged.
     */
    private void updateMessageType(ImMessage msg)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(msg.getMsgContent());
            int type = jsonObject.optInt("t");
            int vId = jsonObject.optInt("v");
            if (TYPE_GIF == type && isSupportId(vId))
            {
                JSONObject obj = jsonObject.optJSONObject("e");
                msg.setPhotoRadio(obj.optString("k") + "_" + vId + ".gif");
                msg.setMsgType(8193);
            }
            else
            {
                msg.setMsgType(8192);
            }

        }
        catch (JSONException e)
        {
            LogUtil.d(TAG, e);
        }

    }

    /**
     * Membership test against the gif vids. The list is filled once from EmotionManager, taking
     * only GifEmotion entries, so later changes to the gif list are not seen.
     */
    private boolean isSupportId(int vId)
    {
        if (suportv == null)
        {
            suportv = new ArrayList<Integer>();
            List<IEmotion> list = EmotionManager.getGiflist();
            for (IEmotion iEmotion : list)
            {
                if (iEmotion instanceof GifEmotion)
                {
                    GifEmotion emotion = (GifEmotion) iEmotion;
                    suportv.add(emotion.getVid());
                }
            }

        }
        return suportv.contains(vId);
    }

    /**
     * 自定信通知消息
     */
    private IMessageInterface createInstenceNotifyMsg(IMessageInterface msg)
    {

        // Returns null unless the text contains "@all" or "@" plus the user's own name and the
        // sender is in the user table.
        ImMessage notice = null;
        // 判断是不是@all或@当前用户，且发送者在用户表中
        if ((msg.getMsgContent().contains("@all") || msg.getMsgContent().contains("@" + ServiceManager
                .getInstance().getIAuthService().getSelfName()))
                && UserTable.getInstance().existInUser(msg.getSenderId()))
        {
            GroupEntity group = GroupTable.getInstance().queryGroupEntry(msg.getChatId());
            String content;
            // With a known, non-empty group name the notice reads "<group name>:<text>"; otherwise
            // it is just the text.
            if (group != null && !TextUtils.isEmpty(group.getGroupName()))
            {
                content = String.format(Locale.getDefault(), "%s:" +
                        "%s", group.getGroupName(), msg.getMsgContent());

            }
            else
            {
                content = String.format(Locale.getDefault(), "%s", msg.getMsgContent());


            }
            // The notice uses the sender id as both sender and chat id, is unread, and has status
            // 100 and type 1000.
            notice = new ImMessage(
                    msg.getSenderId(),
                    String.valueOf(msg.getSenderId()),
                    0,
                    content,
                    DateUtil.currentTime());
            notice.setReadStatus(0);
            notice.setStatus(100);
            notice.setMsgType(1000);
        }
        return notice;
    }

    private void ackMessage(RspParam param, int fromId)
    {
        // Echoes the push's mid, cid and seq with request type 0 and an ack body naming the
        // sender; no callback is attached.
        ReqParam rparam = new ReqParam();
        rparam.setMid(param.getMid());
        rparam.setCid(param.getCid());
        rparam.setSeq(param.getSeq());
        LogUtil.d(TAG, "ackSeq" + (int) param.getSeq());
        rparam.setReqType(0);
        rparam.setParam(MessagePackage.createAck(fromId));
        rparam.setLen(0);
        JBusiService.getInstance().asyncRequest(rparam, null);
    }

    @Override
    public void callback(ResponseParam rspParam)
    {
        RspParam param = new RspParam(rspParam);
        if (param.getMid() == 97)
        {
            // The cases match the command ids chosen in the send methods: single-chat sends, group
            // sends, and the file id request 9.
            switch (param.getCid())
            {

                case 2:
                case 3:
                case 4:
                case 1:
                case 22:
                case 43:
                    handleInstanceMsgRsp(param);
                    break;
                case 6:
                case 7:
                case 8:
                case 5:
                case 23:
                case 45:
                    handleGMsgRsp(param);
                    break;
                case 9:
                    handleGetFileId(param);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Finishes a single-chat send: status is stored and announced from the error code, and the
     * message object is passed to onReqHandle.
     */
    private void handleInstanceMsgRsp(RspParam param)
    {
        JBusiCallback callback = getCallback(param.getSeq());
        IMessageInterface msg = (IMessageInterface) getParam(param.getSeq());
        updateMessageStatus(msg, param);
        onReqHandle(97, callback, param, 0x610200 | param.getCid(), msg);
    }

    /**
     * Finishes a group send. It differs from the single-chat path in handling error codes 33 and
     * 19 and in passing only the message id to onReqHandle.
     */
    private void handleGMsgRsp(RspParam param)
    {
        JBusiCallback callback = getCallback(param.getSeq());
        IMessageInterface p = (IMessageInterface) getParam(param.getSeq());
        // On 33 or 19 the group's local data is removed and the UI is told the chat id, before the
        // send status is recorded.
        if (param.getErrcode() == 33 || param.getErrcode() == 19)
        {
            /** 删除群表过程中，不再推送到该群，但如果之前保存有的话，则先删除相应的信息 */

            cleanGroupData(p.getChatId());
            notifyUI(98, p.getChatId(), 6422532);
        }
        updateMessageStatus(p, param);
        onReqHandle(97, callback, param, 0x610200 | param.getCid(), p.getMessageId());

    }

    /**
     * Error code 0 gives status 1 and any other code gives status 2. The status is written to the
     * message, the table and the status listeners.
     */
    private void updateMessageStatus(IMessageInterface msg, RspParam param)
    {
        if (param.getErrcode() == 0)
        {
            msg.setStatus(1);
            mMessageTable.setMessageStatusbyMsgId(msg.getMessageId(), 1, DateUtil.currentTime());
        }
        else
        {
            msg.setStatus(2);
            mMessageTable.setMessageStatusbyMsgId(msg.getMessageId(), 2, DateUtil.currentTime());
        }
        notifyInstantMessageStatus(msg);
    }

    private void cleanGroupData(String groupId)
    {
        // Deletes the group row, its chat box entry (type 2) and all of its messages.
        GroupTable.getInstance().delGroupById(groupId);
        ServiceManager.getInstance().getChatBoxService().delChatById(groupId, 2);
        mMessageTable.delMessageByChatId(groupId, 2);
    }

    @Override
    public int queryUnreadMessageCountByChatId(String chatId, int chatType)
    {
        return mMessageTable.queryUnreadMessageCountByChatId(chatId, chatType);
    }

    /**
     * True for the immediate-handling command ids of handleIncomingMessage except 43 and 45.
     */
    public boolean isMsgNotify(byte cid)
    {
        return cid == 1 || cid == 2 || cid == 3 || cid == 4
                || cid == 22 || cid == 5 || cid == 6
                || cid == 7 || cid == 8 || cid == 23;
    }

    @Override
    public void publicProgress(String fileId, int progress)
    {
        // Forwards upload progress from the HTTP layer to the UI as a FileProgress.
        notifyFileUploadProgress(fileId, progress);
    }

    @Override
    public void downloadFile(IMessageInterface message)
    {
        // A file id that failed before is not retried here.
        if (mErrorFileDownIds.containsKey(message.getMsgContent()))
        {
            return;
        }
        /** 获取下载URL,进行下载开始下载 */
        String url = FileUpDownUtil.getDownloadUrl(message.getMsgContent(), convertMessageTypeFileType(message.getMsgtype()), "", 1);
        String fileName = getFileNameByMessageType(message.getMsgtype(), message.getMsgContent());
        String path = FileUtil.getFileByName(fileName).getAbsolutePath();
        FHttpUtil.getInstance().download(message.getMsgContent(), path, url, this, this, false);
    }

    @Override
    public boolean isDownloading(String fileid)
    {

        return FHttpUtil.getInstance().isDownloading(fileid);
    }

    @Override
    public void callback(boolean upload, String fileId, int errorDesc)
    {

        // Upload and download results both arrive here, keyed by file id; a message not found in
        // the table is ignored.
        IMessageInterface message = mMessageTable.queryMessageByFileId(fileId);
        if (message == null)
        {
            return;
        }
        if (upload)
        {
            if (message != null)
            {
                handleInstantMessageFileUploadResult(message, errorDesc);
            }
        }
        else
        {

            if (message != null)
            {
                // Error 10001 marks the id as failed and stores status 3 without notifying
                // listeners.
                if (10001 == errorDesc)
                {
                    mErrorFileDownIds.put(fileId, 1);
                    mMessageTable.setMessageStatusbyMsgId(message.getMessageId(), 3, DateUtil.currentTime());
                }
                else
                {
                    // Success and any other error both report status 102 to listeners, but only
                    // the error case blocks later downloads of the id.
                    if (errorDesc == 0)
                    {
                        message.setStatus(102);
                        notifyInstantMessageStatus(message);
                    }
                    else
                    {
                        mErrorFileDownIds.put(fileId, 1);
                        message.setStatus(102);
                        notifyInstantMessageStatus(message);
                    }
                }
            }

        }
    }

    /**
     * 处理及时通信的文件上传的结果
     */
    private void handleInstantMessageFileUploadResult(IMessageInterface message, int errorMsg)
    {

        // Upload success stores status 17, sends progress -1 as the completion signal, then sends
        // the message that refers to the file, with no callback.
        if (errorMsg == 0)
        {
            /** 更新状态为待发送，触发发送 */
            mMessageTable.setMessageStatusbyMsgId(message.getMessageId(), 17, DateUtil.currentTime());
            // Sent before sendMediaMessageImpl, so the UI sees the upload finish before the send
            // status.
            notifyFileUploadProgress(message.getMsgContent(), -1);
            sendMediaMessageImpl(message, null);
        }
        else
        {
            LogUtil.d(TAG, "errorMsg =" + Integer.toHexString(errorMsg));
            // Upload failure stores and reports status 2; no message request is sent.
            mMessageTable.setMessageStatusbyMsgId(message.getMessageId(), 2, DateUtil.currentTime());
            message.setStatus(2);
            notifyInstantMessageStatus(message);
        }
    }

    /**
     * 文件上传进度通知
     *
     * @param fileId   文件ID
     * @param progress 当前进度，上传完成时为 -1
     */
    private void notifyFileUploadProgress(String fileId, int progress)
    {
        FileProgress fp = new FileProgress();
        fp.setFileId(fileId);
        fp.setProgress(progress);
        // Progress goes to listeners through notifyUI under module 97 with notify id 6361097.
        notifyUI(97, fp, 6361097);
    }

    /**
     * 存储聊天缓存信息<br/>
     */
    @Override
    public void saveChatBuffer(String chatTo, String content)
    {
        DbUtils db = DatabaseManager.getInstance().getDbUtil();
        try
        {
            ChatBuffer chatBuffer = new ChatBuffer();
            chatBuffer.setContent(content);
            chatBuffer.setChatto(chatTo);
            // saveOrUpdate either writes a new row or replaces an existing one; errors are only
            // logged.
            db.saveOrUpdate(chatBuffer);

        }
        catch (DbException e)
        {
            LogUtil.d(TAG, "saveChatBuffer", e);
        }

    }

    /**
     * 读取聊天缓存
     */
    @Override
    public String getChatBuffer(String chatTo)
    {
        DbUtils db = DatabaseManager.getInstance().getDbUtil();
        try
        {
            // Returns the content of the first row whose chatto column equals chatTo.
            ChatBuffer dbLog = (ChatBuffer) db.findFirst(Selector.from(ChatBuffer.class).where("chatto", "=", chatTo));
            if (dbLog != null)
            {
                return dbLog.getContent();
            }
        }
        catch (DbException e)
        {
            LogUtil.e(TAG, "getChatBuffer", e);
        }
        // An empty string is returned both when no row exists and when the query fails.
        return "";
    }

    /**
     * 由消息类型转换文件类型
     */
    public static int convertMessageTypeFileType(int msgType)
    {
        // Message types 1 and 2 map to file types 2 and 1, type 3 maps to itself, and any other
        // type maps to 7.
        int i;
        switch (msgType)
        {
            case 1:
                i = 2;
                break;
            case 2:
                i = 1;
                break;
            case 3:
                i = 3;
                break;
            default:
                i = 7;
                break;
        }
        return i;
    }

    /**
     * 由文件类型转换消息类型
     */
    public static int convertFileTypeMessageType(int fileType)
    {
        // The inverse mapping for file types 1 to 3, so message type 2 goes to file type 1 and
        // back to 2; any other file type gives message type 0.
        int i;
        switch (fileType)
        {
            case 1:
                i = 2;
                break;
            case 2:
                i = 1;
                break;
            case 3:
                i = 3;
                break;
            default:
                i = 0;
                break;
        }
        return i;
    }

    /**
     * 由消息类型取得文件的本地名
     */
    public static String getFileNameByMessageType(int msgType, String fileId)
    {
        // Returns null for any message type other than 1, 2 or 3.
        String fileName = null;
        switch (msgType)
        {
            case 1:
                fileName = FileUtil.getAudioName(fileId);
                break;
            case 2:
                fileName = FileUtil.getPhotoName(fileId);
                break;
            case 3:
                fileName = FileUtil.getVideoName(fileId);
                break;
        }
        return fileName;

    }

    /**
     * 获取请求对象<br/>
     */
    private ReqParam getReqParam(int cid)
    {
        // Every request from this service uses module 97, request type -1 and length 0; callers
        // add the command id and body.
        ReqParam param = new ReqParam();
        param.setMid(97);

        /** 请求id */
        param.setCid(cid);

        param.setReqType(-1);

        param.setLen(0);
        return param;
    }

    //------------------------------------消息通知队列---------------------------------------//
    private void sendMessageBroadcast(IMessageInterface message)
    {
        Context context = JBusiService.getInstance().getContext();
        if (context != null)
        {
            // setPackage limits delivery to receivers in this app; the intent carries the product
            // id and the message.
            Intent intent = new Intent("com.dravivan.basePro.service.ACTION_MESSAGE");
            intent.setPackage(context.getPackageName());
            intent.putExtra("EXTRA_PRODUCTID", Resource.PRODUCT_ID);
            intent.putExtra("EXTRA_INSTANTMESSAGE", message);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Synchronized with the poster's lock, so a chain cannot be started twice, and a chain that
     * has just stopped is started again by the next queued message.
     */
    private synchronized void startBatchHanlder()
    {
        if (!batched)
        {
            batched = true;
            HandlerUtil.getMainHandler().postDelayed(poster, 2000);
        }
    }

    @Override
    public void handleMessage(IMessageInterface message)
    {
        // Stores the message, runs the external handlers, then notifies listeners and sends the
        // broadcast.
        mMessageTable.insertMessage(message);
        externaHandleMessage(message);
        notifyMessage(message, 6361856);
    }

    private void onSendMessage(IMessageInterface message)
    {
        // Stores an outgoing message and runs the external send hooks, without any listener
        // notification.
        mMessageTable.insertMessage(message);
        externaHandleSendMessage(message);
    }

    private void externaHandleMessage(IMessageInterface message)
    {
        for (int i = 0; i < mMssageExternHandles.size(); i++)
        {
            mMssageExternHandles.get(i).onReceiveMessage(message);
        }
    }

    private void externaHandleSendMessage(IMessageInterface message)
    {
        for (int i = 0; i < mMssageExternHandles.size(); i++)
        {
            mMssageExternHandles.get(i).onSendMessage(message);
        }
    }

    private void externaHandleMessages(List<IMessageInterface> msgs)
    {
        for (int i = 0; i < mMssageExternHandles.size(); i++)
        {
            mMssageExternHandles.get(i).onReceiveMessages(msgs);
        }
    }

    private void notifyInstantMessageStatus(IMessageInterface message)
    {

        // Only listeners registered under 6362368 hear about status changes.
        List<JBusiNotifier> notifierList = getNotifierList(6362368);
        if (notifierList != null)
        {
            for (int i = 0; i < notifierList.size(); i++)
            {
                notifierList.get(i).notify(message, 97, 6362368);
            }
        }
    }

    private void notifyMessage(IMessageInterface message, int notifyId)
    {

        // The list always comes from 6361856, whatever notifyId is passed; notifyId only changes
        // the id each listener receives.
        List<JBusiNotifier> notifyList = getNotifierList(6361856);
        if (notifyList != null)
        {
            for (int i = 0; i < notifyList.size(); i++)
            {
                notifyList.get(i).notify(message, 97, notifyId);
            }
        }
        sendMessageBroadcast(message);
    }

    private void onReqSendMsg(IMessageInterface msg, int ret, int serviceId, JBusiCallback callback, int funcIdCcCommDetail)
    {
        // A return value above 1 gives status 4 and a params entry for the response handler;
        // anything else gives status 2.
        if (ret > 1)
        {
            msg.setStatus(4);
            params.put(ret, msg);
            // With no callback this returns before onReqSend; with a callback, or when the request
            // failed, onReqSend runs afterwards.
            if (callback == null)
            {
                return;
            }
            callback.callback(msg, 97, funcIdCcCommDetail, 0);
        }
        else
        {
            msg.setStatus(2);
        }
        onReqSend(msg, ret, serviceId, callback, funcIdCcCommDetail);
    }
}
