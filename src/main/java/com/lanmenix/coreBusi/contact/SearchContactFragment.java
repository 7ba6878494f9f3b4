/*
 * Runs one friend search each time its view is created and fills a list with the users returned.
 * The request goes out in onCreateView with this fragment as callback. callback moves to the UI
 * thread and shows an error tip, shows an empty tip, or hands the list to the adapter. Tapping a
 * row opens ContactInfoActivity with the UserEntity at that position.
 */
package com.lanmenix.coreBusi.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.LogUtil;

import java.util.List;

/**
 * Result list of a friend search: the users the server finds for the host's SEARCH_KEY. A row
 * opens the user's contact card, where the invite is sent.
 */
public class SearchContactFragment extends BaseFragment implements JBusiCallback {

	private static final String TAG = SearchContactFragment.class.getSimpleName();

	private ListView listView;
	private IconTitleAdapter mListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.add_friend_main_fragment, container, false);
		listView = (ListView) mView.findViewById(R.id.msg_list_view);
		mListAdapter = new IconTitleAdapter(getActivity());
		listView.setAdapter(mListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast holds because the only data given to the adapter is the UserEntity list
				// from callback.
				ContactInfoActivity.actionLuanch(getActivity(), (UserEntity) mListAdapter.getItem(position));
			}
		});
		// A missing extra gives a null key, which is passed to searchFriend as it is.
		String key = getActivity().getIntent().getStringExtra(SearchContactActivity.SEARCH_KEY);
		ServiceManager.getInstance().getIFriendService().searchFriend(key, this);
		return mView;
	}

	@Override
	public void callback(final Object object, int serviceId, int funcId, final int errorDesc) {
		// Replies are dropped when isInvalid reports true, before getActivity is touched.
		if (isInvalid()) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (errorDesc != 0) {
					showTip(ResourceUtil.getErrorString(errorDesc));
					return;
				}
				@SuppressWarnings("unchecked")
				List<UserEntity> users = (List<UserEntity>) object;
				LogUtil.printInfo(TAG, "users count =" + (users == null ? 0 : users.size()));
				// A null or empty result leaves the adapter's earlier rows in place and only shows
				// the empty tip.
				if (users == null || users.isEmpty()) {
					showTip(getString(R.string.search_contact_empty));
					return;
				}
				mListAdapter.setData(users);
				mListAdapter.notifyDataSetChanged();
			}
		});
	}
}
