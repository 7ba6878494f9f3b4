/*
 * Screen that hosts FriendInviteFragment under a title the caller can choose through the TITLE
 * extra.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.coreBusi.R;

/**
 * 好友邀请: hosts FriendInviteFragment. A non-empty title replaces the default one.
 */
public class FriendInviteActivity extends SecondaryActivity {

	/**
	 * Extra key shared by actionLuanch and onCreate.
	 */
	private static final String TITLE = "TITLE";

	public static void actionLuanch(Activity activity, String title) {
		activity.startActivity(new Intent(activity.getBaseContext(), FriendInviteActivity.class).putExtra(TITLE, title));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_host);
		// getStringExtra gives null when the extra is absent, and TextUtils.isEmpty treats null
		// and "" alike, so both show the friend_invite string.
		String title = getIntent().getStringExtra(TITLE);
		new TitleSecondModule(findViewById(R.id.title_container), this, null)
				.setActionTitle(TextUtils.isEmpty(title) ? getString(R.string.friend_invite) : title);
		// Skipped after recreation, when the fragment manager has already restored the fragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.contact_host_container, new FriendInviteFragment()).commit();
		}
	}
}
