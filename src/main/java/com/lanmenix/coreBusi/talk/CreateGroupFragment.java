/*
 * Lets the user pick friends for a group, either to create a new one or to change an existing
 * group's members. Friends are loaded from the local database into a pinyin-indexed list fragment.
 * Tapping a row toggles the row's selected flag and adds or removes the same entity in a
 * horizontal strip of chips. Tapping a chip undoes the selection in both views. When the intent
 * carries a group id, the current members are fetched and preselected, and updateMembers later
 * diffs the chips against them. All service results reach callback, which switches to the UI
 * thread before touching views.
 */
package com.lanmenix.coreBusi.talk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.module.baseUI.SelectedUserAdapter;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.IUserEntity;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.PinYingBaseFragment;
import com.dravivan.component.SelectedUserLayout;
import com.lanmenix.coreBusi.R;
import com.lanmenix.coreBusi.contact.FilterUserAdapter;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupFragment extends BaseFragment implements JBusiCallback{

	protected static final String TAG = CreateGroupFragment.class.getSimpleName();
	private  SelectedUserLayout mGallery;
	protected PinYingBaseFragment mPinyingFragment;
	private SelectedUserAdapter mSelectedAdapter;
	private EditText searchEt ;
	private PullToRefreshListView eListView;
	/**
	 * Members of the edited group as delivered by the service. This is the baseline that
	 * updateMembers compares the chips against and removes entries from.
	 */
	private List<UserEntity> mSrcList = new ArrayList<UserEntity>();
	private int mSelfId;
	/**
	 * Null when a new group is being created, in which case no member request is made and mSrcList
	 * stays empty.
	 */
	private String mGroupId;
	private FilterUserAdapter adapter;
	/**
	 * Filled once by doLoad and handed to the pinyin fragment, so the entities here are the ones
	 * the list rows show and tick.
	 */
	private List<UserEntity> friends = new ArrayList<UserEntity>();
	private HorizontalScrollView mHorizontalScrollView;
	private TextView tvTip;
	
	/**
	 * Row tap in the friend list: the entity's selected flag is shared by the list adapter and the
	 * chip adapter, so flipping it and refreshing keeps both views in step.
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int groupPosition, long id) {
			
			UserEntity u = (UserEntity) adapter.getItem(groupPosition);
			u.setSelected(!u.isSelected());
			adapter.notifyDataSetChanged();
			if(u.isSelected()){
				mSelectedAdapter.addObject(u);
				// The 5 ms delay lets the strip lay out the new chip before it is measured. The
				// first chip's width stands for every chip, so with 4 chips of 60 px the target is
				// 240, which HorizontalScrollView clamps to its maximum scroll.
				mHorizontalScrollView.postDelayed(new Runnable() {
					@Override
					public void run() {
						int i=mGallery.getChildAt(0).getMeasuredWidth();
						LogUtil.d(TAG, "i="+i);
						mHorizontalScrollView.scrollTo(mSelectedAdapter.getCount()*i, 0);
					}
				}, 5L);
			}else{
				mSelectedAdapter.removeObject(u);
			}
			setSeletedUserVisiable();
		}
	};
	
	 /**
	  * Chip tap in the selected strip: clears the flag, drops the chip and refreshes the list so
	  * the matching row is unticked.
	  */
	 private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		 @Override
		 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			 LogUtil.d(TAG, "onItemClick ="+position);
			 UserEntity entry = (UserEntity) mSelectedAdapter.getItem(position);
			 entry.setSelected(false);
			 mSelectedAdapter.removeObject(entry);
			 setSeletedUserVisiable();
			 adapter.notifyDataSetChanged();
		 }
	 };
	 
	 
	private String mGroupName = "groupname";
	
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		
		View viewRoot = inflater.inflate(R.layout.create_group_layout, container, false);
		
		mGallery = (SelectedUserLayout) viewRoot.findViewById(R.id.selected_use_gallery);
		searchEt = (EditText)viewRoot.findViewById(R.id.searchEt123);
		mSelectedAdapter = new SelectedUserAdapter(getActivity());
		
		
		// The list fragment is looked up in the activity's manager first, then in this fragment's
		// child manager. The lines below assume one of the two finds it.
		mPinyingFragment =(PinYingBaseFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_group_style_list); 
		if (mPinyingFragment == null)  
			mPinyingFragment = (PinYingBaseFragment) getChildFragmentManager().findFragmentById(R.id.fragment_group_style_list);
		
		adapter = new FilterUserAdapter(getActivity(),100);
		mPinyingFragment.setPinyingAdapter(adapter);
		mHorizontalScrollView = (HorizontalScrollView)viewRoot.findViewById(R.id.selected_user);
		mPinyingFragment.setTipText(R.string.load_group_member_ing);
		tvTip = (TextView)viewRoot.findViewById(R.id.tv_tip);
		tvTip.setText(R.string.load_group_member_ing);
		eListView = (PullToRefreshListView)viewRoot.findViewById(R.id.list);
		mPinyingFragment.setOnItemClickListener(mOnItemClickListener);
		mPinyingFragment.setPinyingAdapter(adapter);
		mGallery.setAdapter(mSelectedAdapter);
		mSelectedAdapter.setOnItemClickListener(onItemClickListener);
		
		// A group_id extra switches the screen to editing, and the member list arrives later in
		// callback.
		mGroupId = getActivity().getIntent().getStringExtra("group_id");
		if(mGroupId != null){
			ServiceManager.getInstance().getIGroupService().getGroupMembers(mGroupId, this);
		}
		
		mSelfId = ServiceManager.getInstance().getIAuthService().getSelfId();

		// Must run before the preselection loop below, which searches friends.
		doLoad();
		// From a one-to-one chat's settings the chat partner is picked already.
		int userId = getActivity().getIntent().getIntExtra("user_id", 0);
		for (UserEntity u : friends) {
			if (u.getUserId() == userId) {
				u.setSelected(true);
				mSelectedAdapter.addObject(u);
				setSeletedUserVisiable();
			}
		}
		return viewRoot;
	}
	
	/**
	 * The strip is shown only while at least one chip exists.
	 */
	private void setSeletedUserVisiable() {
		if(mSelectedAdapter.getCount()>0){
			mHorizontalScrollView.setVisibility(View.VISIBLE);
		}else{
			mHorizontalScrollView.setVisibility(View.GONE);
		}
	}
	
	protected void doLoad() {
		// Loads only while the list is empty, so repeated calls never add duplicates. The service
		// is given the list itself to fill, and the tip switches to the no-friends text when it
		// stays empty.
		if(friends.isEmpty()){
			ServiceManager.getInstance().getIFriendService().loadUsersFromDb(friends);
			mPinyingFragment.setData(friends);
			if(friends.isEmpty()){
				tvTip.setText(R.string.str_no_friends);
			}
		}
	}
	
	/**
	 * Stops with a toast on a blank trimmed name, and again on an empty selection. The keyboard is
	 * hidden only once the name passes. The progress shown here is dismissed in callback when the
	 * result comes back.
	 */
	public void createGroup(JBusiCallback callback){
		mGroupName = searchEt.getText().toString().trim();
		if(TextUtils.isEmpty(mGroupName)){
			Toast.makeText(getActivity(), R.string.no_group_name, Toast.LENGTH_SHORT).show();
			return;
		}
		hideSoftKeyboard();
		if(mSelectedAdapter.getIds().isEmpty()){
			Toast.makeText(getActivity(), R.string.no_selected_member, Toast.LENGTH_SHORT).show();
			return;
		}
		
		
		int id = ServiceManager.getInstance().getIAuthService().getSelfId();
		String name = ServiceManager.getInstance().getIAuthService().getSelfName();
		
		showProgress(getString(R.string.create_group_ing));
		ServiceManager.getInstance().getIGroupService().createGroup(id,name,mGroupName, mSelectedAdapter.getIds(), this);
	}

	/**
	 * mSrcList is used up here. Selected users already in it are removed, so whatever remains was
	 * deselected and gets one kick request per user; the selected users not in it are invited in
	 * one request. Matching relies on the entities' equals.
	 */
	public void updateMembers(JBusiCallback callback){
		List<IUserEntity> targetlist = mSelectedAdapter.getData();
		List<Integer> addList = new ArrayList<Integer>();
		
		for(IUserEntity userEntity:targetlist){
			if(!mSrcList.contains(userEntity)){
				addList.add(userEntity.getUserId());
			}else{
				mSrcList.remove(userEntity);
			}
		}
		// Example: members A, B, C with chips B, C, D leave mSrcList as [A] and addList as [D], so
		// A gets one kick call and D is invited in a single call.
		for (UserEntity userEntity : mSrcList) {
			ServiceManager.getInstance().getIGroupService().kickGroupMember(mGroupId, mSelfId, userEntity.getUserId(), callback);
		}
		if (!addList.isEmpty()) {
			// The invite uses the group_name intent extra, not the name typed in searchEt.
			ServiceManager.getInstance().getIGroupService().inviteMembers(mSelfId, mGroupId,
					getActivity().getIntent().getStringExtra("group_name"), addList, callback);
		}
	}
	
	@Override
	public void callback(final Object object, final int serviceId, final int funcId,
			final int errorDesc) {
		
		// May be called off the UI thread, so the work is posted to it. Activity is checked again
		// inside because the fragment can detach before the runnable runs.
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				if(errorDesc==0){
					// This id's success result carries a GroupEntity. It opens that group's chat
					// and closes this screen.
					if(6422529==funcId){
						dismissProgress();
						GroupEntity groupEntity = (GroupEntity)object;
						GroupChatUI.actionLuanch(getActivity(),groupEntity.getGroupId(), groupEntity.getGroupName(),
								ServiceManager.getInstance().getIAuthService().getSelfId());
						getActivity().finish();
					}else if(6422533==funcId){
						// The member list replaces mSrcList and becomes the starting selection
						// that updateMembers compares against. A member's chip is the friend's own
						// entity, so its list row is ticked and a tap on the row toggles that chip.
						mSrcList = (List<UserEntity>) object;
						for (UserEntity member : mSrcList) {
							int i = friends.indexOf(member);
							// A member who is not among the friends gets its own entity as a chip,
							// with no list row to tick.
							UserEntity u = i < 0 ? member : friends.get(i);
							u.setSelected(true);
							mSelectedAdapter.addObject(u);
						}
						adapter.notifyDataSetChanged();
						setSeletedUserVisiable();
					}
					
				}else{
					// Only this id gets a failure toast. Failures of other calls leave the screen
					// as it is.
					if(6422529==funcId){
						dismissProgress();
						Toast.makeText(getActivity().getBaseContext(), R.string.create_group_error, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	
}
