/*
 * Binds the merged list of organization notifications and friend invites into two row layouts,
 * telling them apart by whether an entry is a NotifyEntry. getView picks the row type, inflates
 * and caches a ViewHolder on new rows, then calls loadItemOrgData or loadItemFriendData to fill
 * text, avatar and the agree button. The agree button carries a PosListener that sends the
 * matching accept request to the organize or friend service, which reports to the JBusiCallback
 * given at construction. setDataSource replaces the whole list, and onFileDownload rebinds all
 * rows after a file download.
 */
package com.lanmenix.coreBusi.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.module.baseUI.BaseFileListAdapter;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.FriendInvite;
import com.dravivan.basePro.service.entity.Interface.INotifyEntry;
import com.dravivan.basePro.service.entity.orgnaize.NotifyEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.DateViewUtil;

import java.util.List;

public class NotifyAdapter extends BaseFileListAdapter {

	private static final String TAG = NotifyAdapter.class.getSimpleName();
	
	/**
	 * Set only through setDataSource; it is null until the first load, which getCount reports as
	 * zero rows.
	 */
	private List<INotifyEntry> data;
	/**
	 * Passed to every service request made from a row button; NotifyActivity supplies itself here.
	 */
	private JBusiCallback mCallBack;
	private String selfName;
	
    static public class ViewHolder {
        public ImageView photoView;
        public TextView orgNameView;
        public TextView contentView;
        public TextView timeView;
        public TextView countPartView;
    }
	public NotifyAdapter(Context context,JBusiCallback callback) {
		super(context);
		mCallBack = callback;
		selfName = ServiceManager.getInstance().getIAuthService().getSelfName();
	}

	/**
	 * Keeps the caller's list reference rather than copying it, then redraws every row.
	 */
	public void setDataSource(List<INotifyEntry> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public INotifyEntry getItem(int position) {
		// There is no null check here: ListView asks only for positions below getCount, which is
		// zero while data is null.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		INotifyEntry entry = data.get(position);
		// Type 0 is an organization notification and type 1 a friend invite; getView switches on
		// exactly these two values.
		return (entry instanceof NotifyEntry) ?0:1;
	}

	@Override
	public int getViewTypeCount() {
		// Declaring two types makes ListView hand a recycled row only to a position of the same
		// type, so a cached holder matches its layout.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int viewtype = getItemViewType(position);
		if (convertView == null) {
			switch (viewtype) {
			case 0:
				holder = new ViewHolder();
				convertView = loadConvertView(convertView, holder, parent, R.layout.item_comm_notify);
				break;
			case 1:
				holder = new ViewHolder();
				convertView = loadConvertView(convertView, holder, parent, R.layout.item_friend_invite);
				break;
			}
		}else{
			// Reused rows carry their holder in the view tag set by loadConvertView.
			holder = (ViewHolder) convertView.getTag();
		}
		
		switch (viewtype) {
		case 0:
			loadItemOrgData(position,holder);
			break;
		case 1:
			loadItemFriendData(holder,position);
			break;
		}
		
		return convertView;
	}
	
	private View loadConvertView(View convertView, ViewHolder holder, ViewGroup parent, int layoutId) {
		// Inflated against the parent without attaching, so the parent's layout params apply; both
		// layouts are read through the same five view ids.
		convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
		holder.photoView = (ImageView) convertView.findViewById(R.id.icon_photo);
		holder.timeView = (TextView)convertView.findViewById(R.id.txt_time);
		holder.orgNameView = (TextView)convertView.findViewById(R.id.txt_name);
		holder.contentView = (TextView)convertView.findViewById(R.id.txt_content);
		holder.countPartView = (TextView)convertView.findViewById(R.id.txt_agree);
		convertView.setTag(holder);
		return convertView;
	}
	
	public void loadItemOrgData(int position, ViewHolder holder) {
		NotifyEntry itemEntity = (NotifyEntry) getItem(position);
		// An empty timestamp becomes 0; a non-numeric one makes Long.parseLong throw
		// NumberFormatException.
		long timeStamp = TextUtils.isEmpty(itemEntity.getTimeStamp())?0:Long.parseLong(itemEntity.getTimeStamp());
		holder.timeView.setText(DateViewUtil.getAgoTime(timeStamp, mContext.getResources()));
		String nickName = itemEntity.getNickName();
		// User id 0 marks a message from the administrator: the name becomes the admin label and
		// the avatar is loaded from the org logo id instead of a user id.
		if(itemEntity.getUserId() == 0){
			nickName = mContext.getString(R.string.str_admin);
			showUserHeadRoundDownload(String.valueOf(itemEntity.getLogoId()), holder.photoView, 
					0, R.drawable.org_default_logo);
		}else{
			showUserHeadRoundDownload(String.valueOf(itemEntity.getUserId()), holder.photoView, 
					0, R.drawable.icon_photo_list);
		}
		holder.orgNameView.setText(nickName);
		// The agree button is reset to its default text, colour, listener and hidden state first,
		// because a recycled row keeps whatever the previous entry set; the branches below show it
		// only where needed.
		holder.countPartView.setText(mContext.getString(R.string.str_agree));
		holder.countPartView.setTextColor(mContext.getResources().getColor(R.color.color_schoolcalenweek_bg));
		holder.countPartView.setOnClickListener(new PosListener(position));
		holder.countPartView.setVisibility(View.GONE);
		String content = "";
		int type = itemEntity.getType();
		String orgName = itemEntity.getOrgName();
		// Types 50 and 80 keep the button hidden; any type not listed below also keeps it hidden
		// and leaves the content text empty.
		if(type == 50){
			content = mContext.getString(R.string.str_delete_tip,orgName);
		} else if ( type == 80){
			content = mContext.getString(R.string.str_org_not_exist);
			holder.orgNameView.setText(itemEntity.getOrgName());
			// Type 80 replaces the sender name and avatar set above with the organization's name
			// and logo.
			showImgRoundDownload(itemEntity.getLogoId(), holder.photoView, 0, R.drawable.org_default_logo);
		}else if(type == 20 || type == 11){
			// 20: 组织邀请, 11: 加入申请
			if(type == 20){
				content = mContext.getString(R.string.str_invite_tip,orgName);
			}else{
				content = mContext.getString(R.string.str_add_tip,orgName);
			}
			// Worked case: type 20 with ack 0 gets the invite text with the org name and a
			// visible, clickable agree button; ack 2 or 3 shows a non-clickable agreed or rejected
			// label instead.
			if(itemEntity.getAck() == 2){
					holder.countPartView.setOnClickListener(null);
					holder.countPartView.setVisibility(View.VISIBLE);
					holder.countPartView.setText(mContext.getString(R.string.str_agreed));
					holder.countPartView.setTextColor(mContext.getResources().getColor(R.color.color_pub_recode_time_color));
				}else if(itemEntity.getAck() == 3){
					holder.countPartView.setOnClickListener(null);
					holder.countPartView.setText(mContext.getString(R.string.str_rejected));
					holder.countPartView.setTextColor(mContext.getResources().getColor(R.color.color_pub_recode_time_color));
					holder.countPartView.setVisibility(View.VISIBLE);
				}else if(itemEntity.getAck() == 50){
					holder.countPartView.setVisibility(View.GONE);
					// Ack 50 overrides the invite or apply text with the org-not-exist message and
					// keeps the button hidden.
					content = mContext.getString(R.string.str_org_not_exist);
				}else{
					holder.countPartView.setVisibility(View.VISIBLE);
				}
				
		}else if ( type == 60){
			// 邀请的回复: ack 2 同意, 3 拒绝
			holder.countPartView.setVisibility(View.GONE);
			// Any ack other than 2 or 3 leaves the content text empty.
			if(itemEntity.getAck() == 2){
				content = mContext.getString(R.string.str_invite_ack_agree_tip,orgName);
			}else if(itemEntity.getAck() == 3){
				content = mContext.getString(R.string.str_invite_ack_reject_tip,orgName);
			}
		}else if ( type == 70){
			// 申请的回复: ack 2 同意, 3 拒绝
			holder.countPartView.setVisibility(View.GONE);
			if(itemEntity.getAck() == 2){
				content = mContext.getString(R.string.str_apply_ack_agree_tip,orgName);
			}else if(itemEntity.getAck() == 3){
				content = mContext.getString(R.string.str_apply_ack_reject_tip,orgName);
			}
		}
		
		holder.contentView.setText(content);
	}
	
	private void loadItemFriendData(ViewHolder holder, int position) {
		// Binds a friend invite row the same way as NotifyInviteAdapter.loadItemData.
		FriendInvite friendInvite = (FriendInvite) getItem(position);
		if(friendInvite != null){
			showUserHeadRoundDownload(String.valueOf(friendInvite.getUserId()), holder.photoView, 
					0, R.drawable.icon_photo_list);
			String userName = friendInvite.getUserName();
			if(TextUtils.isEmpty(userName)){
				// With no user name the row shows the numeric user id and asks the school service
				// for the nickname.
				userName = String.valueOf(friendInvite.getUserId());
				ServiceManager.getInstance().getISchoolService().getUserNick(friendInvite.getUserId());
			}
			holder.orgNameView.setText(userName);
			holder.contentView.setText(mContext.getString(R.string.str_friend_invite));
			// Status 1 shows a plain agreed label with no listener; any other status shows a
			// clickable agree button bound to this position.
			if(friendInvite.getStatus() == 1){
				holder.countPartView.setText(mContext.getString(R.string.str_agreed));
				holder.countPartView.setOnClickListener(null);
				holder.countPartView.setTextColor(mContext.getResources().getColor(R.color.text_hit));
			}else{
				holder.countPartView.setText(mContext.getString(R.string.str_agree));
				holder.countPartView.setTextColor(mContext.getResources().getColor(R.color.text_click_able));
				holder.countPartView.setOnClickListener(new PosListener(position));
			}
		}
	}
	
	@Override
	protected void onFileDownload(MediaFileHelper.UiParams obj) {
		// Rebinds all rows so newly downloaded images can be shown.
		notifyDataSetChanged();
	}

	public List<INotifyEntry> getData() {
		return data;
	}

	class PosListener implements View.OnClickListener{
		/**
		 * Position captured at bind time; the entry is looked up again on click, so it indexes
		 * whatever list setDataSource last supplied.
		 */
		int pos;
		public PosListener(int pos) {
			this.pos = pos;
		}
		
		@Override
		public void onClick(View v) {
			INotifyEntry entry = getItem(pos);
			if(entry instanceof NotifyEntry){
				NotifyEntry itemEntity = (NotifyEntry) entry;
				int type = itemEntity.getType();
				// Type 20 goes to reqAnsInviteOrganize and type 11 to reqProcOrganize on the
				// organize service; other notification types send nothing. Either result arrives
				// through mCallBack.
				if(type == 20){
					ServiceManager.getInstance().getIOrganizeService().reqAnsInviteOrganize(itemEntity.getId(), 
							itemEntity.getOrgId(), itemEntity.getUserId(), 2,3, mCallBack);
				}else if(type == 11){
					ServiceManager.getInstance().getIOrganizeService().reqProcOrganize(itemEntity.getId(),
							itemEntity.getOrgId(), itemEntity.getUserId(), 2,3, mCallBack);
				}
			}else{
				// Friend rows reply to the invite with true, the inviter's id and name, and the
				// signed-in user's name from getSelfInfo.
				FriendInvite friendInvite = (FriendInvite) entry;
				ServiceManager.getInstance().getIFriendService().replyFriendInvite(true, 
						friendInvite.getUserId(), friendInvite.getUserName(), 
						ServiceManager.getInstance().getIAuthService().getSelfInfo().getUserName(), mCallBack);
			}
		}
		
	}
}
