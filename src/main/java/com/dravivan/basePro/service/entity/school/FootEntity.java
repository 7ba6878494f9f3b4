/*
 * Carries one footprint post: its id, the user, a title, a position as latitude and longitude text
 * plus an address, text or a long-text file id, a time and attachments. It has only getters and
 * setters. The attachment list starts empty and is shared with callers by reference.
 */
package com.dravivan.basePro.service.entity.school;

import com.dravivan.basePro.module.file.FileParam;

import java.util.ArrayList;
import java.util.List;

/**
 * A footprint (足迹): a post with a place, kept in FootTable.
 */
public class FootEntity {

	/** 足迹id */
	private String id;

	/** 用户id */
	private int userId;

	/** 标题 */
	private String name;

	/** 纬度 */
	private String latitude;

	/** 经度 */
	private String longtitude;

	/** 地址 */
	private String address;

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

	public String getLatitude() {
		return latitude;
	}

	/**
	 * Coordinates are stored as Strings, so each value is kept exactly as given and has to be
	 * parsed before any numeric use; no range check is made.
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(String longtitude) {
		this.longtitude = longtitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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
	 * Replaces the list reference; null is accepted, and getAttachs then returns it.
	 */
	public void setAttachs(List<FileParam> attachs) {
		this.attachs = attachs;
	}
}
