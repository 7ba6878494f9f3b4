/*
 * Carries one campus news item: its id, school, an int type, title, image file id, detail address,
 * publish time and a read flag. All members are plain getters and setters, so the meaning of type
 * and read depends on whatever fills them; nothing here checks them.
 */
package com.dravivan.basePro.service.entity.school;

/**
 * A campus news entry (校园资讯): headline 4, dynamic 1, notice 2 or teacher-student post 3.
 */
public class CampusEntity {

	/** 资讯id */
	private String noticeId;

	/** 学校id */
	private String schoolId;

	/** 类型 */
	private int type;

	/** 标题 */
	private String noticeTitle;

	/** 图片文件id */
	private String logo;

	/** 详情地址 */
	private String url;

	/** 发布时间 */
	private long pubTime;

	/** 0 未读, 1 已读 */
	private int read;

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public int getType() {
		return type;
	}

	/**
	 * Any int is stored; nothing here limits type to the four kinds named on the class.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getPubTime() {
		return pubTime;
	}

	public void setPubTime(long pubTime) {
		this.pubTime = pubTime;
	}

	public int getRead() {
		return read;
	}

	/**
	 * Stored without a range check, so values other than 0 and 1 pass through unchanged.
	 */
	public void setRead(int read) {
		this.read = read;
	}
}
