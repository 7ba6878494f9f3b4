/*
 * STAND-IN for the analytics agent, a service that can't be had: it takes the calls the app makes
 * and does nothing with them; nothing is collected or sent.
 */
package com.umeng.analytics;

public class MobclickAgent {

	/** Whether the agent would report crashes; the debug build turns it off. */
	public static void setCatchUncaughtExceptions(boolean enabled) {
	}
}
