package com.dravivan.basePro.service.entity;

import com.dravivan.basePro.service.entity.Interface.IChatBox;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Conversation list entry whose natural order puts boxes with unread messages first, then the
 * newest timestamp.
 */
public class ChatBox implements Comparable, Serializable, IChatBox {
	
	private int unreadCounte;
	private long timestamp;
	private String chatId;
	private String chatTitle;
	private String chatContent;
	private int msgType;
	private int chatType;
	private long topTimestamp;

	private boolean selected;

	public static final int TYPE_QUERY_MEMBER = 100001;
	
	public ChatBox() {

	}
	
	public ChatBox(String chatId, String chatTitle, String chatContent, long timestamp, int msgType, int chatType) {
		super();
		this.chatId = chatId;
		this.chatTitle = chatTitle;
		this.chatContent = chatContent;
		this.timestamp = timestamp;
		this.msgType = msgType;
		this.chatType = chatType;
	}
	
	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public String getChatTitle() {
		return chatTitle;
	}

	public void setChatTitle(String chatTitle) {
		this.chatTitle = chatTitle;
	}

	public String getChatContent() {
		return chatContent;
	}

	public void setChatContent(String chatContent) {
		this.chatContent = chatContent;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getUnreadCounte() {
		return unreadCounte;
	}

	public void setUnreadCounte(int unreadCounte) {
		this.unreadCounte = unreadCounte;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	
	public long getTopTimestamp() {
		return topTimestamp;
	}

	public void setTopTimestamp(long topTimestamp) {
		this.topTimestamp = topTimestamp;
	}

	@Override
	public String toString() {
		
		return "chatId="+chatId+" chatType ="+chatType+" UnreadCounte ="+getUnreadCounte();
	}

	/**
	 * Anything that is not a ChatBox gives 1.
	 */
	public int compareTo(Object another) {
		int compareValue = 1;
		
		if (another instanceof ChatBox)
		{
			ChatBox box = (ChatBox)another;
			
			if(box.getTopTimestamp() != getTopTimestamp())
			{
				new Long(getTopTimestamp()).compareTo(new Long(box.getTopTimestamp()));
			}
			// When both boxes or neither has unread messages, the later timestamp sorts first:
			// 2000 comes before 1000.
			if(getUnreadCounte()>0 && box.getUnreadCounte()==0){
				compareValue = -1;
			}
			else if (box.getUnreadCounte()>0 && getUnreadCounte()==0) {
				compareValue = 1;
			}else
			{
				compareValue = new Long(box.getTimestamp()).compareTo(new Long(getTimestamp()));
			}
		}
		return compareValue;
	}
	
	/**
	 * Returns the shared array itself, so a caller that changes it also changes what isOtherType
	 * finds.
	 */
	public static int[] getOtherTypes(){
		return otherTypes;
	}
	
	public static boolean isOtherType(int type){
		return Arrays.binarySearch(otherTypes, type)!=-1;
	}
	
	
	
	
}
