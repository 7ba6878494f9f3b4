package com.lanmenix.networkbase.protocol;

/**
 * Result of a login: 0 on success (with version info when an update is offered), otherwise the
 * server's status code or a local error (-113 timeout, -114 no connection).
 */
public interface LoginCallback {
	void callback(byte rspCode, VersionInfo versionInfo);
}
