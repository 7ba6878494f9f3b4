/*
 * Fills rows of the shared SchoolMsgAdapter layout with activity entries. Each row hides the
 * subject field and shows the activity's publish time, a fixed activity title, colour and icon,
 * and the class and activity name through format strings. A tap opens the detail screen for that
 * activity's id.
 */
package com.dravivan.school.schoolcalendar.notice;

import android.content.Context;
import android.view.View;

import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.school.schoolcalendar.SchoolMsgAdapter;
import com.dravivan.school.schoolcalendar.act.ClassActDetailActivitiy;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;

/**提醒：活动推动adapter
 */
public class ActivePushAdapter extends SchoolMsgAdapter<ActiveEntity>{

	public ActivePushAdapter(Context context) {
		super(context);
	}

	@Override
	public void loadItem(int position, SchoolMsgAdapter<ActiveEntity>.ViewHolder holder) {
		holder.subjectTxt.setVisibility(View.GONE);
		ActiveEntity work = getItem(position);
		holder.timeTxt.setText(DateUtil.getDateByteTime(work.getPubTime()));
		holder.titleTxt.setText(ResourceUtil.getString(R.string.str_active_msg));
		holder.diver.setBackgroundResource(R.color.color_2871ca);
		holder.titleImg.setImageResource(R.drawable.icon_school_msg_active);
		holder.classTxt.setText(mContext.getString(R.string.str_content_class, work.getClassName()));
		holder.contentTxt.setText(mContext.getString(R.string.str_content_overview, work.getActiveName()));
		// Called after binding so the click listener is attached with this row's current position.
		registerItemListener(holder, position);
	}

	@Override
	public void onItemClick(int position) {
		ActiveEntity work = getItem(position);
		// A null entry means there is nothing to open, so the tap is ignored.
		if (work != null) {
			ClassActDetailActivitiy.actionLuanch(mContext, work.getActiveId());
		}
		
	}

}
