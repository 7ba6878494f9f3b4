package com.rm.sdk;

/**
 * 圈子CMD定义<br> 
 * <p> 
 * <p> 
 */
public interface Sdk_define_circle {
	//消息包ID
	/** 圈子消息包 */
	byte MID_CIRCLE = 0x22;
	
	/** 圈子命令ID*/
	/** 查询新朋友圈个数请求 */
	byte CMD_CC_SHARE_CI                     = 0x04;
	/** 取消点赞请求 */
	byte CMD_CC_CANCEL_ZAN                   = 0x07;
	/** 获取索引的id的请求 */
	byte CMD_CC_GET_INDEX_ID                 = 0x05;
	/** 提交朋友圈的请求 */
	byte CMD_CC_PUSH_SHARE                   = 0x03;
	/** 发表评论的请求 */
	byte CMD_CC_SUBMIT_ZAN                   = 0x06;
	/** 删除朋友圈的请求 */
	byte CMD_CC_DEL_SHARE                    = 0x02;
	/** 中转下发删除朋友圈 */
	byte CMD_CC_RELAY_SEND                   = 0x09;
	/** 提交朋友圈的请求 */
	byte CMD_CC_SED_SHARE                    = 0x01;
	/** 中转下发评论 */
	byte CMD_CC_PUSH_ZAN                     = 0x08;
	/** 中转下发删除神评 */
	byte CMD_CC_PUSH_DEL_CIRCLE              = 0x0A;
	/** 根据share id请求内容或根据内容id获取基本的身高请求 */
	byte CMD_CC_GET_SHARE_FID                = 0x0F;
	/** 预拉id获取朋友圈内容的请求 */
	byte CMD_CC_CO_SHARE_A                   = 0x0C;
	/** 根据分享id获取朋友圈内容的请求 */
	byte CMD_CC_GET_CONTENT                  = 0x0E;
	/** 确认收到朋友圈内容请求 */
	byte CMD_CC_CO_SHARE_D                   = 0x0D;
	/** 举报请求 */
	byte CMD_CC_REPORT                       = 0x10;
	/** 添加评论请求 */
	byte CMD_CC_CIRCLE_COMM                  = 0x11;
	/** 中转下发添加评论 */
	byte CMD_CC_COMM_PUSH                    = 0x12;
	/** 获取评论详情 */
	byte CMD_CC_COMM_DETAIL                  = 0x13;
	/** 获取评论列表请求 */
	byte CMD_CC_COMM_LIST                    = 0x14;
	/** 删除评论请求 */
	byte CMD_CC_COMM_DELETE                  = 0x15;
	/** 中转下发删除评论 */
	byte CMD_CC_COMM_DEL_PUSH                = 0x16;
	/** 发送礼物评论应答 */
	byte CMD_CC_SHARE_CI_COMMENT           = 0x17;
	/** 朋友圈举报请求 */
	byte CMD_CC_CM_REPORT                   = 0x18;
}
