package com.dravivan.basePro.service.entity.school;

/**
 * The time one user spent on a homework (作业用时, minutes), kept in HomeWorkTimeLogTable.
 */
public class WorkTimeUseEntity {

	/** 作业id */
	private String homeworkId;

	/** 用户id */
	private int userId;

	/** 用时 */
	private int useTime;

	public String getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(String homeworkId) {
		this.homeworkId = homeworkId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUseTime() {
		return useTime;
	}

	public void setUseTime(int useTime) {
		this.useTime = useTime;
	}
}
