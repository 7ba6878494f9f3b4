/*
 * Carries one exam subject as a String id, a name and an int flag, with plain getters and setters
 * and no check on the flag's value.
 */
package com.dravivan.basePro.service.entity.school;

/**
 * A subject of an exam (考试科目).
 */
public class ExamSubjectEntity {

	/** 科目id */
	private String id;

	/** 科目名称 */
	private String name;

	/** 成绩状态 */
	private int flag;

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

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
