/*
 * Opens one group's chat and connects its title bar and member screens to the chat fragment
 * declared in the layout. The launch helpers put the group id, name and sponsor id (and optionally
 * a search text) into the intent. onCreate titles the screen with the name and registers itself as
 * the fragment's AtListener. A typed "@" starts the member picker for a result, and
 * onActivityResult hands the picked nick back to the fragment.
 */
package com.lanmenix.coreBusi.talk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;

/**
 * Group chat screen: hosts GroupChatFragment (layout activity_group_chat_layout), which reads the
 * group id from "EXTRA_ID". A typed "@" opens the member picker; the title's "more" icon offers
 * inviting members and changing the member list.
 */
public class GroupChatUI extends SecondaryActivity implements AtListener {

	/**
	 * Read both for the title in onCreate and again when a menu entry is picked.
	 */
	private static final String EXTRA_NAME = "EXTRA_NAME";
	private static final String EXTRA_SPONSOR = "EXTRA_SPONSOR";

	public static void actionLuanch(Activity activity, String groupId, String groupName, int sponsorId) {
		activity.startActivity(new Intent(activity.getBaseContext(), GroupChatUI.class).putExtra("EXTRA_ID", groupId)
				.putExtra(EXTRA_NAME, groupName).putExtra(EXTRA_SPONSOR, sponsorId));
	}

	/** With a search text: the chat shows only the messages that match it. */
	public static void actionLuanch(Activity activity, String groupId, String groupName, int sponsorId,
			String searchCondition) {
		activity.startActivity(new Intent(activity.getBaseContext(), GroupChatUI.class).putExtra("EXTRA_ID", groupId)
				.putExtra(EXTRA_NAME, groupName).putExtra(EXTRA_SPONSOR, sponsorId)
				.putExtra(BaseChatFragment.EXTRA_CONDITION, searchCondition));
	}

	/** For a notification: FLAG_ACTIVITY_NEW_TASK allows starting it from a non-activity context. */
	public static Intent createIntent(Context context, String groupId, String groupName, int sponsorId) {
		return new Intent(context, GroupChatUI.class).putExtra("EXTRA_ID", groupId).putExtra(EXTRA_NAME, groupName)
				.putExtra(EXTRA_SPONSOR, sponsorId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * Set in onCreate from the inflated layout; finish checks it for null because it can run
	 * before that assignment.
	 */
	private BaseChatFragment chatFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat_layout);
		TitleModule titlemodule = new TitleModule(findViewById(R.id.title_container));
		titlemodule.setActionTitle(getIntent().getStringExtra(EXTRA_NAME));
		// The fragment is declared in the layout, so it exists once setContentView returns; the
		// cast requires that fragment to be a BaseChatFragment.
		chatFragment = (BaseChatFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
		// Without this registration the fragment has no way to reach atAction when the user types
		// "@".
		chatFragment.setAtAction(this);
		titlemodule.showActionLeftIcon(true);
		titlemodule.setLeftEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titlemodule.setActionRightIcon(R.drawable.more);
		titlemodule.setRightEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order of the items fixes the indexes: 0 is invite, and any other index opens
				// the change-member screen.
				showMemu(new String[] { getString(R.string.invite_member), getString(R.string.change_member) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The extras are read from the intent at click time, so both menu
								// entries use the group this screen was launched for.
								String groupId = getIntent().getStringExtra("EXTRA_ID");
								String groupName = getIntent().getStringExtra(EXTRA_NAME);
								if (which == 0) {
									GroupMemberActivity.launchInvite(GroupChatUI.this, groupId, groupName);
								} else {
									CreateGroupActivity.actionLuanch(GroupChatUI.this, groupId, groupName);
								}
							}
						});
			}
		});
	}

	@Override
	public void atAction() {
		// Started for a result with REQUEST_AT; the answer comes back through onActivityResult
		// below.
		GroupMemberActivity.launchAt(this, getIntent().getStringExtra("EXTRA_ID"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a missing intent leaves the chat input unchanged; only a
		// REQUEST_AT reply with RESULT_OK and data inserts the nick.
		if (requestCode == GroupMemberActivity.REQUEST_AT && resultCode == RESULT_OK && data != null) {
			chatFragment.onAtBack(data.getStringExtra("nick"));
		}
	}

	@Override
	public void finish() {
		if (chatFragment != null) {
			// The keyboard is hidden before super.finish so it does not stay open after the screen
			// closes.
			chatFragment.hideSoftKeyboard();
		}
		super.finish();
	}
}
