/*
 * Shows the chat search screen. The static launcher starts it from any activity, and onCreate
 * inflates the search layout over a transparent window background.
 */
package com.lanmenix.coreBusi.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanmenix.coreBusi.R;
import com.lanmenix.util.LogUtil;

public class SearchActivity extends FragmentActivity{

	public static void actionLuanch(Activity parent) {
		parent.startActivity(new Intent(parent.getBaseContext(), SearchActivity.class));
	}

	public SearchActivity() {
		super();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d(getClass().getSimpleName(), " onCreate..");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		getWindow().getDecorView().setBackgroundResource(R.color.transparent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on every pause means that leaving the screen closes it rather than keeping it
		// in the back stack.
		finish();
	}

}
