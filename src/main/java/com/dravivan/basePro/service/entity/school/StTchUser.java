package com.dravivan.basePro.service.entity.school;

import com.dravivan.basePro.service.database.simple.DbEntryBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A teacher of a class (班级老师), kept through DbUtils in tb_tch_user; getThListFromDB reads its
 * classId and userId columns.
 */
@Table(name = "tb_tch_user")
public class StTchUser extends DbEntryBase {

	@Column(column = "classId")
	private String classId;

	@Column(column = "userId")
	private int userId;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
