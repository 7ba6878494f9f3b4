/*
 * Plain holder: each field has a getter and a setter that store and return the value as given,
 * with no parsing or checks.
 */
package com.dravivan.basePro.service.entity;

/**
 * A message left for this user, as LeaveMessageTable keeps it. messageStatus is 1 once it has
 * been replied to with replyContent.
 */
public class LeaveMessage {

	private String messageId;
	private String senderName;
	/**
	 * Kept as text and never parsed in this class.
	 */
	private String timestamp;
	private String messageContent;
	/**
	 * An int field starts at 0, so a new message counts as not replied to until
	 * setMessageStatus(1) is called.
	 */
	private int messageStatus;
	/**
	 * Stays null until a reply is set, whatever messageStatus says; this class does not keep the
	 * two in step.
	 */
	private String replyContent;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public int getMessageStatus() {
		return messageStatus;
	}

	public void setMessageStatus(int messageStatus) {
		this.messageStatus = messageStatus;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
}
