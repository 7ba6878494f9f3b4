package com.dravivan.basePro.service.entity.school;

import com.dravivan.basePro.service.entity.Interface.IChatBox;

/**
 * An arrival reminder (到校提醒): type 1 says the child has not reached school, any other type that
 * it has. Kept in CampusRemindTable.
 */
public class RemindEntity implements IChatBox {

	/** 学生id */
	private int userId;

	/** 提醒类型 */
	private int type;

	/** 联系电话 */
	private String phone;

	/** 提醒时间 */
	private long timeStamp;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * Reminders are chat type 9 (IChatBox.TYPE_REMIND).
	 */
	@Override
	public int getChatType() {
		return 9;
	}

	@Override
	public String getChatId() {
		return "SCMSG_ID_REMIND";
	}
}
