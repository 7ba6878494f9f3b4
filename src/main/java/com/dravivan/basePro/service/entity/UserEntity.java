package com.dravivan.basePro.service.entity;

import android.text.TextUtils;

import com.lanmenix.util.HavePinEntry;

import java.io.Serializable;

/**
 * A user (contact, group member, self) as the user tables keep it. Two users are equal when their
 * ids are, whatever IUserEntity class the other one is.
 */
public class UserEntity implements IUserEntity, HavePinEntry, Serializable {

	private static final long serialVersionUID = 1L;

	private int userId;
	private String userName;// 昵称或备注名
	private int headFlag;// 1 = 有头像
	private String cellPhone;
	private int sexFlag;// 1 = 男
	private String birthday;
	private String signature;
	private String displayId;
	private String pinyin;
	private String detailBGFileId;// 详细资料背景图片
	private boolean selected;

	@Override
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * The name to show: the stored name, or the user id while no name is known.
	 */
	@Override
	public String getUserName() {
		return TextUtils.isEmpty(userName) ? String.valueOf(userId) : userName;
	}

	/**
	 * The stored name only, empty or null while none is known.
	 */
	public String getActUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getHeadFlag() {
		return headFlag;
	}

	public void setHeadFlag(int headFlag) {
		this.headFlag = headFlag;
	}

	public boolean isHasHead() {
		return headFlag == 1;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public int getSexFlag() {
		return sexFlag;
	}

	public void setSexFlag(int sexFlag) {
		this.sexFlag = sexFlag;
	}

	public boolean isMale() {
		return sexFlag == 1;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getDisplayId() {
		return displayId;
	}

	public void setDisplayId(String displayId) {
		this.displayId = displayId;
	}

	@Override
	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getdetailBGFileId() {
		return detailBGFileId;
	}

	public void setdetailBGFileId(String detailBGFileId) {
		this.detailBGFileId = detailBGFileId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IUserEntity && ((IUserEntity) o).getUserId() == userId;
	}

	@Override
	public int hashCode() {
		return userId;
	}
}
