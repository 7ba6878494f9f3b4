package com.dravivan.basePro.util;

import android.content.Context;
import android.content.Intent;

/**
 * Starts screens of other modules by class name, so a module does not depend on the module that
 * owns the screen.
 */
public class ComponentUtil {

	private static final String FORWARD_ACTIVITY = "com.dravivan.circle.CircleForwardActivity";
	private static final String SCHOOL_PUSH_ACTIVITY = "com.dravivan.school.schoolcalendar.work.WorkPushActivity";
	private static final String PUSH_SETTING_ACTIVITY = "com.dravivan.school.schoolcalendar.work.WorkPushSettingActivity";

	public static void startForwardComponent(Context context, String className) {
		context.startActivity(new Intent().setClassName(context, className));
	}

	/**
	 * Opens the circle's forward screen on a link.
	 */
	public static void startForwardComponent(Context context, String title, String logo, String linkUrl,
			String orgId, String orgName) {
		context.startActivity(new Intent().setClassName(context, FORWARD_ACTIVITY)
				.putExtra("TITLE", title)
				.putExtra("LOGO", logo)
				.putExtra("LINK_URL", linkUrl)
				.putExtra("SRC_FROM_ID", orgId)
				.putExtra("SRC_FROM_NAME", orgName));
	}

	/**
	 * Opens the message list of a school push chat type (6 to 11).
	 */
	public static void startSchoolPushComponent(Context context, int chatType) {
		context.startActivity(new Intent().setClassName(context, SCHOOL_PUSH_ACTIVITY).putExtra("TYPE", chatType));
	}

	/**
	 * Opens the settings of a push chat type.
	 */
	public static void startChatboxSettingComponent(Context context, int chatType) {
		context.startActivity(new Intent().setClassName(context, PUSH_SETTING_ACTIVITY).putExtra("EXTRA_TYPE", chatType));
	}
}
