package com.lanmenix.network;

/**
 * Receives every push frame (status 0xff) the server sends.
 */
public interface PushCallback {
	void notify(PushParam pushParam);
}
