/*
 * Keeps the client's contact and profile data in step with the server's module 99 commands, and
 * answers local lookups from the user, staff and temp-user tables. Request methods build a small
 * XML body and send it with JBusiService.asyncRequest, passing this object as the response
 * callback. The caller's JBusiCallback and any context the handler needs are stored under the
 * returned request id, and callback(ResponseParam) later routes each reply by command id to a
 * handler that reads them back through getCallback/getParam with the response seq. Server pushes
 * arrive through notify(RspParam): full or partial friend sync, presence changes and incoming
 * invites. Synced ids lead to batched profile queries, and listeners registered through
 * getNotifierList hear about refreshed contacts, presence, invites and profile updates.
 */
package com.dravivan.basePro.service.impl;

import android.text.TextUtils;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.BaseService;
import com.dravivan.basePro.service.Interface.IFriendService;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.JTcpNotifier;
import com.dravivan.basePro.service.database.ChatboxTable;
import com.dravivan.basePro.service.database.ConfigTable;
import com.dravivan.basePro.service.database.FriendInviteTable;
import com.dravivan.basePro.service.database.TmpUserTable;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.database.department.StuffTable;
import com.dravivan.basePro.service.entity.FriendInvite;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.xml.BaseQueryParser;
import com.dravivan.basePro.service.xml.BatchPushParser;
import com.dravivan.basePro.service.xml.ExtraQueryParser;
import com.dravivan.basePro.service.xml.FriendInviteParser;
import com.dravivan.basePro.service.xml.FullSyncParser;
import com.dravivan.basePro.service.xml.PartSyncParser;
import com.dravivan.basePro.service.xml.SearchUserParser;
import com.dravivan.basePro.service.xml.StatusParser;
import com.dravivan.basePro.service.xml.TimestampParser;
import com.dravivan.basePro.service.xml.msg.MessageParser;
import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.PinyinUtil;
import com.lanmenix.util.StringCommonUtil;
import com.lanmenix.util.XmlUtil;
import com.rm.sdk.ReqParam;
import com.rm.sdk.RspParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves two inbound paths: JTcpNotifier.notify receives unsolicited pushes, and
 * IRequestCallback.callback receives replies to requests this class sent with itself as the
 * callback.
 */
class FriendService extends BaseService implements JTcpNotifier, IRequestCallback, IFriendService
{
	/**
	 * Ids of users reported online, kept as decimal strings because status pushes deliver strings.
	 * The contains check before adding keeps each id at most once, so a single remove clears it.
	 */
	private List<String> onlines = new ArrayList<>(); 
	/**将基础资料查询结果转发给监听者*/
	JBusiCallback mJBusiCallback = new JBusiCallback()
	{

		// Only a successful reply for service 99 with function 6488075 (the function
		// getBaseMaterial reports) is fanned out to the notifiers registered under that id. Failed
		// lookups are dropped here without telling anyone.
		@Override
		public void callback(Object object, int serviceId, int funcId, int errorDesc)
		{
			if(errorDesc == 0 && 99 == serviceId && 6488075 == funcId)
			{
				List<JBusiNotifier> list = getNotifierList(6488075);
				if(list != null)
				{
					for(int i = 0; i < list.size(); i++)
						list.get(i).notify(object, serviceId, funcId);
				}
			}
		}
		
	};
	
	/**
	 * The friend table is checked first and the temp-user table only on a miss, so an id found in
	 * either counts as existing.
	 */
	@Override
	public boolean userExist(int id)
	{
		boolean exist = UserTable.getInstance().existInUser(id);
		if(!exist)
			exist = TmpUserTable.getInstance().existInUser(id);
		return exist;
	}

	@Override
	public String getUserNick(int id)
	{
		return getUserNickImpl(id, true);
	}
	
	/**
	 * For other users, the lookup order is friend table, then staff table, then temp-user table,
	 * and the first non-empty nick wins. On a total miss, a temp row is created if absent and a
	 * base-info query is fired, whose reply reaches listeners through mJBusiCallback, so the
	 * caller only gets a placeholder now. With returnid true, unknown id 1234 yields "1234"; with
	 * false, the empty result from the temp table is returned.
	 */
	private String getUserNickImpl(int id, boolean returnid)
	{
		String nick;
		//不是自身信息
		if(!isSelf(id))
		{
			nick = UserTable.getInstance().queryUserNick(id);
			
			if(TextUtils.isEmpty(nick))
			{
				nick = StuffTable.getInstance().queryNick(id);
				
				if(TextUtils.isEmpty(nick))
				{
					//查询临时人员库
					nick = TmpUserTable.getInstance().queryUserNick(id);		
					if(TextUtils.isEmpty(nick))
					{			
						if(returnid)
							nick = String.valueOf(id);
						
						//缓存
						if(!TmpUserTable.getInstance().existInUser(id))
							TmpUserTable.getInstance().insertUser(id);
						//获取信息
						getBaseMaterial(id, mJBusiCallback);
					}
				}
			}
		}
		else
		{
			// For the current user, the name comes from the auth service's self info. When it is
			// empty, a base-info refresh is requested and the id string is returned even when
			// returnid is false.
			if(TextUtils.isEmpty(ServiceManager.getInstance().getIAuthService().getSelfInfo().getActUserName()))
			{
				getBaseMaterial(id, mJBusiCallback);
				nick = String.valueOf(id);
			}
			else
				nick = ServiceManager.getInstance().getIAuthService().getSelfInfo().getActUserName();
		}
		
		return nick;
	}

	/**
	 * Compares against the auth service's self id, which is the same test getUserNickImpl uses to
	 * pick the self branch.
	 */
	@Override
	public boolean isSelf(int user)
	{
		return user == ServiceManager.getInstance().getIAuthService().getSelfId(); 
	}


	@Override
	public String getUserPhoneNumer(int id)
	{
		// Unlike the nick lookup, the staff table is not consulted. On a miss in both tables, the
		// empty value is returned at once while the server query fills the temp table later.
		String nick = UserTable.getInstance().queryUserPhoneNumber(id);
		
		if(TextUtils.isEmpty(nick))
		{
			//查询临时人员库
			nick = TmpUserTable.getInstance().queryUserPhoneNumber(id);
			
			if(TextUtils.isEmpty(nick))
			{
				//缓存
				if(!TmpUserTable.getInstance().existInUser(id))
					TmpUserTable.getInstance().insertUser(id);
				
				getBaseMaterial(id, mJBusiCallback);
				return nick;
			}
		}
		return nick;
	}

	@Override
	public String getUserExNick(int id)
	{
		// Same lookup as getUserNick, but with no id fallback, so callers can tell "no name known
		// yet" from a real nick.
		return getUserNickImpl(id, false);
	}
	
	@Override
	public UserEntity getUserInfo(int id)
	{
		// Reads only local tables and never hits the network. When pinyin is missing but a name
		// exists, pinyin is computed on the returned entity; nothing is written back to the tables
		// here.
		UserEntity ret = UserTable.getInstance().queryUserDetail(id);
		
		if(ret == null)
		{
			ret = TmpUserTable.getInstance().queryBaseInfo(id);
		}
		if(ret != null)
		{
			if(TextUtils.isEmpty(ret.getPinyin() ) && !TextUtils.isEmpty(ret.getActUserName()))
				ret.setPinyin(PinyinUtil.cn2py(ret.getActUserName()));
		}
		return ret;
	}
	
	@Override
	public UserEntity getUserInfoAsyncIfNeed(int id)
	{
		// Returns null when neither table has the user, and in that case starts a base-info query
		// so a later call can succeed. Pinyin is not filled in here, unlike getUserInfo.
		UserEntity entity = UserTable.getInstance().queryUserDetail(id);
		if(entity == null)
		{
			entity = TmpUserTable.getInstance().queryBaseInfo(id);
			if(entity == null)
				getBaseMaterial(id, mJBusiCallback);
		}
		return entity;
	}
	
	@Override
	public void addFriend(int userId, String userNick, JBusiCallback cb)
	{
		// Body is an r element holding i (target id) and n (nick as CDATA, so arbitrary characters
		// survive).
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(XmlUtil.createNodePre("r"));
		buffer.append(XmlUtil.createNode("i", String.valueOf(userId)));
		buffer.append(XmlUtil.createCDATANode("n", userNick));
		buffer.append(XmlUtil.createNodeSuf("r"));
		
		ReqParam param = new ReqParam();
		param.setMid(99);
		param.setCid(1);
		param.setReqType(-1);
		param.setParam(buffer.toString());
		param.setLen(0);
		
		// asyncRequest returns -1 or -2 when the request cannot be sent; these are reported
		// synchronously as 11000 and 11001. Any other value is the request id, under which the
		// callback waits for handleAddFriendRsp (command 1).
		int reqId = JBusiService.getInstance().asyncRequest(param, this);
		if(cb != null)
		{
			if(reqId == -1)
				cb.callback(null, 99, 6488065, 11000);
			else if(reqId == -2)
				cb.callback(null, 99, 6488065, 11001);
			else
				callbacks.put(reqId, cb);
		}
	}

	@Override
	public void delFriend(int userId, JBusiCallback cb)
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(XmlUtil.createNodePre("rt"));
		buffer.append(XmlUtil.createNode("i", String.valueOf(userId)));
		buffer.append(XmlUtil.createNodeSuf("rt"));
		
		ReqParam param = new ReqParam();
		param.setMid(99);
		param.setCid(2);
		param.setReqType(-1);
		param.setParam(buffer.toString());
		param.setLen(0);
		
		int reqId = JBusiService.getInstance().asyncRequest(param, this);
		// The target id is stored whenever the send succeeds, even with no callback, because
		// handleDelFriendRsp needs it to clear local chats and the user row.
		if(reqId >= 0)
			params.put(reqId, String.valueOf(userId));
		if(cb != null)
		{
			if(reqId == -1)
				cb.callback(null, 99, 6488066, 11000);
			else if(reqId == -2)
				cb.callback(null, 99, 6488066, 11001);
			else
				callbacks.put(reqId, cb);
		}
	}

	@Override
	public void searchFriend(String value , JBusiCallback cb)
	{
		// Search keyword goes in the x element; the reply (command 5) is parsed into users and
		// handed to the callback without being stored locally.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(XmlUtil.createNodePre("r"));
		buffer.append(XmlUtil.createNode("x", value));
		buffer.append(XmlUtil.createNodeSuf("r"));
		
		ReqParam param = new ReqParam();
		param.setMid(99);
		param.setCid(5);
		param.setReqType(-1);
		param.setParam(buffer.toString());
		param.setLen(0);
		
		int reqId = JBusiService.getInstance().asyncRequest(param, this);
		if(cb != null)
		{
			if(reqId == -1)
				cb.callback(null, 99, 6488069, 11000);
			else if(reqId == -2)
				cb.callback(null, 99, 6488069, 11001);
			else
				callbacks.put(reqId, cb);
		}	
	}

	@Override
	public void replyFriendInvite(boolean approve , int userId, String userNick, String myNickname, JBusiCallback cb)
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(XmlUtil.createNodePre("r"));
		// Flag f carries "1" for approve and "2" otherwise. Both nicks are sent as CDATA.
		buffer.append(XmlUtil.createNode("f", approve ? "1" : "2"));
		buffer.append(XmlUtil.createNode("i", String.valueOf(userId)));
		buffer.append(XmlUtil.createCDATANode("s", userNick));
		buffer.append(XmlUtil.createCDATANode("n", myNickname));
		buffer.append(XmlUtil.createNodeSuf("r"));
		
		ReqParam param = new ReqParam();
		param.setMid(99);
		param.setCid(7);
		param.setReqType(-1);
		param.setParam(buffer.toString());
		param.setLen(0);
		
		int reqId = JBusiService.getInstance().asyncRequest(param, this);
		if(cb != null)
		{
			if(reqId == -1)
				cb.callback(null, 99, 6488071, 11000);
			else if(reqId == -2)
				cb.callback(null, 99, 6488071, 11001);
			else
			{
				// The inviter id is only kept when a callback exists; handleReplyInviteRsp also
				// does nothing without one, so the two stay consistent.
				callbacks.put(reqId, cb);
				
				params.put(reqId, String.valueOf(userId));
			}
		}	
	}

	@Override
	public void addFriendPass(int userId, JBusiCallback cb)
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(XmlUtil.createNodePre("r"));
		buffer.append(XmlUtil.createNode("i", String.valueOf(userId)));
		buffer.append(XmlUtil.createNodeSuf("r"));
		
		ReqParam param = new ReqParam();
		param.setMid(99);
		param.setCid(21);
		param.setReqType(-1);
		param.setParam(buffer.toString());
		param.setLen(0);
		
		int reqId = JBusiService.getInstance().asyncRequest(param, this);
		
		// Stored as an Integer, matching the (Integer) cast in handleAddFriendPassResponse.
		params.put(reqId, userId);
		
		if(cb != null)
		{
			if(reqId == -1)
				cb.callback(null, 99, 6488085, 11000);
			else if(reqId == -2)
				cb.callback(null, 99, 6488085, 11001);
			else
				callbacks.put(reqId, cb);
		}
	}
	
	private void handleAddFriendPassResponse(RspParam param)
	{
		// On success, refreshes the friend list from the stored timestamp so the new friend
		// arrives through the normal sync path (command 19). The invite row for the stored user is
		// then marked status 1. Any server error is reported as 11000, not the server's own code.
		JBusiCallback cb = getCallback(param.getSeq());
		
		if(param.getErrcode() == 0)
		{		
			refreshFriends(ConfigTable.getInstance().getTimestamp());
			if(cb != null)
				cb.callback(null, 99, 6488085, 0);
			int user = (Integer) getParam(param.getSeq());
			FriendInviteTable.getInstance().updateInviteStatus(user, 1);
		}
		else
		{
			if(cb != null)
				cb.callback(null, 99, 6488085, 11000);
		}
	}

	@Override
	public void getBaseMaterial(int userId, JBusiCallback cb)
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(XmlUtil.createNodePre("r"));
		buffer.append(XmlUtil.createNode("i", String.valueOf(userId)));
		buffer.append(XmlUtil.createNodeSuf("r"));
		
		ReqParam param = new ReqParam();
		param.setMid(99);
		param.setCid(11);
		param.setReqType(-1);
		param.setParam(buffer.toString());
		param.setLen(0);
		
		int reqId = JBusiService.getInstance().asyncRequest(param, this);
		if(reqId == -1)
		{
			if(cb != null)
				cb.callback(null, 99, 6488075, 11000);
		}
		else if(reqId == -2)
		{
			if(cb != null)
				cb.callback(null, 99, 6488075, 11001);
		}
		else
		{
			// Records "1" or "0" for whether the target is the logged-in uid, so
			// handleQueryBaseRsp knows whether to update the config row or the contact tables. It
			// is stored even without a callback, because nick lookups depend on that handler
			// running.
			boolean self = JBusiService.getInstance().getUid() == userId;
			
			params.put(reqId, self ? "1" : "0");
			
			if(cb != null)
				callbacks.put(reqId, cb);
		}
	}

	@Override
	public void getExtraMaterial(int userId, JBusiCallback cb)
	{
		// Extended profile query (command 12). handleQueryExtraRsp only processes the reply when a
		// callback was registered.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(XmlUtil.createNodePre("r"));
		buffer.append(XmlUtil.createNode("i", String.valueOf(userId)));
		buffer.append(XmlUtil.createNodeSuf("r"));
		
		ReqParam param = new ReqParam();
		param.setMid(99);
		param.setCid(12);
		param.setReqType(-1);
		param.setParam(buffer.toString());
		param.setLen(0);
		
		int reqId = JBusiService.getInstance().asyncRequest(param, this);
		if(cb != null)
		{
			if(reqId == -1)
				cb.callback(null, 99, 6488076, 11000);
			else if(reqId == -2)
				cb.callback(null, 99, 6488076, 11001);
			else
				callbacks.put(reqId, cb);
		}
	}

	@Override
	public void modifyBirthday(int userId, String birthday, JBusiCallback cb)
	{
		// Birthday, sex and signature setters share command 14 and function 6488078 and differ
		// only in the child element. Birthday is the only one that stores a param, which
		// handleModifyExtraRsp hands back to the callback.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(XmlUtil.createNodePre("r"));
		buffer.append(XmlUtil.createNode("i", String.valueOf(userId)));
		buffer.append(XmlUtil.createNode("b", birthday));
		buffer.append(XmlUtil.createNodeSuf("r"));
		
		ReqParam param = new ReqParam();
		param.setMid(99);
		param.setCid(14);
		param.setReqType(-1);
		param.setParam(buffer.toString());
		param.setLen(0);
		
		int reqId = JBusiService.getInstance().asyncRequest(param, this);
		if(cb != null)
		{
			if(reqId == -1)
				cb.callback(null, 99, 6488078, 11000);
			else if(reqId == -2)
				cb.callback(null, 99, 6488078, 11001);
			else
			{
				callbacks.put(reqId, cb);
				
				params.put(reqId, birthday);
			}
		}
	}

	@Override
	public void getHeadFileParam(JBusiCallback cb)
	{
		// Sends an empty body. The reply (command 16) is parsed into a FileParam by
		// handleGetHeadParam.
		ReqParam param = new ReqParam();
		param.setMid(99);
		param.setCid(16);
		param.setReqType(-1);
		param.setParam("");
		param.setLen(0);
		
		int reqId = JBusiService.getInstance().asyncRequest(param, this);
		if(cb != null)
		{
			if(reqId == -1)
				cb.callback(null, 99, 6488080, 11000);
			else if(reqId == -2)
				cb.callback(null, 99, 6488080, 11001);
			else
				callbacks.put(reqId, cb);
		}
	}

	@Override
	public void modifySex(int userId, int sex, JBusiCallback cb)
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(XmlUtil.createNodePre("r"));
		buffer.append(XmlUtil.createNode("i", String.valueOf(userId)));
		buffer.append(XmlUtil.createNode("s", String.valueOf(sex)));
		buffer.append(XmlUtil.createNodeSuf("r"));
		
		ReqParam param = new ReqParam();
		param.setMid(99);
		param.setCid(14);
		param.setReqType(-1);
		param.setParam(buffer.toString());
		param.setLen(0);
		
		int reqId = JBusiService.getInstance().asyncRequest(param, this);
		if(cb != null)
		{
			if(reqId == -1)
				cb.callback(null, 99, 6488078, 11000);
			else if(reqId == -2)
				cb.callback(null, 99, 6488078, 11001);
			else
				callbacks.put(reqId, cb);
		}
	}

	@Override
	public void modifySignature(int userId, String signature, JBusiCallback cb)
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(XmlUtil.createNodePre("r"));
		buffer.append(XmlUtil.createNode("i", String.valueOf(userId)));
		buffer.append(XmlUtil.createCDATANode("d", signature));
		buffer.append(XmlUtil.createNodeSuf("r"));
		
		ReqParam param = new ReqParam();
		param.setMid(99);
		param.setCid(14);
		param.setReqType(-1);
		param.setParam(buffer.toString());
		param.setLen(0);
		
		int reqId = JBusiService.getInstance().asyncRequest(param, this);
		if(cb != null)
		{
			if(reqId == -1)
				cb.callback(null, 99, 6488078, 11000);
			else if(reqId == -2)
				cb.callback(null, 99, 6488078, 11001);
			else
				callbacks.put(reqId, cb);
		}
	}

	@Override
	public void modifyPassword(String newPassword, String oldPassword, JBusiCallback cb)
	{
		StringBuffer buffer = new StringBuffer();
		
		// Both passwords are hashed through getMd5Password before sending. The unhashed new
		// password is kept under the request id, because handleModifyPwdRsp saves it to
		// ConfigTable and JBusiService only after the server accepts the change.
		buffer.append(XmlUtil.createNodePre("r"));
		buffer.append(XmlUtil.createCDATANode("w", StringCommonUtil.getMd5Password(newPassword)));
		buffer.append(XmlUtil.createCDATANode("o", StringCommonUtil.getMd5Password(oldPassword)));
		buffer.append(XmlUtil.createNodeSuf("r"));
		
		ReqParam param = new ReqParam();
		param.setMid(99);
		param.setCid(15);
		param.setReqType(-1);
		param.setParam(buffer.toString());
		param.setLen(0);
		
		int reqId = JBusiService.getInstance().asyncRequest(param, this);
		if(cb != null)
		{
			if(reqId == -1)
				cb.callback(null, 99, 6488079, 11000);
			else if(reqId == -2)
				cb.callback(null, 99, 6488079, 11001);
			else
			{
				callbacks.put(reqId, cb);
				
				params.put(reqId, newPassword);
			}
		}
	}

	@Override
	public void bindCellPhone(String cellPhone, String code, JBusiCallback cb)
	{
		// Phone number and verification code go as CDATA in m and c. The reply only reports
		// success or error 12009, and nothing is stored locally.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(XmlUtil.createNodePre("r"));
		buffer.append(XmlUtil.createCDATANode("m", cellPhone));
		buffer.append(XmlUtil.createCDATANode("c", code));
		buffer.append(XmlUtil.createNodeSuf("r"));
		
		ReqParam param = new ReqParam();
		param.setMid(99);
		param.setCid(17);
		param.setReqType(-1);
		param.setParam(buffer.toString());
		param.setLen(0);
		
		int reqId = JBusiService.getInstance().asyncRequest(param, this);
		
		if(cb != null)
		{
			if(reqId == -1)
				cb.callback(null, 99, 6488081, 11000);
			else if(reqId == -2)
				cb.callback(null, 99, 6488081, 11001);
			else
				callbacks.put(reqId, cb);
		}
	}

	@Override
	public void modifyNickname(String newNick, JBusiCallback cb)
	{
		// Nick change (command 18). Its handler passes a non-zero server error code straight
		// through instead of mapping it to a fixed value.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(XmlUtil.createNodePre("r"));
		buffer.append(XmlUtil.createCDATANode("n", newNick));
		buffer.append(XmlUtil.createNodeSuf("r"));
		
		ReqParam param = new ReqParam();
		param.setMid(99);
		param.setCid(18);
		param.setReqType(-1);
		param.setParam(buffer.toString());
		param.setLen(0);
		
		int reqId = JBusiService.getInstance().asyncRequest(param, this);
		
		if(cb != null)
		{
			if(reqId == -1)
				cb.callback(null, 99, 6488082, 11000);
			else if(reqId == -2)
				cb.callback(null, 99, 6488082, 11001);
			else
				callbacks.put(reqId, cb);
		}
	}

	@Override
	public void getValidateCode(String tel, JBusiCallback cb)
	{
		// Requests a verification code for the phone in m (command 13). It is typically paired
		// with bindCellPhone, which submits the code.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(XmlUtil.createNodePre("r"));
		buffer.append(XmlUtil.createCDATANode("m", tel));
		buffer.append(XmlUtil.createNodeSuf("r"));
		
		ReqParam param = new ReqParam();
		param.setMid(99);
		param.setCid(13);
		param.setReqType(-1);
		param.setParam(buffer.toString());
		param.setLen(0);
		
		int reqId = JBusiService.getInstance().asyncRequest(param, this);
		
		if(cb != null)
		{
			if(reqId == -1)
				cb.callback(null, 99, 6488077, 11000);
			else if(reqId == -2)
				cb.callback(null, 99, 6488077, 11001);
			else
				callbacks.put(reqId, cb);
		}
	}

	@Override
	public void refreshFriends(String timestamp)
	{
		// A timestamp of "0" is sent as an empty t element. No callback is taken; the reply goes
		// to handleQueryFriend, which reports through the 6492161 listeners.
		if("0".equals(timestamp))
			timestamp = "";
		
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(XmlUtil.createNodePre("r"));
		buffer.append(XmlUtil.createCDATANode("t", timestamp));
		buffer.append(XmlUtil.createNodeSuf("r"));
		
		ReqParam param = new ReqParam();
		param.setMid(99);
		param.setCid(19);
		param.setReqType(-1);
		param.setParam(buffer.toString());
		param.setLen(0);
		
		int reqId = JBusiService.getInstance().asyncRequest(param, this);
		
		if(reqId >= 0)
			params.put(reqId, timestamp);
	}

	/**
	 * 
	 * @param userIds
	 * @param end 是否是最后一批
	 */
	@Override
	public void getUserInfoByBatch(List<String> userIds, boolean end)
	{
		// Puts every id into one command 10 request with no size limit. The end flag is stored
		// under the request id, and handleBatchPush reads it to decide whether to notify the
		// 6492161 contact-list listeners after this batch.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(XmlUtil.createNodePre("r"));
		for(int i = 0; i < userIds.size(); i++)
			buffer.append(XmlUtil.createNode("i", userIds.get(i)));
		buffer.append(XmlUtil.createNodeSuf("r"));
		
		LogUtil.printInfo(getClass().getName(), buffer.toString());
		
		ReqParam param = new ReqParam();
		param.setMid(99);
		param.setCid(10);
		param.setReqType(-1);
		param.setParam(buffer.toString());
		param.setLen(0);
		
		int reqId = JBusiService.getInstance().asyncRequest(param, this);
		
		if(reqId >= 0)
			params.put(reqId, end);
	}
	
	@Override
	public void getUserInfoByBatch(List<String> userIds, boolean isfriend, JBusiCallback cb)
	{
		// Splits the ids into requests of at most 30. For example, 65 ids are sent as 30, 30 and
		// 5. With exactly 60, the final call receives an empty list.
		if(userIds == null || userIds.isEmpty())
			return ;
		List<String> tmp = new ArrayList<>();
		for(String userId : userIds)
		{
			tmp.add(userId);
			if(tmp.size() == 30)
			{
				getUserInfoByBatchImpl(tmp, isfriend, cb);
				tmp.clear();
			}
		}
		getUserInfoByBatchImpl(tmp, isfriend, cb);
	}
	
	private void getUserInfoByBatchImpl(List<String> userIds, boolean isfriend, JBusiCallback cb)
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(XmlUtil.createNodePre("r"));
		for(int i = 0; i < userIds.size(); i++)
			buffer.append(XmlUtil.createNode("i", userIds.get(i)));
		buffer.append(XmlUtil.createNodeSuf("r"));
		
		ReqParam param = new ReqParam();
		param.setMid(99);
		param.setCid(10);
		param.setReqType(-1);
		param.setParam(buffer.toString());
		param.setLen(0);
		// Ids are recorded locally before sending, in the friend table or the temp-user table
		// depending on isfriend, so rows exist when handleBatchPush fills in the details.
		if(isfriend)
			UserTable.getInstance().syncId(userIds, false);
		else
			TmpUserTable.getInstance().syncId(userIds);
		int reqId = JBusiService.getInstance().asyncRequest(param, this);
		// Stores end=false, so batches sent through this path never trigger the contact-list
		// refresh notification.
		if(reqId >= 1)
			params.put(reqId, false);
		if(cb != null)
		{
			if(reqId == -1)
				cb.callback(null, 99, 6488074, 11000);
			else if(reqId == -2)
				cb.callback(null, 99, 6488074, 11001);
			else
				callbacks.put(reqId, cb);
		}
	}

	@Override
	public void notify(RspParam param)
	{
		// Pushes for other modules are ignored. Partial sync (8) and invites (6) are acknowledged
		// to the server after handling; full sync (4) and status (9) are not.
		if(param.getMid() == 99)
		{	
			LogUtil.printInfo(getClass().getName(), String.format(Locale.getDefault(),
                    "module Id ==== %d, Commond Id ======== %d",
                    param.getMid(), param.getCid()));
			switch(param.getCid())
			{
			case 4:
				handleFullSync(param.getParam());
				break;
			case 8:
				handlePartSync(param.getParam());
				ackMessage(param);
				break;
			case 9:
				handlePushStatus(param.getParam());
				break;
			case 6:
				handleFriendInvite(param);
				ackMessage(param);
				break;
			default:
				break;
			}
		}
	}

	
	/**
	 * A full sync carries the complete friend id list plus a new sync timestamp. The timestamp is
	 * saved to both ConfigTable and JBusiService, and refreshFriends sends it on the next request.
	 * An empty list notifies listeners right away, since there are no profiles to fetch.
	 */
	private void handleFullSync(String resp)
	{
		if(!TextUtils.isEmpty(resp))
		{
			List<String> userIds = new ArrayList<>();
			String timestamp = FullSyncParser.parseUserIds(resp, userIds);
			UserTable.getInstance().syncId(userIds, true);
			if(!TextUtils.isEmpty(timestamp))
			{
				ConfigTable.getInstance().updateTimestamp(timestamp);
				JBusiService.getInstance().storeFriendTimestamp(timestamp);
			}
			
			if(userIds.isEmpty())
			{
				notifyUI(99, null, 6492161);
			}
			else
			{
				//每批最多查询20个用户
				int batchs = (userIds.size()-1) / 20 + 1;
				if(batchs == 1)
				{
					getUserInfoByBatch(userIds, true);
				}
				else if(batchs > 1)
				{
					List<String> tmp = null;
					
					// A chunk is sent when the index reaches the next multiple of 20, and the
					// leftover chunk is sent after the loop with end=true. For 45 ids, requests go
					// out at i=20 and i=40 with end=false, then the last 5 ids with end=true, so
					// only the final request fires the list-refresh notification.
					for(int i = 0; i < userIds.size(); i++)
					{
						if(i % 20 == 0)
						{
							if(tmp != null)
								getUserInfoByBatch(tmp, i == userIds.size() - 1);
							
							tmp = new ArrayList<>();
						}
						tmp.add(userIds.get(i));
					}
					
					if(tmp.size() > 0)
						getUserInfoByBatch(tmp, true);
				}
			}
		}
	}

	private void handlePartSync(String resp)
	{
		List<String> userIds = new ArrayList<>();
		List<String> delIds = new ArrayList<>();
		
		// The parser fills added ids and deleted ids and returns the new timestamp. With an empty
		// timestamp, the whole push is ignored, including both id lists.
		String timestamp = PartSyncParser.parseUserIds(resp, userIds, delIds);

		if(!TextUtils.isEmpty(timestamp))
		{
			ConfigTable.getInstance().updateTimestamp(timestamp);
			JBusiService.getInstance().storeFriendTimestamp(timestamp);
			
			UserTable.getInstance().partSync(userIds, delIds);
			// Deleted friends lose their chat box and messages (type 1). Pending invites from
			// added users are then updated, and profiles are fetched only for the additions.
			syncDelChat(delIds, 1);
			
			FriendInviteTable.getInstance().updateInviteStatus(userIds);
			
			//通知刷新联系人列表
			if(userIds.isEmpty())
			{
				List<JBusiNotifier> list = getNotifierList(6492161);
				if(list != null)
				{
					for(int i = 0; i < list.size(); i++)
						list.get(i).notify(null, 99, 6492161);
				}
			}
			else
				getUserInfoByBatch(userIds, true);
		}
	}
	
	public void syncDelChat(List<String> userIds, int type)
	{
		// Removes the chat box and messages for each non-null id. A single notifyUI(97, null,
		// 6488066) follows the loop, and only when the list was non-empty.
		if(null != userIds && !userIds.isEmpty())
		{
			for (String userId : userIds)
			{
				if(null != userId)
				{
					ServiceManager.getInstance().getChatBoxService().delChatById(userId, type);
					ServiceManager.getInstance().getIImService().delMessageByChatId(userId, type);
				}
			}
			notifyUI(97, null, 6488066);
		}
	}
	
	private void handlePushStatus(String resp)
	{
		List<String> onIds = new ArrayList<String>();
		List<String> offIds = new ArrayList<String>();
		StatusParser.parseStatus(resp, onIds, offIds);
		
		// Online ids are merged before offline ids are removed, so an id present in both lists
		// ends up offline. Listeners are notified with a null payload and must ask isUserOnline.
		for(int i = 0; i < onIds.size(); i++)
		{
			if(!onlines.contains(onIds.get(i)))
				onlines.add(onIds.get(i));
		}
		
		for(int i = 0; i < offIds.size(); i++)
		{
			onlines.remove(offIds.get(i));
		}
		
		List<JBusiNotifier> list = getNotifierList(6492164);
		if(list != null)
		{
			for(int i = 0; i < list.size(); i++)
				list.get(i).notify(null, 99, 6492164);
		}
	}
	
	public boolean isUserOnline(int userId)
	{
		return onlines.contains(String.valueOf(userId));
	}
	
	private void handleFriendInvite(RspParam param)
	{
		String resp = param.getParam();
		
		// The invite is saved and announced only when no unprocessed invite from that user exists
		// and the user is not already a friend. Duplicates are dropped without any listener
		// notification.
		FriendInvite inv = FriendInviteParser.parseInvite(resp);
		if(inv != null)
		{
			//判断是否存在一条未处理的记录
			boolean lastNotInviteProc = FriendInviteTable.getInstance().existNotProcRecord(inv.getUserId());
			if(!lastNotInviteProc)
			{
				boolean myfriend = UserTable.getInstance().existInUser(inv.getUserId());
				if(!myfriend)
				{
					//保存记录
					FriendInviteTable.getInstance().insertInvite(inv.getUserId(), inv.getUserName());
					// Sends the invite-specific acknowledgement only for invites that were stored.
					// notify acknowledges every command 6 push through ackMessage either way.
					ackFriendInviteMessage(param);
					
					List<JBusiNotifier> list = getNotifierList(6492162);
					if(list != null)
					{
						for(int i = 0; i < list.size(); i++)
							list.get(i).notify(inv, 99, 6492162);
					}
				}
			}
		}
	}
	
	private void ackFriendInviteMessage(RspParam param)
	{
		// Echoes the push's module, command and seq with reqType 0 and no body, and registers no
		// callback, so no reply is routed back here.
		ReqParam rParam = new ReqParam();
		rParam.setMid(param.getMid());
		rParam.setCid(param.getCid());
		rParam.setSeq(param.getSeq());
		rParam.setReqType(0);
		rParam.setParam(null);
		rParam.setLen(0);

		JBusiService.getInstance().asyncRequest(rParam, null);
	}
	
	/**============================回调消息处理============================**/
	private void handleQueryFriend(RspParam param)
	{
		// Reply to refreshFriends. A non-zero error code is ignored silently. An empty body means
		// nothing changed, so listeners are told the current list is final. Otherwise
		// FullSyncParser.isFullSync chooses between full and partial handling.
		if(param.getErrcode() == 0)
		{
			//没更新
			if(TextUtils.isEmpty(param.getParam()))
			{
				List<JBusiNotifier> list = getNotifierList(6492161);
				if(list != null)
				{
					for(int i = 0; i < list.size(); i++)
					{
						list.get(i).notify(null, 99, 6492161);
					}
				}
			}
			else
			{
				if(FullSyncParser.isFullSync(param.getParam()))
					handleFullSync(param.getParam());
				else
					handlePartSync(param.getParam());
			}
		}
	}
	
	private void handleBatchPush(RspParam param)
	{
		// The stored end flag and callback are fetched before anything else, so both are available
		// whether the reply succeeded or not.
		boolean end = (Boolean) getParam(param.getSeq());
		JBusiCallback cb = getCallback(param.getSeq());
		
		if(param.getErrcode() == 0 && !TextUtils.isEmpty(param.getParam()))
		{
			List<UserEntity> users = new ArrayList<>();
			BatchPushParser.parseBatchUsers(param.getParam(), users);
			// Pinyin is recomputed from every name before writing. Each batch is offered to both
			// the friend table and the temp-user table, so whichever table holds the id receives
			// the details.
			for(int i = 0; i < users.size(); i++)
			{
				UserEntity entity = users.get(i);
				entity.setPinyin(PinyinUtil.cn2py(entity.getActUserName()));
			}
			UserTable.getInstance().syncBaseInfo(users);
			TmpUserTable.getInstance().updateBaseInfos(users);
			
			onReqHandle(99, cb, param, 6488074, users);
			
			// On the last batch, listeners get only this batch's users, not the whole contact
			// list, so they are expected to reload from the tables.
			if(end)
			{
				List<JBusiNotifier> list = getNotifierList(6492161);
				if(list != null)
				{
					for(int i = 0; i < list.size(); i++)
						list.get(i).notify(users, 99, 6492161);
				}
			}
		}
		else
			onReqHandle(99, cb, param, 6488074, new ArrayList<UserEntity>());
	}
	
	@Override
	public void callback(ResponseParam rspParam)
	{
		RspParam param = new RspParam(rspParam);
		
		// Command ids here match the setCid values used by the request builders. Unknown commands
		// are ignored, and any callback stored for them is left unread.
		switch(param.getCid())
		{
		case 1: //加好友
			handleAddFriendRsp(param);
			break;
		case 2:
			handleDelFriendRsp(param);
			break;
		case 5:
			handleSearchFriendRsp(param);
			break;
		case 7:
			handleReplyInviteRsp(param);
			break;
		case 10:
			handleBatchPush(param);
			break;
		case 11:
			handleQueryBaseRsp(param);
			break;
		case 12:
			handleQueryExtraRsp(param);
			break;
		case 14:
			handleModifyExtraRsp(param);
			break;
		case 15:
			handleModifyPwdRsp(param);
			break;
		case 16:
			handleGetHeadParam(param);
			break;
		case 17:
			handleBindPhoneRsp(param);
			break;
		case 18:
			handleModifyNickRsp(param);
			break;
		case 13: //获取验证码
			handleGetCode(param);
			break;
		case 19: //刷新好友列表
			handleQueryFriend(param);
			break;
		case 21:
			handleAddFriendPassResponse(param);
			break;
		default:
			break;
		}
	}

	private void handleAddFriendRsp(RspParam param)
	{
		JBusiCallback cb = getCallback(param.getSeq());
		if(cb != null)
		{
			// Success only means the server accepted the request; any server error is reported as
			// 12002.
			if(param.getErrcode() == 0)
			{
				cb.callback(null, 99, 6488065, 0);
			}
			else
				cb.callback(null, 99, 6488065, 12002);
		}
	}
	
	private void handleDelFriendRsp(RspParam param)
	{
		JBusiCallback cb = getCallback(param.getSeq());
		String userId = (String) getParam(param.getSeq());
		
		// Local chats and messages for the user are removed and the caller is told before the
		// reply is checked for a timestamp. The user row is deleted, and the sync timestamp
		// advanced, only when a timestamp came back. The stored id came from String.valueOf(int),
		// so parseInt accepts it.
		if(param.getErrcode() == 0)
		{
			ServiceManager.getInstance().getChatBoxService().delChatById(userId, 1);
			ServiceManager.getInstance().getIImService().delMessageByChatId(userId, 1);
				
			if(cb != null)
				cb.callback(userId, 99, 6488066, 0);
			
			String timestamp = TimestampParser.parseTimestamp(param.getParam());
			if(!TextUtils.isEmpty(timestamp) && !TextUtils.isEmpty(userId))
			{
				UserTable.getInstance().deleteUser(Integer.parseInt(userId));
				
				ConfigTable.getInstance().updateTimestamp(timestamp);
				JBusiService.getInstance().storeFriendTimestamp(timestamp);
			}
		}
		else if(cb != null)
			cb.callback(null, 99, 6488066, 12003);
	}
	
	private void handleSearchFriendRsp(RspParam param)
	{
		JBusiCallback cb = getCallback(param.getSeq());
		if(cb != null)
		{
			// Results are parsed straight into new entities for the caller; nothing is cached, so
			// getUserInfo will not find these users afterwards.
			if(param.getErrcode() == 0)
			{
				List<UserEntity> users = new ArrayList<>();
				SearchUserParser.parseBatchUsers(param.getParam(), users);
				
				cb.callback(users, 99, 6488069, 0);
			}
			else
				cb.callback(null, 99, 6488069, 12004);
		}
	}
	
	private void handleReplyInviteRsp(RspParam param)
	{
		JBusiCallback cb = getCallback(param.getSeq());
		String userId = (String) getParam(param.getSeq());
		
		if(cb != null)
		{
			// When the server returns a timestamp, the invite is marked handled, the timestamp
			// advanced, and the user added to the friend table. A profile batch with end=true is
			// then fetched so the contact list refreshes. The callback reports success even when
			// no timestamp came back.
			if(param.getErrcode() == 0)
			{		
				String timestamp = TimestampParser.parseTimestamp(param.getParam());
				if(!TextUtils.isEmpty(timestamp))
				{
					FriendInviteTable.getInstance().updateInviteStatus(Integer.parseInt(userId), 1);
					ConfigTable.getInstance().updateTimestamp(timestamp);
					JBusiService.getInstance().storeFriendTimestamp(timestamp);
					
					List<String> userIds = new ArrayList<>();
					userIds.add(userId);
					UserTable.getInstance().syncId(userIds, false);
					getUserInfoByBatch(userIds, true);
				}
				
				cb.callback(userId, 99, 6488071, 0);
			}
			else
				cb.callback(null, 99, 6488071, 12005);
		}
	}
	
	
	private void handleQueryBaseRsp(RspParam param)
	{
		JBusiCallback cb = getCallback(param.getSeq());
		
		// Reads the "1"/"0" flag stored by getBaseMaterial, which separates the logged-in user
		// from contacts.
		boolean self = "1".equals((String)getParam(param.getSeq()));
		
		if(param.getErrcode() == 0)
		{
			UserEntity entity = BaseQueryParser.parseUser(param.getParam());
			
			if(entity != null)
			{
				// The logged-in user's name, head flag and phone go to ConfigTable, and the auth
				// service drops its cached self info so the next getSelfInfo reflects them.
				if(self)
				{
					ConfigTable.getInstance().updateUserInfo(entity.getActUserName(), entity.getHeadFlag(), entity.getCellPhone());
					ServiceManager.getInstance().getIAuthService().releaseUserInfo();
				}
				else
				{			
					// Contacts get pinyin computed and are written to whichever table already
					// holds them. The title of their type 1 chat is renamed, and the 6492165
					// listeners receive the entity.
					entity.setPinyin(PinyinUtil.cn2py(entity.getActUserName()));
				
					if(UserTable.getInstance().existInUser(entity.getUserId()))
						UserTable.getInstance().updateBaseInfo(entity);
					else
						TmpUserTable.getInstance().updateBaseInfo(entity);
				
					//更新当前联系人的会话
					ChatboxTable.getInstance().updateChatTitle(entity.getActUserName(), String.valueOf(entity.getUserId()), 1);
					List<JBusiNotifier> list = getNotifierList(6492165);
					if(list != null)
					{
						for(int i = 0; i < list.size(); i++)
							list.get(i).notify(entity, 99, 6492165);
					}
				}
				if(cb != null)
				{
					cb.callback(entity, 99, 6488075, 0);
				}
			}
			else if(cb != null)
				cb.callback(null, 99, 6488075, 12006);
		}
		else
		{
			if(cb != null)
				cb.callback(null, 99, 6488075, 12006);
		}
	}
	
	private void handleQueryExtraRsp(RspParam param)
	{
		LogUtil.print("handleQueryExtraRsp", param.getParam(), false);
		
		JBusiCallback cb = getCallback(param.getSeq());
		
		// Nothing is stored unless a callback was registered, since the whole reply is processed
		// inside this check.
		if(cb != null)
		{
			if(param.getErrcode() == 0)
			{
				UserEntity entity = ExtraQueryParser.parseUser(param.getParam());
				
				if(entity != null)
				{
					// Friends get their detail row updated. The logged-in user's birthday, sex and
					// signature go to ConfigTable instead. Other non-friends are returned to the
					// caller but not stored.
					if(UserTable.getInstance().existInUser(entity.getUserId()))
					{
						UserTable.getInstance().updateDetailInfo(entity);
					}
					else
					{
						if(entity.getUserId() == ServiceManager.getInstance().getIAuthService().getSelfId())
						{
							ConfigTable.getInstance().updateExtraInfo(entity.getBirthday(), entity.getSexFlag(), entity.getSignature());
							ServiceManager.getInstance().getIAuthService().releaseUserInfo();
						}
					}
					
					cb.callback(entity, 99, 6488076, 0);
				}
				else
					cb.callback(null, 99, 6488076, 12001);
			}
			else
				cb.callback(null, 99, 6488076, 12001);
		}
	}
	
	private void handleModifyExtraRsp(RspParam param)
	{
		JBusiCallback cb = getCallback(param.getSeq());
		// The stored param is returned with both success and error. For modifyBirthday it is the
		// new birthday; nothing is written to local tables here.
		Object obj = getParam(param.getSeq());
		
		if(cb != null)
		{
			if(param.getErrcode() == 0)
			{
				cb.callback(obj, 99, 6488078, 0);
			}
			else
				cb.callback(obj, 99, 6488078, 12007);
		}
	}
	
	private void handleModifyPwdRsp(RspParam param)
	{
		JBusiCallback cb = getCallback(param.getSeq());
		String pwd = (String) getParam(param.getSeq());
		if(cb != null)
		{
			// The new password is saved locally only after the server accepts it, so a rejected
			// change leaves the stored credentials untouched.
			if(param.getErrcode() == 0)
			{
				ConfigTable.getInstance().updatePassword(pwd);
				JBusiService.getInstance().modifyPassword(pwd);
				cb.callback(null, 99, 6488079, 0);
			}
			else
				cb.callback(null, 99, 6488079, 12008);
		}
	}
	
	private void handleBindPhoneRsp(RspParam param)
	{
		JBusiCallback cb = getCallback(param.getSeq());
		
		if(cb != null)
		{
			if(param.getErrcode() == 0)
			{
				cb.callback(null, 99, 6488081, 0);
			}
			else
				cb.callback(null, 99, 6488081, 12009);
		}
	}
	
	private void handleModifyNickRsp(RspParam param)
	{
		JBusiCallback cb = getCallback(param.getSeq());
		
		if(cb != null)
		{
			if(param.getErrcode() == 0)
				cb.callback(null, 99, 6488082, 0);
			else
				cb.callback(null, 99, 6488082, param.getErrcode());
		}
	}
	
	private void handleGetCode(RspParam param)
	{
		JBusiCallback cb = getCallback(param.getSeq());
		
		if(cb != null)
		{
			if(param.getErrcode() == 0)
				cb.callback(null, 99, 6488077, 0);
			else
				cb.callback(null, 99, 6488077, param.getErrcode());
		}
	}
	
	private void handleGetHeadParam(RspParam param)
	{
		JBusiCallback cb = getCallback(param.getSeq());
		
		if(cb != null)
		{
			// The body is parsed before the error check. A successful reply with an unparsable
			// body is reported with getErrorMsgRes applied to error code 0.
			FileParam fparam = MessageParser.parseFileParam(param.getParam());
			
			if(param.getErrcode() == 0)
			{
				if(fparam != null)
					cb.callback(fparam, 99, 6488080, 0);
				else
					cb.callback(null, 99, 6488080, getErrorMsgRes(param.getErrcode()));
			}
			else
				cb.callback(null, 99, 6488080, getErrorMsgRes(param.getErrcode()));
		}
	}

    @Override
    public void loadUsersFromDb(List<UserEntity> list) {
        // Returns nothing itself; the caller's list is passed straight to UserTable.queryUsers.
        UserTable.getInstance().queryUsers(list);
    }
}
