/*
 * Plain value holder with no checks: each setter stores what it is given, and of its fields only
 * loginId, password and rememberPwd can be read back here.
 */
package com.dravivan.basePro.service.entity;

/**
 * The login settings of the current user, as kept in ConfigTable: account, password and the
 * remember-password and auto-login choices.
 */
public class ConfigEntity {

	private int iid;
	private String loginId;
	private String password;
	/**
	 * Both booleans start false, so a new entity neither remembers the password nor logs in
	 * automatically until they are set.
	 */
	private boolean rememberPwd;
	private boolean autoLogin;
	private String auth;
	private long orgTimestamp;

	public void setIid(int iid) {
		this.iid = iid;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isRememberPwd() {
		return rememberPwd;
	}

	public void setRememberPwd(boolean rememberPwd) {
		this.rememberPwd = rememberPwd;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public void setOrgTimestamp(long orgTimestamp) {
		this.orgTimestamp = orgTimestamp;
	}
}
