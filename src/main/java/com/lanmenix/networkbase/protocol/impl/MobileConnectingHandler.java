package com.lanmenix.networkbase.protocol.impl;

import com.lanmenix.networkbase.protocol.LoginCallback;

/**
 * Connecting over mobile data: the login under way goes on.
 */
public class MobileConnectingHandler extends StateHandler {
	@Override
	public void onConnect(String username, String password, int netType,
			LoginCallback callback, NetProtocolNativeImpl protocol) {
	}
}
