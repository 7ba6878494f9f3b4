package com.dravivan.basePro.service.entity;

import android.text.TextUtils;

import com.dravivan.basePro.service.entity.Interface.INotifyEntry;

/**
 * A friend invitation from another user, as FriendInviteTable keeps it. status is 0 while the
 * invitation waits for an answer and 1 once it is agreed.
 */
public class FriendInvite implements INotifyEntry {

	private int userId;
	private String userName;
	private String timestamp;
	private int status;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public long getNotifyTime() {
		return TextUtils.isEmpty(timestamp) ? 0 : Long.parseLong(timestamp);
	}

	/**
	 * Newer entries first.
	 */
	@Override
	public int compareTo(INotifyEntry another) {
		long diff = another.getNotifyTime() - getNotifyTime();
		return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
	}
}
