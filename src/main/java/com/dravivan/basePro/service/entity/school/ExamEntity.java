/*
 * Carries one exam of a class: the class id, the exam's String id and name, an int score type and
 * an int status, and two long times for creation and counting. It is plain state with getters and
 * setters and no validation, so status and flagInfo accept any int.
 */
package com.dravivan.basePro.service.entity.school;

/**
 * An exam of a class (考试), cached in TBExamListTable.
 */
public class ExamEntity {

	/** 班级id */
	private String classId;

	/** 考试id */
	private String id;

	/** 考试名称 */
	private String name;

	/** 成绩类型 */
	private int flagInfo;

	/** 状态 */
	private int status;

	/** 创建时间 */
	private long createTime;

	/** 统计时间 */
	private long countTime;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFlagInfo() {
		return flagInfo;
	}

	public void setFlagInfo(int flagInfo) {
		this.flagInfo = flagInfo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * countTime is kept apart from createTime, and nothing here makes one later than the other.
	 */
	public long getCountTime() {
		return countTime;
	}

	public void setCountTime(long countTime) {
		this.countTime = countTime;
	}
}
