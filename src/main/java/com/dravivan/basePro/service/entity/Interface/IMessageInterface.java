/*
 * Combines the message accessors with the constants of MessageType, MessageStatus and IChatBox, so
 * an implementer such as ImMessage can use all of them unqualified.
 */
package com.dravivan.basePro.service.entity.Interface;

import java.io.Serializable;

public interface IMessageInterface extends Serializable, MessageType,
		MessageStatus, IChatBox {

	/**
	 * TYPE_NORMAL and TYPE_S repeat IChatBox's values 1 and 2 and hide those inherited fields, so
	 * the value is the same whichever name is used.
	 */
	public int TYPE_INIT = 0;// 初始化
	public int TYPE_NORMAL = 1;// 正常
	public int TYPE_S = 2;// 系统消息

	public static final int RED = 1;
	public static final int UNRED = 0;
	public String getMessageId();

	public int getMsgtype(); // 文本 图片 语音 视频 文件

	public void setMsgContent(String content);

	public int getChatType(); // 聊天类型 个人还是群组

	public void setChatType(int i);

	public String getChatId(); // 聊天的对象 id

	public void setChatId(String str);

	public String getMsgContent(); // 对应文本内容或是文件地址

	public long getTimestamp(); // 聊天产生的时间

	public int getSenderId(); // 发送者UserId

	public int getProgress();
	
	public int getDuration();

	public void setProgress(int i);

	public void setStatus(int statusUndelivery);

	public int getStatus(); // SENT SENT_ERROR

	public String getPhotoRadio(); // 图片的宽高比

	public int getReadStatus(); // RED / UNRED

	public void setReadStatus(int i);

	public void setTimestamp(long timestamp);
}
