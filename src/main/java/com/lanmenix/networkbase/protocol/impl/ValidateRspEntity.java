package com.lanmenix.networkbase.protocol.impl;

import com.lanmenix.networkbase.protocol.VersionInfo;

/**
 * The validate reply: the version data plus the PA server address and the key for the auth.
 */
public class ValidateRspEntity extends VersionInfo {
	private String paIp;
	private String paPort;
	private String key;

	public String getPaIp() {
		return paIp;
	}

	public void setPaIp(String paIp) {
		this.paIp = paIp;
	}

	public String getPaPort() {
		return paPort;
	}

	public void setPaPort(String paPort) {
		this.paPort = paPort;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/** The version data alone, without the server address and key. */
	public VersionInfo versionInfo() {
		VersionInfo info = new VersionInfo();
		info.setUpgradeIndicator(getUpgradeIndicator());
		info.setUserId(getUserId());
		info.setMainVer(getMainVer());
		info.setSubVer(getSubVer());
		info.setUpgradeUrl(getUpgradeUrl());
		info.setUpgradeDesc(getUpgradeDesc());
		return info;
	}
}
