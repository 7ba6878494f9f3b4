package com.dravivan.basePro.service.entity.school;

/**
 * One operation of the homework timer (作业计时), kept in HomeWorkTimeTable.
 */
public class WorkTimerEntity {

	/**
	 * The timer operations, stored by name.
	 */
	public enum WorkTimerOperation {
		START, END, UPLOAD
	}

	/** 作业id */
	private String homeworkId;

	/** 操作时间 */
	private long operationTime;

	/** 操作 */
	private WorkTimerOperation workTimerOperation;

	public String getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(String homeworkId) {
		this.homeworkId = homeworkId;
	}

	public long getOperationTime() {
		return operationTime;
	}

	public void setOperationTime(long operationTime) {
		this.operationTime = operationTime;
	}

	public WorkTimerOperation getWorkTimerOperation() {
		return workTimerOperation;
	}

	public void setWorkTimerOperation(WorkTimerOperation workTimerOperation) {
		this.workTimerOperation = workTimerOperation;
	}
}
