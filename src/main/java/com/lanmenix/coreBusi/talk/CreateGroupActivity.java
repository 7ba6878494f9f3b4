package com.lanmenix.coreBusi.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;

/**
 * Hosts CreateGroupFragment (layout activity_create_group): with no "group_id" it creates a group
 * of the picked friends, with one it applies the changed member list of that group. The title's
 * right text confirms.
 */
public class CreateGroupActivity extends SecondaryActivity implements JBusiCallback {

	/** Creates a group (groupId null) or edits the members of groupId. */
	public static void actionLuanch(Activity activity, String groupId, String groupName) {
		activity.startActivity(new Intent(activity.getBaseContext(), CreateGroupActivity.class)
				.putExtra("group_id", groupId).putExtra("group_name", groupName));
	}

	/** From a one-to-one chat's settings: a new group with the chat partner userId picked. */
	public static void actionLuanch(Activity activity, int userId) {
		activity.startActivity(new Intent(activity.getBaseContext(), CreateGroupActivity.class).putExtra("user_id", userId));
	}

	private CreateGroupFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_group);
		fragment = (CreateGroupFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_create_group);
		final boolean edit = getIntent().getStringExtra("group_id") != null;
		initOkTitle(this, edit ? getIntent().getStringExtra("group_name") : getString(R.string.create_group),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (edit) {
							fragment.updateMembers(CreateGroupActivity.this);
							finish();
						} else {
							fragment.createGroup(CreateGroupActivity.this);
						}
					}
				});
	}

	/** Title of the member pickers: back on the left, the right text "OK" runs onOk. */
	static void initOkTitle(final Activity activity, String text, View.OnClickListener onOk) {
		TitleModule title = new TitleModule(activity.findViewById(R.id.title_container));
		title.initActionMode(true, false, true, true, false);
		title.setActionTitle(text);
		title.setActionRightText(activity.getString(R.string.app_ok));
		title.setLeftEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		title.setRightEvent(onOk);
	}

	/** Result of each member removal sent by updateMembers; only a failure is shown. */
	@Override
	public void callback(Object object, int serviceId, int funcId, final int errorDesc) {
		if (serviceId == 98 && funcId == 6422534 && errorDesc != 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), R.string.kick_member_error, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
