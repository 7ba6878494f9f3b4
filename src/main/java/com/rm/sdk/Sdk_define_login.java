package com.rm.sdk;

/**
 * 登录CMD定义<br>
 */
public interface Sdk_define_login {
	/** 账户消息包 */
	byte MID_CA = 0x65;
	/** 账户身份验证请求 */
	byte CID_CA_IDENT = 0x01;
	/** 账户获取验证码请求 */
	byte CID_CA_GETCODE = 0x02;
	/** 账户注册请求(旧版) */
	byte CID_CA_REGIST = 0x03;
	/** 账户找回密码请求 */
	byte CID_CA_FIND_PASSWORD = 0x04;
	/** 账户注册请求2(新版) */
	byte CID_CA_REGIST2 = 0x05;
	/**认证用户消息包 */
	byte MID_PESON = 0x60;
	/** 个人用户认证请求 */
	byte CID_PESON_AUTHEN = 0x01;
	/** 个人用户注销请求 */
	byte CID_PESON_LOGOUT = 0x02;
	/** 个人用户心跳请求 */
	byte CID_PESON_HEARTBEAT = 0x03;
	/** 个人用户心跳请求 */
	byte CID_PESON_HEARTBEAT_LOC = 0x08;
	/** 被踢包请求 */
	byte CID_PESON_TICKED = 0x04;
	/** 个人用户重新认证请求 */
	byte CID_PESON_REAUTHEN = 0x05;
	/** 检查更新请求 */
	byte CID_PESON_CHECK_UPDATE = 0x06;
	/** 消息推送请求 */
	byte CID_PESON_PUSH_UPDATE = 0x07;
	/** 登录结束 */
	byte LOGIN_OVER = 0x7F;
}
