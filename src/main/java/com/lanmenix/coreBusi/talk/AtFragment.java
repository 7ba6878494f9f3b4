/*
 * Lets the user pick one group member to mention and returns that member's nickname to the calling
 * activity. Loaded members are renamed with their friend nicknames, and a synthetic "all" entry
 * with user id 0 is put first. Clicks keep at most one entry selected, and doAt sends back the
 * first selected name as the "nick" extra with RESULT_OK.
 */
package com.lanmenix.coreBusi.talk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.coreBusi.R;

import java.util.List;

public class AtFragment extends GroupMemberFragment {
	
	
	@Override
	protected void doItemClick(UserEntity user) {
		
		// Clears every other member's flag before toggling the clicked one, so selection works
		// like radio buttons, except that clicking the selected entry again leaves nothing
		// selected.
		for (int i = 0; i < mGroupMembers.size(); i++) {
			if(mGroupMembers.get(i).getUserId() != user.getUserId())
			mGroupMembers.get(i).setSelected(false);
		}
		user.setSelected(!user.isSelected());
		mGroupMemberAdapter.notifyDataSetChanged();
	}

	@Override
	protected void handleResult(List<UserEntity> result) {
		if (result != null && !result.isEmpty())
		for (int i = 0; i < result.size(); i++) {
			result.get(i).setUserName(ServiceManager.getInstance().getIFriendService().getUserNick(result.get(i).getUserId()));
		}
		mGroupMembers.clear();
		mGroupMembers.addAll(result);
		
		// Synthetic entry with user id 0 that is labelled with the localized "all" string and
		// inserted at index 0 so it shows first.
		UserEntity u = new UserEntity();
		u.setUserId(0);
		u.setUserName(getString(R.string.all));
		
		mGroupMembers.add(0, u);
		
		mGroupMemberAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void setCheck(UserEntity user, CheckBox check) {
		check.setVisibility(View.VISIBLE);
		check.setChecked(user.isSelected());
	}

	public void doAt() {
		String nick = null;
		for (int i = 0; i < mGroupMembers.size(); i++) {
			if(mGroupMembers.get(i).isSelected()){
				nick = mGroupMembers.get(i).getUserName();
				break;
			}
		}
		// A null or empty nick, from no selection or from a selected entry without a name, shows a
		// toast and keeps the activity open.
		if (TextUtils.isEmpty(nick)) {
			Toast.makeText(getActivity(), R.string.no_selected_member, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("nick", nick);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}
	
}
