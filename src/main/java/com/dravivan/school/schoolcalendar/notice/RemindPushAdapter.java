/*
 * Binds remind messages into list rows and picks one of two looks from the entity's type. Type 1
 * gets a red divider, the not-at-school title, text and icon, and a visible dial area that opens
 * the dialer with the entity's phone number. Every other type hides the dial area and uses the
 * green at-school title, text and icon. Both looks fill the time from the entity timestamp and put
 * the sender's trimmed nickname, looked up through the school service, into the content text.
 */
package com.dravivan.school.schoolcalendar.notice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.dravivan.basePro.service.entity.school.RemindEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.school.schoolcalendar.SchoolMsgAdapter;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;

public class RemindPushAdapter extends SchoolMsgAdapter<RemindEntity> {

	public RemindPushAdapter(Context context) {
		super(context);
	}

	@Override
	public int obtainItemLayout() {
		return R.layout.item_remindpush_item;
	}

	@Override
	public void loadItemView(View convertView, ViewHolder holder) {
		holder.dialImg = (ImageView)ResourceUtil.findViewById(convertView,R.id.dial_img);
		holder.dialView = ResourceUtil.findViewById(convertView,R.id.dial_layout);
	}

	@Override
	public void loadItem(int position, ViewHolder holder) {
		final RemindEntity work = getItem(position);
		holder.timeTxt.setText(DateUtil.getDateByteTime(work.getTimeStamp()));
		String userName = ServiceManager.getInstance().getISchoolService()
				.getUserNick(work.getUserId()).trim();
		if (work.getType() == 1) {	// 没到校
			// Rows are recycled, so both branches set the dial area's visibility. Without that, a
			// reused row could keep the dial area from an earlier type-1 item.
			holder.dialView.setVisibility(View.VISIBLE);
			holder.titleTxt.setText(ResourceUtil.getString(R.string.str_remind_undo_msg));
			holder.diver.setBackgroundResource(R.color.color_cf2e25);
			holder.contentTxt.setText(mContext.getString(
					R.string.str_remind_tip_nottoschool,userName));
			holder.titleImg.setImageResource(R.drawable.icon_school_msg_nottoschool);
			holder.dialView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String phone = work.getPhone();
					Intent intent = new Intent(Intent.ACTION_DIAL);
					// ACTION_DIAL only opens the dialer with the number filled in. The user still
					// places the call.
					intent.setData(Uri.parse("tel:" + phone));
					mContext.startActivity(intent);
				}
			});
		} else {	// 到校
			holder.dialView.setVisibility(View.GONE);
			holder.titleTxt.setText(ResourceUtil.getString(R.string.str_remind_msg));
			holder.diver.setBackgroundResource(R.color.color_01b94f);
			holder.contentTxt.setText(mContext.getString(
					R.string.str_remind_tip_toschool,userName));
			holder.titleImg.setImageResource(R.drawable.icon_school_msg_toschool);
		}
	}
}
