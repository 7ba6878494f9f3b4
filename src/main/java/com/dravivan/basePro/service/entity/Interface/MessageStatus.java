/*
 * Lists int message status codes: plain outcomes 0 to 4, send steps starting at SEND_STEP_BASE 10,
 * and receive steps starting at REC_STEP_BASE 100.
 */
package com.dravivan.basePro.service.entity.Interface;

public interface MessageStatus {
	public static final int STATUS_DEFAULT = 0;// 系统消息或接收到的消息
	public static final int SENT = 1;// 发送情况
	public static final int SENT_ERROR = 2;// 发送失败
	public static final int REC_STEP_FILE_DOWLOADING_ERROR = 3;// 下载错误
	public static final int SEND_STEP_DELIVERING = 4;// 发送中信息

	/**
	 * SEND_STEP_BASE and SEND_STEP_INIT share 10, as REC_STEP_BASE and REC_STEP_INIT share 100, so
	 * the first step of each sequence equals its base.
	 */
	public static final int SEND_STEP_BASE = 10;
	public static final int SEND_STEP_INIT = 10;
	public static final int SEND_STEP_SAVE = 11;
	public static final int SEND_STEP_GETING_FILE_ID = 12;
	public static final int SEND_STEP_GOT_FILE_ID = 13;
	public static final int SEND_FILE_UPLOADING = 15;
	public static final int SEND_STEP_FILE_UPLOADING_OK = 17;

	public static final int REC_STEP_BASE = 100;
	public static final int REC_STEP_INIT = 100;
	public static final int REC_STEP_SAVE = 101;// 可以作为下载开始的标志
	public static final int REC_STEP_FILE_DOWLOADING_OK = 102;// 下载完毕，可以作为可读标志

	public static final int REC_STEP_FILE_DOWLOADING = 102;// 可以作为下载完毕的标志

}
