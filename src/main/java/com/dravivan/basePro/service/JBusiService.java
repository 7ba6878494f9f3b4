/*
 * Process-wide gateway to the native network protocol: it owns the NetProtocol instance, assigns
 * request sequence numbers, routes server pushes to per-module notifiers and reacts to connection
 * state. initSdk must run first; before it and after release, most calls return
 * ERROR_SDK_UNINITED, 0 or false, or do nothing. When a connection comes up, the event listener
 * sets the user id, decides whether offline data is refetched and forwards the current location.
 * Location updates also reach the protocol as they arrive.
 */
package com.dravivan.basePro.service;

import android.content.Context;
import android.util.SparseArray;

import com.baidu.location.BDLocation;
import com.dravivan.basePro.service.impl.BaseDataService;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.bdmap.RMLocation;
import com.lanmenix.bdmap.RMLocationListener;
import com.lanmenix.bdmap.RMLocationManager;
import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.PushCallback;
import com.lanmenix.network.PushParam;
import com.lanmenix.network.RequestParam;
import com.lanmenix.networkbase.protocol.EventListener;
import com.lanmenix.networkbase.protocol.LoginCallback;
import com.lanmenix.networkbase.protocol.LogoutCallback;
import com.lanmenix.networkbase.protocol.VersionInfo;
import com.lanmenix.networkbase.protocol.impl.NetProtocol;
import com.lanmenix.networkbase.protocol.impl.NetProtocolNativeImpl;
import com.lanmenix.networkbase.protocol.impl.StateHandler;
import com.lanmenix.util.LogUtil;
import com.rm.sdk.ReqParam;
import com.rm.sdk.RspParam;

public class JBusiService {

	private static final String TAG = JBusiService.class.getSimpleName();

	private static JBusiService instance = null;

	private Context context;

	// Tcp库是否初始化，初始化后Sdk接口调用才有效
	private boolean inited = false;

	private boolean connected = false;
	private VersionInfo mVersionInfo;
	/**
	 * Push notifiers keyed by service id; a push is looked up by its module id, so a service must
	 * register under the module id it receives.
	 */
	private SparseArray<JTcpNotifier> notifiers = new SparseArray<JTcpNotifier>();

	private LoginCallback mLoginCallBack;
	private NetProtocol protocol = null;
	private ConnectObserver connectObserver;

	private JBusiService() {
	}

	public static final int ERROR_REQUEST = -1;
	public static final int ERROR_SDK_UNINITED = -2;

	/**
	 * Created on first use under the class lock; releaseInstance drops it, so the next call builds
	 * a fresh instance.
	 */
	public static synchronized JBusiService getInstance() {
		if (instance == null)
			instance = new JBusiService();
		return instance;
	}

	public Context getContext() {
		return context;
	}

	PushCallback mPushCallback = new PushCallback() {

		@Override
		public void notify(PushParam pushParam) {
			// A push for a module with no registered notifier is dropped.
			JTcpNotifier notifier = notifiers.get(pushParam.getModuleId());
			RspParam rspParam = new RspParam(pushParam);
			if (notifier != null) {
				notifier.notify(rspParam);
			}
		}
	};

	public void initSdk(Context context) {
		if (inited) {
			return;
		}
		this.context = context;

		RMLocationManager.getInstance().addListener(mRMLocationListener);
		RMLocationManager.getInstance().start();

		// Cleared before ServiceManager.registeNotify so that the services register their
		// notifiers anew on this init.
		notifiers.clear();
		ServiceManager.getInstance().registeNotify();

		protocol = new NetProtocolNativeImpl(context);
		protocol.registPushCallback(mPushCallback);
		protocol.initProtocol(Resource.PRODUCT_ID, Resource.MAIN_VER,
				Resource.SUB_VER, "2", Resource.SERVER_IP, Resource.SERVER_PORT);
		protocol.setEventListener(mListener);

		// Set last, so that calls made during setup still see the SDK as uninitialised.
		inited = true;
	}

	public void registPushCallback() {
		if (inited) {
			protocol.registPushCallback(mPushCallback);
		}
	}

	public int asyncLogin(final String name, final String password,
			final LoginCallback callback) {
		if (!inited) {
			return ERROR_SDK_UNINITED;
		}
		protocol.asyncLogin(name, password, callback);
		return 0;
	}

	public void asyncAutoLogin() {
		if (inited)
			protocol.doReAutoLogin(true);
	}

	public void modifyPassword(String newPassword) {
		if (inited)
			protocol.setPassword(newPassword);
	}

	public int getUid() {
		if (!inited) {
			return 0;
		} else
			return protocol.getUid();
	}

	public VersionInfo getNewVersionInfo() {
		// Fetched from the protocol once and then cached; setNewVersionInfo replaces the cached
		// value.
		if (null == mVersionInfo && null != protocol) {
			mVersionInfo = protocol.getCurrentVersionInfo();
		}
		return mVersionInfo;
	}

	public void setNewVersionInfo(VersionInfo mVersionInfo) {
		this.mVersionInfo = mVersionInfo;
	}

	public void release() {
		LogUtil.d(TAG, "release");
		if (inited) {
			protocol.releaseProtocol();
		}

		RMLocationManager.getInstance().removeListener(mRMLocationListener);
		inited = false;
		protocol = null;
	}

	public void storeFriendTimestamp(String timestamp) {
		if (inited) {
			protocol.storeFriendTimestamp(timestamp);
		}
	}

	public void asyncLogout(final LogoutCallback callback) {
		if (inited)
			protocol.asyncLogout(callback);
	}

	public int asyncRequest(ReqParam param, IRequestCallback callback) {
		if (!inited) {
			return ERROR_SDK_UNINITED;
		} else {
			RequestParam req = new RequestParam();
			// A seq is drawn on every call, even for acks that keep the reply's own seq.
			short tmeReqSeq = getNewSeq();

			// reqType -1 is a fresh request and takes the new seq; reqType 0 is an ack that reuses
			// the seq already set from the reply and is sent with status 0.
			if (param.getReqType() == -1) {
				param.setSeq(tmeReqSeq);
			} else if (param.getReqType() == 0) {
				LogUtil.printInfo(TAG, "ack");
				req.setStatus(0);
			}
			req.setReq(param.getSeq());
			req.setCommondId((byte) param.getCid());
			req.setModuleId((byte) param.getMid());

			req.setRequestBody(param.getParam());
			int params = protocol.asyncRequest(req, callback);
			// Only a fresh request returns its seq; a protocol result of -1, or any other request
			// type even after sending, returns -1.
			if (-1 == params) {
				return -1;
			}
			if (param.getReqType() == -1) {
				LogUtil.print(TAG, "send reqSeq =" + tmeReqSeq, true);
			} else {
				return -1;
			}
			return tmeReqSeq;
		}
	}

	private short mReqSeq = 1;

	/**
	 * Seqs run 2, 3 ... 32766 and then restart at 2. Short.MAX_VALUE is never returned, which
	 * keeps seqs positive and clear of the -1 and -2 error returns.
	 */
	private synchronized short getNewSeq() {
		mReqSeq += 1;
		if (mReqSeq == Short.MAX_VALUE) {
			mReqSeq = 2;
		}
		return mReqSeq;
	}

	/**
	 * 发送CA请求
	 * 
	 * @param param
	 * @param callback
	 * @return 请求序号
	 */
	public int asyncCARequest(ReqParam param, IRequestCallback callback) {
		// Unlike asyncRequest, the protocol result is not checked, and the new seq is returned for
		// every request type.
		if (!inited)
			return ERROR_SDK_UNINITED;
		else {
			RequestParam req = new RequestParam();
			short tmeReqSeq = getNewSeq();

			if (param.getReqType() == -1) {
				param.setSeq(tmeReqSeq);
			}

			req.setReq(param.getSeq());
			req.setCommondId((byte) param.getCid());
			req.setModuleId((byte) param.getMid());
			req.setRequestBody(param.getParam());
			protocol.asyncCARequest(req, callback);
			return tmeReqSeq;
		}
	}

	public void registNotifier(JTcpNotifier notifier, int serviceId) {
		// One notifier per service id; registering again replaces the previous one.
		notifiers.put(serviceId, notifier);
	}

	RMLocationListener mRMLocationListener = new RMLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (protocol != null) {
				protocol.setCurrentLocation(location.getLatitude(),
						location.getLongitude());
			}
		}
	};

	EventListener mListener = new EventListener() {

		@Override
		public void onEvent(StateHandler.PROTOCOL_STATE pState, StateHandler.EXCEPTION_REASON pReason) {
			// Only the two connected states call notifyConnectOk, and the flag passed tells Wi-Fi
			// from mobile.
			switch (pState) {
			case STATE_EXCEPTION:
				LogUtil.d(TAG, "异常!!!\n");
				break;
			case STATE_MOBILE_CONNECTED:
				LogUtil.d(TAG, "MOBILE正常连接^^^\n");
				notifyConnectOk(false);
				break;
			case STATE_MOBILE_CONNECTING:
				LogUtil.d(TAG, "MOBILE正在连接...\n");
				break;
			case STATE_UNCONNECTED:
				LogUtil.d(TAG, "未连接###\n");
				break;
			case STATE_WIFI_CONNECTED:
				LogUtil.d(TAG, "WIFI正常连接^^^\n");
				notifyConnectOk(true);
				break;
			case STATE_WIFI_CONNECTING:
				LogUtil.d(TAG, "WIFI正在连接...\n");
			default:
				break;
			}

			// The observer hears true for either connected state and false for every other state.
			if (connectObserver != null) {
				connectObserver
						.onConnectStatusChanged(pState == StateHandler.PROTOCOL_STATE.STATE_MOBILE_CONNECTED
								|| pState == StateHandler.PROTOCOL_STATE.STATE_WIFI_CONNECTED);
			}

			switch (pReason) {
			// A forced update reaches the login callback with code 5 and the current version info.
			case EXCEPTION_FORCE_UPDATE:
				if (mLoginCallBack != null)
					mLoginCallBack.callback((byte) 5,
							protocol.getCurrentVersionInfo());
				break;
			default:
				break;

			}
		}
	};

	public void setNetStatus(boolean on) {
		if (inited) {
			LogUtil.print(TAG, "set Net " + on, true);
			protocol.setNetStatus(on);
		}
	}

	public boolean isConnected() {
		// Needs initSdk to have run, since protocol is null before it and after release.
		StateHandler.PROTOCOL_STATE state = protocol.getProtocolStatus();
		return state == StateHandler.PROTOCOL_STATE.STATE_MOBILE_CONNECTED
				|| state == StateHandler.PROTOCOL_STATE.STATE_WIFI_CONNECTED;
	}

	public NetProtocol getProtocol() {
		return protocol;
	}

	public void setConnected(boolean connected) {
	}

	public void setConnectObser(ConnectObserver connectObser) {
		this.connectObserver = connectObser;
	}

	public void notifyConnectOk(boolean isWifiConnected) {
		ServiceManager.getInstance().getIAuthService()
				.setSelfId(protocol.getUid());

		// On a repeat login from the same device, offline data is refetched only when
		// ReqTimeLogService reports a request due for (101, 127); on another device it is always
		// refetched.
		if (protocol != null && protocol.isLastLoginSameDevice()) {
			if (!ReqTimeLogService.getInstance().needReq(
					(byte) 101,
					(byte) 127, "")) {
				// 同一用户同一设备登录,无需获取离线数据
				BaseDataService.getInstance().onSameDeviceLoginOk();
			} else {
				BaseDataService.getInstance().refreshOfflineData(null);
			}
		} else {
			BaseDataService.getInstance().refreshOfflineData(null);
		}

		// 需要提交经纬度给服务器
		RMLocation location = RMLocationManager.getInstance()
				.getCurrentLocation();
		if (location != null) {
			protocol.setCurrentLocation(location.getLatitude(),
					location.getLongitude());
		}
	}

	public void setLoginCallBack(LoginCallback callback) {
		this.mLoginCallBack = callback;
	}

	public boolean isAutoLogin() {
		if (!inited)
			return false;
		else
			return protocol.getLoginStatus();
	}

	public StateHandler.PROTOCOL_STATE getProtocolStatus() {
		return protocol.getProtocolStatus();
	}

	public void cleanCallBack() {
		// Drops every push notifier and the connection observer; initSdk clears the notifiers the
		// same way.
		notifiers.clear();
		connectObserver = null;
	}

	public static void releaseInstance() {
		if (instance != null) {
			// Releases the protocol before dropping the singleton.
			instance.release();
		}
		instance = null;
	}
}
