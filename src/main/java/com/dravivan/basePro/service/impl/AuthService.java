/*
 * Drives login, auto-login, registration, verification-code and password-reset requests through
 * JBusiService, and switches to the per-user database and config once the account id is known.
 * Login answers arrive in mLoginCallback, or in handleLoginResponse for cid 1 replies. The other
 * requests are XML bodies sent by asyncCARequest; onReqSend ties each returned seq to the caller's
 * callback, and callback(ResponseParam) routes replies by mid 101 and cid. Pushes under mid 96
 * arrive in notify and either mark the session kicked or store and broadcast new version info.
 */
package com.dravivan.basePro.service.impl;

import android.content.Context;
import android.text.TextUtils;

import com.dravivan.basePro.service.BaseService;
import com.dravivan.basePro.service.Interface.IAuthService;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.Resource;
import com.dravivan.basePro.service.database.ConfigTable;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.LoginRecordTable;
import com.dravivan.basePro.service.entity.ConfigEntity;
import com.dravivan.basePro.service.entity.LoginRecord;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.xml.UserIdParser;
import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.networkbase.protocol.LoginCallback;
import com.lanmenix.networkbase.protocol.VersionInfo;
import com.lanmenix.networkbase.protocol.parser.ValidateParser;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.StringCommonUtil;
import com.lanmenix.util.XmlUtil;
import com.rm.sdk.ReqParam;
import com.rm.sdk.RspParam;

import java.util.List;

/**
 * 鉴权服务：包括用户登录、用户数据管理、注册、获取验证码等
 */
class AuthService extends BaseService implements IRequestCallback, IAuthService {

	/**
	 * Credentials and flags that login captures; the login handlers write them to ConfigTable on
	 * success.
	 */
	private String mUserName;
    private String mPassword;
    /**
     * Cached own uid; 0 means not yet known, and getSelfId then reads it from JBusiService.
     */
    private int mSelfId;
    private boolean mRememberPwd;
    private boolean mAutoLogin;

    /**
     * Lazily loaded from the current user's ConfigTable and cleared on every database switch, so
     * the previous account's data is never returned.
     */
    private UserEntity selfInfo = null;

    private JBusiCallback mCallback;

	LoginCallback mLoginCallback = new LoginCallback() {
		@Override
		public void callback(byte rspCode, VersionInfo versionInfo) {
			LogUtil.d(IAuthService.TAG, "login call back rspCode=" + rspCode);
			// On success, the local switch to the user's data happens only when there is no
			// version info or chooseUpdate is true. Otherwise the caller still gets code 0 with
			// the version info, but no login record, database switch or push setup is done here.
			if (rspCode == 0) {
				if (versionInfo == null
						|| versionInfo.chooseUpdate() == true) {
					int uid = JBusiService.getInstance().getUid();
					// 插入登录记录表
					LoginRecordTable.getInstance().insert(mUserName, uid,
							true);
					// 切换到该用户的数据库
					initUserData(uid);
					// Runs after initUserData so the config is written into the newly opened user
					// database.
					ConfigTable.getInstance().updateConfig(uid, mUserName,
							mPassword, mRememberPwd, mAutoLogin, "");
					// 注册推送服务
					registNotifyAndGetUserData(JBusiService.getInstance()
							.getUid());
				}

				// The fourth argument is 0 for success, or on failure the resource id returned by
				// getErrorMsgRes.
				if (versionInfo == null) {
					if (mCallback != null) {
						mCallback.callback(null, 101, 1, 0);
					}
				} else {
					if (mCallback != null) {
						mCallback.callback(versionInfo, 101, 1, 0);
					}
				}
			} else {
				if (mCallback != null) {
					mCallback.callback(null, 101, 1, getErrorMsgRes(rspCode));
				}
			}
		}
	};

	/**
	 * 自动登录
	 */
	public void autoLogin() {
        // 如果有登录数据库，则进行自动登录
        if (isLastSerialLoged()) {
            // Name and id come from the newest login record, which isLastSerialLoged has just
            // matched against the transport's uid.
            LoginRecord loginRecode = LoginRecordTable.getInstance().queryLatestUserId();
            mUserName = loginRecode.getUserName();
            mSelfId = loginRecode.getId();
            autoLoginImpl();
            // 初始化数据库
            initUserData(JBusiService.getInstance().getUid());
            registNotifyAndGetUserData(JBusiService.getInstance().getUid());
        }
	}

	/**
	 * 登录
	 */
	public void login(String userName, String password, boolean rememberPwd,
			boolean autoLogin, JBusiCallback callback) {
        mUserName = userName;
        mPassword = password;
        mRememberPwd = rememberPwd;
        mAutoLogin = autoLogin;
        mCallback = callback;
        String timestamp="";//好友增量同步的时间戳，首次登录的账号为空
        // -1 means the account has no login record. Otherwise its database is opened only long
        // enough to read the friend sync timestamp and is then released, so no database stays open
        // before login succeeds.
        int lastUserId= LoginRecordTable.getInstance().queryLastUserId(userName);//该账号不是第1次登录时，需要在该账号的数据库里取时间戳
        if(-1!=lastUserId){
            //1.1 初始化数据库
            DatabaseManager.getInstance().releaseDatabase();
            DatabaseManager.getInstance().initDatabase(String.valueOf(lastUserId));
            //1.2 读取该账号的时间戳
            timestamp=ConfigTable.getInstance().getTimestamp();
            DatabaseManager.getInstance().releaseDatabase();
        }
        // Stored before asyncLogin so the login carries the incremental friend sync point; it is
        // an empty string for a first login.
        JBusiService.getInstance().storeFriendTimestamp(timestamp);
        int ret = JBusiService.getInstance().asyncLogin(
                userName, password, mLoginCallback);
        // ret is only logged; the outcome arrives through mLoginCallback.
        LogUtil.d(TAG, "ret = " + ret);
    }

	/**
	 * 自动登录API
	 */
	private void autoLoginImpl() {
		LogUtil.d(TAG, "Service autoLogin");
		JBusiService.getInstance().asyncAutoLogin();
	}

	/**
	 * @return 是否有登录过(包括自动登录)
	 */
	public boolean isLastSerialLoged() {
		boolean result = false;
		LoginRecord loginRecode = LoginRecordTable.getInstance()
				.queryLatestUserId();
		// True only when the transport reports auto-login and its uid equals the newest login
		// record's id.
		result = (JBusiService.getInstance().isAutoLogin() && JBusiService
				.getInstance().getUid() == loginRecode.getId());
		return result;
	}

    @Override
    public void setLastSerialLoged(int uid, boolean autoLogin) {
    }

	/**
	 * 初始化数据
	 */
	private void initUserData(int uid) {
		LogUtil.print(TAG, "initUserData and regist uid=" + uid + " ", true);
		// Cached selfInfo is dropped first; a uid of -1 skips the database switch but still clears
		// the cache.
		releaseUserInfo();
		if (-1 != uid) {
			DatabaseManager.getInstance().releaseDatabase();
			DatabaseManager.getInstance().initDatabase(String.valueOf(uid));
		}
	}

	/**
	 * 注册通知服务并且获取用户数据
	 */
	private void registNotifyAndGetUserData(int uid) {
		// Registers the notify handlers, marks the connection up, then installs the push callback,
		// in that order.
		ServiceManager.getInstance().registeNotify();
		JBusiService.getInstance().setConnected(true);
		JBusiService.getInstance().registPushCallback();
	}

	/**
	 * 获取验证码
	 */
	public void getCode(String productId, String mainVer, String subVer,
			int clientType, String cellPhone, JBusiCallback callback) {
		// Builds an r element holding product, main and sub version, client type and phone, sent
		// as mid 101 cid 2. The seq returned by asyncCARequest is bound to the callback under type
		// 2 so that handleGetCodeRsp can find it.
		ReqParam param = new ReqParam();
		param.setMid(101);
		param.setCid(2);
		param.setReqType(-1);
		StringBuffer responseStr = new StringBuffer(
				XmlUtil.createNodePre("r"));
		responseStr.append(XmlUtil.createNode("p", productId));
		responseStr.append(XmlUtil.createNode("h", mainVer));
		responseStr.append(XmlUtil.createNode("o", subVer));
		responseStr.append(XmlUtil.createNode("c", String.valueOf(clientType)));
		responseStr.append(XmlUtil.createNode("m", cellPhone));
		responseStr.append(XmlUtil.createNodeSuf("r"));
		param.setParam(responseStr.toString());
		param.setLen(0);
		int seq = JBusiService.getInstance().asyncCARequest(param, this);
		 onReqSend(seq, 101, callback, 2);
	}

	/**
	 * 找回密码
	 */
	public void findPassword(String cellPhone, String validateCode,
			String password, JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(101);
		param.setCid(4);
		param.setReqType(-1);
		StringBuffer responseStr = new StringBuffer(
				XmlUtil.createNodePre("r"));
		responseStr.append(XmlUtil.createNode("m", cellPhone));
		// The password is sent only in the MD5 form produced by getMd5Password.
		responseStr.append(XmlUtil.createNode("w",
				StringCommonUtil.getMd5Password(password)));
		responseStr.append(XmlUtil.createNode("c", validateCode));
		responseStr.append(XmlUtil.createNodeSuf("r"));
		param.setParam(responseStr.toString());
		param.setLen(0);
		int seq = JBusiService.getInstance().asyncCARequest(param, this);
		 onReqSend(seq, 101, callback, 4);
	}

	/**
	 * 注册
	 */
	public void regist(String cellphone, String password, String code,String username,
			JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(101);
		param.setCid(3);
		param.setReqType(-1);
		StringBuffer responseStr = new StringBuffer(
				XmlUtil.createNodePre("r"));
		responseStr.append(XmlUtil.createNode("m", cellphone));
		responseStr.append(XmlUtil.createNode("w",
				StringCommonUtil.getMd5Password(password)));
        // The user name goes in a CDATA node so that markup characters in it do not break the XML.
        responseStr.append(XmlUtil.createCDATANode("n", username));
		responseStr.append(XmlUtil.createNode("c", code));
		
		
		responseStr.append(XmlUtil.createNodeSuf("r"));
		param.setParam(responseStr.toString());
		param.setLen(0);
		int seq = JBusiService.getInstance().asyncCARequest(param, this);
		// The plain login id and password are kept under the request's seq so that handleRegistRsp
		// can write them into the new user's config.
		ConfigEntity config = new ConfigEntity();
		config.setLoginId(cellphone);
		config.setPassword(password);
		params.put(seq, config);
		 onReqSend(seq, 101, callback, 3);
	}

    /**
     * 注册
     */
    public void regist2(String cellphone, String password,String prodectId, String username,
                      String verMan, String verSub, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(101);
        param.setCid(5);
        param.setReqType(-1);
        StringBuffer responseStr = new StringBuffer(
                XmlUtil.createNodePre("r"));
        responseStr.append(XmlUtil.createNode("m", cellphone));
        responseStr.append(XmlUtil.createNode("w",
                StringCommonUtil.getMd5Password(password)));
        responseStr.append(XmlUtil.createCDATANode("n", username));
        responseStr.append(XmlUtil.createNode("p", prodectId));
        responseStr.append(XmlUtil.createNode("h", verMan));
        responseStr.append(XmlUtil.createNode("o", verSub));
        // Client type is fixed to 2 here. The cid 5 request is registered under type 3, so its
        // reply is reported like a cid 3 registration.
        responseStr.append(XmlUtil.createNode("c", "2"));


        responseStr.append(XmlUtil.createNodeSuf("r"));
        param.setParam(responseStr.toString());
        param.setLen(0);
        int seq = JBusiService.getInstance().asyncCARequest(param, this);
        // With a null callback, nothing is registered or stored; the config is stored only when
        // seq exceeds 1.
        if(callback != null){
            if(seq > 1) {
                ConfigEntity config = new ConfigEntity();
                config.setAutoLogin(true);
                config.setLoginId(cellphone);
                config.setPassword(password);
                config.setRememberPwd(true);
                params.put(seq, config);
            }
            onReqSend(seq, 101, callback, 3);
        }
    }
	@Override
	public void callback(ResponseParam response) {
		// Routes mid 101 replies by cid; cid 3 and cid 5 share the registration handler.
		RspParam param = new RspParam(response);
		if (param.getMid() == 101) {
			switch (param.getCid()) {
			case 1:
				handleLoginResponse(param);
				break;
			case 2:
				handleGetCodeRsp(param);
				break;
			case 3:
				handleRegistRsp(param);
				break;
			case 5:
				handleRegistRsp(param);
				break;
			case 4:
				handleFindPasswordRsp(param);
				break;
			default:
				break;
			}
		} else if (param.getMid() == 96) {
			switch (param.getCid()) {
			default:
				break;
			}
		}
	}

	/**
	 * 处理注册响应
	 */
	private void handleRegistRsp(RspParam param) {
		JBusiCallback callBack = getCallback(param.getSeq());
		if(callBack != null) {
			ConfigEntity config = (ConfigEntity) getParam(param.getSeq());
			if (param.getErrcode() == 0) {
				// A missing user id is reported as code 12010. Otherwise the new account's
				// database is opened and its config saved with remember-password and auto-login
				// both on. parseInt throws NumberFormatException if the id is not numeric.
				String userId = UserIdParser.parseUserIds(param.getParam());
				if(userId == null){
					callBack.callback(null, 101,
							3, 12010);
				}else {
					DatabaseManager.getInstance().releaseDatabase();
					DatabaseManager.getInstance().initDatabase(userId);
					ConfigTable.getInstance().updateConfig(Integer.parseInt(userId), config.getLoginId(), config.getPassword(), true, true, "");

					callBack.callback(userId, 101,
							3, 0);
				}
			} else {
				callBack.callback(null, 101,
						3, getErrorMsgRes(param.getErrcode()));
			}
		}
	}

	/**
	 * 处理登录响应
	 */
	private void handleLoginResponse(RspParam param) {
		JBusiCallback callBack = getCallback(param.getSeq());
		if (param.getErrcode() == 0) {
			// Cached selfInfo is cleared before the switch. A reply without version info is
			// reported as 11000 and leaves the database untouched.
			releaseUserInfo();
			VersionInfo versionInfo = ValidateParser.parseValiateRsp(param
					.getParam());
			if (versionInfo != null) {
				// 插入登录记录表
				LoginRecordTable.getInstance().insert(mUserName, versionInfo.getUserId(),
						true);
				// 切换到该用户的数据库
				DatabaseManager.getInstance().releaseDatabase();
				DatabaseManager.getInstance().initDatabase(String.valueOf(versionInfo.getUserId()));
				// Uses the name, password and flags that login last stored in the fields.
				ConfigTable.getInstance().updateConfig(versionInfo.getUserId(), mUserName,
					mPassword, mRememberPwd, mAutoLogin, "");

				// 注册推送服务
				registNotifyAndGetUserData(versionInfo.getUserId());

				if (callBack != null) {
					callBack.callback(versionInfo, 101, 1, 0);
				}
			} else {
				if (callBack != null) {
					callBack.callback(null, 101, 1, 11000);
				}
			}
		} else {
			if (callBack != null) {
				callBack.callback(null, 101, 1, getErrorMsgRes(param.getErrcode()));
			}
		}
	}

	/**
	 * 处理获取验证码响应
	 */
	private void handleGetCodeRsp(RspParam param) {
		JBusiCallback callBack = getCallback(param.getSeq());
		// Handling of code and password-reset replies is left to the shared onReqHandle, with no
		// extra data.
		onReqHandle( 101,  callBack,  param, 2,  null);
	}

	/**
	 * 处理找回密码响应
	 */
	private void handleFindPasswordRsp(RspParam param) {
		JBusiCallback callBack = getCallback(param.getSeq());
		onReqHandle( 101,  callBack,  param, 4,  null);
	}

	/**
	 * Reads ConfigTable only on the first call after a release, then serves the cached entity.
	 */
	public UserEntity getSelfInfo() {
		if (selfInfo == null) {
			selfInfo = ConfigTable.getInstance().getUserInfo();
		}

		return selfInfo;
	}

	public void releaseUserInfo() {
		selfInfo = null;
	}

	public int getSelfId() {
		if (mSelfId == 0) {
			LogUtil.print(TAG, "selfId =0 read from io", true);
			mSelfId = JBusiService.getInstance().getUid();
		}
		return mSelfId;
	}

	public String getSelfName(){
		// Falls back to the numeric uid when no name is stored, so uid 1024 gives "1024", and asks
		// the friend service for the nick via getUserNick.
		String strName =  getSelfInfo().getActUserName();
		if(TextUtils.isEmpty(strName)){
			int selfId = getSelfId();
			strName = String.valueOf(selfId);
			ServiceManager.getInstance().getIFriendService().getUserNick(selfId);
		}
		
		return strName;
	}
	
	@Override
	public void setSelfId(int uid) {
		mSelfId = uid;
	}
	
	@Override
	public void notify(RspParam param) {
		// Only mid 96 pushes are handled: cid 4 means the user was kicked, cid 7 means a new
		// version.
		if (param.getMid() == 96) {
			switch (param.getCid()) {
			case 4:
				handleKickedPush(param);
				break;
			case 7:
				handleVersionPush(param);
				break;
			default:
				break;
			}
		}
	}
	
	private void handleVersionPush(RspParam param){
		VersionInfo info = ValidateParser.parseValiateRsp(param.getParam());
		// The version is persisted to the kUpdateConfig preferences only when a context exists;
		// the in-memory version info and the type-1 notifiers are updated either way.
		if(JBusiService.getInstance().getContext() != null) {
			JBusiService.getInstance().getContext().getSharedPreferences("kUpdateConfig", Context.MODE_PRIVATE).edit()
					.putString("kPushUpdateMainVer", info.getMainVer())
					.putString("kPushUpdateSubVer", info.getSubVer())
					.putString("kPushUpdateUrl", info.getUpgradeUrl())
					.putString("kPushUpdateDesc", info.getUpgradeDesc()).commit();
		}
		JBusiService.getInstance().setNewVersionInfo(info);
		List<JBusiNotifier> l = getNotifierList(1);
		if(l != null){
			for(int i = 0; i < l.size(); i ++){
				l.get(i).notify(info, 96, 1);
			}
		}
	}
	
	@Override
	public boolean hasUpdate(Context context) {
		String pushMainVer = context.getSharedPreferences("kUpdateConfig", Context.MODE_PRIVATE).getString("kPushUpdateMainVer", "");
		String pushSubVer = context.getSharedPreferences("kUpdateConfig", Context.MODE_PRIVATE).getString("kPushUpdateSubVer", "");
		// An update exists when the pushed main version is higher, or equal with a higher sub
		// version. For example, pushed main 2.1 beats local 2.0 whatever the subs are, and main
		// 2.0 with sub 3 beats 2.0 with sub 2.
		int mainCmp = compareVersion(pushMainVer, Resource.MAIN_VER);
		return (mainCmp > 0 || (mainCmp == 0 && compareVersion(pushSubVer, Resource.SUB_VER) > 0));
	}

	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		// Segments are compared pairwise, with missing ones counted as "0", so "1.2" equals
		// "1.2.0" and "1.10" beats "1.9" numerically. A segment that is not a whole number,
		// including the empty segment from an unset preference, falls back to string order, where
		// "" sorts below any non-empty segment.
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i].trim() : "0";
			String y = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				c = Long.valueOf(x).compareTo(Long.valueOf(y));
			} catch (NumberFormatException e) {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	@Override
	public String getUpdateUrl(Context context) {
		return context.getSharedPreferences("kUpdateConfig", Context.MODE_PRIVATE).getString("kPushUpdateUrl", "");
	}
	
	private void handleKickedPush(RspParam param){
		// Marks the connection down before telling the type-2 notifiers, which receive null data.
		JBusiService.getInstance().setConnected(false);
		List<JBusiNotifier> l = getNotifierList(2);
		if(l != null){
			for(int i = 0; i < l.size(); i ++){
				l.get(i).notify(null, 96, 2);
			}
		}
	}
	
	@Override
	public void logout() {
		// Passes a null callback, so no completion is reported back.
		JBusiService.getInstance().asyncLogout(null);
	}
	
	@Override
	public VersionInfo getNewVersionInfo(){
		return JBusiService.getInstance().getNewVersionInfo();
	}
}
