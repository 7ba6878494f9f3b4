package com.lanmenix.network;

/**
 * Receives the reply to one request sent through the network layer, or a local error reply
 * (-113 timeout, -114 connection lost).
 */
public interface IRequestCallback {
	void callback(ResponseParam rspParam);
}
