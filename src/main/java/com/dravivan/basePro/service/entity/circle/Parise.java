package com.dravivan.basePro.service.entity.circle;

/**
 * A like (praise) of a share by a user. type is 3 for a like and 4 for taking it back; pariseCount
 * is the share's count after it. Two likes are equal when share and user are.
 */
public class Parise {

	private String shareId;
	private int userId;
	private int type;
	private int pariseCount;

	public Parise() {
	}

	public Parise(String shareId, int userId) {
		this.shareId = shareId;
		this.userId = userId;
	}

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPariseCount() {
		return pariseCount;
	}

	public void setPariseCount(int pariseCount) {
		this.pariseCount = pariseCount;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Parise)) {
			return false;
		}
		Parise other = (Parise) o;
		return userId == other.userId && (shareId == null ? other.shareId == null : shareId.equals(other.shareId));
	}

	@Override
	public int hashCode() {
		return (shareId == null ? 0 : shareId.hashCode()) * 31 + userId;
	}
}
