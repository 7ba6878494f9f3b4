package com.dravivan.basePro.service.entity.school;

/**
 * One row of the school calendar for a day: a module (1 notice, 2 homework, 4 diary, 5 activity),
 * its title and how many entries, and unread entries, the day holds.
 */
public class SchoolContent {

	/** 模块类型 */
	public int type;

	/** 模块名称 */
	public String name;

	/** 当天数量 */
	public int count;

	/** 当天未读数量 */
	public int unReadCount;

	public SchoolContent(int type, String name) {
		this.type = type;
		this.name = name;
	}

	/** One row per module: rows of the same type are equal. */
	@Override
	public boolean equals(Object o) {
		return o instanceof SchoolContent && ((SchoolContent) o).type == type;
	}

	@Override
	public int hashCode() {
		return type;
	}
}
