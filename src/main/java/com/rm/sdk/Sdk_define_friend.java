package com.rm.sdk;

/**
 * 好友CMD定义<br>
 * <p>
 * <p>
 */
public interface Sdk_define_friend {
	/** 好友消息包 */
	byte MID_FRIEND = 0x63;
	/** 查询友人请求 */
	byte CID_FRIEND_SEARCH = 0x05;
	/** 添加友人请求 */
	byte CID_FRIEND_ADD = 0x01;
	/** 添加友人通过推送 */
	byte CID_FRIEND_PUSHADD = 0x06;
	/** 友人应答 */
	byte CID_FRIEND_ADDACK = 0x07;
	/** 获取好友列表请求 */
	byte CID_FRIEND_GETLIST = 0x03;
	/** 删除好友 */
	byte CID_FRIEND_DEL = 0x02;
	/** 获取基本信息请求 */
	byte CID_FRIEND_GETINFOS = 0x0A;
	/** 推送状态变更 */
	byte CID_FRIEND_PUSHSTATUS = 0x09;
	/** 增量好友列表请求推送 */
	byte CID_FRIEND_INCPUSH = 0x08;
	/** 获取指定好友的认证密钥 */
	byte CID_FRIEND_GETAUTHENCODE = 0x0D;
	/** 获取指定好友的扩展信息 */
	byte CID_FRIEND_GETEXPTINFO = 0x0C;
	/** 获取指定好友的基本信息 */
	byte CID_FRIEND_GETBASEINFO = 0x0B;
	/** 获取用户推送 */
	byte CID_FRIEND_PUSHINFO = 0x04;
	/** 修改好友列表 */
	byte CID_FRIEND_EDITINFO = 0x0E;
	/** 修改好友列表 */
	byte CID_FRIEND_EDITNICK = 0x12;

	/** 获取指定好友的头像id请求 */
	byte CID_FRIEND_GETHEADPHOTOID = 0x10;
	/** 电话号码绑定 */
	byte CID_FRIEND_BINDPHONE = 0x11;
	/** 修改用户密码 */
	byte CID_FRIEND_EDITPASSWORD = 0x0F;
	
	/** 中文转拼音 */
	byte CID_FRIEND_POST = 0x13;
	/**
	 * Friend CIDs reuse the same small numbers as other modules, such as 0x01 and 0x15. A command
	 * is identified only together with MID_FRIEND (0x63), and 0x14 is unused here.
	 */
	byte CID_FRIEND_ADD_PASS = 0x15;
}
