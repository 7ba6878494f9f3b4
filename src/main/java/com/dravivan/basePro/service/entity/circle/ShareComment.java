package com.dravivan.basePro.service.entity.circle;

import com.dravivan.basePro.service.entity.Interface.IIndexBean;

/**
 * A comment on a share, as CircleCommentTable keeps it. content is the comment's title line;
 * a longer text (addtion) is fetched separately when haveMore is 1. toUser is the user answered.
 * Comments sort by index, lowest first.
 */
public class ShareComment implements IIndexBean {

	private int index;
	private String commentId;
	private String shareId;
	private String content;
	private String addtion;
	private int toUser;
	private int userId;
	private long timestamp;
	private int haveMore;
	private int delteFlag;

	@Override
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddtion() {
		return addtion;
	}

	public void setAddtion(String addtion) {
		this.addtion = addtion;
	}

	public int getToUser() {
		return toUser;
	}

	public void setToUser(int toUser) {
		this.toUser = toUser;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getHaveMore() {
		return haveMore;
	}

	public void setHaveMore(int haveMore) {
		this.haveMore = haveMore;
	}

	public boolean isHaveMore() {
		return haveMore == 1;
	}

	public int getDelteFlag() {
		return delteFlag;
	}

	public void setDelteFlag(int delteFlag) {
		this.delteFlag = delteFlag;
	}

	/**
	 * Flag 1 (ShareCircleEntity.DeleteStatus.STATUS_DELETED) marks a deleted comment.
	 */
	@Override
	public boolean isDeleted() {
		return delteFlag == ShareCircleEntity.DeleteStatus.STATUS_DELETED;
	}

	@Override
	public int compareTo(Object another) {
		int other = ((ShareComment) another).index;
		return index < other ? -1 : (index == other ? 0 : 1);
	}
}
