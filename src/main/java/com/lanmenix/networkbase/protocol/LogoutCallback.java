package com.lanmenix.networkbase.protocol;

/**
 * Called once the logout has been sent and the connection released.
 */
public interface LogoutCallback {
	void callback();
}
