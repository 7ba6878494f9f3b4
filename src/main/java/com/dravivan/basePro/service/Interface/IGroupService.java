/*
 * Declares the group service contract: integer IDs for group requests and notifications, plus the
 * operations that act on groups. Every operation except delGroupById returns void and takes a
 * JBusiCallback, so its outcome can reach the caller only through that callback. It also extends
 * JTcpNotifier and INotifyHanlder.
 */
package com.dravivan.basePro.service.Interface;

import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JTcpNotifier;

import java.util.List;

public interface IGroupService extends JTcpNotifier, INotifyHanlder {

	public static final int SERVICE_ID = 0x62;
	
	/**
	 * Each function ID is the service code shifted into the upper 16 bits plus an offset; for
	 * example, FUNC_ID_CREATE_GROUP is 0x620000 + 1 = 0x620001. The literal 0x62 is repeated here
	 * rather than read from SERVICE_ID, so a change to one must be matched in the other.
	 */
	public static final int FUNC_ID_BASE = (0x62<<16);
	
	/**
	 * 创建群功能ID
	 */
	public static final int FUNC_ID_CREATE_GROUP = FUNC_ID_BASE + 1;
	
	/**
	 * 邀请新成员ID
	 */
	public static final int FUNC_ID_INVITE_MEMBER = FUNC_ID_BASE + 2;
	
	/**
	 * 退出群ID
	 */
	public static final int FUNC_ID_EXIT_GROUP = FUNC_ID_BASE+3;
	
	/**
	 * 关闭群
	 */
	public static final int FUNC_ID_CLOSE_GROUP = FUNC_ID_BASE+4;
	
	/**
	 * 查询群成员功能ID
	 */
	public static final int FUNC_ID_QUERY_MEMBER = FUNC_ID_BASE+5;
	/**
	 * 踢出群成员
	 */
	public static final int FUNC_ID_KICK_MEMBER = FUNC_ID_BASE+6;
	/**
	 * 我的群功能ID
	 */
	public static final int FUNC_ID_MY_GROUPS = FUNC_ID_BASE+7;
	/**
	 * 消息通知ID
	 */
	public static final int NOTIFY_ID_BASE = (0x62<<16) + 0x1000;
	
	/**
	 * 群邀请通知功能ID
	 */
	public static final int NOTIFY_ID_INVITE = NOTIFY_ID_BASE + 1;
	
	/**
	 * 群成员变更
	 */
	public static final int NOTIFY_ID_MEMBER_CHANGE = NOTIFY_ID_BASE+2;
	
	/**
	 * 群信息跟新
	 */
	public static final int NOTIFY_ID_GROUP_UPDATE = NOTIFY_ID_BASE+3;
	
	
	/***************************服务接口******************************/
	
	void	createGroup(int type,String flowId,String describe,List<Integer> ids,JBusiCallback callback);

	void	inviteMembers(int type,String flowId,String describe,List<Integer> ids,JBusiCallback callback);

	void	exitGroup(int type,String flowId,JBusiCallback callback);

	void	closeGroup(int type, String groupId, JBusiCallback callback);

	void	getGroupMembers(String groupId,JBusiCallback callback);

	void	kickGroupMember(String flowId,int connId,int connType,JBusiCallback callback);

	void	getMyGroups(JBusiCallback callback);

	/**
	 * This method has no callback and returns void, so the caller gets no result or completion
	 * signal from it.
	 */
	void	delGroupById(String flowId);

}
