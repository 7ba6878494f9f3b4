/*
 * Renders notice entries in the shared school message list and opens the detail screen on click.
 * Each row is drawn in one of two layouts, chosen by the notice's scope.
 */
package com.dravivan.school.schoolcalendar.notice;

import android.content.Context;
import android.view.View;

import com.dravivan.basePro.service.entity.school.NoticeEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.school.schoolcalendar.SchoolMsgAdapter;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;

/**
 * 通知推送
 */
public class NoticePushAdapter extends SchoolMsgAdapter<NoticeEntity> {

    public NoticePushAdapter(Context context) {
        super(context);
    }

    @Override
    public void loadItem(int position, ViewHolder holder) {
        NoticeEntity work = getItem(position);
        // Scope 1 is a class notice. The row shows the class, puts the notice name in the content
        // line, and shows the publisher nickname unless the uid is 0. Every other scope is drawn
        // as a school notice: the class is hidden, the name goes in the subject line, and the body
        // text goes in the content line.
        if(work.getScope()==1){
            holder.classTxt.setVisibility(View.VISIBLE);
            holder.titleTxt.setText(ResourceUtil.getString(R.string.str_notice_msg));
            holder.classTxt.setText(mContext.getString(
                    R.string.str_content_class, work.getClassName()));
            holder.contentTxt.setText(mContext
                    .getString(R.string.str_content_overview, work.getNoticeName()));

            if(work.getPublishUid()==0){
                holder.subjectTxt.setVisibility(View.GONE);
            } else {
                holder.subjectTxt.setVisibility(View.VISIBLE);
                String userName = ServiceManager.getInstance().getISchoolService().getUserNick(work.getPublishUid());
                holder.subjectTxt.setText(mContext
                        .getString(R.string.str_content_publish_uid,userName ));
            }
        }else {
            holder.classTxt.setVisibility(View.GONE);
            holder.subjectTxt.setVisibility(View.VISIBLE);
            holder.titleTxt.setText(ResourceUtil.getString(R.string.str_notice_school_msg));
            holder.subjectTxt.setText(mContext
                    .getString(R.string.str_cotent_title, work.getNoticeName()));
            holder.contentTxt.setText(mContext
                    .getString(R.string.str_content_overview, work.getNoticeContent()));
        }

        // The timestamp is stored as a string and parsed to milliseconds here. A non-numeric value
        // would throw.
        holder.timeTxt.setText(DateUtil.getDateByteTime(Long.parseLong(work.getNoticeTimestamp())));

        holder.diver.setBackgroundResource(R.color.color_cf2e25);
        holder.titleImg.setImageResource(R.drawable.icon_school_msg_notice);
        // The base adapter wires the row so that a click reaches onItemClick with this position.
        registerItemListener(holder, position);

    }

    @Override
    public void onItemClick(int position) {
        NoticeEntity work = getItem(position);
        // A null item is ignored. Otherwise the Context overload of the launcher opens the notice
        // detail.
        if (work != null) {
            NoticeDetailActivitiy.actionLuanch(mContext, work.getNoticeId());
        }

    }
}
