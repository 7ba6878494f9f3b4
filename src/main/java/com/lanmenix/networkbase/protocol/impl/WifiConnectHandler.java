/*
 * An empty onConnect: in the WiFi-connected state a returning network starts no login, unlike
 * UnconnectHandler.
 */
package com.lanmenix.networkbase.protocol.impl;

import com.lanmenix.networkbase.protocol.LoginCallback;

/**
 * Connected over WiFi: nothing to do.
 */
public class WifiConnectHandler extends StateHandler {
	@Override
	public void onConnect(String username, String password, int netType,
			LoginCallback callback, NetProtocolNativeImpl protocol) {
	}
}
