/*
 * Carries one notice: its id, school and class, title and body, a time as text, a long-text file
 * id, a link, a play number, an int type, scope and receipt flag, the publisher and attachments.
 * As an IChatBox it reports a constant chat type and chat id, so every notice, whether school or
 * class, gives the same pair. Everything else is plain getters and setters without validation.
 */
package com.dravivan.basePro.service.entity.school;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.Interface.IChatBox;

import java.util.ArrayList;
import java.util.List;

/**
 * A class or school notice (通知), kept in NoticeTable. Scope 0 is a school notice, 1 a class notice;
 * receipt 1 asks the reader for a read receipt.
 */
public class NoticeEntity implements IChatBox {

	/** 通知id */
	private String noticeId;

	/** 学校id */
	private String schoolId;

	/** 班级id */
	private String classId;

	/** 班级名称 */
	private String className;

	/** 标题 */
	private String noticeName;

	/** 内容 */
	private String noticeContent;

	/** 发布时间 */
	private String noticeTimestamp;

	/** 长文本文件id */
	private String fileId;

	/** 链接 */
	private String noticeLink;

	/** 播放号 */
	private String playNo;

	/** 通知类型 */
	private int type;

	/** 0 学校, 1 班级 */
	private int scope;

	/** 1 需要回执 */
	private int receipt;

	/** 发布者id */
	private int publishUid;

	/** 附件 */
	private List<FileParam> attachs = new ArrayList<FileParam>();

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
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

	public String getNoticeName() {
		return noticeName;
	}

	public void setNoticeName(String noticeName) {
		this.noticeName = noticeName;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}

	public String getNoticeTimestamp() {
		return noticeTimestamp;
	}

	/**
	 * The time is a String, not a long, so it has to be parsed before times are compared.
	 */
	public void setNoticeTimestamp(String noticeTimestamp) {
		this.noticeTimestamp = noticeTimestamp;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getNoticeLink() {
		return noticeLink;
	}

	public void setNoticeLink(String noticeLink) {
		this.noticeLink = noticeLink;
	}

	public String getPlayNo() {
		return playNo;
	}

	public void setPlayNo(String playNo) {
		this.playNo = playNo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getScope() {
		return scope;
	}

	/**
	 * Any int is stored; only 0 and 1 carry the meanings named on the field, and nothing here
	 * rejects other values.
	 */
	public void setScope(int scope) {
		this.scope = scope;
	}

	public int getReceipt() {
		return receipt;
	}

	/**
	 * Receipt is likewise stored as given, with no check that it is 0 or 1.
	 */
	public void setReceipt(int receipt) {
		this.receipt = receipt;
	}

	public int getPublishUid() {
		return publishUid;
	}

	public void setPublishUid(int publishUid) {
		this.publishUid = publishUid;
	}

	public List<FileParam> getAttachs() {
		return attachs;
	}

	public void setAttachs(List<FileParam> attachs) {
		this.attachs = attachs;
	}

	/**
	 * Notices are chat type 7 (IChatBox.TYPE_NOTICE).
	 */
	@Override
	public int getChatType() {
		// A constant that depends on neither scope nor type, so school and class notices both
		// report 7.
		return 7;
	}

	@Override
	public String getChatId() {
		// The same id for every instance; noticeId plays no part in it.
		return "SCMSG_ID_NOTICE";
	}
}
