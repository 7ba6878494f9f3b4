package com.dravivan.org;

import android.os.Bundle;

import com.dravivan.basePro.SecondaryActivity;

/**
 * 订阅号: the latest pushed content of each organisation (OrganizationFragment), opened by the
 * conversation list's subscription row.
 */
public class OrgPushListActivity extends SecondaryActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new OrganizationFragment()).commit();
	}
}
