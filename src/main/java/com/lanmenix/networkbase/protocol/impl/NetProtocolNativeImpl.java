/*
 * Implements a client protocol on Android over Apache MINA TCP sessions. A short-lived CA
 * connection carries one request and closes after the first reply; its validate reply supplies the
 * PA server address, key and user id. A long-lived PA session then carries auth or reAuth, app
 * requests, heartbeats and pushes. Configuration, credentials, keys and the login flag are kept in
 * one SharedPreferences file that nearly every method reads. Received bytes are split into
 * packets, queued by storeDataToHandle and decoded on HandlerThread, which matches responses to
 * pending callbacks. TimerThread fails pending requests that time out, and setStatus turns the
 * heartbeat alarm on or off as connection state changes.
 */
package com.lanmenix.networkbase.protocol.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.loopj.android.http.Base64;
import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.PushCallback;
import com.lanmenix.network.PushParam;
import com.lanmenix.network.RequestParam;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.networkbase.protocol.EventListener;
import com.lanmenix.networkbase.protocol.LoginCallback;
import com.lanmenix.networkbase.protocol.LogoutCallback;
import com.lanmenix.networkbase.protocol.VersionInfo;
import com.lanmenix.networkbase.protocol.parser.AuthParser;
import com.lanmenix.networkbase.protocol.parser.ValidateParser;
import com.lanmenix.util.CharacterUtil;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.DeviceHelper;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.XmlUtil;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class NetProtocolNativeImpl implements NetProtocol, IRequestCallback {
	/**
	 * The tag is taken from the NetProtocol interface, so log lines carry that name rather than
	 * this class's name.
	 */
	private static final String TAG = NetProtocol.class.getSimpleName();
	/**
	 * First sequence byte handed out for each module id; getSendReq restarts from it after
	 * reaching 0x7f.
	 */
	public static final byte REQ_START = -118;
	/**
	 * Multiplied by 90 seconds in startHeatbeatAlarm, giving a heartbeat alarm 180 000 ms after
	 * each heartbeat.
	 */
	private static final int DEFAULT_DURATION = 2;
	private static final String ACTION_HB = "com.dravivan.netprotocol.action_hb";
	/**
	 * Name of the preferences file shared by every method here; it is public, as is
	 * SHARE_KEY_USER_ID.
	 */
	public static final String SHARE_NAME_PROTOCOL = "SHARE_NAME_PROTOCOL";
	private static final String SHARE_KEY_PASERVERIP = "SHARE_KEY_PASERVERIP";
	private static final String SHARE_KEY_PASERVERPORT = "SHARE_KEY_PASERVERPORT";
	private static final String SHARE_KEY_SERVERIP = "SHARE_KEY_SERVERIP";
	private static final String SHARE_KEY_SERVERPORT = "SHARE_KEY_SERVERPORT";
	private static final String SHARE_KEY_PRODUCTID = "SHARE_KEY_PRODUCTID";
	private static final String SHARE_KEY_MAINVERSION = "SHARE_KEY_MAINVERSION";
	private static final String SHARE_KEY_SUBVERSION = "SHARE_KEY_SUBVERSION";
	private static final String SHARE_KEY_CLIENTTYPE = "SHARE_KEY_CLIENTTYPE";
	private static final String SHARE_KEY_USERNAME = "SHARE_KEY_USERNAME";
	private static final String SHARE_KEY_PASSWORD = "SHARE_KEY_PASSWORD";
	private static final String SHARE_KEY_KEY = "SHARE_KEY_KEY";
	public static final String SHARE_KEY_USER_ID = "SHARE_KEY_USER_ID";
	private static final String SHARE_KEY_LOGED = "SHARE_KEY_LOGED";
	private static final String SHARE_KEY_LAST_DEVICEID = "SHARE_KEY_LAST_DEVICEID";
	private static final String SHARE_KEY_PKEY = "SHARE_KEY_PKEY";
	private static final String SHARE_KEY_CURRENT_LOCATION = "SHARE_KEY_CURRENT_LOCATION";
	/**
	 * Two-stage heartbeat check: if nothing arrives within 500 ms, a second heartbeat is sent and
	 * the check waits 1500 ms more before reconnecting.
	 */
	public static final int CHECK_HEART_BEAT_DELAY_1 = 500;
	public static final int CHECK_HEART_BEAT_DELAY_2 = 1500;
	private static final String SHARE_KEY_F_TIMESTAMP = "SHARE_KEY_F_TIMESTAMP";
	private static final int HEAD_LEN = 8;
	/**
	 * 30 minutes, 1 800 000 ms; a MODE_NONE reconnect uses reAuth only when the last PA message
	 * arrived within this window.
	 */
	private static final long TOKEN_INVALIDATE_TIME = 1000 * 60 * 30;
	/**
	 * Preference key for the wall-clock time of the last PA message, written on every
	 * messageReceived.
	 */
	private static final String LAST_INTERACT_TIMESTAMP = "LAST_INTERACT_TIMESTAMP";
	private NativeDecoder decoder;
	private HeartbeatBroadcast hbReceiver;
	private Context context = null;
	private IoSession paSession = null;
	private TimerThread timerThread = null;
	private HandlerThread handleThread = null;
	private Timer reloginTimer = null;
	/**
	 * Guarded by stateLock; changed only through setStatus, which fires the listener only on a
	 * real transition.
	 */
	private StateHandler.PROTOCOL_STATE curState = StateHandler.PROTOCOL_STATE.STATE_UNCONNECTED;
	private final Object stateLock = new Object();
	/**
	 * requests and callbacks share one int key packed from module id, command id and sequence
	 * byte, and are changed together under the requests monitor. That monitor is also what
	 * TimerThread waits on when nothing is pending.
	 */
	private Map<Integer, RequestParam> requests = new ConcurrentHashMap<Integer, RequestParam>();
	private Map<Integer, IRequestCallback> callbacks = new ConcurrentHashMap<Integer, IRequestCallback>();
	/**
	 * Last sequence byte issued for each module id, so each module has its own counter.
	 */
	private Map<Byte, Byte> reqPool = new ConcurrentHashMap<Byte, Byte>();
	private PushCallback pushCallback = null;
	private EventListener eventListener = null;
	private LoginCallback mServiceLoginCallback = null;
	private byte[] paLock = new byte[0];
	private byte[] sendLock = new byte[0];
	private byte[] dataBufferLock = new byte[0];
	/**
	 * Decoded on HandlerThread; the response queue is always drained before the push queue.
	 */
	private List<byte[]> responseDataBuffer = new ArrayList<byte[]>();
	private List<byte[]> pushDataBuffer = new ArrayList<byte[]>();
	/**
	 * Set while HandlerThread waits on dataBufferLock, so storeDataToHandle calls notify only when
	 * someone is waiting; timerWait plays the same role for TimerThread and requests.
	 */
	private boolean handleWait = false;
	private boolean timerWait = false;
	/**
	 * Exponent for the relogin delay of 2^reloginCount seconds.
	 */
	private int reloginCount = 1;
	/**
	 * Non-null while a heartbeat check is pending; scheduleCheckHeartBeatTimer does nothing while
	 * it is set.
	 */
	private Timer mHeartBeatCheckConnTimer;
	/**
	 * Elapsed-realtime clock reading taken when auth or reAuth is sent; setTimeZone uses it to
	 * estimate half the round trip.
	 */
	private long mAuthSend;
	private VersionInfo mCurrentVersionInfo;

	
	/**
	 * Starts the timeout thread and the decode thread at once; both loop for the object's life,
	 * and the decode thread runs at priority 3, below the default of 5.
	 */
	public NetProtocolNativeImpl(Context context) {
		LogUtil.print(TAG, "init NetProtocolNativeImpl", true);
		decoder = new NativeDecoder();
		this.context = context;
		timerThread = new TimerThread();
		timerThread.start();
		handleThread = new HandlerThread();
		handleThread.setPriority(3);
		handleThread.start();
	}

	/**
	 * Persists product, version, client type and CA server address for validate and
	 * createCaSession, then cancels any pending relogin. The port is kept as a string and parsed
	 * only when the CA connection is opened.
	 */
	@Override
	public void initProtocol(String productId, String mainVersion,
			String subVersion, String clientType, String serverIp,
			String serverPort) {
		LogUtil.print(TAG, "init serverIp =" + serverIp + " serverPort:" + serverPort, true);
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL,
				Context.MODE_PRIVATE);
		sp.edit().putString(SHARE_KEY_PRODUCTID, productId)
				.putString(SHARE_KEY_MAINVERSION, mainVersion)
				.putString(SHARE_KEY_SUBVERSION, subVersion)
				.putString(SHARE_KEY_CLIENTTYPE, clientType)
				.putString(SHARE_KEY_SERVERIP, serverIp)
				.putString(SHARE_KEY_SERVERPORT, serverPort).commit();
		resetAutoLogin();
	}

	/**
	 * The stored timestamp is sent as the f node of auth, and its presence is one of the two
	 * conditions checked by isLastLoginSameDevice.
	 */
	@Override
	public void storeFriendTimestamp(String friendTimestamp) {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL,
				Context.MODE_PRIVATE);
		sp
				.edit()
				.putString(SHARE_KEY_F_TIMESTAMP, friendTimestamp)
				.commit();
	}

	/**
	 * Order matters: pending callbacks are failed first, then the PA session is closed, and then
	 * the unconnected state cancels the heartbeat alarm and receiver.
	 */
	@Override
	public void releaseProtocol() {
		clearCallback();
		closePaSession();
		setStatus(StateHandler.PROTOCOL_STATE.STATE_UNCONNECTED, StateHandler.EXCEPTION_REASON.EXCEPTION_UNKNOWN);
	}

	/**
	 * Each pending request that has a callback gets a response with code -114 carrying its
	 * original sequence; then both maps are emptied. Holding the requests monitor keeps
	 * TimerThread from scanning the maps at the same time.
	 */
	private void clearCallback() {
		synchronized (requests) {
			Set<Integer> keys = requests.keySet();
			Iterator<Integer> kits = keys.iterator();
			while(kits.hasNext()) {
				Integer key = kits.next();
				RequestParam param = requests.get(key);
				IRequestCallback callback = callbacks.remove(key);
				if(callback!=null) {
					ResponseParam rspParam = new ResponseParam((byte) -114, param.getModuleId(), param.getCommondId());
					rspParam.setRequestSequence(param.getReq());
					callback.callback(rspParam);
				}
			}
			requests.clear();
			callbacks.clear();
		}
	}
	
	/**
	 * Null until a validate reply carries a non-zero upgrade indicator, or until the login
	 * callback receives a forced-update reply.
	 */
	@Override
	public VersionInfo getCurrentVersionInfo() {
		return mCurrentVersionInfo;
	}
	
	private void setCurrentVersionInfo(VersionInfo versionInfo) {
		mCurrentVersionInfo = versionInfo;
	}
	
	/**
	 * close(true) closes at once without flushing queued writes; the PA handler's sessionClosed
	 * then runs its own cleanup.
	 */
	private void closePaSession() {
		if (paSession != null) {
			LogUtil.print(TAG, "close paSession :" + paSession.toString(), true);
			paSession.close(true);
		}
		paSession = null;
	}

	/**
	 * username and password must be non-null, since equals is called on them. With network type 0
	 * the caller gets -114 at once; type 1 means mobile, and any other type means wifi. When the
	 * credentials match the stored ones, the user is marked logged in and a PA address is known,
	 * the CA step is skipped and the PA session is reopened. Otherwise a fresh random user id is
	 * stored and validate goes through CA.
	 */
	@Override
	public void asyncLogin(final String username, final String password,
			final LoginCallback callback) {
		final int netType = DeviceHelper.getNetworkType(context);
		if (netType == 0) {
			setStatus(StateHandler.PROTOCOL_STATE.STATE_UNCONNECTED,
					StateHandler.EXCEPTION_REASON.EXCEPTION_UNKNOWN);
			if (callback != null) {
				callback.callback((byte) -114, null);
			}
			LogUtil.print(TAG, "no net work", true);
			return;
		}
		setStatus(netType == 1 ? StateHandler.PROTOCOL_STATE.STATE_MOBILE_CONNECTING
				: StateHandler.PROTOCOL_STATE.STATE_WIFI_CONNECTING,
				StateHandler.EXCEPTION_REASON.EXCEPTION_UNKNOWN);
		this.mServiceLoginCallback = callback;
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL,
				Context.MODE_PRIVATE);
		String lastusername = sp.getString(SHARE_KEY_USERNAME, "");
		String lastpassword = sp.getString(SHARE_KEY_PASSWORD, "");
		if (username.equals(lastusername) && password.equals(lastpassword)
				&& isLoged() && !isPAIPEmpty()) {
			createPaSession(PA_MODE.MODE_NONE);
		} else {
			sp.edit().putString(SHARE_KEY_USERNAME, username)
					.putString(SHARE_KEY_PASSWORD, password).commit();
			// Random id in [0, Integer.MAX_VALUE). Its decimal string is also stored as the
			// session key, so 123456 gives key "123456" until auth replaces it.
			int randomUserId = (int)(Math.random() * Integer.MAX_VALUE);
			sp.edit().putInt(SHARE_KEY_USER_ID, randomUserId).putString(
					SHARE_KEY_KEY, String.valueOf(randomUserId)).commit();
			validate();
		}
	}

	/**
	 * Returns 0 when no user id has been stored yet.
	 */
	@Override
	public int getUid() {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL,
				Context.MODE_PRIVATE);
		return sp.getInt(SHARE_KEY_USER_ID, 0);
	}

	/**
	 * True only when a friend timestamp is stored and the saved device id equals this device's
	 * number.
	 */
	@Override
	public boolean isLastLoginSameDevice() {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL,
				Context.MODE_PRIVATE);
		String deviceid = sp.getString(
				SHARE_KEY_LAST_DEVICEID, "");
		String lastTime = sp.getString(SHARE_KEY_F_TIMESTAMP, "");
		if ("".equals(lastTime) || !DeviceHelper.getDeviceNumber(context).equals(deviceid)) {
			return false;
		}
		return true;
	}

	/**
	 * Both coordinates zero clears the stored location, which is how sendHeartBeat consumes it.
	 * Otherwise it is kept as "lat,on", for example "31.2,121.5".
	 */
	@Override
	public void setCurrentLocation(double lat, double on) {
		SharedPreferences sp = context.getSharedPreferences(
				SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		if (0 == lat && 0 == on) {
			sp.edit().remove(SHARE_KEY_CURRENT_LOCATION).commit();
		} else {
			sp.edit().putString(SHARE_KEY_CURRENT_LOCATION,
					lat + "," + on).commit();
		}
	}

	private String getCurrentLocation() {
		SharedPreferences sp = context.getSharedPreferences(
				SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		return sp.getString(SHARE_KEY_CURRENT_LOCATION, "");
	}

	/**
	 * Kept in preferences, so the logged-in flag survives a restart and drives auto relogin in
	 * several handlers.
	 */
	private void setLoged(boolean loged) {
		SharedPreferences sp = context.getSharedPreferences(
				SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		sp.edit().putBoolean(SHARE_KEY_LOGED, loged).commit();
	}

	private boolean isLoged() {
		SharedPreferences sp = context.getSharedPreferences(
				SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
		return sp.getBoolean(SHARE_KEY_LOGED, false);
	}

	/**
	 * Each call runs on its own thread and first fails all pending callbacks. The request is
	 * written in sessionOpened, and the first reply closes the session. The thread blocks until
	 * the close, then disposes the connector in finally.
	 */
	private void createCaSession(final RequestParam param,final IRequestCallback callback) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				clearCallback();
				IoConnector connector = null;
				try {
					connector = new NioSocketConnector();
					connector.setConnectTimeoutMillis(5 * 1000);
					connector.setHandler(new IoHandlerAdapter() {
						public void sessionCreated(IoSession session) throws Exception {
							LogUtil.print(TAG, "cAsessionCreated", true);
							super.sessionCreated(session);
						}
						public void sessionOpened(IoSession session) throws Exception {
							LogUtil.print(TAG, "cAsessionOpened" + session.isConnected(), true);
							doSendRequest(session, param, callback);
							super.sessionOpened(session);
						}
						public void sessionClosed(IoSession session) throws Exception {
							LogUtil.print(TAG, "cAsessionClosed", true);
							super.sessionClosed(session);
						}

						public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
							LogUtil.print(TAG, LogUtil.exceptionDetail(cause), true);
							handleCAException(param, callback);
							super.exceptionCaught(session, cause);
						}

						public void messageSent(IoSession session, Object message) throws Exception {
							LogUtil.print(TAG, "cAmessageSent", true);
							super.messageSent(session, message);
						}

						public void messageReceived(IoSession session, Object message) throws Exception {
							LogUtil.print(TAG, "cAmessageReceived", true);
							// The whole reply is queued as one packet, without the splitting the
							// PA session does in combainPacket.
							IoBuffer data = (IoBuffer) message;
							ByteBuffer bf = data.buf();
							byte[] tmpBuffer = new byte[bf.remaining()];
							bf.get(tmpBuffer);
							storeDataToHandle(tmpBuffer);
							session.close(false);
						}
					});
					SharedPreferences sp = context.getSharedPreferences(
							SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
					String serverIp = sp.getString(SHARE_KEY_SERVERIP, "");
					// With no port stored, parseInt("") throws NumberFormatException; the catch
					// below reports it as a CA failure.
					int serverPort = Integer.parseInt(sp.getString(SHARE_KEY_SERVERPORT, ""));
					LogUtil.print(TAG, "serverIp =" + serverIp + " serverPort:" + serverPort, true);
					ConnectFuture future = connector.connect(new InetSocketAddress(
							serverIp, serverPort));
					future.awaitUninterruptibly();
					IoSession session = future.getSession();
					LogUtil.print(TAG, "Success Connect CA", true);
					session.getCloseFuture().awaitUninterruptibly();
				} catch (Exception e) {
					handleCAException(param, callback);
					LogUtil.print(TAG, LogUtil.exceptionDetail(e), true);
				} finally {
					if(connector!=null) {
						connector.dispose();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Marks the protocol unconnected and reports -114 to the caller with the request's module and
	 * command ids.
	 */
	private void handleCAException(RequestParam param, IRequestCallback callback) {
		setStatus(StateHandler.PROTOCOL_STATE.STATE_UNCONNECTED, StateHandler.EXCEPTION_REASON.EXCEPTION_UNKNOWN);
		if(callback!=null) {
			callback.callback(new ResponseParam((byte) -114, param.getModuleId(), param.getCommondId()));
		}
	}

	/**
	 * The request is registered before it is written, so a fast reply already finds its callback.
	 * The return value is the packed key, 0 when no callback is given, or -1 when createSendData
	 * returns null.
	 */
	private int doSendRequest(IoSession session, RequestParam param,
			IRequestCallback callback) {
		byte req = getSendReq(param.getModuleId());
		int reqs = 0;
		if (callback != null) {
			synchronized (requests) {
				byte[] bi = new byte[3];
				bi[0] = param.getModuleId();
				bi[1] = param.getCommondId();
				bi[2] = req;
				reqs = CharacterUtil.getInt(bi, true);
				LogUtil.d(TAG, "reqs =" + reqs);
				requests.put(reqs, param);
				callbacks.put(reqs, callback);
				// Wakes TimerThread, which sleeps on requests while the map is empty.
				if (timerWait) {
					requests.notify();
				}
			}
		}

		// Encoding and writing happen under sendLock, so frames from different threads are built
		// and queued one at a time.
		synchronized (sendLock) {
			byte[] data = createSendData(param, req);
			if (data == null) {
				LogUtil.print(TAG, "create send data error", true);
				reqs = -1;
			} else {
				IoBuffer buffer = IoBuffer.wrap(data);
				session.write(buffer);
			}
		}
		return reqs;
	}

	/**
	 * Synchronized so two threads never get the same byte. A module's first call returns
	 * REQ_START; later calls add one, and after 0x7f the counter wraps to REQ_START. With
	 * REQ_START at -118 this gives -118, -117, …, 127, -118, which is 246 values per module.
	 */
	private synchronized byte getSendReq(byte moduleId) {
		byte s = REQ_START;
		LogUtil.d(TAG, "reqPool.size=" + reqPool.size());
		Byte b = reqPool.get(moduleId);
		if (b == null) {
			reqPool.put(moduleId, REQ_START);
		} else {
			byte s1 = b.byteValue();
			if (s1 == 0x7f)
				s = REQ_START;
			else
				s = (byte) (s1 + 1);
			reqPool.put(moduleId, s);
		}
		return s;
	}

	/**
	 * Packets from parseReceiveData that come back null are dropped. Any packet that parses
	 * cancels the heartbeat check, because traffic shows the link is alive.
	 */
	private void doHandleReceiveData(byte[] data) {
		Object object = this.parseReceiveData(data);
		if (object != null) {
			LogUtil.print(TAG, object.toString(), true);
			cancelCheckHeartBeatTimer();
		} else {
			return;
		}
		if (object instanceof ResponseParam) {
			ResponseParam rsp = (ResponseParam) object;
			RequestParam req = null;
			IRequestCallback cb = null;
			// Rebuilds the same three-byte key used in doSendRequest, taking the sequence from the
			// header, so the response finds its request and callback.
			synchronized (requests) {
				byte[] bi = new byte[3];
				bi[0] = rsp.getModuleId();
				bi[1] = rsp.getCommondId();
				bi[2] = rsp.getHeadSequence();
				int i = CharacterUtil.getInt(bi, true);
				LogUtil.print(TAG, "remove　i =" + i, true);
				req = requests.remove(i);
				cb = callbacks.remove(i);
			}
			if (req != null) {
				rsp.setRequestSequence(req.getReq());
				if (cb != null) {
					cb.callback(rsp);
				}
			}
			// True when this object handled an auth or reAuth reply for the internal
			// mLoginCallback. In that case mLoginCallback already acts on codes 1 and 2, so they
			// are not repeated here. Code 3 always triggers auth here, since mLoginCallback does
			// nothing for 3.
			boolean handledByLogin = cb == this && mServiceLoginCallback == mLoginCallback
					&& rsp.getModuleId() == 96 && (rsp.getCommondId() == 1 || rsp.getCommondId() == 5);
			if (rsp.getRspCode() == 1 && !handledByLogin) {
				validate();
			} else if (rsp.getRspCode() == 3) {
				auth();
			} else if (rsp.getRspCode() == 2 && !handledByLogin) {
				reAuth();
			}
		} else if (object instanceof PushParam) {
			PushParam param = (PushParam) object;
			// Module 0x60, command 4 is a push that ends the session: the login flag is cleared,
			// relogin is cancelled, everything is released and the state becomes kicked.
			if (param.getModuleId().byteValue() == 0X60
					&& param.getCommondId() == (byte)0x04) {
				setLoged(false);
				resetAutoLogin();
				releaseProtocol();
				setStatus(StateHandler.PROTOCOL_STATE.STATE_EXCEPTION, StateHandler.EXCEPTION_REASON.EXCEPTION_KICKED);
			}
			// A push whose body failed to decrypt has a null body and is only logged.
			if (pushCallback != null) {
				if (param.getPushBody() == null) {
					LogUtil.print(TAG, "push error", true);
				} else {
					pushCallback.notify(param);
				}
			} else {
				LogUtil.d(TAG, "push =" + param.getPushBody());
			}
		}
	}

	/**
	 * Validate is module 101, command 1, and goes over the CA connection with this object as
	 * callback. Its reply reaches handleValidateResponse through callback().
	 */
	private void validate() {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL,
				Context.MODE_PRIVATE);
		RequestParam requestParam = new RequestParam((byte) 101, (byte) 1);
		StringBuffer validateBody = new StringBuffer();
		validateBody.append(XmlUtil.createNodePre("r"));
		validateBody.append(XmlUtil.createNode("p", sp.getString(SHARE_KEY_PRODUCTID, "")));
		validateBody.append(XmlUtil.createNode("h", sp.getString(SHARE_KEY_MAINVERSION, "")));
		validateBody.append(XmlUtil.createNode("o", sp.getString(SHARE_KEY_SUBVERSION, "")));
		validateBody.append(XmlUtil.createNode("c", sp.getString(SHARE_KEY_CLIENTTYPE, "")));
		validateBody.append(XmlUtil.createNode("n", sp.getString(SHARE_KEY_USERNAME, "")));
		validateBody.append(XmlUtil.createNodeSuf("r"));
		requestParam.setRequestBody(validateBody.toString());
		asyncCARequest(requestParam,this);
	}

	/**
	 * For a request with status 0, the frame carries the request's own stored sequence instead of
	 * the fresh byte from getSendReq. An empty or null body is sent as null with length 0. The
	 * user id defaults to 10000 when none is stored.
	 */
	private byte[] createSendData(RequestParam requestParam, byte req) {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL,
				Context.MODE_PRIVATE);
		LogUtil.print(TAG, "sequence =" + req + requestParam.toString(), true);
		if(requestParam.getStatus()==0) {
			req = (byte) requestParam.getReq();
		}
		LogUtil.print(TAG, String.format(Locale.getDefault(), "Request User Id: %d", sp.getInt(SHARE_KEY_USER_ID, 10000)), true);
		byte[] data = null;
		String body = requestParam.getRequestBody();
		String key = getKey(requestParam.getModuleId(), requestParam.getCommondId());
		if (key != null) {
			
			byte[] body_b = null;
			if(!TextUtils.isEmpty(body)) {
				body_b = body.getBytes();
			}
			data = decoder.CreateSendData(requestParam.getModuleId(),
					requestParam.getCommondId(), (byte) requestParam.getStatus(),
					req, sp.getInt(SHARE_KEY_USER_ID , 10000), body_b, body_b == null ? 0 : body_b.length, key);
		}
		return data;
	}

	/**
	 * Module 101 uses the user id as a decimal string. Auth (96/1) uses the PA key from the
	 * validate reply. Every other request uses the session key, which is the random id string from
	 * asyncLogin until auth stores its k value.
	 */
	private String getKey(byte moduleId, byte commondId) {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL,
				Context.MODE_PRIVATE);
		String key = null;
		if (moduleId == 101) {
			key = String.valueOf(sp.getInt(SHARE_KEY_USER_ID, 10000));
		} else if (moduleId == 96
				&& commondId == 1) {
			key = sp.getString(SHARE_KEY_PKEY, "");
		} else {
			key = sp.getString(SHARE_KEY_KEY, "");
		}
		return key;
	}

	/**
	 * The native decoder returns a 12-byte header read big-endian: module, command, status and
	 * sequence bytes, then the user id int and the body length int. A packet whose user id differs
	 * from the stored one is dropped as null.
	 */
	private Object parseReceiveData(byte[] receiveData) {
		Object object = null;
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL,
				Context.MODE_PRIVATE);
		byte[] heads = decoder.ParseRecvHead(receiveData, receiveData.length);
		if (heads != null && heads.length > 0) {
			byte[] data = null;
			ByteBuffer buffer = ByteBuffer.wrap(heads);
			byte moduleId = buffer.get();
			byte commondId = buffer.get();
			byte status = buffer.get();
			byte sequence = buffer.get();
			int userId = buffer.getInt();
			int length = buffer.getInt();
			LogUtil.print(TAG, String.format(Locale.getDefault(), "Module:0x%s, commond:0x%s, status:0x%s, sequence:%d, userId:%d length:%d", 
					Integer.toHexString(moduleId & 0x0ff), Integer.toHexString(commondId),
					Integer.toHexString(status), sequence, userId, length), true);
			if (userId != sp
					.getInt(SHARE_KEY_USER_ID, 10000)) {
				return null;
			}
			if (length > 0) {
				data = decoder.ParseRecvData(getKey(moduleId, commondId),
						receiveData, length);
			}
			// Status 0xff marks a push. storeDataToHandle routes on raw byte 4 being -1, the same
			// value.
			if (status == (byte) 0xff) {
				PushParam param = new PushParam();
				object = param;
				param.setModuleId(Byte.valueOf(moduleId));
				param.setCommondId(commondId);
				param.setSeq(sequence);
				// If a non-empty push fails to decrypt, its body stays null and the raw packet is
				// logged in Base64; an empty push gets "" as its body.
				if (data != null) {
					param.setPushBody(new String(data));
				} else {
					if(length != 0) {
						LogUtil.print(TAG, "ParseRecvData data error"+new String(Base64.encode(receiveData,0)), true);
					} else {
						param.setPushBody("");
					}
				}
			} else {
				ResponseParam responseParam = new ResponseParam(status,
						moduleId, commondId);
				object = responseParam;
				responseParam.setHeadSequence(sequence);
				if (data != null) {
					responseParam.setReceiveBody(new String(data));
				} else {
					if(length != 0) {
						LogUtil.print(TAG, "ParseRecvData data error", true);
					}
				}
			}
		}
		return object;
	}

	/**
	 * Reads the 16-bit frame head and keeps its low 12 bits as the body length; combainPacket adds
	 * the 2 head bytes. For example, 0x30 0x1A gives 0x01A = 26, so the packet is 28 bytes. With
	 * only one byte available, the huge value forces the bytes to be cached as a partial packet.
	 */
	private int getLen(ByteBuffer buffer) {
		int len = 0;
		if (buffer.remaining() == 1) {
			len = Integer.MAX_VALUE - 2;
		} else {
			len = buffer.getShort() & 0xfff;
		}
		return len;
	}

	/**
	 * A head is valid when its top four bits are 3, so 0x301A >> 12 = 3 passes. mark and reset
	 * leave the buffer position unchanged for the caller.
	 */
	private boolean validateHead(ByteBuffer buffer) {
		buffer.mark();
		boolean ret = false;
		if (buffer.remaining() == 1) {
			byte b1 = buffer.get();
			if ((b1 >> 4) == 3) {
				ret = true;
			}
		} else {
			short s2 = buffer.getShort();
			if ((s2 >> 12) == 3) {
				ret = true;
			}
		}
		buffer.reset();
		return ret;
	}
	
	/**
	 * Example: a last message 10 minutes ago gives 600 000 < 1 800 000, so true. With no stored
	 * timestamp the default 0 makes the duration huge, so false.
	 */
	private boolean inReValidateDuration() {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL,
				Context.MODE_PRIVATE);
		long lastInteractTimestamp = sp.getLong(LAST_INTERACT_TIMESTAMP, 0);
		long duration = currentTime() - lastInteractTimestamp;
		return (duration < TOKEN_INVALIDATE_TIME);
	}

	private enum PA_MODE {
		MODE_AUTH, MODE_REAUTH, MODE_NONE
	};

	/**
	 * Each call runs on a new thread. Under paLock, an existing session is reused for auth or
	 * reAuth and the thread returns. Otherwise a new connection is opened, and authentication runs
	 * from sessionOpened. The buffer field keeps a partial packet between messageReceived calls
	 * for this one connection.
	 */
	private void createPaSession(final PA_MODE mode) {
		new Thread(new Runnable() {
			ByteBuffer buffer = null;

			@Override
			public void run() {
				SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL,
						Context.MODE_PRIVATE);
				IoConnector connector = null;
				synchronized (paLock) {
					try {
						if (paSession != null) {
							paSession.getAttribute(context);
							// MODE_NONE picks reAuth when logged in and the last message is under
							// 30 minutes old, else a full auth; the other modes force their own
							// request.
							if(mode == PA_MODE.MODE_NONE) {
								if(isLoged() && inReValidateDuration()) {
									reAuth();
								} else {
									auth();
								}
							} else if(mode == PA_MODE.MODE_AUTH) {
								auth();
							} else if(mode == PA_MODE.MODE_REAUTH) {
								reAuth();
								
							}
							return;
						}
						
						connector = new NioSocketConnector();
						connector.setConnectTimeoutMillis(5 * 1000);
						connector.setHandler(new IoHandlerAdapter() {
							public void sessionCreated(IoSession session) throws Exception {
								LogUtil.print(TAG, "pAsessionCreated", true);
								super.sessionCreated(session);
							}
							public void sessionOpened(IoSession session) throws Exception {
								LogUtil.print(TAG, "pAsessionOpened", true);
								// paSession must be set before auth or reAuth, because both send
								// on paSession.
								paSession = session;
								if(mode == PA_MODE.MODE_NONE) {
									if(isLoged() && inReValidateDuration()) {
										reAuth();
									} else {
										auth();
									}
								} else if(mode == PA_MODE.MODE_AUTH) {
									auth();
								} else if(mode == PA_MODE.MODE_REAUTH) {
									reAuth();
								}
								super.sessionOpened(session);
							}
							// Clears the session and fails pending requests; if the user is still
							// logged in, relogin is scheduled with the backoff count reset to 1,
							// giving a first delay of 4 s.
							public void sessionClosed(IoSession session) throws Exception {
								if (paSession != null) {
									LogUtil.print(TAG, "pAsessionClosed paSession"	+ paSession.toString(),true);
								}
								super.sessionClosed(session);
								paSession = null;
								releaseProtocol();
								if(isLoged()) {
									resetAutoLogin();
									doReAutoLogin(false);
								}
							}
							public void sessionIdle(IoSession session,	IdleStatus status) throws Exception {
								LogUtil.print(TAG, "pasessionIdle:"	+ status.toString(), true);
								super.sessionIdle(session, status);
							}
							public void inputClosed(IoSession session) throws Exception {
								LogUtil.print(TAG, "painputClosed:", true);
								super.inputClosed(session);
							}
							// Failures here leave the login flag set (doHandleException with
							// false), so a logged-in user gets an automatic relogin.
							public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
								LogUtil.print(TAG, LogUtil.exceptionDetail(cause), true);
								doHandleException(false, StateHandler.EXCEPTION_REASON.EXCEPTION_UNKNOWN);
								if(isLoged()) {
									resetAutoLogin();
									doReAutoLogin(false);
								}
								super.exceptionCaught(session, cause);
							}
							public void messageReceived(IoSession session, Object message) throws Exception {
								LogUtil.print(TAG, "pAmessageReceived", true);
								SharedPreferences sp = context.getSharedPreferences(
										SHARE_NAME_PROTOCOL, Context.MODE_PRIVATE);
								// Records the time of each PA message, which inReValidateDuration
								// later compares against.
								sp
										.edit()
										.putLong(LAST_INTERACT_TIMESTAMP, currentTime())
										.commit();
								IoBuffer data = (IoBuffer) message;
								ByteBuffer bf = data.buf();
								LogUtil.print(TAG, "limit: " + bf.limit() + "; remain:" + bf.remaining(), true);
								combainPacket(bf);
								LogUtil.print(TAG, "pAmessageReceived 2", true);
								super.messageReceived(session, message);
							}
							

							// Splits received bytes into whole packets, caching an incomplete tail until more data arrives
							private void combainPacket(ByteBuffer in) {
								// Example: 40 bytes arrive and the head gives 26, so len is 28.
								// The first 28 bytes are queued and the other 12 are handled
								// recursively. A buffer whose head fails validateHead is logged
								// and its bytes are discarded.
								int receivedLen = in.remaining();
								if(buffer==null) {
									if(!validateHead(in)) {
										LogUtil.print(TAG, "validateHead", true);
									} else {
										in.mark();
										int len = getLen(in) + 2;
										in.reset();
										LogUtil.print(TAG, String.format(Locale.getDefault(),"ReceivedLength:%d, PackageLength:%d", receivedLen, len), true);
										if(len == receivedLen) {
											LogUtil.print(TAG, "1 正好是一个完整的包", true);
											byte[] data = new byte[len];
											in.get(data);
											storeDataToHandle(data);
										} else if(len<receivedLen) {
											LogUtil.print(TAG, "2 大于一个包", true);
											byte[] data = new byte[len];
											in.get(data);
											storeDataToHandle(data);
											byte[] remain = new byte[receivedLen - len];
											in.get(remain);
											combainPacket(ByteBuffer.wrap(remain));
										} else if(len>receivedLen) {
											LogUtil.print(TAG, "3 小于一个包", true);
											byte[] data = new byte[receivedLen];
											in.get(data);
											ByteBuffer wrapped = ByteBuffer.wrap(data);
											// Fewer bytes than one packet: the bytes are kept in
											// buffer, and the next arrival is appended to them.
											buffer = wrapped;
										}
									}
									
								} else {
									LogUtil.print(TAG, "4 有缓存", true);
									// Joins the cached partial bytes with the new arrival into one
									// buffer. For example, 10 cached bytes plus 30 new ones make
									// 40, which are then split as usual.
									ByteBuffer src = ByteBuffer.allocate(buffer.remaining()+ in.remaining());
									byte[] data = new byte[buffer.remaining()];
									buffer.get(data);
									src.put(data);
									buffer = null;
									byte[] extra = new byte[in.remaining()];
									in.get(extra);
									src.put(extra);
									// After the puts the position is at the end; clear sets it
									// back to 0 with the limit at capacity, so the merged bytes
									// are read from the start.
									src.clear();
									combainPacket(src);
								}
								
							}

							public void messageSent(IoSession session, Object message) throws Exception {
								LogUtil.print(TAG, "pAmessageSent", true);
								super.messageSent(session, message);
							}
						});
						

						String strIP = sp.getString(SHARE_KEY_PASERVERIP, "");
						// The port defaults to "0" here, while the CA port defaults to "".
						int port = Integer.parseInt(sp.getString(SHARE_KEY_PASERVERPORT, "0"));
						ConnectFuture future = connector.connect(new InetSocketAddress(strIP, port));
						LogUtil.d(TAG, "ip =" + strIP + " port =" + port);
						future.awaitUninterruptibly();
						paSession = future.getSession();
						LogUtil.d(TAG, "new paSession :" + paSession.toString(), true);
						// Caps the per-read buffer at 4096 bytes, so a large packet can arrive in
						// pieces that combainPacket joins.
						paSession.getConfig().setMaxReadBufferSize(4096);
					} catch (Exception e) {
						LogUtil.print(TAG, LogUtil.exceptionDetail(e), true);
						paSession = null;
						if(connector!=null) {
							connector.dispose();
						}
						// A connect failure is reported as -114, which mLoginCallback turns into a
						// backoff relogin.
						if(mServiceLoginCallback!=null) {
							mServiceLoginCallback.callback((byte) -114, null);
						}
						return;
					}
				}
				// The wait for close is outside paLock, so another createPaSession call can reach
				// the existing-session branch while this connection is open.
				try {
					paSession.getCloseFuture().awaitUninterruptibly();
					paSession = null;
				} catch (Exception e) {
					releaseProtocol();
					if(isLoged()) {
						resetAutoLogin();
						doReAutoLogin(false);
					}
					LogUtil.print(TAG, LogUtil.exceptionDetail(e), true);
				} finally {
					if(connector!=null) {
						connector.dispose();
					}
				}
			}
		}).start();
	}

	/**
	 * Raw byte 4 of -1 sends the packet to the push queue. Packets must be at least 5 bytes long.
	 */
	private void storeDataToHandle(byte[] data) {
		synchronized (dataBufferLock) {
			byte code = data[4];
			LogUtil.d(TAG, "code　code =" + code);
			if (code == -1) {
				pushDataBuffer.add(data);
			} else {
				responseDataBuffer.add(data);
			}
			if (handleWait) {
				dataBufferLock.notify();
			}
		}
	}

	/**
	 * An empty PA address makes asyncLogin go through CA validate again instead of reconnecting
	 * straight to PA.
	 */
	private void clearPAIP() {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL,
				Context.MODE_PRIVATE);
		sp.edit().putString(SHARE_KEY_PASERVERIP, "").commit();
	}

	private boolean isPAIPEmpty() {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL,
				Context.MODE_PRIVATE);
		return TextUtils.isEmpty(sp.getString(SHARE_KEY_PASERVERIP, ""));
	}

	/**
	 * Full auth is module 96, command 1. Its body carries the MD5 of the password, device and
	 * network details, the friend timestamp and the product fields; the key comes from getKey's
	 * PKEY branch.
	 */
	private void auth() {
		LogUtil.d(TAG, "auth");
		RequestParam requestParam = new RequestParam((byte) 96, (byte) 1);
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL,
				Context.MODE_PRIVATE);
		StringBuffer requestBody = new StringBuffer();
		requestBody.append(XmlUtil.createNodePre("r"));
		requestBody.append(XmlUtil.createNode("w", CharacterUtil.md5Encode(sp.getString(SHARE_KEY_PASSWORD, ""))));
		requestBody.append(XmlUtil.createNode("d", DeviceHelper.getDeviceNumber(context)));
		requestBody.append(XmlUtil.createCDATANode("n", String.valueOf(DeviceHelper.getNetworkType(context))));
		requestBody.append(XmlUtil.createNode("i", DeviceHelper.getLocalIp()));
		requestBody.append(XmlUtil.createNode("s", DeviceHelper.getSimCardNumber(context)));
		requestBody.append(XmlUtil.createNode("m", DeviceHelper.getMacAddress(context)));
		requestBody.append(XmlUtil.createNode("t", DeviceHelper.getModel()));
		requestBody.append(XmlUtil.createNode("f", sp.getString(SHARE_KEY_F_TIMESTAMP, "")));
		requestBody.append(XmlUtil.createNode("p", sp.getString(SHARE_KEY_PRODUCTID, "")));
		requestBody.append(XmlUtil.createNode("h", sp.getString(SHARE_KEY_MAINVERSION, "")));
		requestBody.append(XmlUtil.createNode("o", sp.getString(SHARE_KEY_SUBVERSION, "")));
		requestBody.append(XmlUtil.createNode("c", sp.getString(SHARE_KEY_CLIENTTYPE, "")));
		requestBody.append(XmlUtil.createNodeSuf("r"));
		requestParam.setRequestBody(requestBody.toString());
		doSendRequest(paSession, requestParam, this);
		mAuthSend = SystemClock.elapsedRealtime();
	}

	/**
	 * A repeated state does nothing, so the listener sees only transitions. Entering a connected
	 * state registers the heartbeat receiver and schedules the alarm; any other state removes
	 * both. The listener is called while stateLock is held.
	 */
	void setStatus(StateHandler.PROTOCOL_STATE state, StateHandler.EXCEPTION_REASON reason) {
		synchronized (stateLock) {
			if (state != curState) {
				curState = state;
				if (curState == StateHandler.PROTOCOL_STATE.STATE_WIFI_CONNECTED
						|| curState == StateHandler.PROTOCOL_STATE.STATE_MOBILE_CONNECTED) {
					registBroadcast();
					startHeatbeatAlarm();
				} else {
					unregistBroadcast();
					cancelHeartbeatAlarm();
				}
				if (eventListener != null) {
					eventListener.onEvent(state, reason);
				}
			}
		}
	}

	/**
	 * reAuth is module 96, command 5, and sends only the MD5 of the password.
	 */
	private void reAuth() {
		LogUtil.d(TAG, "reAuth");
		RequestParam requestParam = new RequestParam((byte) 96, (byte) 5);
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL,
				Context.MODE_PRIVATE);
		StringBuffer requestBody = new StringBuffer();
		requestBody.append(XmlUtil.createNodePre("r"));
		requestBody.append(XmlUtil.createNode("w", CharacterUtil.md5Encode(sp.getString(SHARE_KEY_PASSWORD, ""))));
		requestBody.append(XmlUtil.createNodeSuf("r"));
		requestParam.setRequestBody(requestBody.toString());
		mAuthSend = SystemClock.elapsedRealtime();
		doSendRequest(paSession, requestParam, this);
		mAuthSend = SystemClock.elapsedRealtime();
	}

	/**
	 * Builds a new handler for the current state on each call; STATE_EXCEPTION and any other
	 * unlisted state fall to ExceptionHandler.
	 */
	private StateHandler getHandler() {
		synchronized (stateLock) {
			StateHandler handler;
			switch (curState) {
			case STATE_UNCONNECTED:
				handler = new UnconnectHandler();
				break;
			case STATE_MOBILE_CONNECTING:
				handler = new MobileConnectingHandler();
				break;
			case STATE_WIFI_CONNECTING:
				handler = new WifiConnectingHandler();
				break;
			case STATE_MOBILE_CONNECTED:
				handler = new MobileConnectHandler();
				break;
			case STATE_WIFI_CONNECTED:
				handler = new WifiConnectHandler();
				break;
			default:
				handler = new ExceptionHandler();
				break;
			}
			return handler;
		}
	}

	/**
	 * Sends logout (96/2) with the session key and no callback when a session exists. After 500
	 * ms, on a Timer thread, local login state is cleared and the session released, then the
	 * caller is told. The caller is told even when no session existed.
	 */
	@Override
	public void asyncLogout(final LogoutCallback callback) {
		if (paSession != null) {
			RequestParam param = new RequestParam((byte) 96, (byte) 2);
			SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL,
					Context.MODE_PRIVATE);
			StringBuffer body = new StringBuffer();
			body.append(XmlUtil.createNodePre("r"));
			body.append(XmlUtil.createNode("k", sp.getString(SHARE_KEY_KEY, "")));
			body.append(XmlUtil.createNodeSuf("r"));
			param.setRequestBody(body.toString());
			doSendRequest(paSession, param, null);
		}
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				setLoged(false);
				resetAutoLogin();
				releaseProtocol();
				if (callback != null) {
					callback.callback();
				}
			}
		}, 500);
	}

	/**
	 * Returns -1 when there is no PA session or when more than 100 callbacks are waiting, so a
	 * 101st pending request is rejected. Otherwise it returns the packed key.
	 */
	@Override
	public int asyncRequest(RequestParam param, IRequestCallback callback) {
		if (paSession == null || callbacks.size() > 100) {
			return -1;
		}
		int reqs = doSendRequest(paSession, param, callback);
		return reqs;
	}

	@Override
	public void asyncCARequest(RequestParam param, IRequestCallback callback) {
		createCaSession(param, callback);
	}

	@Override
	public void registPushCallback(PushCallback callback) {
		this.pushCallback = callback;
	}

	/**
	 * Ignored unless logged in. When the network comes up, the handler for the current state
	 * decides how to reconnect, using the stored credentials and mLoginCallback. When it goes
	 * down, everything is released.
	 */
	@Override
	public void setNetStatus(boolean netOn) {
		if (!isLoged()) {
			LogUtil.print(TAG, "setNetStatus not loged", true);
			return;
		}
		resetAutoLogin();
		if (netOn) {
			SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL,
					Context.MODE_PRIVATE);
			getHandler().onConnect(sp.getString(SHARE_KEY_USERNAME, ""),
					sp.getString(SHARE_KEY_PASSWORD, ""),
					DeviceHelper.getNetworkType(context), mLoginCallback, this);
		} else {
			releaseProtocol();
			setStatus(StateHandler.PROTOCOL_STATE.STATE_UNCONNECTED, StateHandler.EXCEPTION_REASON.EXCEPTION_UNKNOWN);
		}
	}

	@Override
	public void setEventListener(EventListener listener) {
		this.eventListener = listener;
	}

	/**
	 * Receives replies to requests this object registered. A successful heartbeat (96/3) cancels
	 * the pending check; location heartbeats use command 8 and are not dispatched here.
	 */
	@Override
	public void callback(ResponseParam rspParam) {
		if (rspParam.getModuleId() == 101) {
			if ((rspParam.getCommondId() == 1)) {
				handleValidateResponse(rspParam);
			}
		} else if (rspParam.getModuleId() == 96) {
			if (rspParam.getCommondId() == 1) {
				handleAuthResponse(rspParam);
			} else if (rspParam.getCommondId() == 5) {
				handleReAuthResponse(rspParam);
			} else if (rspParam.getCommondId() == 3) {
				if (rspParam.getRspCode() == 0) {
					cancelCheckHeartBeatTimer();
				}
			}
		}
	}

	/**
	 * t is server time in hexadecimal seconds. Example: t "10" gives 16 000 ms; with auth sent at
	 * 1000 and now 1400, server time is 16 000 + 200 = 16 200 and timeA is 14 800. The offset is
	 * against the device's uptime clock, not wall-clock time.
	 */
	private void setTimeZone(String t) {
		if(!TextUtils.isEmpty(t)) {
			long now = SystemClock.elapsedRealtime();
			long time = Long.parseLong(t, 16);
			time = time * 1000;
			long timeServer = time + ((now - mAuthSend) / 2);
			DateUtil.timeA = (timeServer - now);
		}
	}

	/**
	 * On success it sets the time offset, marks the user logged in, stores this device's number
	 * and enters the connected state for the current network type. Any other code is passed to the
	 * login callback unchanged.
	 */
	private void handleReAuthResponse(ResponseParam rspParam) {
		if (rspParam.getRspCode() == 0) {
			String time = AuthParser.parseReAuthResponse(rspParam.getReceiveBody());
			setTimeZone(time);
			setLoged(true);
			SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL,
					Context.MODE_PRIVATE);
			sp.edit().putString(SHARE_KEY_LAST_DEVICEID, DeviceHelper
					.getDeviceNumber(context)).commit();
			int netType = DeviceHelper.getNetworkType(context);
			setStatus(netType == 1 ? StateHandler.PROTOCOL_STATE.STATE_MOBILE_CONNECTED : StateHandler.PROTOCOL_STATE.STATE_WIFI_CONNECTED, StateHandler.EXCEPTION_REASON.EXCEPTION_UNKNOWN);
			if (mServiceLoginCallback != null) {
				mServiceLoginCallback.callback((byte) 0, null);
			}
		} else {
			if (mServiceLoginCallback != null) {
				mServiceLoginCallback.callback(rspParam.getRspCode(), null);
			}
		}
	}

	/**
	 * An unparseable success body is reported as code 7. On success k becomes the session key for
	 * later requests, f is stored as the last device id, and the state becomes connected.
	 */
	private void handleAuthResponse(ResponseParam rspParam) {
		if (rspParam.getRspCode() == 0) {
			Map<String, String> map = AuthParser.parseAuthResponse(rspParam.getReceiveBody());
			if(map == null) {
				if (mServiceLoginCallback != null) {
					mServiceLoginCallback.callback((byte) 7, null);
				}
			} else {
				setTimeZone(map.get("t"));
				setLoged(true);
				SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL,
						Context.MODE_PRIVATE);
				sp.edit().putString(SHARE_KEY_KEY, map.get("k")).commit();
				sp.edit().putString(SHARE_KEY_LAST_DEVICEID, map.get("f")).commit();
				int netType = DeviceHelper.getNetworkType(context);
				setStatus(netType == 1 ? StateHandler.PROTOCOL_STATE.STATE_MOBILE_CONNECTED : StateHandler.PROTOCOL_STATE.STATE_WIFI_CONNECTED, StateHandler.EXCEPTION_REASON.EXCEPTION_UNKNOWN);
				if (mServiceLoginCallback != null) {
					mServiceLoginCallback.callback((byte) 0, null);
				}
			}
		} else {
			if (mServiceLoginCallback != null) {
				mServiceLoginCallback.callback(rspParam.getRspCode(), null);
			}
		}
	}

	/**
	 * An unparseable reply is reported as code 7. Upgrade indicator 2 stops the login and hands
	 * the version info to the callback. Any other value stores the PA address, PA key and user id,
	 * then opens the PA session in auth mode.
	 */
	private void handleValidateResponse(ResponseParam rspParam) {
		if (rspParam.getRspCode() == 0) {
			ValidateRspEntity versionInfo = ValidateParser.parseValiateRsp(rspParam.getReceiveBody());
			if (versionInfo == null) {
				if (mServiceLoginCallback != null) {
					mServiceLoginCallback.callback((byte) 7, null);
				}
			} else {
				if(versionInfo.getUpgradeIndicator()!=0) {
					this.setCurrentVersionInfo(versionInfo);
				}
				if (versionInfo.getUpgradeIndicator() == 2) {
					if (mServiceLoginCallback != null) {
						mServiceLoginCallback.callback((byte) 0, versionInfo.versionInfo());
					}
				} else {
					SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL,
							Context.MODE_PRIVATE);
					sp.edit().putString(SHARE_KEY_PASERVERIP, versionInfo.getPaIp())
							.putString(SHARE_KEY_PASERVERPORT, versionInfo.getPaPort())
							.putString(SHARE_KEY_PKEY, versionInfo.getKey())
							.putInt(SHARE_KEY_USER_ID, versionInfo.getUserId())
							.commit();
					createPaSession(PA_MODE.MODE_AUTH);
				}
			}
		} else {
			if (mServiceLoginCallback != null) {
				mServiceLoginCallback.callback(rspParam.getRspCode(), null);
			}
		}

	}
	

	/**
	 * Synchronized with resetAutoLogin, and any pending relogin timer is replaced. The delay is
	 * 2^count seconds: reset gives 2^0 = 1000 ms. After resetAutoLogin sets the count to 1,
	 * successive calls give 4000, 8000, 16 000 ms, with no upper limit.
	 */
	@Override
	public synchronized void doReAutoLogin(boolean resetCount) {
		if(resetCount) {
			reloginCount = 0;
		} else {
			reloginCount ++;
		}
		if (reloginTimer != null) {
			reloginTimer.cancel();
			reloginTimer = null;
		}
		long schedTime = (long) Math.pow(2.0, reloginCount)*1000;
		LogUtil.print(TAG, "schedTime =" + schedTime, true);
		reloginTimer = new Timer();
		reloginTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL,
						Context.MODE_PRIVATE);
				// Relogin reuses the stored credentials and always reports to mLoginCallback, so
				// its result feeds back into this same backoff.
				asyncLogin(sp.getString(SHARE_KEY_USERNAME, ""),
						sp.getString(SHARE_KEY_PASSWORD, ""), mLoginCallback);
			}
		}, schedTime);
	}

	/**
	 * Sets the count back to 1 and cancels any pending relogin.
	 */
	private synchronized void resetAutoLogin() {
		reloginCount = 1;
		if (reloginTimer != null) {
			reloginTimer.cancel();
		}
		reloginTimer = null;
	}

	/**
	 * Internal login callback used by relogin and reconnects. Code 0 only matters for a forced
	 * update. -113 (timeout) and -114 (failure) close PA and retry with backoff; -113 also clears
	 * the PA address, so the retry runs validate first. Codes 1 and 2 restart validate or reAuth;
	 * 3 is left to doHandleReceiveData. Any other code logs out with a reason: 6 means user not
	 * exist, 8 means password error.
	 */
	LoginCallback mLoginCallback = new LoginCallback() {

		@Override
		public void callback(byte rspCode, VersionInfo receiveBody) {
			if (rspCode == 0) {
				if(receiveBody!=null && receiveBody.getUpgradeIndicator() == 2) {
					NetProtocolNativeImpl.this.setCurrentVersionInfo(receiveBody);
					doHandleException(true, StateHandler.EXCEPTION_REASON.EXCEPTION_FORCE_UPDATE);
				}
				return;
			}
			if (rspCode == -113 || rspCode == -114) {
				closePaSession();
				setStatus(StateHandler.PROTOCOL_STATE.STATE_UNCONNECTED, StateHandler.EXCEPTION_REASON.EXCEPTION_UNKNOWN);
				if (rspCode == -113) {
					clearPAIP();
				}
				NetProtocolNativeImpl.this.doReAutoLogin(false);
				return;
			}
			resetAutoLogin();
			if (rspCode == 1) {
				validate();
				return;
			} else if (rspCode == 3) {
				return;
			} else if (rspCode == 2) {
				reAuth();
				return;
			} else {
				StateHandler.EXCEPTION_REASON reason = StateHandler.EXCEPTION_REASON.EXCEPTION_UNKNOWN;
				if (rspCode == 6) {
					reason = StateHandler.EXCEPTION_REASON.EXCEPTION_USER_NOT_EXIST;
				} else if (rspCode == 8) {
					reason = StateHandler.EXCEPTION_REASON.EXCEPTION_PASSWORD_ERROR;
				}
				doHandleException(true, reason);
			}
		}
	};

	/**
	 * Called after a failed heartbeat check; resetting the count makes the relogin run after 1 s.
	 */
	private void onReqTimeOutReconnect() {
		LogUtil.print(TAG, "onReqTimeOutReconnect", true);
		releaseProtocol();
		if (!isLoged()) {
			return;
		}
		doReAutoLogin(true);
	}

	/**
	 * With exception true the login flag and pending relogin are cleared and the state becomes
	 * STATE_EXCEPTION. With false the user stays logged in and the state becomes unconnected.
	 */
	private void doHandleException(boolean exception, StateHandler.EXCEPTION_REASON reason) {
		releaseProtocol();
		if (exception) {
			resetAutoLogin();
			setLoged(false);
		}
		setStatus(exception ? StateHandler.PROTOCOL_STATE.STATE_EXCEPTION : StateHandler.PROTOCOL_STATE.STATE_UNCONNECTED,
				reason);
	}

	@Override
	public StateHandler.PROTOCOL_STATE getProtocolStatus() {
		synchronized (stateLock) {
			return curState;
		}
	}

	@Override
	public boolean getLoginStatus() {
		return isLoged();
	}

	class KeepAliveTimeoutHandler implements KeepAliveRequestTimeoutHandler {
		@Override
		public void keepAliveRequestTimedOut(KeepAliveFilter filter,
				IoSession session) throws Exception {
			LogUtil.print(TAG, "KeepAliveTimeoutHandler time out", true);
		}
	}

	/**
	 * Sends 96/3, or 96/8 with the stored location as its body, clearing the location once sent.
	 * Alarm heartbeats pass true and register no callback. Check heartbeats register this object,
	 * so the reply cancels the check and TimerThread tracks it. Each heartbeat schedules the next
	 * alarm.
	 */
	private void sendHeartBeat(boolean isCheckNet) {
		if (paSession != null) {
			RequestParam param = new RequestParam(
					(byte) 96,
					(byte) 3);
			String str = getCurrentLocation();
			if (!TextUtils.isEmpty(str)) {
				param.setRequestBody("<r><a>" + str + "</a></r>");
				param.setCommondId((byte) 8);
				setCurrentLocation(0.0, 0.0);
			}
			if (isCheckNet) {
				doSendRequest(paSession, param, null);
			} else {
				doSendRequest(paSession, param, this);
			}
			startHeatbeatAlarm();
		}
	}
	

	/**
	 * The alarm fires this receiver; it sends a heartbeat only in a connected state, and that
	 * heartbeat schedules the next alarm, giving a repeating chain.
	 */
	class HeartbeatBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			synchronized (stateLock) {
				if (curState == StateHandler.PROTOCOL_STATE.STATE_MOBILE_CONNECTED || curState == StateHandler.PROTOCOL_STATE.STATE_WIFI_CONNECTED) {
					sendHeartBeat(true);
				}
			}
		}
	}

	private synchronized void registBroadcast() {
		hbReceiver = new HeartbeatBroadcast();
		IntentFilter filter = new IntentFilter(ACTION_HB);
		context.registerReceiver(hbReceiver, filter);
	}

	private synchronized void unregistBroadcast() {
		if (hbReceiver != null) {
			context.unregisterReceiver(hbReceiver);
			hbReceiver = null;
		}
	}

	/**
	 * Cancels before setting, so only one one-shot wakeup alarm is pending. Both methods build the
	 * same PendingIntent (request code 0, same action), which is what lets cancel match it.
	 */
	private void startHeatbeatAlarm() {
		cancelHeartbeatAlarm();
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent intent = PendingIntent.getBroadcast(context, 0,
				new Intent(ACTION_HB), 0);
		am.set(AlarmManager.RTC_WAKEUP, currentTime() + (DEFAULT_DURATION * 90 * 1000),
				intent);
	}

	private void cancelHeartbeatAlarm() {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent intent = PendingIntent.getBroadcast(context, 0,
				new Intent(ACTION_HB), 0);
		am.cancel(intent);
	}

	@Override
	public void setPassword(String password) {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME_PROTOCOL,
				Context.MODE_PRIVATE);
		sp.edit().putString(SHARE_KEY_PASSWORD, password).commit();
	}

	/**
	 * Waits on dataBufferLock only when both queues are empty. It takes one packet, with responses
	 * before pushes, and decodes it outside the lock so network threads can keep queuing.
	 */
	class HandlerThread extends Thread {
		private boolean running = true;

		public void run() {
			while (running) {
				byte[] data;
				synchronized (dataBufferLock) {
					if (responseDataBuffer.isEmpty() && pushDataBuffer.isEmpty()) {
						handleWait = true;
						try {
							dataBufferLock.wait();
						} catch (InterruptedException e) {
							LogUtil.print(TAG, LogUtil.exceptionDetail(e), true);
							e.printStackTrace();
						}
					}
					handleWait = false;
					if (responseDataBuffer.isEmpty()) {
						data = pushDataBuffer.remove(0);
					} else {
						data = responseDataBuffer.remove(0);
					}

				}
				doHandleReceiveData(data);
				Thread.yield();
			}
		}

	};
	
	/**
	 * Wall-clock time, used for the interaction timestamp and the RTC alarm.
	 */
	private long currentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Does nothing while a check is pending. Otherwise it schedules the check and sends a
	 * heartbeat with a callback. At 500 ms without traffic, a second 1500 ms stage sends another
	 * heartbeat. If that stage also expires, the protocol reconnects, after about 2000 ms in
	 * total.
	 */
	private void scheduleCheckHeartBeatTimer(final long delay) {
		if (mHeartBeatCheckConnTimer == null) {
			LogUtil.print(TAG, "scheduleCheckHeartBeatTimer delay=" + delay, true);
			mHeartBeatCheckConnTimer = new Timer();
			mHeartBeatCheckConnTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (CHECK_HEART_BEAT_DELAY_1 == delay) {
						// Clearing the field first lets the nested schedule call pass its null
						// check.
						cancelCheckHeartBeatTimer();
						scheduleCheckHeartBeatTimer(CHECK_HEART_BEAT_DELAY_2);
					} else if (CHECK_HEART_BEAT_DELAY_2 == delay) {
						onReqTimeOutReconnect();
						cancelCheckHeartBeatTimer();
					}
				}
			}, delay);
			sendHeartBeat(false);
		}
	}

	private void cancelCheckHeartBeatTimer() {
		if (mHeartBeatCheckConnTimer != null) {
			mHeartBeatCheckConnTimer.cancel();
			mHeartBeatCheckConnTimer = null;
		}
	}

	/**
	 * Every 950 ms, or after being woken when the map is empty, each pending request is aged by
	 * addRequestTime. Requests for which it returns true get a -113 callback and are removed after
	 * the scan. A timed-out request other than validate or auth/reAuth starts the heartbeat check.
	 */
	class TimerThread extends Thread {
		private boolean running = true;

		public void run() {
			while (running) {
				try {
					Thread.sleep(950);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (requests) {
					if (requests.isEmpty()) {
						try {
							timerWait = true;
							LogUtil.print(TAG, "Timer wait================", true);
							requests.wait();
						} catch (InterruptedException e) {
							LogUtil.print(TAG, LogUtil.exceptionDetail(e), true);
							e.printStackTrace();
						}
					}
					LogUtil.print(TAG, "Timer run===", true);
					timerWait = false;
					List<Integer> removeKeys = new ArrayList<Integer>();
					Set<Integer> keys = requests.keySet();
					Iterator<Integer> kits = keys.iterator();
					while (kits.hasNext()) {
						Integer key = kits.next();
						RequestParam param = requests.get(key);
						if (param.addRequestTime()) {
							removeKeys.add(key);
							IRequestCallback callback = callbacks.remove(key);
							if (callback != null) {
								LogUtil.print(NetProtocolNativeImpl.this.getClass().getName(), param.timeoutDesc(), true);
								ResponseParam rspParam = new ResponseParam((byte) -113, param.getModuleId(), param.getCommondId());
								rspParam.setRequestSequence(param.getReq());
								callback.callback(rspParam);
							}
							if ((param.getModuleId() != 101)
									&& (param.getModuleId() != 96 || (param.getCommondId() != 1 && param.getCommondId() != 5))) {
								scheduleCheckHeartBeatTimer(CHECK_HEART_BEAT_DELAY_1);
							}
						}
					}
					for (int i = 0; i < removeKeys.size(); i++) {
						requests.remove(removeKeys.get(i));
					}
				}
			}
		}
	};
}
