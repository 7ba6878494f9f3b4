package com.dravivan.basePro.service.entity.school;

import java.util.ArrayList;
import java.util.List;

/**
 * A class of a school (班级), with its subjects and the children of the user in it.
 */
public class ClassEntity {

	/** 班级id */
	private String classId;

	/** 学校id */
	private String schoolId;

	/** 班级名称 */
	private String className;

	/** 课程表文件id */
	private String scheduleFileId;

	/** 班级群id, 0 为没有 */
	private int groupId;

	/** 课程 */
	private List<String> list = new ArrayList<String>();

	/** 孩子id */
	private List<Integer> children = new ArrayList<Integer>();

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getScheduleFileId() {
		return scheduleFileId;
	}

	public void setScheduleFileId(String scheduleFileId) {
		this.scheduleFileId = scheduleFileId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	public List<Integer> getChildren() {
		return children;
	}

	public void setChildren(List<Integer> children) {
		this.children = children;
	}

	/**
	 * The first child's id, or -1 when the class lists no child.
	 */
	public int getFirstChildId() {
		return children != null && !children.isEmpty() ? children.get(0) : -1;
	}
}
