/*
 * Opens the campus notice list directly, passing no type extra, so that screen uses its default
 * type 1.
 */
package com.dravivan.school.schoolcalendar.campus;

import android.content.Context;
import android.content.Intent;

import com.dravivan.basePro.BaseActivity;

public class CampusSubTeacStuActivity extends BaseActivity {
	
	
	public static void actionLunch(Context context) {
		context.startActivity(new Intent(context,
				CampusSubDynamicActivity.class));
	}

}
