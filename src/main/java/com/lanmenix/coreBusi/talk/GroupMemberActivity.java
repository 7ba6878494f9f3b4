/*
 * Hosts one of two member pickers, chosen by a boolean extra that only launchAt sets. launchAt
 * starts the screen for a result with REQUEST_AT, while launchInvite starts it plainly and also
 * passes the group name. onCreate adds the matching fragment on first creation and reuses the
 * restored one after recreation. The confirm action in the title calls that fragment's doAt or
 * doInvite.
 */
package com.lanmenix.coreBusi.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.lanmenix.coreBusi.R;

/**
 * Host of the group member pickers: AtFragment (started for a result, the picked "nick") or
 * InviteMemberFragment. The title's right text confirms the choice.
 */
public class GroupMemberActivity extends SecondaryActivity {
	/**
	 * GroupChatUI.onActivityResult matches this code to route the picked nick back into the chat.
	 */
	public static final int REQUEST_AT = 1061;
	private static final String EXTRA_AT = "EXTRA_AT";

	public static void launchAt(Activity activity, String groupId) {
		activity.startActivityForResult(new Intent(activity.getBaseContext(), GroupMemberActivity.class)
				.putExtra("EXTRA_GROUP_ID", groupId).putExtra(EXTRA_AT, true), REQUEST_AT);
	}

	public static void launchInvite(Activity activity, String groupId, String groupName) {
		activity.startActivity(new Intent(activity.getBaseContext(), GroupMemberActivity.class)
				.putExtra("EXTRA_GROUP_ID", groupId).putExtra("EXTRA_GROUP_NAME", groupName));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member);
		final boolean at = getIntent().getBooleanExtra(EXTRA_AT, false);
		final GroupMemberFragment fragment;
		// Adding only on a fresh start prevents a second fragment from stacking on the one the
		// fragment manager restores after recreation.
		if (savedInstanceState == null) {
			fragment = at ? new AtFragment() : new InviteMemberFragment();
			// commitNow attaches the fragment at once, so it is in place before the title's
			// confirm listener can use it.
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitNow();
		} else {
			fragment = (GroupMemberFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		}
		CreateGroupActivity.initOkTitle(this, getString(at ? R.string.at_member : R.string.invite_member),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The cast holds because the fragment was created, or restored, under the
						// same intent flag that sets at.
						if (at) {
							((AtFragment) fragment).doAt();
						} else {
							((InviteMemberFragment) fragment).doInvite();
						}
					}
				});
	}
}
