package com.dravivan.basePro.service.entity;

/**
 * A pushed change of a user's profile: type 1 a new nickname, type 2 a new head photo.
 */
public class PushInfoEntity {

	private int type;
	private int userId;
	private String nickname;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
