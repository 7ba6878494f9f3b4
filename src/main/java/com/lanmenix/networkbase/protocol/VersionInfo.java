package com.lanmenix.networkbase.protocol;

/**
 * Version data the server sends at login or in a version push. The upgrade indicator is 0 for no
 * update, 1 for an optional update and 2 for a forced one.
 */
public class VersionInfo {
	private int upgradeIndicator;
	private int userId;
	private String mainVer;
	private String subVer;
	private String upgradeUrl;
	private String upgradeDesc;

	public int getUpgradeIndicator() {
		return upgradeIndicator;
	}

	public void setUpgradeIndicator(int upgradeIndicator) {
		this.upgradeIndicator = upgradeIndicator;
	}

	public boolean chooseUpdate() {
		return upgradeIndicator == 1;
	}

	public boolean forceUpdate() {
		return upgradeIndicator == 2;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getMainVer() {
		return mainVer;
	}

	public void setMainVer(String mainVer) {
		this.mainVer = mainVer;
	}

	public String getSubVer() {
		return subVer;
	}

	public void setSubVer(String subVer) {
		this.subVer = subVer;
	}

	public String getUpgradeUrl() {
		return upgradeUrl;
	}

	public void setUpgradeUrl(String upgradeUrl) {
		this.upgradeUrl = upgradeUrl;
	}

	public String getUpgradeDesc() {
		return upgradeDesc;
	}

	public void setUpgradeDesc(String upgradeDesc) {
		this.upgradeDesc = upgradeDesc;
	}
}
