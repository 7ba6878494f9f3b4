/*
 * Lists int message type codes: 0 to 5 for content kinds, -1 for an unknown client type, and
 * higher ranges for other, emoji, @ and system messages.
 */
package com.dravivan.basePro.service.entity.Interface;

public interface MessageType {

	public static final int TYPE_CLIENT_UN_KNOW = -1;
	public static final int TYPE_WORD = 0;// 文本 文字消息
	public static final int TYPE_AUDIO = 1;// 音频消息
	public static final int TYPE_PICTURE = 2;// 图片消息
	public static final int TYPE_VIDEO = 3;// 视频消息
	public static final int TYPE_ATTACH = 4;// 附件 文件信息
	public static final int TYPE_LOCATION = 5;// 地址类型

	public static final int TYPE_CLIENT_AT = 1000;// 本地专用--@消息类型
	public static final int TYPE_CLIENT_GIF = 8193;// 表情类型
	public static final int TYPE_OTHER = 8192; // 其他消息 别人的消息

	/**
	 * The system types run from 12288 to 12293, which is this base value plus 1 through 5 for each
	 * group event.
	 */
	public static final int TYPE_SYSTEM = 12288; // 系统消息
	public static final int TYPE_SYSTEM_USER_EXIT_GROUP = 12289;// 用户主动退群
	public static final int TYPE_SYSTEM_USER_ENTER_GROUP = 12290;// 某人加入群
	public static final int TYPE_SYSTEM_USER_KICK_GROUP = 12291;// 群主踢人，大家看到的消息
	public static final int TYPE_SYSTEM_WELCOME_ADD_GROUP = 12292;// 群管理默认发送的欢迎消息
	public static final int TYPE_SYSTEM_USER_INVITE_GROUP = 12293;// 邀请加入群组
}
