/*
 * Plain holder pairing a SchoolUser role with a school name and a single string of class names,
 * all read and written through accessors that do no checks.
 */
package com.dravivan.basePro.service.entity.school;

/**
 * The school details of another user (用户的学校信息).
 */
public class SchoolUserExtrasInfo {

	/** 用户角色 */
	private SchoolUser self;

	/** 学校名称 */
	private String schoolName;

	/** 所有班级名称 */
	private String allClassName;

	public SchoolUser getSelf() {
		return self;
	}

	public void setSelf(SchoolUser self) {
		this.self = self;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	/**
	 * Returns null until setAllClassName is called, since the field has no initial value.
	 */
	public String getAllClassName() {
		return allClassName;
	}

	public void setAllClassName(String allClassName) {
		this.allClassName = allClassName;
	}
}
