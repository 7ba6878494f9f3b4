package com.rm.sdk;

/**
 * IM CMD定义<br>
 * <p>
 * <p>
 */
public interface Sdk_define_im {
	/** IM第一次发送消息ID */
	int CID_IM_POST = -0x01;
	/** IM消息ID文本消息 */
	int CID_IM_TEXTMSG = 0x01;
	/** IM消息ID图片消息 */
	int CID_IM_PICMSG = 0x02;
	/** IM消息ID语音消息 */
	int CID_IM_VOICEMSG = 0x03;
	/** IM消息ID视频消息 */
	int CID_IM_VIDEOMSG = 0x04;
	/** IM消息ID获取离线文本消息 */
	int CID_IM_GTEXTMSG = 0x05;
	/** IM消息ID获取离线图片消息 */
	int CID_IM_GPICMSG = 0x06;
	/** IM消息ID获取离线语音消息 */
	int CID_IM_GVOICEMSG = 0x07;
	/** IM消息ID获取离线视频消息 */
	int CID_IM_GVIDEOMSG = 0x08;
	/** IM消息ID获取文件ID */
	int CID_IM_GETUPFILEID = 0x09;
	/** IM消息ID日程中转离线文本消息 */
	int CID_IM_PUSHAWAYTEXTMSG = 0x0A;
	/** IM消息ID日程中转离线图片消息 */
	int CID_IM_PUSHAWAYPICMSG = 0x0B;
	/** IM消息ID日程中转离线语音消息 */
	int CID_IM_PUSHAWAYVOICEMSG = 0x0C;
	/** IM消息ID日程中转离线视频消息 */
	int CID_IM_PUSHAWAYVIDEOMSG = 0x0D;
	/** IM消息ID日程获取离线文本消息 */
	int CID_IM_PUSHAWAYGTEXTMSG = 0x0E;
	/** IM消息ID日程获取离线图片消息 */
	int CID_IM_PUSHAWAYGPICMSG = 0x0F;
	/** IM消息ID日程获取离线语音消息 */
	int CID_IM_PUSHAWAYGVOICEMSG = 0x10;
	/** IM消息ID日程获取离线视频消息 */
	int CID_IM_PUSHAWAYGVIDEOMSG = 0x11;
	/** 发送文件历史消息 */
	int CID_IM_PUSHAWAYSENDFILE = 0x15;
	/** 发送文件请求 */
	int CID_IM_SENDFILEREQ = 0x12;
	/** 请求发送文件 */
	int CID_IM_SENDFILEACK = 0x13;
	/** 当前发送文件 */
	int CID_IM_SENDFILE = 0x14;
	/** 第一次通过机构后台通道发送文件 */
	int CID_IM_LOCATION = 0x16;
	/** 第一次通过转发通道发送文件 */
	int CID_IM_LOCATION_UNDER = 0x18;
	/** 第二次通过机构后台通道发送文件 */
	int CID_IM_GLOCATION = 0x17;
	/** 第二次通过转发通道发送文件 */
	int CID_IM_GLOCATION_UNDER = 0x19;

	/** IM消息ID删除文本消息 */
	int CID_IM_TEXTMSG_DEL = 0x1A;
	/** IM消息ID删除图片消息 */
	int CID_IM_PICMSG_DEL = 0x1B;
	/** IM消息ID删除语音消息 */
	int CID_IM_VOICEMSG_DEL = 0x1C;
	/** IM消息ID删除视频消息 */
	int CID_IM_VIDEOMSG_DEL = 0x1D;
	/** IM消息ID获取离线文本消息删除 */
	int CID_IM_GTEXTMSG_DEL = 0x1F;
	/** IM消息ID获取离线图片消息删除 */
	int CID_IM_GPICMSG_DEL = 0x20;
	/** IM消息ID获取离线语音消息删除 */
	int CID_IM_GVOICEMSG_DEL = 0x21;
	/** IM消息ID获取离线视频消息删除 */
	int CID_IM_GVIDEOMSG_DEL = 0x22;
	/** IM消息ID日程中转离线文本消息删除 */
	int CID_IM_PUSHAWAYTEXTMSG_DEL = 0x23;
	/** IM消息ID日程中转离线图片消息删除 */
	int CID_IM_PUSHAWAYPICMSG_DEL = 0x24;
	/** IM消息ID日程中转离线语音消息删除 */
	int CID_IM_PUSHAWAYVOICEMSG_DEL = 0x25;
	/** IM消息ID日程中转离线视频消息删除 */
	int CID_IM_PUSHAWAYVIDEOMSG_DEL = 0x26;
	/** IM消息ID日程获取离线文本消息删除 */
	int CID_IM_PUSHAWAYGTEXTMSG_DEL = 0x27;
	/** IM消息ID日程获取离线图片消息删除 */
	int CID_IM_PUSHAWAYGPICMSG_DEL = 0x28;
	/** IM消息ID日程获取离线语音消息删除 */
	int CID_IM_PUSHAWAYGVOICEMSG_DEL = 0x29;
	/** IM消息ID日程获取离线视频消息删除 */
	int CID_IM_PUSHAWAYGVIDEOMSG_DEL = 0x2A;

	/** 其他设备消息 */
	int CID_IM_PUSH_OTHER_MSG = 0x2B;
	/** 其他设备消息 */
	int CID_IM_PUSH_OTHER_MSG_OFF = 0x2C;
	/** 其他设备消息 */
	int CID_IM_PUSH_G_OTHER_MSG = 0x2D;
	/** 其他设备消息 */
	int CID_IM_PUSH_G_OTHER_MSG_OFF = 0x2E;
	/** 消息ID */
	byte MID_IM = 0x61;
}
