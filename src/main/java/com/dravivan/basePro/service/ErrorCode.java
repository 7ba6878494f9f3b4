/*
 * Integer error codes handed to callbacks, adding app-level codes to those inherited from
 * Define_Error_Code.
 */
package com.dravivan.basePro.service;

import com.rm.sdk.Define_Error_Code;

public interface ErrorCode extends Define_Error_Code {

	public static final int file_error = 10000;
	public static final int DOWNLOAD_FILE_NOT_EXIST = 10001;
	public static final int UPLOAD_FILE_ERROR = 10002;
	public static final int STR_MEDIA_UPLOAD_FAILURE = 10004;
	public static final int DOWNLOAD_FILE_ERROR = 10003;
	public static final int SUCCESS = 0;
	/**
	 * NET_ERROR and NORMAL_ERROR_INIT are what BaseService.onReqSend reports when a send returns
	 * -1 or -2.
	 */
	public static final int NET_ERROR = 11000;
	public static final int NORMAL_ERROR_INIT = 11001;

	/**
	 * Friend codes are offsets from 12000 that cover 12001 to 12008, with 12009 and 12010
	 * following.
	 */
	public static final int FRIEND_ERROR = 12000;
	public static final int ADD_FRIEND_ERROR = FRIEND_ERROR + 2;
	public static final int DEL_FRIEND_ERROR = FRIEND_ERROR + 3;
	public static final int REPLY_FRIEND_INVITE_ERROR = FRIEND_ERROR + 5;
	public static final int QUERY_BASE_INFO_ERROR = FRIEND_ERROR + 6;
	public static final int MODIFY_EXTRA_INFO_ERROR = FRIEND_ERROR + 7;
	public static final int MODIFY_PASSWORD_ERROR = FRIEND_ERROR + 8;
	public static final int NOT_NEED_REQ = 11001;
	public static final int SEARCH_FRIEND_ERROR = FRIEND_ERROR + 4;
	public static final int QUERY_EXTRA_INFO_ERROR = FRIEND_ERROR + 1;
	public static final int BIND_PHONE_ERROR = 12009;
	public static final int REGIST_ERROR = 12010;
}
