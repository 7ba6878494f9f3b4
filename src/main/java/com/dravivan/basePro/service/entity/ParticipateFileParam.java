/*
 * Adds a publisher name, id and time to a FileParam. The constructor copies the source file's
 * fields through the inherited getters and setters, and the three new fields stay zero or null
 * until they are set.
 */
package com.dravivan.basePro.service.entity;

import com.dravivan.basePro.module.file.FileParam;

/**
 * A photo of an activity participation: the file, with who published it and when.
 */
public class ParticipateFileParam extends FileParam {

	private static final long serialVersionUID = 1L;

	private long pubTime;
	private String pubUser;
	private int pubUserId;

	/**
	 * Copies the file's fields.
	 */
	public ParticipateFileParam(FileParam file) {
		// Only the fields listed here are copied; any other FileParam state stays at its default
		// in the new object.
		setIndex(file.getIndex());
		setPicW(file.getPicW());
		setPicH(file.getPicH());
		setFileId(file.getFileId());
		setFileKey(file.getFileKey());
		setLocalName(file.getLocalName());
		setFileName(file.getFileName());
		setDuration(file.getDuration());
		setFileType(file.getFileType());
		setUsage(file.getUsage());
		setUpStatus(file.getUpStatus());
		setPath(file.getPath());
		setWord(file.getWord());
	}

	public long getPubTime() {
		return pubTime;
	}

	public void setPubTime(long pubTime) {
		this.pubTime = pubTime;
	}

	public String getPubUser() {
		return pubUser;
	}

	public void setPubUser(String pubUser) {
		this.pubUser = pubUser;
	}

	public int getPubUserId() {
		return pubUserId;
	}

	public void setPubUserId(int pubUserId) {
		this.pubUserId = pubUserId;
	}
}
