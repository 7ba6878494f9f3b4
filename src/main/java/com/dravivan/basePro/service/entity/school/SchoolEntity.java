package com.dravivan.basePro.service.entity.school;

import java.util.ArrayList;
import java.util.List;

/**
 * A school of the user (学校) with its classes, kept in SchoolTable.
 */
public class SchoolEntity {

	/** 学校id */
	private String schoolId;

	/** 学校名称 */
	private String schoolName;

	/** 班级 */
	private List<ClassEntity> classes = new ArrayList<ClassEntity>();

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public List<ClassEntity> getClasses() {
		return classes;
	}

	public void setClasses(List<ClassEntity> classes) {
		this.classes = classes;
	}
}
