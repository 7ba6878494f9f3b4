package com.rm.sdk;

/**
 * sdk定义接口<br> 
 * <p> 
 * <p> 
 */
public interface Sdk_define extends Sdk_define_login,Sdk_define_im,Sdk_define_friend,Sdk_define_team,Sdk_define_circle,Sdk_define_school_calendar,Sdk_define_organize, Sdk_define_push, Sdk_define_department, Sdk_define_thpart, Define_Error_Code
{
	/** 普通请求 */
	int REQ_TYPE_NORMAL = -1;
	/** 应答 */
	int REQ_TYPE_ACK = 0;
	/** 后台 */
	int CLIENT_NONE = 0;
	/** 电脑端 */
	int CLIENT_PC = 1;
	/** 手机端android */
	int CLIENT_ANDROID_PHONE = 2;
	/** 平板端android */
	int CLIENT_ANDROID_PAD = 3;
	/** 手机端IOS */
	int CLIENT_IOS_PHONE = 4;
	/** 平板端IOS */
	int CLIENT_IOS_PAD = 5;
	/** 客户端数量 */
	int CLIENT_COUNT = 6;
}
