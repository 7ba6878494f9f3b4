/*
 * Screen for the group chat list. Unlike the other contact host screens, no fragment is added in
 * code, so onCreate only sets up the layout and a title with a back arrow.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;

/**
 * My group chats: hosts GroupMessageListFragment (layout activity_group_list), the chat list
 * restricted to groups.
 */
public class GroupListActivity extends SecondaryActivity {

	public static void actionLuanch(Activity activity) {
		activity.startActivity(new Intent(activity.getBaseContext(), GroupListActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_list);
		// With TitleModule rather than TitleSecondModule, back is wired by hand: the left icon is
		// shown and its click finishes the activity.
		TitleModule title = new TitleModule(findViewById(R.id.title_container));
		title.setActionTitle(getString(R.string.group_chat_as));
		title.showActionLeftIcon(true);
		title.setLeftEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
