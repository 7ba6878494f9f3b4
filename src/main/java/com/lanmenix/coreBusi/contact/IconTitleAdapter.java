/*
 * A list adapter that shows a mixed list as rows of an avatar and a title, using a view holder
 * stored in each row's tag to reuse inflated rows. Users and friend invites show their user name,
 * with an avatar keyed on their user id. Groups show the group name with the sponsor's avatar. The
 * list is held by reference, so setData and cleanData act on the caller's own list.
 */
package com.lanmenix.coreBusi.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.FriendInvite;
import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.HeadView;
import com.lanmenix.coreBusi.R;

import java.util.ArrayList;
import java.util.List;

public class IconTitleAdapter extends BaseAdapter {
	Context mContext;
	private MediaFileHelper fileHelper;
	private LayoutInflater mInflater;

	/**
	 * Raw list that may hold any object type; setData only swaps this reference and, unlike
	 * cleanData, does not call notifyDataSetChanged.
	 */
	private List mList = new ArrayList();

	public IconTitleAdapter(Context context) {
		mContext = context;
		fileHelper = new MediaFileHelper(context);
		mInflater = LayoutInflater.from(mContext);
	}

	private List getDate() {
		return mList;
	}

	public void setData(List list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return getDate().size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its holder cached only when no recycled view is offered;
		// otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.add_friend_list_item, null);
			holder = new ViewHolder();
			holder.icon = (HeadView) convertView.findViewById(R.id.head_view_small);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.friendStatus = (TextView) convertView.findViewById(R.id.friend_flag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Object obj = getDate().get(position);

		// The type check picks the name and avatar source; an object of any other type leaves a
		// recycled row showing its previous contents.
		if(obj instanceof UserEntity){
			UserEntity userEntity = (UserEntity)obj;
			holder.title.setText(userEntity.getUserName());
			holder.icon.updateHead(userEntity.getUserId(),userEntity.getUserName(),true,false);
		}else if(obj instanceof FriendInvite){
			FriendInvite userEntity = (FriendInvite)obj;
			holder.title.setText(userEntity.getUserName());
			holder.icon.updateHead(userEntity.getUserId(),userEntity.getUserName(),true,false);
		}else if(obj instanceof GroupEntity){
			GroupEntity groupEntity = (GroupEntity)obj;
			holder.title.setText(groupEntity.getGroupName());
			holder.icon.updateHead(groupEntity.getSponsorId(),groupEntity.getSponsorName(),true,false);
		}

		return convertView;
	}

	/**
	 * Same lookup as getItem; an out-of-range position throws from the list.
	 */
	public Object getData(int poss) {
		return mList.get(poss);
	}

	public void cleanData() {
		// Clears the list in place, so a list passed to setData is emptied for its caller too,
		// then the view is refreshed.
		mList.clear();
		notifyDataSetChanged();
	}

	public final class ViewHolder {
		public HeadView icon;
		public TextView title;
		public TextView friendStatus;
	}
}
