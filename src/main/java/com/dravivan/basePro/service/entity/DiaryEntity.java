package com.dravivan.basePro.service.entity;

import com.dravivan.basePro.module.file.FileParam;

import java.util.ArrayList;
import java.util.List;

/**
 * A work diary note (my note) with its place and attachments. Until the server answers, id is a
 * local "initId_" placeholder and status is FileParam.INIT (10, not sent); notes from the server
 * are FileParam.UPLOAD_OK (17). Two notes
 * are equal when their ids are.
 */
public class DiaryEntity {

	private String id;
	private int userId;
	private String name;
	private String content;
	private String fileId;// 正文文件
	private String latitude;
	private String longtitude;
	private String address;
	private long disposeTime;
	private int status = FileParam.INIT;
	private List<FileParam> attachs = new ArrayList<FileParam>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getLatitude() {
		return latitude;
	}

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

	public long getDisposeTime() {
		return disposeTime;
	}

	public void setDisposeTime(long disposeTime) {
		this.disposeTime = disposeTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<FileParam> getAttachs() {
		return attachs;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DiaryEntity && id != null && id.equals(((DiaryEntity) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
