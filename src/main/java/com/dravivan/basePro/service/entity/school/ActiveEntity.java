/*
 * Carries one class activity: the school and class it belongs to, its name and time span, its text
 * or long-text file id, its attachments, its publisher and receiver, and whether its detail still
 * has to be fetched. As an IChatBox it returns a fixed chat type and chat id, so every instance,
 * whatever its activeId, reports the same pair. Apart from those two methods it is plain state
 * with getters and setters.
 */
package com.dravivan.basePro.service.entity.school;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.Interface.IChatBox;

import java.util.ArrayList;
import java.util.List;

/**
 * A class activity (班级活动): the list, push and detail rows of TBActiveTable, TBActivePushTable and
 * TBActiveDetailTable. Every activity shares one chat box, like Homework.
 */
public class ActiveEntity implements IChatBox {

	/** 活动id */
	private String activeId;

	/** 学校id */
	private String schoolId;

	/** 班级id */
	private String classId;

	/** 班级名称 */
	private String className;

	/** 活动名称 */
	private String activeName;

	/** 开始时间 */
	private long startTime;

	/** 结束时间 */
	private long endTime;

	/** 文字内容 */
	private String wordContent;

	/** 长文本文件id */
	private String fileId;

	/** 附件 */
	private List<FileParam> attachs = new ArrayList<FileParam>();

	/** 发布者id */
	private int pubId;

	/** 发布时间 */
	private long pubTime;

	/** 接收者id */
	private int receiverId;

	/** 本地没有详情时为true */
	private boolean needGetDetail;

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

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getActiveName() {
		return activeName;
	}

	public void setActiveName(String activeName) {
		this.activeName = activeName;
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Start and end are stored as given; nothing here checks that start comes before end.
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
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

	public List<FileParam> getAttachs() {
		return attachs;
	}

	public void setAttachs(List<FileParam> attachs) {
		this.attachs = attachs;
	}

	public int getPubId() {
		return pubId;
	}

	public void setPubId(int pubId) {
		this.pubId = pubId;
	}

	public long getPubTime() {
		return pubTime;
	}

	public void setPubTime(long pubTime) {
		this.pubTime = pubTime;
	}

	public int getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	public boolean isNeedGetDetail() {
		return needGetDetail;
	}

	/**
	 * Only stores the flag; setting text or attachments does not clear it, so the code that loads
	 * the detail has to reset it.
	 */
	public void setNeedGetDetail(boolean needGetDetail) {
		this.needGetDetail = needGetDetail;
	}

	/**
	 * Activities are chat type 8 (IChatBox.TYPE_ACTIVE).
	 */
	@Override
	public int getChatType() {
		// A constant that no field affects, so activities of different classes all report chat
		// type 8.
		return 8;
	}

	@Override
	public String getChatId() {
		// Also constant: the id includes neither activeId nor classId, so every activity maps to
		// this single chat id.
		return "SCMSG_ID_ACTIVE";
	}
}
