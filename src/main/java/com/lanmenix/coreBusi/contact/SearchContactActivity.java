/*
 * Screen that hosts SearchContactFragment. The search text travels in the launching intent, which
 * the fragment reads from its activity rather than from fragment arguments.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.coreBusi.R;

/**
 * 查找好友: hosts SearchContactFragment, which searches for the SEARCH_KEY extra.
 */
public class SearchContactActivity extends SecondaryActivity {

	/**
	 * Public because SearchContactFragment reads the extra under this key.
	 */
	public static final String SEARCH_KEY = "SEARCH_KEY";

	public static void actionLuanch(Activity activity, String key) {
		activity.startActivity(new Intent(activity.getBaseContext(), SearchContactActivity.class).putExtra(SEARCH_KEY, key));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_host);
		new TitleSecondModule(findViewById(R.id.title_container), this, null)
				.setActionTitle(getString(R.string.search_contact_title));
		// Skipped after recreation; the restored fragment then searches again when its view is
		// rebuilt.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.contact_host_container, new SearchContactFragment()).commit();
		}
	}
}
