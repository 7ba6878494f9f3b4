/*
 * Carries one user's participation in an activity: its own id, the activity, school and class ids,
 * a title, text or a long-text file id, attachments, the participating user and a time. It is
 * plain state with getters and setters. Every id is a String except the user, which is an int.
 */
package com.dravivan.basePro.service.entity.school;

import com.dravivan.basePro.module.file.FileParam;

import java.util.ArrayList;
import java.util.List;

/**
 * One participation in a class activity (活动参与): the photos a user added, kept in Partake_Table.
 */
public class ActiveParticipate {

	/** 参与id */
	private String id;

	/** 活动id */
	private String activeId;

	/** 学校id */
	private String schoolId;

	/** 班级id */
	private String classId;

	/** 标题 */
	private String contentName;

	/** 文字内容 */
	private String wordContent;

	/** 长文本文件id */
	private String fileId;

	/** 附件 */
	private List<FileParam> attachs = new ArrayList<FileParam>();

	/** 参与者id */
	private int user;

	/** 发布时间 */
	private long disposeTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getActiveId() {
		return activeId;
	}

	public void setActiveId(String activeId) {
		this.activeId = activeId;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getContentName() {
		return contentName;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public String getWordContent() {
		return wordContent;
	}

	public void setWordContent(String wordContent) {
		this.wordContent = wordContent;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	/**
	 * Returns the list itself, so edits through it change this participation; the field starts as
	 * an empty list, not null.
	 */
	public List<FileParam> getAttachs() {
		return attachs;
	}

	public void setAttachs(List<FileParam> attachs) {
		this.attachs = attachs;
	}

	public int getUser() {
		return user;
	}

	public void setUser(int user) {
		this.user = user;
	}

	/**
	 * The time is a long, so two participations can be compared directly without parsing.
	 */
	public long getDisposeTime() {
		return disposeTime;
	}

	public void setDisposeTime(long disposeTime) {
		this.disposeTime = disposeTime;
	}
}
