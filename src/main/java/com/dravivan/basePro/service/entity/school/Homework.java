/*
 * Holds one homework posting for a class: its text, publisher, subject, expected time,
 * attachments, comments, unread comment count and receiver. The comments list has a getter but no
 * public setter, so callers read and add through the list getComments returns, while attachs can
 * be replaced whole. As an IChatBox every instance reports chat type 6 and the same chat id,
 * whatever its fields hold.
 */
package com.dravivan.basePro.service.entity.school;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.Interface.IChatBox;

import java.util.ArrayList;
import java.util.List;

public class Homework implements IChatBox {

	/** 家庭作业id */
	private String homeworkId;

	/** 班级id */
	private String classId;

	/** 文字内容 */
	private String wordContent;

	/** 发布者ID */
	private int publisherId;

	/** 发布者姓名 */
	private String publisherName;

	/** 发布时间 */
	private String publishTimestamp;

	/** 预期完成时间 */
	private int expectTime;

	/** 学科 */
	private String subject;

	/** 评论信息 */
	List<HomeworkComment> comments = new ArrayList<HomeworkComment>();
	
	/** 新评论数量 */
	private int unReadCommentCount;
	
	/** 班级名称 */
	private String className;

	/** 附件 */
	private List<FileParam> attachs = new ArrayList<FileParam>();

	/** 接收者id */
	private int receiverId;

	public String getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(String homeworkId) {
		this.homeworkId = homeworkId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getWordContent() {
		return wordContent;
	}

	public void setWordContent(String wordContent) {
		this.wordContent = wordContent;
	}

	public int getPublisherId() {
		return publisherId;
	}

	public void setPublisherId(int publisherId) {
		this.publisherId = publisherId;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	/**
	 * The publish time is kept as a String, so nothing here parses or formats it.
	 */
	public String getPublishTimestamp() {
		return publishTimestamp;
	}

	public void setPublishTimestamp(String publishTimestamp) {
		this.publishTimestamp = publishTimestamp;
	}

	/**
	 * Starts as an empty list; setAttachs stores the given reference, null included.
	 */
	public List<FileParam> getAttachs() {
		return attachs;
	}

	public void setAttachs(List<FileParam> attachs) {
		this.attachs = attachs;
	}

	/**
	 * Returns the live list, not a copy; the field has package access and starts empty, so
	 * same-package code may also assign it directly.
	 */
	public List<HomeworkComment> getComments() {
		return comments;
	}
	
	public int getExpectTime() {
		return expectTime;
	}

	public void setExpectTime(int expectTime) {
		this.expectTime = expectTime;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getUnReadCommentCount() {
		return unReadCommentCount;
	}

	/**
	 * The parameter named commentCount is stored as the unread comment count.
	 */
	public void setUnReadCommentCount(int commentCount) {
		this.unReadCommentCount = commentCount;
	}
	
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	@Override
	public String toString() {
		// Leaves out unReadCommentCount and className, and joins receiverId with a space instead
		// of a comma.
		return "Homework [homeworkId=" + homeworkId + ", classId=" + classId
				+ ", wordContent=" + wordContent + ", publisherId="
				+ publisherId + ", publisherName=" + publisherName
				+ ", publishTimestamp=" + publishTimestamp + ", expectTime="
				+ expectTime  + ", subject=" 
				+ subject + ", comments=" + comments
				+ ", attachs=" + attachs + " receiverId = " + receiverId  +  "]";
	}

	/**
	 * Fixed for every instance; no field of the homework affects the chat type or id.
	 */
	@Override
	public int getChatType() {
		return 6;
	}

	@Override
	public String getChatId() {
		return "SCMSG_ID_WORK";
	}

}
