package com.dravivan.basePro.service.entity.school;

import com.dravivan.basePro.service.entity.UserEntity;

/**
 * A student of a class with the ids of the student's parents (学生和家长), kept in StUserTable.
 * Name, pinyin and the selection mark come from UserEntity.
 */
public class StUser extends UserEntity {

	/** 班级id */
	private String classId;

	/** 家长id */
	private String parentIds;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getParentIds() {
		return parentIds;
	}

	public void setParentIds(String parentIds) {
		this.parentIds = parentIds;
	}
}
