/*
 * Shows a group's members as a list backed by the shared mGroupMembers list, which subclasses
 * fill. onCreateView binds the adapter and tap listener, shows a progress dialog and requests the
 * members with this fragment as callback. The callback keeps only the matching service and
 * function ids. On the UI thread it then dismisses the progress and passes the list to
 * handleResult, or shows the error text. Each row binding asks the subclass for its checkbox
 * state, and each tap hands the subclass the member at that position.
 */
package com.lanmenix.coreBusi.talk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.HeadView;
import com.lanmenix.coreBusi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the group member pickers (AtFragment, InviteMemberFragment). It asks the server for the
 * members of the group in the host's "EXTRA_GROUP_ID" extra and lets the subclass fill the shown
 * list from them, mark rows and react to taps.
 */
public abstract class GroupMemberFragment extends BaseFragment implements JBusiCallback {

	/**
	 * Both the adapter and the tap listener index this list by position, so the list shown is
	 * exactly the list filled here; the adapter reflects changes only after the subclass notifies
	 * it.
	 */
	protected List<UserEntity> mGroupMembers = new ArrayList<UserEntity>();
	/**
	 * Null until onCreateView runs.
	 */
	protected BaseAdapter mGroupMemberAdapter;

	protected abstract void doItemClick(UserEntity user);

	/** Runs on the UI thread with the members (without this user) the server returned. */
	protected abstract void handleResult(List<UserEntity> result);

	/**
	 * Runs on every row bind, including recycled rows, so the checkbox must be set for this member
	 * each time.
	 */
	protected abstract void setCheck(UserEntity user, CheckBox check);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_group_member, container, false);
		ListView list = (ListView) view.findViewById(R.id.lv_member);
		mGroupMemberAdapter = new MemberAdapter();
		list.setAdapter(mGroupMemberAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position maps straight into mGroupMembers because the adapter is backed by
				// the same list and the list has no header rows.
				doItemClick(mGroupMembers.get(position));
			}
		});
		// Dismissed only inside the callback's UI-thread runnable, on both the success and the
		// error path.
		showProgress(getString(R.string.load_group_member_ing));
		ServiceManager.getInstance().getIGroupService()
				.getGroupMembers(getActivity().getIntent().getStringExtra("EXTRA_GROUP_ID"), this);
		return view;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void callback(final Object object, int serviceId, int funcId, final int errorDesc) {
		// Replies with any other service or function id are ignored, and so is any reply once
		// isInvalid() is true.
		if (serviceId != 98 || funcId != 6422533 || isInvalid()) {
			return;
		}
		// The callback is not assumed to be on the main thread, so the UI work is posted there.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
				// errorDesc 0 marks success; only then is the object cast, unchecked, to a member
				// list.
				if (errorDesc == 0) {
					handleResult((List<UserEntity>) object);
				} else {
					Toast.makeText(getActivity(), ResourceUtil.getErrorString(errorDesc), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	class MemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGroupMembers.size();
		}

		@Override
		public UserEntity getItem(int position) {
			return mGroupMembers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is, so every field below is rewritten on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.group_member_item, parent, false);
			}
			UserEntity user = getItem(position);
			String name = user.getUserName();
			// A missing or empty user name falls back to the friend service's nick for that user
			// id, for both the head view and the text.
			if (name == null || name.length() == 0) {
				name = ServiceManager.getInstance().getIFriendService().getUserNick(user.getUserId());
			}
			((HeadView) convertView.findViewById(R.id.head_view)).updateHead(user.getUserId(), name, true, false);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
			setCheck(user, (CheckBox) convertView.findViewById(R.id.check));
			return convertView;
		}
	}
}
