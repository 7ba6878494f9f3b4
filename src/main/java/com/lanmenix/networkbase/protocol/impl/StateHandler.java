/*
 * Defines the connection states, the reasons for the exception state, and one onConnect action per
 * state. Of the shown subclasses only UnconnectHandler acts, by calling asyncLogin; the others
 * leave it empty.
 */
package com.lanmenix.networkbase.protocol.impl;

import com.lanmenix.networkbase.protocol.LoginCallback;

/**
 * What the protocol does when the network comes back, by connection state.
 */
public abstract class StateHandler {

	public enum PROTOCOL_STATE {
		STATE_UNCONNECTED, STATE_MOBILE_CONNECTING, STATE_WIFI_CONNECTING,
		STATE_MOBILE_CONNECTED, STATE_WIFI_CONNECTED, STATE_EXCEPTION
	}

	/**
	 * Passed to EventListener with a state and explains why STATE_EXCEPTION was entered.
	 */
	public enum EXCEPTION_REASON {
		EXCEPTION_UNKNOWN, EXCEPTION_KICKED, EXCEPTION_FORCE_UPDATE,
		EXCEPTION_USER_NOT_EXIST, EXCEPTION_PASSWORD_ERROR
	}

	public abstract void onConnect(String username, String password, int netType,
			LoginCallback callback, NetProtocolNativeImpl protocol);
}
