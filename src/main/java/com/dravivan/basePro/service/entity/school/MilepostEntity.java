/*
 * Carries one milestone for a user: its id, the user's int id, a title, text or a long-text file
 * id, a time and attachments. Only getters and setters are present. content and fileId are
 * separate fields, and both can be set at once.
 */
package com.dravivan.basePro.service.entity.school;

import com.dravivan.basePro.module.file.FileParam;

import java.util.ArrayList;
import java.util.List;

/**
 * A milestone of a child (里程碑), kept in MilepostTable.
 */
public class MilepostEntity {

	/** 里程碑id */
	private String id;

	/** 孩子id */
	private int userId;

	/** 标题 */
	private String name;

	/** 文字内容 */
	private String content;

	/** 长文本文件id */
	private String fileId;

	/** 发布时间 */
	private long disposeTime;

	/** 附件 */
	private List<FileParam> attachs = new ArrayList<FileParam>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public long getDisposeTime() {
		return disposeTime;
	}

	public void setDisposeTime(long disposeTime) {
		this.disposeTime = disposeTime;
	}

	public List<FileParam> getAttachs() {
		return attachs;
	}

	/**
	 * Stores the given list itself, so later edits by the caller show through getAttachs; a null
	 * replaces the empty default.
	 */
	public void setAttachs(List<FileParam> attachs) {
		this.attachs = attachs;
	}
}
