/*
 * Adapter for a grouped, alphabetical user list that can put an optional creator row at the top.
 * When a creator is set, position 0 returns that creator and getTitleCount reports one extra
 * leading row; other positions go to the base adapter's getItem. Each row shows a name and head
 * image. In type 100, every user row also shows a selected or unselected icon, and a letter label
 * appears wherever isShowTitle reports a new pinyin initial. A MediaFileHelper created for each
 * adapter redraws the list when a download finishes.
 */
package com.lanmenix.coreBusi.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.GroupListStyleAdapter;
import com.dravivan.component.HeadView;
import com.lanmenix.coreBusi.R;

public class FilterUserAdapter extends GroupListStyleAdapter {

	private static final String TAG = FilterUserAdapter.class.getSimpleName();
	/**
	 * Display mode: 100 turns on the selection icons, and any other value hides them.
	 */
	private int stlye;
	private LayoutInflater inflater;
	private Context mContext;
	private UserEntity mCreater;
	MediaFileHelper mediaFileHelper;// 头像显示

	/**
	 * Redraws every row whenever the helper reports a finished download.
	 */
	private MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {

		@Override
		public void onFileDownload(MediaFileHelper.UiParams obj) {
			notifyDataSetChanged();
		}
	};

	public FilterUserAdapter(Context context, int type) {
		super(context, type);
		mContext = context;
		mediaFileHelper = new MediaFileHelper(context);
		stlye = type;
		inflater = LayoutInflater.from(context);
		mediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);
	}

	@Override
	public int getType() {
		return stlye;
	}

	@Override
	public void setType(int Type) {
		stlye = Type;

	}

	public UserEntity getCreater() {
		return mCreater;
	}

	public void setCreater(UserEntity creater) {
		this.mCreater = creater;
	}

	/**
	 * Position 0 is the creator only while one is set; otherwise every position goes to the base
	 * adapter unchanged.
	 */
	@Override
	public Object getItem(int arg0) {
		if (mCreater != null && arg0 == 0) {
			return mCreater;
		} else {
			return super.getItem(arg0);
		}
	}

	@Override
	public int getTitleCount() {
		int count = 0;

		if (mCreater != null) {
			count += 1;
		}

		return count;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (null == contentView) {
			holder = new ViewHolder();
			contentView = inflater.inflate(R.layout.create_invite_user_item, null);
			holder.lable = (LinearLayout) contentView.findViewById(R.id.lin_lable);
			holder.txtLable = (TextView) contentView.findViewById(R.id.txt_lable);
			holder.textView = (TextView) contentView.findViewById(R.id.name);
			holder.head = (HeadView) contentView.findViewById(R.id.head);
			holder.choose = (ImageView) contentView.findViewById(R.id.choose);
			holder.diver = contentView.findViewById(R.id.diver);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		// The creator row shows the creater label and hides the choose icon and divider. Both
		// branches set the visibility of the choose icon, label and divider every time, because
		// rows are recycled between the two kinds.
		if (position == 0 && mCreater != null) {
			holder.choose.setVisibility(View.GONE);
			holder.lable.setVisibility(View.VISIBLE);
			holder.txtLable.setText(R.string.creater);
			holder.textView.setText(mCreater.getUserName());
			holder.diver.setVisibility(View.GONE);
			holder.head.updateHead(mCreater.getUserId(),
					ServiceManager.getInstance().getIFriendService().getUserNick(mCreater.getUserId()), false, false);
		} else {
			UserEntity user = (UserEntity) getItem(position);

			if (stlye == 100) {
				holder.choose.setVisibility(View.VISIBLE);
				if (user.isSelected()) {
					holder.choose.setBackgroundResource(R.drawable.icon_choosed);
				} else {
					holder.choose.setBackgroundResource(R.drawable.icon_choose_default);
				}
			} else {
				holder.choose.setVisibility(View.GONE);
			}

			if (showLine(position)) {
				holder.diver.setVisibility(View.VISIBLE);
			} else {
				holder.diver.setVisibility(View.GONE);
			}

			if (isShowTitle(user, position)) {
				holder.lable.setVisibility(View.VISIBLE);
				// The label shows the first character of the user's pinyin; the "" prefix turns
				// that character into a String.
				holder.txtLable.setText("" + getFirstChar(user.getPinyin()));
			} else {
				holder.lable.setVisibility(View.GONE);
			}
			holder.textView.setText(user.getUserName());
			holder.head.updateHead(user.getUserId(),
					ServiceManager.getInstance().getIFriendService().getUserNick(user.getUserId()), false, false);
			// The keyed tag holds the user id, and the plain tag keeps the holder.
			contentView.setTag(R.id.delet_friend_id_tag, Integer.valueOf(user.getUserId()));
		}

		return contentView;
	}

	private class ViewHolder {
		LinearLayout lable;
		TextView txtLable;
		ImageView choose;
		TextView textView;
		View diver;
		HeadView head;
	}
}
