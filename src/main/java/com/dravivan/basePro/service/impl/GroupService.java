/*
 * Sends group requests (create, invite, exit, close, query members, kick, list own groups) as XML
 * under module 98, and routes their replies and server pushes into local tables, chat messages and
 * listeners. Each request method builds an "r" payload and calls asyncRequest with this object as
 * the response handler. It then stores the caller's callback, plus any context the reply needs, in
 * the inherited callbacks and params maps under the returned sequence number. callback() picks a
 * handler by command id, and that handler fetches both entries by the reply's seq. notify()
 * handles pushed invites and membership changes, acknowledging each with its group id after local
 * handling.
 */
package com.dravivan.basePro.service.impl;

import android.text.TextUtils;

import com.dravivan.basePro.service.BaseService;
import com.dravivan.basePro.service.Interface.IGroupService;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.database.ChatboxTable;
import com.dravivan.basePro.service.database.GroupMemberTable;
import com.dravivan.basePro.service.database.GroupTable;
import com.dravivan.basePro.service.database.TmpUserTable;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.entity.ChatBox;
import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.GroupStatus;
import com.dravivan.basePro.service.entity.ImMessage;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.xml.group.CreateGroupParser;
import com.dravivan.basePro.service.xml.group.GroupInviteParser;
import com.dravivan.basePro.service.xml.group.GroupMemberParser;
import com.dravivan.basePro.service.xml.group.GroupStatusParser;
import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.XmlUtil;
import com.rm.sdk.ReqParam;
import com.rm.sdk.RspParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GroupService extends BaseService implements IGroupService,IRequestCallback{
	/**
	 * Sender id used for every system message this class posts into a group chat.
	 */
	private static final int SYSTEM_USER_ID = 0;

	@Override
	public void createGroup(int userId, String userName, String groupName, List<Integer> members, JBusiCallback callback) {
		// The payload is an "r" node holding the group name as CDATA, then one "u" node per member
		// id; members [5, 8] give two "u" nodes.
		StringBuffer data = new StringBuffer(XmlUtil.createNodePre("r"));
		data.append(XmlUtil.createCDATANode("g", groupName));
		for(int i=0;i<members.size();i++){
			data.append(XmlUtil.createNode("u", String.valueOf(members.get(i))));
		}
		data.append(XmlUtil.createNodeSuf("r"));
		ReqParam param = new ReqParam();
		param.setMid(98);
		param.setCid(1);
		param.setReqType(-1);
		param.setParam(data.toString());
		param.setLen(0);
		// asyncRequest returns -1 or -2 on failure, which is reported at once as 11000 or 11001;
		// any other value is the sequence number that the reply carries back as its seq.
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		// With a null callback nothing is stored, and handleCreateGroupRsp then does nothing
		// because it finds no callback.
		if(callback!=null){
			if(ret==-1){
				callback.callback(null, 98, 6422529, 11000);
			}else if(ret==-2){
				callback.callback(null, 98, 6422529, 11001);
			}else{
				callbacks.put(ret, callback);
				// The entity keeps the name and sponsor so the reply handler only has to add the
				// server's group id before inserting the row.
				GroupEntity group = new GroupEntity();
				group.setGroupName(groupName);
				group.setSponsorId(userId);
				group.setSponsorName(userName);
				params.put(ret, group);
			}
		}
	}

	@Override
	public void inviteMembers(int userId, String groupId, String groupName, List<Integer> members, JBusiCallback callback) {
		StringBuffer data = new StringBuffer(XmlUtil.createNodePre("r"));
		// Carries the group id, the inviter id and the group name as CDATA, then one "u" per
		// invitee; no context is stored because the reply handler only reports the result code.
		data.append(XmlUtil.createNode("g", groupId));
		data.append(XmlUtil.createNode("i", String.valueOf(userId)));
		data.append(XmlUtil.createCDATANode("n", groupName));
		for(int i=0;i<members.size();i++){
			data.append(XmlUtil.createNode("u", String.valueOf(members.get(i))));
		}
		data.append(XmlUtil.createNodeSuf("r"));
		ReqParam param = new ReqParam();
		param.setMid(98);
		param.setCid(2);
		param.setReqType(-1);
		param.setParam(data.toString());
		param.setLen(0);
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		if(callback!=null){
			if(ret==-1){
				callback.callback(null, 98, 6422530, 11000);
			}else if(ret==-2){
				callback.callback(null, 98, 6422530, 11001);
			}else{
				callbacks.put(ret, callback);
			}
		}
	}

	@Override
	public void exitGroup(int userId, String groupId, JBusiCallback callback) {
		StringBuffer data = new StringBuffer(XmlUtil.createNodePre("r"));
		// The group id is kept as context so a successful reply can delete the local group, chat
		// box and messages.
		data.append(XmlUtil.createNode("g", groupId));
		data.append(XmlUtil.createNode("i", String.valueOf(userId)));
		data.append(XmlUtil.createNodeSuf("r"));
		ReqParam param = new ReqParam();
		param.setMid(98);
		param.setCid(4);
		param.setReqType(-1);
		param.setParam(data.toString());
		param.setLen(0);
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		if(callback!=null){
			if(ret==-1){
				callback.callback(null, 98, 6422531, 11000);
			}else if(ret==-2){
				callback.callback(null, 98, 6422531, 11001);
			}else{
				callbacks.put(ret, callback);
				params.put(ret, groupId);
			}
		}
	}
	
	@Override
	public void closeGroup(int userId, String groupId, JBusiCallback callback) {
		StringBuffer data = new StringBuffer(XmlUtil.createNodePre("r"));
		// Same layout as exitGroup but command 5; the reply handler also needs the stored group
		// id.
		data.append(XmlUtil.createNode("g", groupId));
		data.append(XmlUtil.createNode("i", String.valueOf(userId)));
		data.append(XmlUtil.createNodeSuf("r"));
		ReqParam param = new ReqParam();
		param.setMid(98);
		param.setCid(5);
		param.setReqType(-1);
		param.setParam(data.toString());
		param.setLen(0);
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		if(callback!=null){
			if(ret==-1){
				callback.callback(null, 98, 6422532, 11000);
			}else if(ret==-2){
				callback.callback(null, 98, 6422532, 11001);
			}else{
				callbacks.put(ret, callback);
				params.put(ret, groupId);
			}
		}
	}

	@Override
	public void getGroupMembers(String groupId, JBusiCallback callback) {
		StringBuffer data = new StringBuffer(XmlUtil.createNodePre("r"));
		data.append(XmlUtil.createNode("g", groupId));
		data.append(XmlUtil.createNodeSuf("r"));
		// getReqParam fills the same module, command, request type and length fields that the
		// other methods set inline.
		ReqParam param = getReqParam(7);
		param.setParam(data.toString());
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		// The group id is stored apart from the callback because handleQueryMembers uses it even
		// when the caller passes a null callback, as handleInvitePush and handleMemberChange do.
		onReqSend(groupId, ret, 98, callback, 6422533);
		if(ret>1){
			params.put(ret, groupId);
		}
	}

	@Override
	public void kickGroupMember(String groupId, int userId, int kickedId, JBusiCallback callback) {
		StringBuffer data = new StringBuffer(XmlUtil.createNodePre("r"));
		data.append(XmlUtil.createNode("g", groupId));
		data.append(XmlUtil.createNode("i", String.valueOf(userId)));
		data.append(XmlUtil.createNode("t", String.valueOf(kickedId)));
		data.append(XmlUtil.createNodeSuf("r"));
		ReqParam param = new ReqParam();
		param.setMid(98);
		param.setCid(8);
		param.setReqType(-1);
		param.setParam(data.toString());
		param.setLen(0);
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		if(callback!=null){
			if(ret==-1){
				callback.callback(null, 98, 6422534, 11000);
			}else if(ret==-2){
				callback.callback(null, 98, 6422534, 11001);
			}else{
				callbacks.put(ret, callback);
			}
		}
		// Context is stored even without a callback, because handleTickMemberRsp reads "gid" and
		// "kid" unconditionally to delete the member row.
		if(ret!=-1 && ret!=-2){
			Map<String,String> p = new HashMap<>();
			p.put("gid", groupId);
			p.put("kid", String.valueOf(kickedId));
			params.put(ret, p);
		}
	}

	
	@Override
	public void getMyGroups(JBusiCallback callback) {		
		ReqParam param = new ReqParam();
		param.setMid(98);
		param.setCid(9);
		param.setReqType(-1);
		// Listing own groups needs no payload, so an empty string is sent.
		param.setParam("");
		param.setLen(0);
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		if(callback!=null){
			if(ret==-1){
				callback.callback(null, 98, 6422535, 11000);
			}else if(ret==-2){
				callback.callback(null, 98, 6422535, 11001);
			}else{
				callbacks.put(ret, callback);
			}
		}
	}

	@Override
	public void delGroupById(String chatId) {
		// Removes only the group row; delGroupDataById also removes the chat box, messages and
		// member rows.
		GroupTable.getInstance().delGroupById(chatId);
	}


	
	
	
	@Override
	public void notify(RspParam param) {		
		if(param.getMid()==98){			
			switch(param.getCid()){
				case 3:
					// Command 3 is a pushed invite and command 6 a membership or status change;
					// both are acknowledged with the group id only after local handling.
					String groupId = handleInvitePush(param.getParam());
					ackMessage(param, groupId);
					break;
				case 6:
					GroupStatus status = GroupStatusParser.parseGroup(param.getParam());
					handleMemberChange(status);
					ackMessage(param, status.getGroupId());
					break;
			}
		}		
	}
	
	private String handleInvitePush(String data){
		// Posts an unread system message of type 12293 whose content is the inviter's nick, then
		// fetches members with no callback so handleQueryMembers creates the group row, chat box
		// and member rows.
		GroupStatus group = GroupInviteParser.parseGroupInvite(data);
		String chatContent = ServiceManager.getInstance().getIFriendService().getUserNick(group.getUserId());
		ImMessage gMsg = new ImMessage(SYSTEM_USER_ID,group.getGroupId(),12293,chatContent,group.getTime());
		gMsg.setReadStatus(0);
		gMsg.setChatType(2);
		ServiceManager.getInstance().getIImService().handleMessage(gMsg);
		if(group!=null){
			getGroupMembers(group.getGroupId(),null);
		}
		return group.getGroupId();
	}
	
	/**
	 * Applies a pushed status: 5 wipes local data, 1 announces the group, 3 adds members, 4 and 2
	 * remove one member.
	 */
	private void handleMemberChange(GroupStatus status){
		if(status!=null){
			// Status 5 matches none of the branches below, so after the wipe control goes straight
			// to the listener loop.
			if(status.getStatus()==5){
				delGroupDataById(status.getGroupId());
			}
			if(status.getStatus()==1){
				// Status 1 posts a 12292 message with empty content and refreshes the member list
				// from the server.
				ImMessage gMsg = new ImMessage(SYSTEM_USER_ID,status.getGroupId(),12292,"",status.getTime());
				gMsg.setReadStatus(0);
				gMsg.setChatType(2);
				ServiceManager.getInstance().getIImService().handleMessage(gMsg);
				getGroupMembers(status.getGroupId(),null);
			}else if(status.getStatus()==3){
				// Status 3 is applied only when the group is already stored locally.
				GroupEntity group = GroupTable.getInstance().queryGroupEntry(status.getGroupId());
				if(group!=null){
					List<UserEntity> users = new ArrayList<>();
					List<UserEntity> members = new ArrayList<>();
					String nick = "";
					// Builds a comma-joined nick list; for pushed users 7 and 9 with nicks A and
					// B, nick becomes "A,B".
					for(int i=0;i<status.users().size();i++){
						UserEntity member = new UserEntity();
						member.setUserId(status.users().get(i));
						if(!TextUtils.isEmpty(nick)){
							nick += ",";
						}
						nick += ServiceManager.getInstance().getIFriendService().getUserNick(member.getUserId());
						if(UserTable.getInstance().existInUser(status.users().get(i))){
							users.add(member);
						}
						members.add(member);
					}
					// Every pushed user is stored as a member, but the 12290 message is posted
					// only if at least one of them is in UserTable.
					GroupMemberTable.getInstance().insertMembers(members, status.getGroupId());
					if(users.isEmpty()){
						return;
					}
					ImMessage gMsg = new ImMessage(SYSTEM_USER_ID,status.getGroupId(),12290,nick,status.getTime());
					gMsg.setReadStatus(0);
					gMsg.setChatType(2);
					ServiceManager.getInstance().getIImService().handleMessage(gMsg);
				}
			}else if(status.getStatus()==4){
				// Status 4 wipes the whole group when the removed user is the logged-in user;
				// otherwise it drops that member and posts a 12291 message naming them, if the
				// group and the user are known.
				if(status.getUserId()==ServiceManager.getInstance().getIAuthService().getSelfId()){
					delGroupDataById(status.getGroupId());
				}else{
					GroupMemberTable.getInstance().deleteMember(status.getUserId(), status.getGroupId());
					GroupEntity group = GroupTable.getInstance().queryGroupEntry(status.getGroupId());
					if(group!=null && UserTable.getInstance().existInUser(status.getUserId())){
						String nick = ServiceManager.getInstance().getIFriendService().getUserNick(status.getUserId());
						ImMessage gMsg = new ImMessage(SYSTEM_USER_ID,status.getGroupId(),12291,nick,status.getTime());
						gMsg.setReadStatus(0);
						gMsg.setChatType(2);
						ServiceManager.getInstance().getIImService().handleMessage(gMsg);
					}
					
				}
			}else if(status.getStatus()==2){
				// Status 2 drops the member like the other-user branch of status 4, but posts type
				// 12289 and has no self check.
				GroupMemberTable.getInstance().deleteMember(status.getUserId(), status.getGroupId());
				GroupEntity group = GroupTable.getInstance().queryGroupEntry(status.getGroupId());
				if(group!=null && UserTable.getInstance().existInUser(status.getUserId())){
					String nick = ServiceManager.getInstance().getIFriendService().getUserNick(status.getUserId());
					IMessageInterface gMsg = new ImMessage(SYSTEM_USER_ID,status.getGroupId(),12289,nick,status.getTime());
					gMsg.setReadStatus(0);
					gMsg.setChatType(2);
					ServiceManager.getInstance().getIImService().handleMessage(gMsg);
				}
			}
			// Listeners for 6426627's sibling id 6426626 receive every non-null status, including
			// 5 and unmatched codes, but not when status 3 returned early above.
			List<JBusiNotifier> notifyList = getNotifierList(6426626);
			if(notifyList!=null){
				for(int i=0;i<notifyList.size();i++){
					notifyList.get(i).notify(status, 98, 6426626);
				}
			}
		}		
	}

	@Override
	public void callback(ResponseParam rspParam) {
		// Commands 3 and 6 are not listed here because they arrive as pushes through notify().
		RspParam param = new RspParam(rspParam);
		if(param.getMid()==98){			
			switch(param.getCid()){
				case 1:		//创建群组
					handleCreateGroupRsp(param);	
					break;
				case 2:		//邀请成员
					handleInviteMemberRsp(param);
					break;
				case 4:		//退出群组
					handleExitGroupRsp(param);
					break;
				case 5:		//解散群组
					handleCloseGroupRsp(param);
					break;
				case 7:	//查询群成员
					handleQueryMembers(param);
					break;
				case 8:	//剔除群组成员
					handleTickMemberRsp(param);
					break;
				case 9:
					handleQueryMyGroups(param);
					break;				
			}
		}
	}
	
	/**
	 * 创建群组响应处理
	 */	
	private void handleCreateGroupRsp(RspParam param){
		// Both entries are fetched by the reply's seq; the entity was stored only if createGroup
		// had a callback.
		JBusiCallback callback = getCallback(param.getSeq());
		GroupEntity group = (GroupEntity)getParam(param.getSeq());
		if(callback!=null){
			if(param.getErrcode()==0){
				// On success the group gets the server id and is stored as temporary, and the
				// caller receives the entity. Only then is a 12292 system message stamped with the
				// current time posted.
				String groupId = CreateGroupParser.parseGroupId(param.getParam());
				group.setGroupId(groupId);
				group.setTmp(true);
				GroupTable.getInstance().insertGroup(groupId, group.getGroupName(), group.getSponsorId(), group.getSponsorName(),true);
				callback.callback(group, 98, 6422529, 0);
				ImMessage gMsg = new ImMessage(SYSTEM_USER_ID,groupId,12292,"",DateUtil.currentTime());
				gMsg.setReadStatus(0);
				gMsg.setChatType(2);
				ServiceManager.getInstance().getIImService().handleMessage(gMsg);
			}else{
				callback.callback(null, 98, 6422529, param.getErrcode());
			}
		}
	}	
	
	/**
	 * On success this removes the group row, chat box and messages but leaves member rows, unlike
	 * delGroupDataById; other errors go through getErrorMsgRes.
	 */
	private void handleExitGroupRsp(RspParam param){
		JBusiCallback callback = getCallback(param.getSeq());
		String groupId = (String)getParam(param.getSeq());
		if(callback!=null){
			if(param.getErrcode()==0){
				GroupTable.getInstance().delGroupById(groupId);
				ServiceManager.getInstance().getChatBoxService().delChatById(groupId, 2);
				ServiceManager.getInstance().getIImService().delMessageByChatId(groupId, 2);
				callback.callback(null, 98, 6422531, 0);
			}else{
				// Error 33 also clears the local group, chat box, messages and member rows before reporting;
				// other errors leave local data as it is.
				if(param.getErrcode()==33){
					delGroupDataById(groupId);
				}
				callback.callback(null, 98, 6422531, getErrorMsgRes(param.getErrcode()));
			}
		}
	}
	
	/**
	 * Unlike exit, close, query and kick, this reports the raw error code rather than a
	 * getErrorMsgRes value.
	 */
	private void handleInviteMemberRsp(RspParam param){
		JBusiCallback callback = getCallback(param.getSeq());
		if(callback!=null){
			if(param.getErrcode()==0){
				callback.callback(null, 98, 6422530, 0);
			}else{
				callback.callback(null, 98, 6422530, param.getErrcode());
			}
		}
	}
	
	/**
	 * Mirrors handleExitGroupRsp with command 5's result code, including the full wipe on error
	 * 33.
	 */
	private void handleCloseGroupRsp(RspParam param){
		JBusiCallback callback = getCallback(param.getSeq());
		String groupId = (String)getParam(param.getSeq());
		if(callback!=null){
			if(param.getErrcode()==0){
				GroupTable.getInstance().delGroupById(groupId);
				ServiceManager.getInstance().getChatBoxService().delChatById(groupId, 2);
				ServiceManager.getInstance().getIImService().delMessageByChatId(groupId, 2);
				callback.callback(null, 98, 6422532, 0);
			}else{
				if(param.getErrcode()==33){
					delGroupDataById(groupId);
				}
				callback.callback(null, 98, 6422532, getErrorMsgRes(param.getErrcode()));
			}
		}
	}
	
	private void handleQueryMembers(RspParam param){
		JBusiCallback callback = getCallback(param.getSeq());
		String groupId = (String)getParam(param.getSeq());
		// A successful reply replaces all local state for the group: group row, chat box and
		// member rows.
		if(param.getErrcode()==0){
			List<UserEntity> users = new ArrayList<UserEntity>();
			GroupEntity groupEntity = new GroupEntity();
			groupEntity.setGroupId(groupId);
			GroupMemberParser.parseMember(param.getParam(), groupEntity, users);
			int i;
			// Only the index is recorded here and the entry is removed after the loop, so removing
			// it does not shift the indices the loop is still walking.
			int selfIndex = -1;		/*去除自己*/
			for(i=0;i<users.size();i++){
				int userId = users.get(i).getUserId();
				if(userId==ServiceManager.getInstance().getIAuthService().getSelfId()){
					selfIndex = i;
					continue;
				}
				// Looks the nickname up in UserTable, then TmpUserTable. An unknown user is added
				// to TmpUserTable, named by their id and has profile data requested. A user the
				// friend service knows but neither table names keeps an empty name.
				String nickname = UserTable.getInstance().queryUserNick(userId);
				if(TextUtils.isEmpty(nickname)){
					nickname = TmpUserTable.getInstance().queryUserNick(userId);
					if(TextUtils.isEmpty(nickname)){
						/*查询是否存在*/
						if(!ServiceManager.getInstance().getIFriendService().userExist(userId)){
							TmpUserTable.getInstance().insertUser(userId);
							nickname = String.valueOf(userId);
							ServiceManager.getInstance().getIFriendService().getBaseMaterial(userId, null);
						}						
					}
				}
				users.get(i).setUserName(nickname);
			}
			if(-1!=selfIndex){
				users.remove(selfIndex);
			}
			// The entity was filled with name and other fields by GroupMemberParser.
			GroupTable.getInstance().insertGroup(groupEntity);
			String chatContent = "";
			// The chat box starts with empty content and message type 100001 under chat type 2.
			ChatBox box = new ChatBox();
			box.setChatContent(chatContent);
			box.setChatId(groupEntity.getGroupId());
			box.setChatTitle(groupEntity.getGroupName());
			box.setChatType(2);
			box.setMsgType(100001);
			ChatboxTable.getInstance().insertChatbox(box);
			// Clearing before inserting keeps members who left from remaining in the table.
			GroupMemberTable.getInstance().clearMember(groupId);
			GroupMemberTable.getInstance().insertMembers(users, groupId);
			if(callback!=null){
				callback.callback(users, 98, 6422533, 0);
			}
			// Listeners of 6426627 get the group entity even when the request had no callback.
			List<JBusiNotifier> notifyList = getNotifierList(6426627);
			if(notifyList!=null){
				for(i=0;i<notifyList.size();i++){
					notifyList.get(i).notify(groupEntity, 98, 6426627);
				}
			}
		}else{
			// Errors 33 and 19 also wipe the local group data before the error is reported.
			if(param.getErrcode()==33
					||param.getErrcode()==19){
				delGroupDataById(groupId);
			}
			if(callback!=null){
				callback.callback(null, 98, 6422533, getErrorMsgRes(param.getErrcode()));
			}
		}
	}
	
	private void handleTickMemberRsp(RspParam param){
		JBusiCallback callback = getCallback(param.getSeq());
		@SuppressWarnings("unchecked")
		Map<String,String> p = (HashMap<String,String>)getParam(param.getSeq());
		// The kicked id is parsed back from its string form; the callback gets it as a string on
		// success and on failure.
		int userId = Integer.parseInt(p.get("kid"));
		if(param.getErrcode()==0){
			GroupMemberTable.getInstance().deleteMember(userId, p.get("gid"));
			if(callback!=null){
				callback.callback(String.valueOf(userId), 98, 6422534, 0);
			}
		}else{
			if(callback!=null){
				callback.callback(String.valueOf(userId), 98, 6422534, getErrorMsgRes(param.getErrcode()));
			}
		}
	}
	
	/**
	 * Removes the group row, its chat box and messages of chat type 2 and all its member rows.
	 */
	private void delGroupDataById(String groupId){
		GroupTable.getInstance().delGroupById(groupId);
		ServiceManager.getInstance().getChatBoxService().delChatById(groupId, 2);
		ServiceManager.getInstance().getIImService().delMessageByChatId(groupId, 2);
		GroupMemberTable.getInstance().clearMember(groupId);
	}

	private void handleQueryMyGroups(RspParam param) {	
	}
	
	private ReqParam getReqParam(int cid){
		ReqParam param = new ReqParam();
		param.setMid(98);
		param.setCid(cid);
		param.setReqType(-1);
		param.setLen(0);
		return param;
	}

	@Override
	protected void ackMessage(RspParam param, String groupId) {
		// Builds an "s" node holding a "g" node with the group id and passes it to the base class
		// as the acknowledgement payload.
		StringBuffer ackData = new StringBuffer(XmlUtil.createNodePre("s"));
		ackData.append(XmlUtil.createNode("g", groupId));
		ackData.append(XmlUtil.createNodeSuf("s"));
		super.ackMessage(param, ackData.toString());
	}
}
