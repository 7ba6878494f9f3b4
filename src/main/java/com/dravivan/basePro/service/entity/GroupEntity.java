package com.dravivan.basePro.service.entity;

import java.io.Serializable;

/**
 * A group chat as GroupTable keeps it: id, name and the user who created it (sponsor). A
 * temporary group is dropped by GroupTable.delGroup.
 */
public class GroupEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String groupId;
	private String groupName;
	private int sponsorId;
	private String sponsorName;
	private boolean tmp;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getSponsorId() {
		return sponsorId;
	}

	public void setSponsorId(int sponsorId) {
		this.sponsorId = sponsorId;
	}

	public String getSponsorName() {
		return sponsorName;
	}

	public void setSponsorName(String sponsorName) {
		this.sponsorName = sponsorName;
	}

	public boolean isTmp() {
		return tmp;
	}

	public void setTmp(boolean tmp) {
		this.tmp = tmp;
	}
}
