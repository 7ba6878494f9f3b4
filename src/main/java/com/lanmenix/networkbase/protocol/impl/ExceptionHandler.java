package com.lanmenix.networkbase.protocol.impl;

import com.lanmenix.networkbase.protocol.LoginCallback;

/**
 * Kicked, refused or forced to update: only the user can log in again.
 */
public class ExceptionHandler extends StateHandler {
	@Override
	public void onConnect(String username, String password, int netType,
			LoginCallback callback, NetProtocolNativeImpl protocol) {
	}
}
