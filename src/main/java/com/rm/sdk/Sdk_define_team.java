package com.rm.sdk;

/**
 * 图明信息
 * <ul>
 * 全局接口对应：<br/>
 * RmSdk_status_codes <br/>
 * RmSdk_manager <br/>
 * Sdk_define_main <br/>
 * </ul>
 * 
 * 
 */
public interface Sdk_define_team {
	public final byte MID_TEAM = (byte) 0x62;

	/**
	 * Values 0x01–0x09 repeat those in Sdk_define_school_calendar, so the command byte alone
	 * cannot tell them apart.
	 */
	public final byte CID_TEAM_CREATE = 0x01;// 创建组
	public final byte CID_TEAM_INVITE = 0x02;// 邀请你
	public final byte CID_TEAM_PUSHINVITE = 0x03;// 推送被邀请至组
	public final byte CID_TEAM_LOGOUT = 0x04;// 退群
	public final byte CID_TEAM_DISMISS = 0x05;// 解散群
	public final byte CID_TEAM_BROADCAST = 0x06;// 群广播
	public final byte CID_TEAM_GETMEMBERS = 0x07;// 查看群详情
	public final byte CID_TEAM_TICKOUT = 0x08;// 踢群成员
	public final byte CID_TEAM_MY_GROUPS = 0x09;// 获取群组 (根据用户)
}
