package com.lanmenix.coreBusi.talk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.database.FriendInviteTable;
import com.dravivan.basePro.service.database.org.OrganizeNotifyTable;
import com.dravivan.basePro.service.entity.ChatBox;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.HeadView;
import com.lanmenix.coreBusi.R;
import com.lanmenix.coreBusi.contact.GroupListActivity;
import com.lanmenix.coreBusi.contact.NotifyActivity;
import com.lanmenix.util.DateViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 沟通内容列表项适配器
 */
public class MsgAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * Controls only the share_tip dot on title row 1; the setter refreshes the list.
	 */
	private boolean hasCircleUnread;
	/**
	 * Holds chat rows only; the title rows are not in it, so a list position maps to index
	 * position - getTitleCount().
	 */
	private List<ChatBox> mList = new ArrayList<ChatBox>();
	
	Context  mContext;
	//标题项
	private final static int STYLE_LEAVE_FROM = 0;
	//聊天
	private final static int STYLE_CHAT = 1;

	private LayoutInflater mInflater;
	//样式：两种
	public static final int STLY_TYPE_HAVE_TITLE = 100;//有title 样式
	public static final int STLY_TYPE_NO_TITLE = 110;//无title 样式
	
	/**是否显示标题*/
	int mStlyType = STLY_TYPE_HAVE_TITLE;
	
	public MsgAdapter(Context context){
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/** 设置是否有朋友圈未读信息，有则显示小红点，否则 不显示*/
	public void setHasCircleUnread(boolean hasCircleUnread) {
		this.hasCircleUnread = hasCircleUnread;
		// Refreshes so the dot on row 1 follows the new flag.
		notifyDataSetChanged();
	}

	private List<ChatBox> getDate(){
		return mList;
	}

	/**
	 * Copies the entries into the adapter's own list without refreshing, so the caller must call
	 * notifyDataSetChanged. A null list throws from addAll.
	 */
	public void setData(List<ChatBox> getDate){
		mList.clear();
		mList.addAll(getDate);
	}
	
	/**
	 * Does not refresh. Set it before setAdapter, since it changes getCount and the view type of
	 * the first rows.
	 */
	public void setStlyType(int type){
		mStlyType = type;
	}
	
	@Override
	public int getCount() {
		// For example, 4 chats with title rows gives 3 + 4 = 7 rows.
		return getDate().size() + getTitleCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public int getItemViewType(int position) {
		// With title rows, positions 0 to 2 are type 0 and everything after is type 1.
		return position < getTitleCount() ? STYLE_LEAVE_FROM : STYLE_CHAT;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, because ListView keeps one recycle pool
		// per type.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The negation of "title rows exist and position is 0". Only that case takes the combined
		// header branch below.
		if (ProductConfig.isKCB() || mStlyType != STLY_TYPE_HAVE_TITLE || position != 0){
			ViewHolder1 holder1=null;
			ViewHolder2 holder2=null;
			int viewtype=getItemViewType(position);

			if (null == convertView) {
				switch(viewtype){
				case 0:
					holder1 = new ViewHolder1();
					convertView=loadConvertView1(convertView, holder1, viewtype,parent);
					break;
				case 1:
					holder2 = new ViewHolder2();
					convertView=loadConvertView2(convertView, holder2, viewtype,parent);
					break;
				}

			} else {
				switch(viewtype){
				case 0:holder1=(ViewHolder1) convertView.getTag();break;
				case 1:holder2=(ViewHolder2) convertView.getTag();break;
				}
			}

			switch(viewtype){
			case 0:loadHolderData1(holder1, position, parent); break;
			// Turns the list position into a chat index. For example, position 5 with 3 title rows
			// reads mList[2].
			case 1:loadHolderData2(holder2, position - getTitleCount(), parent); break;
			}
		}else{
			// 首项：留言、提醒、群聊助手三合一
			convertView = View.inflate(mContext, R.layout.msg_item_three_in_one, null);

			View leaveWord = convertView.findViewById(R.id.leave_word);
			TextView tvInviteCount = (TextView) leaveWord.findViewById(R.id.tv_invite_count);
			tvInviteCount.setVisibility(View.GONE);
			View leaveTextView = leaveWord.findViewById(R.id.textView1);
			leaveTextView.setVisibility(View.GONE);
			ImageView icon = (ImageView) leaveWord.findViewById(R.id.img_icon);
			TextView title = (TextView) leaveWord.findViewById(R.id.txt_content);
			icon.setImageResource(R.drawable.icon_leave_message);
			title.setText(mContext.getString(R.string.leave_messge));
			leaveWord.setOnClickListener(this);

			View remind = convertView.findViewById(R.id.remind);
			remind.findViewById(R.id.textView1).setVisibility(View.GONE);
			TextView tvInviteCount2 = (TextView) remind.findViewById(R.id.tv_invite_count);
			ImageView icon2 = (ImageView) remind.findViewById(R.id.img_icon);
			TextView title2 = (TextView) remind.findViewById(R.id.txt_content);
			tvInviteCount2.setVisibility(View.GONE);
			icon2.setImageResource(R.drawable.icon_notify);
			title2.setText(R.string.notify);
			// The header ignores convertView and is inflated on every bind, so these counts are
			// queried again each time it is drawn.
			int inviteCount = FriendInviteTable.getInstance().queryInviteCount();
			// The badge shows pending friend invites plus unread organisation notifications, as
			// returned for the argument 0.
			inviteCount += OrganizeNotifyTable.getInstance().queryUnReadNotifys(0);
			if (inviteCount > 0) {
				tvInviteCount2.setVisibility(View.VISIBLE);
				tvInviteCount2.setText(String.valueOf(inviteCount));
				// Counts above 9 show "9+", so 12 reads "9+".
				if (inviteCount > 9) {
					tvInviteCount2.setText("9+");
				}
			}

			remind.setOnClickListener(this);

			View groupChatAssistant = convertView.findViewById(R.id.group_chat_assistant);
			TextView tvGInviteCount = (TextView) groupChatAssistant.findViewById(R.id.tv_invite_count);
			tvGInviteCount.setVisibility(View.GONE);
			View groupTextView = groupChatAssistant.findViewById(R.id.textView1);
			groupTextView.setVisibility(View.GONE);
			ImageView gIcon = (ImageView) groupChatAssistant.findViewById(R.id.img_icon);
			TextView gTitle = (TextView) groupChatAssistant.findViewById(R.id.txt_content);
			gTitle.setText(mContext.getString(R.string.group_chat_as));
			gIcon.setImageResource(R.drawable.cl_icon_group_1);

			groupChatAssistant.setOnClickListener(this);
		}
		return convertView;
	}

	/**
	 * 获得标题数
	 */
	public  int getTitleCount(){
		// Three title rows: the combined header at position 0, and rows 1 and 2 built from
		// msg_item_first.
		return !ProductConfig.isKCB() && mStlyType == STLY_TYPE_HAVE_TITLE ? 3 : 0;
	}

	public final class ViewHolder1{
		public TextView title;
		public TextView tvInviteCount;
		public ImageView icon;
		public ImageView ivShareTip;
		TextView space;
		View linelayout;
	}

	public final class ViewHolder2{
		public HeadView headView;
		public TextView title;
		public TextView txtChatTime;
		public TextView textInfo;
		public TextView tvUnread;
		public TextView tvDivider;
		public TextView tvUnreadRss;
	}

	private View loadConvertView1(View convertView, ViewHolder1 holder, final int type,ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.msg_item_first, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.title = (TextView) convertView.findViewById(R.id.txt_content);
			holder.ivShareTip = (ImageView) convertView.findViewById(R.id.share_tip);
			holder.space = (TextView) convertView.findViewById(R.id.textView1);
			holder.linelayout = convertView.findViewById(R.id.linelayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder1) convertView.getTag();
		}
		return convertView;
	}

	private View loadConvertView2(View convertView, ViewHolder2 holder, final int type,ViewGroup parent) {
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.msg_item, parent, false);
			holder.headView = (HeadView) convertView.findViewById(R.id.head_view);
			holder.tvDivider = (TextView) convertView.findViewById(R.id.tv_divider);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.txtChatTime = (TextView) convertView.findViewById(R.id.chat_time);
			holder.textInfo = (TextView) convertView.findViewById(R.id.title_desc);
			holder.tvUnread = (TextView) convertView.findViewById(R.id.tv_unread);
			holder.tvUnreadRss = (TextView) convertView.findViewById(R.id.tv_new_rss);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		// Hidden on every bind because holders are reused across chat types.
		holder.tvUnreadRss.setVisibility(View.GONE);
		return convertView;
	}

	private void loadHolderData1(ViewHolder1 holder, int position, ViewGroup parent) {
		// Default text. Only row 1 replaces it, and this method receives the raw list position.
		holder.title.setText(mContext.getResources().getString(R.string.str_address_book));
		holder.space.setVisibility(View.GONE);
		if(position == 1){
			holder.title.setText(mContext.getString(R.string.myinfo_item_title));
			holder.icon.setImageResource(R.drawable.pyq);
			// INVISIBLE keeps the dot's space, so the row layout does not shift when it toggles.
			holder.ivShareTip.setVisibility(hasCircleUnread == true ? View.VISIBLE : View.INVISIBLE);
		}else if(position == 2){
			holder.linelayout.setVisibility(View.GONE);
			holder.space.setVisibility(View.VISIBLE);
		}
	}

	private void loadHolderData2(ViewHolder2 holder, int position, ViewGroup parent) {
		ChatBox mCb = getDate().get(position);
		// Resets every view the type branches below toggle, since a recycled holder may carry
		// state from another chat type.
		holder.tvUnreadRss.setVisibility(View.GONE);
		holder.tvUnread.setVisibility(View.GONE);
		holder.title.setText(mCb.getChatTitle());
		holder.txtChatTime.setVisibility(View.VISIBLE);
		holder.textInfo.setVisibility(View.VISIBLE);
		holder.tvDivider.setVisibility(View.GONE);
		// Type 4 and type 5 show no unread number and no time via setTimeAndCount. Types 1 and 2
		// get a chat preview. Every other type goes to loadOtherBox.
		if(mCb.getChatType()== 4){
			loadRssItem(holder,mCb);
		}else if(mCb.getChatType() == 5){//留言
			loadLeaveMessageItem(holder,mCb);
		}else{
			setTimeAndCount(holder,mCb);
			if(mCb.getChatType() == 2
					||mCb.getChatType() == 1){
				loadChatItem(holder,mCb);
			}else{
				loadOtherBox(holder.headView,holder.textInfo,holder.title,holder.txtChatTime,mCb);
			}

		}
	}

	/**
	 * Types 6 to 12 each set a fixed title and icon and hide the content line when it is empty.
	 * Any other type leaves the views as the caller set them.
	 */
	private void loadOtherBox(HeadView head,TextView text ,TextView title,TextView txtTime,ChatBox mCb){
		switch (mCb.getChatType()) {
			case 6:
				title.setText(R.string.str_msg_homework);
				head.setDefaultImage(R.drawable.icon_imschool_work);
				if (!TextUtils.isEmpty(mCb.getChatContent())) {
					text.setText(mContext.getString(R.string.str_msg_homework_contentsubject_tip,mCb.getChatContent()));
				} else {
					text.setVisibility(View.GONE);
				}
				break;
			case 7:
				title.setText(R.string.str_msg_notice);
				head.setDefaultImage(R.drawable.icon_imschool_notice);
				if (!TextUtils.isEmpty(mCb.getChatContent())) {
					text.setText(mCb.getChatContent());
				} else {
					text.setVisibility(View.GONE);
				}
				break;
			case 8:
				title.setText(R.string.str_msg_active);
				head.setDefaultImage(R.drawable.icon_imschool_active);
				if (!TextUtils.isEmpty(mCb.getChatContent())) {
					text.setText(mCb.getChatContent());
				} else {
					text.setVisibility(View.GONE);
				}
				break;
			case 9:
				title.setText(R.string.str_msg_remind);
				head.setDefaultImage(R.drawable.icon_imschool_remind);
				// Writes the fixed tip into the passed ChatBox itself, replacing whatever content
				// it held.
				mCb.setChatContent(mContext.getString(R.string.str_msg_remind_content_tip));
				if (!TextUtils.isEmpty(mCb.getChatContent())) {
					text.setText(mCb.getChatContent());
				} else {
					text.setVisibility(View.GONE);
				}
				break;
			case 10:
				title.setText(R.string.str_msg_achievement);
				head.setDefaultImage(R.drawable.icon_imschool_exam);
				if (!TextUtils.isEmpty(mCb.getChatContent())) {
					text.setText(mCb.getChatContent());
				} else {
					text.setVisibility(View.GONE);
				}
				break;
			case 11:
				head.setDefaultImage(R.drawable.icon_org_pop);
				title.setText(R.string.str_msg_orgpop);
				if (!TextUtils.isEmpty(mCb.getChatContent())) {
					text.setText(mCb.getChatContent());
				} else {
					text.setVisibility(View.GONE);
				}
				break;
			case 12:
				head.setDefaultImage(R.drawable.icon_app_help);
				title.setText(R.string.help_note);
				if (!TextUtils.isEmpty(mCb.getChatContent())) {
					text.setText(mCb.getChatContent());
				} else {
					text.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
	}


	private void setTimeAndCount(ViewHolder2 holder, ChatBox mCb) {
		holder.txtChatTime.setText(DateViewUtil.getTimeString(mCb.getTimestamp(),mContext.getResources()));
		// Zero or negative counts show no badge.
		if (!(mCb.getUnreadCounte() <= 0)) {
			holder.tvUnread.setVisibility(View.VISIBLE);
			holder.tvUnread.setText(String.valueOf(mCb.getUnreadCounte()));
			if(mCb.getUnreadCounte() > 9){
				holder.tvUnread.setText("9+");
			}
		}
	}

	private void loadRssItem(ViewHolder2 holder,ChatBox mCb) {
		if(ProductConfig.isKCB()){
			holder.tvDivider.setVisibility(View.VISIBLE);
			holder.headView.setDefaultImage(R.drawable.org_default_logo);
		}else{
			holder.headView.setDefaultImage(R.drawable.icon_org_subscribe_msg);
		}
		// Subscription rows show only a dot for unread, never a number.
		if(!(mCb.getUnreadCounte() <= 0) ){
			holder.tvUnreadRss.setVisibility(View.VISIBLE);
		}

		// The time is shown only together with content.
		if(!TextUtils.isEmpty(mCb.getChatContent())){
			holder.txtChatTime.setText(DateViewUtil.getTimeString(mCb.getTimestamp(),mContext.getResources()));
			holder.textInfo.setText(mCb.getChatContent());
		}else{
			holder.txtChatTime.setVisibility(View.GONE);
			holder.textInfo.setVisibility(View.GONE);
		}
	}

	private void loadLeaveMessageItem(ViewHolder2 holder,ChatBox mCb) {
		holder.tvDivider.setVisibility(View.VISIBLE);
		holder.headView.setDefaultImage(R.drawable.icon_leave_message);
		if(!(mCb.getUnreadCounte() <= 0)
				){
			holder.tvUnreadRss.setVisibility(View.VISIBLE);
		}
		holder.txtChatTime.setVisibility(View.GONE);
		holder.textInfo.setVisibility(View.GONE);
	}

	private void loadChatItem(ViewHolder2 holder,ChatBox mCb) {
		// The text size in pixels is truncated to int.
		holder.textInfo.setText(ResourceUtil.getChatInfo(mCb.getMsgType(),mCb.getChatContent(),(int)holder.textInfo.getTextSize()));
		if (mCb.getChatType() == 1) {
			// Throws NumberFormatException if the chat id is not numeric.
			holder.headView.updateHead(Integer.parseInt(mCb.getChatId()), mCb.getChatTitle(), false, false);
		}else {
			// 群聊按ID取一个默认群头像
			int group = Integer.parseInt(mCb.getChatId())%5;
			if (group == 0) {
				holder.headView.setDefaultImage(R.drawable.cl_icon_group);
			}else if(group == 1){
				holder.headView.setDefaultImage(R.drawable.cl_icon_group_1);
			}else if(group == 2){
				holder.headView.setDefaultImage(R.drawable.cl_icon_group_2);
			}else if(group == 3){
				holder.headView.setDefaultImage(R.drawable.cl_icon_group_3);
			}else if(group == 4){
				holder.headView.setDefaultImage(R.drawable.cl_icon_group_4);
			}
		}
	}


	@Override
	public void onClick(View v) {
		// Only the three tiles of the combined header register this listener.
		int viewId = v.getId();
		if (viewId == R.id.leave_word) {
			mContext.startActivity(new Intent(mContext,LeaveMessageActivity.class));
		} else if (viewId == R.id.remind) {
			mContext.startActivity(new Intent(mContext,NotifyActivity.class));
		} else if (viewId == R.id.group_chat_assistant) {
			mContext.startActivity(new Intent(mContext, GroupListActivity.class));
		}
	}

	/**
	 * Takes a chat index, not a list position; callers subtract getTitleCount() first.
	 */
	public ChatBox getData(int index){
		return mList.get(index);
	}
	
	public void cleanData(){
		// Unlike setData, this refreshes the list itself.
		mList.clear();
		notifyDataSetChanged();
	}
}
