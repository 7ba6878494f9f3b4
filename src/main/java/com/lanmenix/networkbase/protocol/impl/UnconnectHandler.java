package com.lanmenix.networkbase.protocol.impl;

import com.lanmenix.networkbase.protocol.LoginCallback;

/**
 * Not connected: the network coming back starts a login.
 */
public class UnconnectHandler extends StateHandler {
	@Override
	public void onConnect(String username, String password, int netType,
			LoginCallback callback, NetProtocolNativeImpl protocol) {
		protocol.asyncLogin(username, password, callback);
	}
}
