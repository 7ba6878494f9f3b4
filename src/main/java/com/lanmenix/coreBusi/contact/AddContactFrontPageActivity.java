/*
 * Screen that shows a title bar and puts AddContactFrontPageFragment into the shared host
 * container; other screens open it through actionLuanch.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.coreBusi.R;

/**
 * 添加好友: hosts AddContactFrontPageFragment (search, phone contacts, scan).
 */
public class AddContactFrontPageActivity extends SecondaryActivity {

	/**
	 * Builds an explicit intent from the caller's base context and passes no extras.
	 */
	public static void actionLuanch(Activity activity) {
		activity.startActivity(new Intent(activity.getBaseContext(), AddContactFrontPageActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_host);
		new TitleSecondModule(findViewById(R.id.title_container), this, null)
				.setActionTitle(getString(R.string.add_friend_title));
		// Adds the fragment only on a fresh start, because after recreation the fragment manager
		// restores the existing one and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.contact_host_container, new AddContactFrontPageFragment()).commit();
		}
	}
}
