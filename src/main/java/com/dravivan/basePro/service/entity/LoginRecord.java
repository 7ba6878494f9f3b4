package com.dravivan.basePro.service.entity;

/**
 * One row of the login record: the account name typed at login and the user id it belongs to.
 * An id of -1 means that no user has logged in yet.
 */
public class LoginRecord {

	private int id = -1;
	private String userName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
