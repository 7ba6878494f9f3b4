/*
 * Carries one comment on a homework: the comment and homework ids, the commenter's id and name,
 * the text, a time as a String, and attachments. It has only getters and setters. pubUserName is
 * stored beside pubUserId and is not derived from it, so the two can disagree if only one is set.
 */
package com.dravivan.basePro.service.entity.school;

import com.dravivan.basePro.module.file.FileParam;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment on a homework (作业评论), kept in HomeworkCommentTable.
 */
public class HomeworkComment {

	/** 评论id */
	private String commentId;

	/** 作业id */
	private String homeworkId;

	/** 评论者id */
	private int pubUserId;

	/** 评论者名称 */
	private String pubUserName;

	/** 评论内容 */
	private String commentContent;

	/** 评论时间 */
	private String timestamp;

	/** 附件 */
	private List<FileParam> attachs = new ArrayList<FileParam>();

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(String homeworkId) {
		this.homeworkId = homeworkId;
	}

	public int getPubUserId() {
		return pubUserId;
	}

	public void setPubUserId(int pubUserId) {
		this.pubUserId = pubUserId;
	}

	public String getPubUserName() {
		return pubUserName;
	}

	public void setPubUserName(String pubUserName) {
		this.pubUserName = pubUserName;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * The time is text, so sorting by it compares characters, not instants, unless the caller
	 * parses it first.
	 */
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public List<FileParam> getAttachs() {
		return attachs;
	}

	/**
	 * Stores the given list itself; later edits by the caller show through getAttachs, and a null
	 * replaces the empty default.
	 */
	public void setAttachs(List<FileParam> attachs) {
		this.attachs = attachs;
	}
}
