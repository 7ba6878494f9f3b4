/*
 * Lets the user pick local users to add to a group. handleResult receives the group's current
 * members, keeps them in mMembers and refills mGroupMembers with users loaded from the local
 * database; current members get no checkbox and ignore clicks. doInvite sends the ids of the
 * checked users to the group service. On success, callback writes those users into
 * GroupMemberTable and closes the activity.
 */
package com.lanmenix.coreBusi.talk;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.dravivan.basePro.service.database.GroupMemberTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.coreBusi.R;

import java.util.ArrayList;
import java.util.List;

public class InviteMemberFragment extends GroupMemberFragment {

	/**
	 * Users already in the group, matched with List.contains (equals) and replaced on each
	 * handleResult.
	 */
	protected List<UserEntity> mMembers = new ArrayList<UserEntity>();

	@Override
	protected void doItemClick(UserEntity user) {
		if (mMembers.contains(user)) {
			return;
		}
		user.setSelected(!user.isSelected());
		mGroupMemberAdapter.notifyDataSetChanged();
	}

	@Override
	protected void handleResult(List<UserEntity> result) {
		mMembers.clear();
		mMembers.addAll(result);

		for (int i = 0; i < result.size(); i++) {
			result.get(i).setSelected(false);
		}

		mGroupMembers.clear();
		ServiceManager.getInstance().getIFriendService()
				.loadUsersFromDb(mGroupMembers);
		mGroupMemberAdapter.notifyDataSetChanged();
	}

	@Override
	protected void setCheck(UserEntity user, CheckBox check) {
		if (mMembers.contains(user)) {
			check.setVisibility(View.GONE);
		} else {
			check.setVisibility(View.VISIBLE);
			check.setChecked(user.isSelected());
		}
	}

	public void doInvite() {
		List<Integer> selectedUser = new ArrayList<Integer>();
		// Only users toggled on by doItemClick count here, and the ids come from mGroupMembers, so
		// doInvite is meaningful only after handleResult has filled that list.
		for (int i = 0; i < mGroupMembers.size(); i++) {
			if (mGroupMembers.get(i).isSelected()) {
				selectedUser.add(mGroupMembers.get(i).getUserId());
			}
		}

		if (selectedUser.isEmpty()) {
			Toast.makeText(getActivity(), R.string.no_selected_member,
					Toast.LENGTH_SHORT).show();
			return;
		}

		showProgress(getString(R.string.invite_group_member_ing));

		// Group id and name come from the hosting activity's intent extras, and this fragment
		// receives the reply in callback.
		ServiceManager
				.getInstance()
				.getIGroupService()
				.inviteMembers(
						ServiceManager.getInstance().getIAuthService()
								.getSelfId(),
						getActivity().getIntent().getStringExtra(
								"EXTRA_GROUP_ID"),
						getActivity().getIntent().getStringExtra(
								"EXTRA_GROUP_NAME"), selectedUser,
						this);
	}

	@Override
	public void callback(Object object, int serviceId, final int funcId,
			final int errorDesc) {
		// group invite result
		if (serviceId == 98
				&& funcId == 6422530) {
			// Returns before dismissProgress when the fragment is no longer usable, so no UI is
			// touched.
			if (isInvalid()) {
				return;
			}
			dismissProgress();
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (errorDesc == 0) {
						Toast.makeText(getActivity().getBaseContext(),
								R.string.invite_group_member_success,
								Toast.LENGTH_SHORT).show();

						String groupId = getActivity().getIntent()
								.getStringExtra("EXTRA_GROUP_ID");

						for (int i = 0; i < mGroupMembers.size(); i++) {
							if (mGroupMembers.get(i).isSelected()) {
								// Deleting before inserting keeps one row per user and group, even
								// if the user was already stored.
								GroupMemberTable
										.getInstance()
										.deleteMember(
												mGroupMembers.get(i).getUserId(),
												groupId);

								GroupMemberTable
										.getInstance()
										.insertMember(
												mGroupMembers.get(i), groupId);
							}
						}

						getActivity().finish();
					} else {
						Toast.makeText(getActivity().getBaseContext(),
								R.string.invite_group_member_error,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			super.callback(object, serviceId, funcId, errorDesc);
		}
	}
}
