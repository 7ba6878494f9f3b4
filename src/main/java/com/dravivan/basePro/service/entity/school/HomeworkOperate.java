package com.dravivan.basePro.service.entity.school;

/**
 * An operation on a homework pushed by the server (作业操作); type 2 is a new comment.
 */
public class HomeworkOperate {

	/** 作业id */
	private String homeworkId;

	/** 操作类型 */
	private int oprateType;

	/** 操作者id */
	private int publisherId;

	public String getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(String homeworkId) {
		this.homeworkId = homeworkId;
	}

	public int getOprateType() {
		return oprateType;
	}

	public void setOprateType(int oprateType) {
		this.oprateType = oprateType;
	}

	public int getPublisherId() {
		return publisherId;
	}

	public void setPublisherId(int publisherId) {
		this.publisherId = publisherId;
	}
}
