package com.rm.sdk;

/**
 * 部门CMD定义<br> 
 * <p> 
 * <p> 
 */
public interface Sdk_define_department {
	/** 部门消息包 */
	byte MID_DEPARTMENT = 0x21;
	
	/** 部门命令ID*/
	/** 第一个请求 */
	int CID_DEPARTMENT_POST = 0x01;
	/** 第一个中转下发 */
	int CID_DEPARTMENT_PUSH = 0x02;
	/** 刷新部门员工列表请求 */
	int CID_DEPARTMENT_REFRESH = 0x03;
	/** 获取部门员工信息请求 */
	int CID_DEPARTMENT_GET = 0x04;
	/** APP 请求获取公布广播信息列表 */
	int CID_DEPARTMENT_BD_PUSH = 0x05;
	/** APP 请求获取公布广播的详情页信息 */
	int CID_DEPARTMENT_BD_GET = 0x06;
	/** 中转下发公告列表请求 */
	int CID_DEPARTMENT_DRAVIVAN_BD_PUSH = 0x07;
	/** 中转平台下发广播列表请求 */
	int CID_DEPARTMENT_PLATFORM_BD_PUSH = 0x08;
	/** 中转平台下发单条广播列表请求 */
	int CID_DEPARTMENT_PLATFORM_BD_DETAIL = 0x09;
	/** APP 提交领导意见请求  */
	int CID_DEPARTMENT_PUSH_LEAVE_MESSAGE = 0x0B;
	/** 领导回复 "APP 提交领导意见" 的包 */
	int CID_DEPARTMENT_REPLY_LEAVE_MESSAGE = 0x0C;
	/** 中转下发领导意见包 */
	int CID_DEPARTMENT_PUSH_LEAVE_MESSAGE_UNDER = 0x0D;
	/** 获取群体签到列表请求 */
	int CID_ATTENDANCE_PUNCH = 0x0F;
	/** 获取某一天员工签到信息请求 */
	int CID_ATTENDANCE_THE_DAY= 0x10;
	/** 获取考勤历史记录 */
	int CID_ATTENDANCE_HISTORY= 0x11;
	/** 考勤统计请求 */
	int CID_ATTENDANCE_SUMMARY= 0x12;
	/** 签到类型获取 */
	int CID_ATTENDANCE_CLASSIFY = 0x13;
	/**申请 */
	int CID_DEMAND = 0x14;
	/**申请中转通知 */
	int CID_DEMAND_PUSH=0x15;
	/** 全部申请的处理(提交领导是否同意/领导是否同意/是否终止申请/是否延长) */
	int CID_DEMAND_HANDLE=0x16;
	/** 作废申请,一级,需审批人回复作废原因 */
	int CID_DEMAND_HANDLE_PUSH=0x17;
	
	/** 微信签到推送消息 */	
	int CID_ATTENDANCE_PUNCH_FOR_TEST = 0x1D;
	/** 微信退出时，P客后天部门更新未处理申请的通知消息 */
	int CID_DEMAND_UNHANDLE_PUSH = 0x1E;
	/** 批量处理申请中转推送消息再退出 */
	int CID_DEMAND_UNHANDLE_BATCH = 0x1F;
	/** 请求组织成员信息 ,目前用于聊天模块*/
	int CID_ORG_CONTENT_SYNC = 0x20;
	/** 新增个人的部门信息，入库*/
	int CID_SYNC_DEPARTMENT_EMPLOYEE = 0x21;
	/** 新增公司部门的绑定个人信息，暂时不入库*/
	int CID_ADD_DEPARTMENT_EMPLOYEE = 0x23;
	/** 新增部门信息，入库*/	
	int CID_ADD_DEPARTMENT = 0x22;
	/** 删除部门员工信息，入库*/
	int CID_DELETE_DEPARTMENT_EMPLOYEE = 0x25;
	/** 新增企业信息，入库*/
	int CID_ENTERPRISE_AUTH = 0x26;
	/** 修改企业信息，入库*/
	int CID_ENTERPRISE_POST = 0x27;
	/** 删除部门信息，入库*/
	int CID_DELETE_DEPARTMENT = 0x24;
	
	/**
	 * The file commands fill the range 0x18–0x1C. Every ID must stay unique within MID_DEPARTMENT,
	 * because handlers tell commands apart only by this value.
	 */
	int CID_FILE_LIST = 0x1A;		//获取文档列表
	int CID_DIR_LIST = 0x18; 		//获取所有文件夹
	int CID_FILE_UPLOAD = 0x19;		//上传
	int CID_FILE_DELETE = 0x1B;		//删除
	int CID_FILE_DOWNLOAD = 0x1C;	//下载
	
	/**
	 * 0x28 is the highest ID assigned in this interface. Pick new IDs so they clash with none of
	 * the values above.
	 */
	int CID_SYNC_DEPARTMENT = 0x28;
	
	/**
	 * This constant is a byte, unlike its int siblings. -0x7F has the bit pattern 0x81, so an
	 * unsigned read of 129 matches it only after masking with 0xFF.
	 */
	byte CID_DEPARTMENT_GET_UNDERLINE= -0x7F;
	
}
