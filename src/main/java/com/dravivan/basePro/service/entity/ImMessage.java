/*
 * Holds one chat message as a mutable Serializable bean implementing IMessageInterface: sender,
 * target chat id, type, content, timestamp, read state, send or receive status and transfer
 * progress. Both constructors go through the no-argument one, so every new instance starts with a
 * random UUID as its messageId. equals and hashCode rely on that id alone, so two instances with
 * the same id count as one message in sets and lists.
 */
package com.dravivan.basePro.service.entity;

import com.dravivan.basePro.service.entity.Interface.IMessageInterface;

import java.util.UUID;

public class ImMessage implements IMessageInterface {

	/**
	 * With this value fixed, serialized forms are matched by this number rather than by one
	 * computed from the shape of the class.
	 */
	private static final long serialVersionUID = -2403319640487678661L;

	private String messageId = "";// 消息序列号

	private String chatId;// 消息的接收者，如果是用户则是userID 如果是2对群组，则是groupId，如果是系统消息，chatId为空

	private int senderId = 0;// 发送者代号，可以是User id或者Group id,有发送者名字，对于系统消息来说，是没有此选项的

	private String groupName;// 群组消息接收时，备注群组来源名称
	private String senderName = "";// 发送者名称

	private int mtype = TYPE_NORMAL;// 消息类型，文本，图片、视频、文件、音频

	private String msgContent = "";// 消息内容
	private String fName = "";// 文件名，只有附件才需求用此
	private long timestamp;// 发送时间，默认是System time
	private int read_Status = UNRED;
	/**
	 * Starts at -1 and keeps that value until setProgress is called.
	 */
	private int progress = -1;// 上传或者下载的进度
	/**
	 * Starts at SEND_STEP_INIT (10), the first step of the send sequence in MessageStatus.
	 */
	private int status = SEND_STEP_INIT;// 默认是未发送
	private int chatType = TYPE_NORMAL;// 默认是私聊，这个字段数据库没有保存
	private String photoRadio;
	private int duration;
	private boolean sendFlag;

	@Override
	public String getMessageId() {

		return this.messageId;
	}

	/**
	 * Gets a fresh UUID through this() and then marks the message read (RED = 1), unlike the
	 * no-argument path, which leaves read_Status at UNRED (0).
	 */
	public ImMessage(int senderid, String chatId, int msgtype,
					 String content, long timestamp) {
		this();
		this.senderId = senderid;
		this.chatId = chatId;
		this.mtype = msgtype;
		this.msgContent = content;
		this.timestamp = timestamp;
		this.read_Status = RED;
	}

	public ImMessage() {
		this.messageId = UUID.randomUUID().toString();
	}

	@Override
	public int getMsgtype() {
		return mtype;
	}

	@Override
	public void setMsgContent(String content) {
		this.msgContent = content;
	}

	@Override
	public int getChatType() {
		return chatType;
	}

	@Override
	public void setChatType(int i) {
		this.chatType = i;
	}

	@Override
	public String getChatId() {
		return this.chatId;
	}

	@Override
	public void setChatId(String str) {
		this.chatId = str;
	}

	@Override
	public String getMsgContent() {
		return msgContent;
	}

	@Override
	public long getTimestamp() {
		return this.timestamp;
	}

	@Override
	public int getSenderId() {

		return this.senderId;
	}

	@Override
	public int getProgress() {
		return this.progress;
	}
	
	public int getDuration(){
		return this.duration;
	}
	@Override
	public void setProgress(int i) {
		this.progress = i;
	}

	@Override
	public void setStatus(int statusUndelivery) {
		this.status = statusUndelivery;
	}

	@Override
	public int getStatus() {

		return this.status;
	}

	@Override
	public String getPhotoRadio() {
		return photoRadio;
	}

	@Override
	public int getReadStatus() {

		return read_Status;
	}

	@Override
	public void setReadStatus(int r) {
		this.read_Status = r;
	}

	@Override
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;

	}

	public void setMsgType(int mtype) {
		this.mtype = mtype;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public void setPhotoRadio(String photoRatio) {
		this.photoRadio = photoRatio;
	}

	public void setDuration(int mDuration) {
		this.duration = mDuration;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	@Override
	public String toString() {

		return "messageId= " + messageId + " chatType=" + chatType + " mtype="
				+ mtype + " msgContent=" + msgContent;
	}

	/**
	 * Matches any IMessageInterface, not only ImMessage, by identity or by an equal messageId; for
	 * example, two objects that both carry id "a1" are equal even if their content differs.
	 */
	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		if (o instanceof IMessageInterface) {
			IMessageInterface message = (IMessageInterface) o;
			if (message == this
					|| this.messageId.equals(message.getMessageId())) {
				equal = true;
			}
		}
		return equal;
	}

	@Override
	public int hashCode() {
		// Keys on messageId, as equals does, so equal messages hash alike; a null id hashes to 0.
		return messageId == null ? 0 : messageId.hashCode();
	}

}
