/*
 * Declares the instant-message service contract: integer IDs for send requests and notifications,
 * names used with message intents, and operations to send, resend, query, mark read, delete and
 * download messages. The send operations take a JBusiCallback for their outcome. The query methods
 * that take a List fill it or return a count directly. It also extends JTcpNotifier and
 * INotifyHanlder.
 */
package com.dravivan.basePro.service.Interface;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JTcpNotifier;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.entity.MessageSearchResult;

import java.util.List;

public interface IImService extends JTcpNotifier,INotifyHanlder {

	public static final int SERVICE_ID = 0x61;

	/**
	 * Function IDs are based at 0x61 << 16 = 0x610000, so FUNC_ID_SEND is 0x610100 and
	 * FUNC_ID_SEND_CALLBACK is 0x610200.
	 */
	public static final int FUNC_ID_BASE = (0x61<<16);
	
	public static final int FUNC_ID_SEND = FUNC_ID_BASE + 0x100;
	/**
	 * 发送消息回复确认
	 */
	public static final int FUNC_ID_SEND_CALLBACK = FUNC_ID_BASE + 0x200;
	
	/**
	 * Notification IDs start 0x1000 above the function base, at 0x611000. NOTIFY_MESSAGE is
	 * 0x611300, and NOTIFY_ID_OFFLINE_MSG is 0x611400.
	 */
	public static final int NOTIFY_ID_BASE = (0x61<<16) + 0x1000;
	
	public static final int NOTIFY_MESSAGE = NOTIFY_ID_BASE + 0x300;
	
	public static final int NOTIFY_ID_OFFLINE_MSG=NOTIFY_ID_BASE+0x400;
	
	/**
	 * This one adds only 9, giving 0x611009, while the other notifications use multiples of 0x100.
	 */
	public static final int NOTIFY_ID_FILE_UDPROGRESS=NOTIFY_ID_BASE+9;
	
	/**
	 * 文件上传下载结果通知(成功或失败)
	 */
	public static final int NOTIFY_ID_FILE_UDRESULT=NOTIFY_ID_BASE+0x500;

	public static final String ACTION_INSTANTMESSAGE = "com.dravivan.basePro.service.ACTION_MESSAGE";

	public static final String EXTRA_INSTANTMESSAGE = "EXTRA_INSTANTMESSAGE";

	public static final String EXTRA_PRODUCTID = "EXTRA_PRODUCTID";

	/**
	 * Resolves to "IImService", the simple name of this interface.
	 */
	public static final String TAG = IImService.class.getSimpleName();

	/**
	 * This is only a constant; nothing in this interface enforces the limit on sendWordMessage.
	 */
	public static final int MAX_WORD_SEND_LEN = 300;

	void handleMessage(IMessageInterface message);

	void sendWordMessage(String connId, String content,int type, JBusiCallback callback);

	void sendLocationMessage(String connId, String location,int type, JBusiCallback callback);

	void sendMediaMessage(FileParam fileParam, String connId ,int type, JBusiCallback callback);

	void queryMessageByChatId(String chatId, List<IMessageInterface> temps, int start,int limit);

	void queryMessageByChatId(String connId, List<IMessageInterface> list, int type, String flowId, int limit,int chatType);

	void queryMessageByCondition(String keyword, List<MessageSearchResult> list,int flag);

	void setMessageReadByChatId(String flowId,int chatType);



	int queryUnreadMessageCountByChatId(String chatId,int chatType);

	void sendGifMessage(String chatId, int type, String gifId, String url, int downloadMode, JBusiCallback jBusiCallback);

	/**
	 * 获取未读信息条数
	 */
	int queryUnreadmessageCount();

	void reSendMessage(IMessageInterface msg, JBusiCallback callback);

	void delMessageByChatId(String connId,int connType);

	void queryPicturesByChatId(String connId, List<String> urls, int type);

	void downloadFile(IMessageInterface msg);

	String getChatBuffer(String flowId);

	void saveChatBuffer(String flowId, String buffer);
	
	boolean isDownloading(String id);

	void delMessages();

    void postIm();
}
