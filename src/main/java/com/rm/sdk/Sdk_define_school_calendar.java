package com.rm.sdk;

/**
 * Interface fields are implicitly public static final. These primitive constants are inlined into
 * callers, so changing a value means recompiling every caller.
 */
public interface Sdk_define_school_calendar {
	/**
	 * 0x81 is above Byte.MAX_VALUE, so the cast is required and the stored value is -127. Mask an
	 * unsigned input byte with 0xFF before comparing it to 0x81.
	 */
	byte MID_SCHOOL = (byte) 0x81;

	/**
	 * No value in this interface repeats. Declaration order is not numeric order (0x0f follows
	 * 0x10, 0x45 comes before 0x44), so check every entry before adding one.
	 */
	byte CMD_SCHMG_LOGIN_REPORT = 0x01;
	byte CMD_SCHMG_PUB_HK_LIST = 0x02;
	byte CMD_SCHMG_PUB_HK_RESE = 0x03;
	byte CMD_SCHMG_PUB_HK_PUSH = 0x04;
	byte CMD_SCHMG_PUB_HK_DETAIL = 0x05;
	byte CMD_SCHMG_PUB_HK_COMMENT = 0x06;
	byte CMD_SCHMG_PUB_HK_EX_INPUT = 0x07;
	byte CMD_SCHMG_PUB_HK_CM_PUSH = 0x08;
	byte CMD_SCHMG_GET_EX_HK = 0x09;
	byte CMD_SCHMG_GET_HK_COMMENT = 0x0a;
	byte CMD_SCHMG_HK_TIME_REPORT = 0x0b;
	byte CMD_SCHMG_HK_COUNT_PUSH = 0x0c;
	byte CMD_SCHMG_HK_COUNT_GET = 0x0d;
	byte CMD_SCHMG_HK_COUNT_GET_T = 0x0e;
	/** 获取笔记列表 */
	byte CMD_SCHMG_PRI_GET_EXPT_INFO = 0x10;
	/** 获取科目 */
	byte CMD_SCHMG_PUB_GET_KEMU = 0x0f;
	/** 发布动态 */
	byte CMD_SCHMG_PUB_DYNAMIC_PUSH = 0x12;
	/** 获取公告列表 */
	byte CMD_SCHMG_NOTICE_LIST = 0x13;
	/** 发送公告回执 */
	byte CMD_SCHMG_NOTICE_REFRESH = 0x14;
	/** 获取科目列表 */
	byte CMD_SCHMG_PUB_HK_GET_KE = 0x15;
	/** 班级公告 推送 */
	byte CMD_SCHMG_CLS_NOTICE_PUSH = 0x16;
	/** 班级公告 发送回执 */
	byte CMD_SCHMG_CLS_NOTICE_RECEIPT = 0x17;
	/** 班级公告 获取回执数量 */
	byte CMD_SCHMG_CLS_NOTICE_RECEIPT_COUNT = 0x18;
	/** 活动 列表获取*/
	byte CMD_SCHMG_ACTI_GET_LIST = 0x19;
	/** 活动 列表推送*/
	byte CMD_SCHMG_ACTI_LIST_PUSH = 0x1a;
	/** 活动 回复*/
	byte CMD_SCHMG_ACTI_RESE = 0x1b;
	/** 活动 发布*/
	byte CMD_SCHMG_ACTI_PUSH = 0x1c;
	/** 活动 详情*/
	byte CMD_SCHMG_ACTI_DETAIL = 0x1d;
	/** 活动 评论*/
	byte CMD_SCHMG_ACTI_COMMET = 0x1e;
	/** 活动 推送活动评价的人列表*/
	byte CMD_SCHMG_ACTI_CM_GET_LIST = 0x20;
	/** 活动 推送评价*/
	byte CMD_SCHMG_ACTI_CM_PUSH_LI = 0x21;
	/** 活动 活动文字报道*/
	byte CMD_SCHMG_ACTI_TXT_REPORT = 0x23;
	/** 活动 获取活动评论数*/
	byte CMD_SCHMG_ACTI_COUT_GET = 0x24;
	/** 用户增删足迹 增加*/
	byte CMD_SCHMG_PERSON_ADD_FOOT = 0x25;
	/** 用户增删足迹 获取*/
	byte CMD_SCHMG_PERSON_GET_FOOT = 0x26;
	/** 用户增删足迹 推送*/
	byte CMD_SCHMG_PERSON_PUS_FOOT = 0x27;
	/** 用户增删足迹 删除*/
	byte CMD_SCHMG_PERSON_DEL_FOOT = 0x28;
	/** 清单 增加*/
	byte CMD_SCHMG_PERSON_ADD_LICHB = 0x29;
	/** 清单 获取*/
	byte CMD_SCHMG_PERSON_GET_LICHB = 0x2a;
	/** 清单 推送*/
	byte CMD_SCHMG_PERSON_PUS_LICHB = 0x2b;
	/** 清单 删除*/
	byte CMD_SCHMG_PERSON_DEL_LICHB = 0x2c;
	/** 获取 fileId*/
	byte CMD_SCHMG_GET_FILE_ID = 0x2d;
	/** 班级信息*/
	byte CMD_SCHMG_GET_CLS_INFO = 0x2e;
	/** 学校信息*/
	byte CMD_SCHMG_GET_SCH_INFO = 0x2f;
	/** 根据id获取user信息*/
	byte CMD_SCHMG_GET_USE_BASE_INFO = 0x30;
	/** 获取培优地图 */
	byte CMD_SCHMG_CAMPUS_REMIND = 0x33;
	/** 推送培优地图 */
	byte CMD_SCHMG_CAMPUS_REMIND_PUSH = 0x34;
	/** 获取短信 */
	byte CMD_SCHMG_CLS_NOTICE_SMS_PUSH = 0x45;
	/** 推送 学校短信 **/
	byte CMD_SCHMG_SCHOOL_NOTICE_SMS_PUSH = 0x44;
	/*
	 * 获取学生考评项目
	 */
	byte CMD_SCHMG_GET_SUBJECT = 0x42;//66
	/**
	 * The trailing comments give the decimal value: 0x43 = 4 × 16 + 3 = 67.
	 */
	byte CMD_SCHMG_GET_SUBJECT_ACHIEVEMENT = 0x43;//67
	/** 培优学校 */
	byte CMD_SCHMG_PB_PARENT = 0x35;
	/** 培优老师 */
	byte CMD_SCHMG_PB_TH = 0x36;
	/*清单 判断字段***********/
	/** 增加时间提醒 */
	byte CMD_SCHMG_TIME_NOTE_ADD = 0x37;
	/** 获取时间提醒列表 */
	byte CMD_SCHMG_TIME_NOTE_LIST = 0x38;
	/** 获取时间提醒单品 */
	byte CMD_SCHMG_TIME_NOTE_DETAIL = 0x39;
	/** 删除时间提醒 */
	byte CMD_SCHMG_TIME_NOTE_DEL = 0x3A;
	/** 公布通知 */
	byte CMD_SCHMG_PUB_NOTICE_PUSH = 0x3B;
	/** 推送老师 */
	byte CMD_SCHMG_PUB_TEACHERSTUDENTS_PUSH = 0x3C;
	/** 最新头条推送 */
	byte CMD_SCHMG_PUB_HEADLINE_PUSH = 0x3D;
	/** 推送最新考试信息列表*/
	byte CMD_SCHMG_EAXM_LIST = 0x3E;
	/** 推送公布考试成绩*/
	byte CMD_SCHMG_PUB_EXAM_RESULT = 0x40;//64
	/** 推送公布考试成绩展示*/
	byte CMD_SCHMG_PUB_EXAM_RESULT_PUSH = 0x41;//65

}
