/*
 * Declares the protocol client: setup and release with the server address, login and logout
 * through callbacks, requests on two paths, and push registration. It also covers network status
 * input and queries of the login and connection state. asyncRequest returns an int, while the CA
 * variant returns nothing. Connection changes reach the EventListener as a PROTOCOL_STATE plus an
 * EXCEPTION_REASON.
 */
package com.lanmenix.networkbase.protocol.impl;

import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.PushCallback;
import com.lanmenix.network.RequestParam;
import com.lanmenix.networkbase.protocol.EventListener;
import com.lanmenix.networkbase.protocol.LoginCallback;
import com.lanmenix.networkbase.protocol.LogoutCallback;
import com.lanmenix.networkbase.protocol.VersionInfo;

/**
 * The client side of the server protocol: login over the CA and PA connections, requests with
 * their replies, pushes and the connection state.
 */
public interface NetProtocol {
	void initProtocol(String productId, String mainVersion, String subVersion, String clientType,
			String serverIp, String serverPort);

	void storeFriendTimestamp(String friendTimestamp);

	void releaseProtocol();

	VersionInfo getCurrentVersionInfo();

	/**
	 * The outcome comes only through the callback: 0 on success, otherwise a server or local error
	 * code.
	 */
	void asyncLogin(String username, String password, LoginCallback callback);

	int getUid();

	boolean isLastLoginSameDevice();

	void setCurrentLocation(double lat, double lon);

	void asyncLogout(LogoutCallback callback);

	int asyncRequest(RequestParam param, IRequestCallback callback);

	void asyncCARequest(RequestParam param, IRequestCallback callback);

	void registPushCallback(PushCallback callback);

	void setNetStatus(boolean netOn);

	void setEventListener(EventListener listener);

	void doReAutoLogin(boolean resetCount);

	StateHandler.PROTOCOL_STATE getProtocolStatus();

	boolean getLoginStatus();

	void setPassword(String password);
}
