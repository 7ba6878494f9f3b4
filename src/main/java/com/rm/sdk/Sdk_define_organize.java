package com.rm.sdk;

/**
 * 机构CMD定义<br>
 * <p>
 * <p>
 */
public interface Sdk_define_organize {
	//消息包ID
	/** 机构消息包 */
	byte MID_ORGANIZE = 0x20;
	
	/** 机构命令ID*/
	/** 我管理的组织列表的请求 */
	byte CMD_OGZ_MY_LIST                     = 0x01;
	/** 组织列表信息请求 */
	byte CMD_OGZ_LIST_INFO                   = 0x02;
	/** 机构详情请求 */
	byte CMD_OGZ_DETAIL                      = 0x03;
	/** 自定义角色请求 */
	byte CMD_OGZ_CUS_ROLE                    = 0x04;
	/** 机构动态列表请求 */
	byte CMD_OGZ_CONTENT_DIS                 = 0x05;
	/** 动态推送 */
	byte CMD_OGZ_CONTENT_PUSH                = 0x06;
	/** 动态详情 */
	byte CMD_OGZ_CONTENT_DET                 = 0x07;
	/** 重点关注 */
	byte CMD_OGZ_AL_HIS_CONT                 = 0x08;
	/** 历史贴 */
	byte CMD_OGZ_VIP_HIS_CONT                = 0x09;
	/** 邀请推送 */
	byte CMD_OGZ_PUSH_YAOQING                = 0x0B;
	/** 邀请提交 */
	byte CMD_OGZ_YAOQING_ADD                 = 0x0A;
	/** 邀请应答 */
	byte CMD_OGZ_YAOQING_ANS                 = 0x0C;
	/** 申请请求 */
	byte CMD_OGZ_APPLY_ADD                   = 0x0D;
	/** 申请推送 */
	byte CMD_OGZ_APPLY_PUSH                  = 0x0E;
	/** 申请应答 */
	byte CMD_OGZ_APPLY_ANS                   = 0x0F;
	/** 申请应答推送 */
	byte CMD_OGZ_APPLY_ANS_PUSH              = 0x10;
	/** 申请结果推送 */
	byte CMD_OGZ_APPLY_ANS_PUSH_U            = 0x11;
	/** 机构关注请求 */
	byte CMD_OGZ_USER_ATTENTION              = 0x13;
	/** 模糊查询请求 */
	byte CMD_OGZ_SEARCH                      = 0x12;
	/** 离职请求 */
	byte CMD_OGZ_RELIEVE                     = 0x14;
	/** 机构内查询 */
	byte CMD_OGZ_MEM_INNER                   = 0x15;
	/** 好友关注    */
	byte CMD_OGZ_HUMBER                      = 0x16;
	/** 机构文件上传 */
	byte CMD_OGZ_UPLOAD_FILE                 = 0x17;
	/** 移除机构成员请求 */
	byte CMD_OGZ_MEM_DEL                     = 0x18;
	/** 移除机构成员推送 */
	byte CMD_OGZ_MEM_DEL_PUSH                = 0x19;
	/** 删除机构请求 */
	byte CMD_OGZ_DELETE                      = 0x1B;
	/** 删除机构推送 */
	byte CMD_OGZ_DEL_PUSH                    = 0x1C;
	/** 阅读机构回执消息推送 */
	byte CMD_OGZ_YAOOING_ANS_PUSH            = 0x1D;
	/** 创建机构请求 */
	byte CMD_OGZ_CREATE                      = 0x1A;
	/** 创建机构文件夹 */
	byte CMD_OGZ_CREATE_FOLDER = 0x23;
	/** 修改机构文件夹权限 */
	byte CMD_OGZ_SET_FOLDER_RIGHT = 0x24;
	/** 获取成员信息 */
	byte CMD_OGZ_MEMBER_DETAIL = 0x21;
	/** 移除文件夹 */
	byte CMD_OGZ_DEL_FOLDER = 0x27;
	/** 获取文件列表 */
	byte CMD_OGZ_LIST_FILE = 0x28;
	/** 删除文件 */
	byte CMD_OGZ_DEL_FILE = 0x29;
	/** 获取文件夹列表 */
	byte CMD_OGZ_LIST_FOLDER = 0x25;
	/** 机构补发消息 */
	byte CMD_OGZ_CONTENET_JB = 0x20;
	/** 举报 */
	byte CMD_OGZ_REPORT = 0x20;
	/** 修改机构主题 */
	byte CMD_OGZ_UPDATE_SUBJECT = 0x1F;
	/** 获取职务信息 */
	byte CMD_OGZ_MEMBER_TITLE = 0x22;
	/** 模板消息内容详情*/
	byte CMD_OGZ_TEMPLETE_CONTENT_DIS = 0x2F;
	/** 断线重连，登录验证 */
	byte CMD_OGZ_REPORT_LOGIN = -0x01;
	
	/** 考勤签到 */
	byte CMD_ORZ_SIGN = 0x2C;
	/** 查询考勤记录 */
	byte CMD_ORZ_SIGN_LIST = 0x2D;
	/** 查询考勤历史记录 */
	byte CMD_ORZ_SIGN_HISTORY_LIST = 0x2E;
	
	/**获取文件上传Key */
	byte CMD_OGZ_GET_FILE_UP_KEY = 0x26;
	/**获取文件下载Key */
	byte CMD_OGZ_GET_FILE_DOWN_KEY = 0x2A;
	
	/**获取推荐的机构列表 */
	byte CMD_OGZ_GET_RECOMMOND_ORG = 0x2B;
}
