/*
 * Lists only friend invites, supplying NotifyBaseAdapter with the invite row layout and the
 * per-row binding. setData replaces the list and redraws; loadItemData fills avatar, name, fixed
 * invite text and an agree button whose PosListener replies to the invite through the friend
 * service, reporting to the JBusiCallback passed in at construction.
 */
package com.lanmenix.coreBusi.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dravivan.basePro.module.baseUI.NotifyBaseAdapter;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.FriendInvite;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.coreBusi.R;

import java.util.List;

public class NotifyInviteAdapter extends NotifyBaseAdapter {

	private List<FriendInvite> data;
	private JBusiCallback mJbusiCallback;

	public NotifyInviteAdapter(Context context,JBusiCallback mJbusiCallback) {
		super(context);
		this.mJbusiCallback = mJbusiCallback;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public FriendInvite getItem(int position) {
		return data.get(position);
	}
	
	/**
	 * Replaces the list reference and redraws; getCount treats a null list as zero rows, so
	 * getItem is reached only once data is set.
	 */
	public void setData(List<FriendInvite> data){
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int obtainItemLayoutRes() {
		return R.layout.item_friend_invite;
	}

	@Override
	public void loadItemData(int position, NotifyBaseAdapter.ViewHolder holder) {
		FriendInvite friendInvite = getItem(position);
		if(friendInvite != null){
			showUserHeadRoundDownload(String.valueOf(friendInvite.getUserId()), holder.photoView, 
					0, R.drawable.icon_photo_list);
			String userName = friendInvite.getUserName();
			// A missing user name falls back to the numeric user id while the school service is
			// asked for the nickname.
			if(TextUtils.isEmpty(userName)){
				userName = String.valueOf(friendInvite.getUserId());
				ServiceManager.getInstance().getISchoolService().getUserNick(friendInvite.getUserId());
			}
			holder.orgNameView.setText(userName);
			holder.contentView.setText(context.getString(R.string.str_friend_invite));
			// Status 1 shows a non-clickable agreed label; every other status gets a clickable
			// agree button bound to this position.
			if(friendInvite.getStatus() == 1){
				holder.countPartView.setText(context.getString(R.string.str_agreed));
				holder.countPartView.setOnClickListener(null);
				holder.countPartView.setTextColor(context.getResources().getColor(R.color.text_hit));
			}else{
				holder.countPartView.setText(context.getString(R.string.str_agree));
				holder.countPartView.setTextColor(context.getResources().getColor(R.color.text_click_able));
				holder.countPartView.setOnClickListener(new PosListener(position));
			}
		}
	}
	
	class PosListener implements View.OnClickListener{
		int pos;
		public PosListener(int pos) {
			this.pos = pos;
		}
		
		@Override
		public void onClick(View v) {
			// The invite is read again at click time, so the stored position indexes the list last
			// passed to setData.
			FriendInvite friendInvite = getItem(pos);
			ServiceManager.getInstance().getIFriendService().replyFriendInvite(true, 
					friendInvite.getUserId(), friendInvite.getUserName(), 
					ServiceManager.getInstance().getIAuthService().getSelfInfo().getUserName(), mJbusiCallback);
		}
		
	}
	
}
