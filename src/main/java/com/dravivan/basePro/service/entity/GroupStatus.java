package com.dravivan.basePro.service.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A change of a group pushed by the server: the group, what happened (status: 1 joined, with a
 * welcome message, 2 a member left, 3 members added, 4 a member kicked out, 5 group deleted), the user it
 * concerns, the users added and when.
 */
public class GroupStatus {

	private String groupId;
	private int status;
	private int userId;
	private long time;
	private List<Integer> users = new ArrayList<Integer>();

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * The ids of the users added (status 3); the parser adds to this list.
	 */
	public List<Integer> users() {
		return users;
	}
}
