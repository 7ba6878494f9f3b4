package com.lanmenix.networkbase.protocol.impl;

import com.lanmenix.networkbase.protocol.LoginCallback;

/**
 * Connected over mobile data: nothing to do.
 */
public class MobileConnectHandler extends StateHandler {
	@Override
	public void onConnect(String username, String password, int netType,
			LoginCallback callback, NetProtocolNativeImpl protocol) {
	}
}
