/*
 * Binds homework push records into the shared SchoolMsgAdapter row layout and opens the homework
 * detail screen when a row is tapped. Each row shows the formatted publish time, a fixed homework
 * title and orange divider, the class and subject, and a summary that falls back to the first
 * attachment's kind when the homework has no text.
 */
package com.dravivan.school.schoolcalendar.work;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.school.schoolcalendar.SchoolMsgAdapter;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;

import java.util.List;

public class WorkPushAdapter extends SchoolMsgAdapter<Homework> {
    public WorkPushAdapter(Context context) {
        super(context);
    }

    @Override
    public void loadItem(int position, ViewHolder holder) {
        Homework work=getItem(position);
        // The publish timestamp is held as a string and parsed as a long; a non-numeric value
        // throws NumberFormatException.
        holder.timeTxt.setText(DateUtil.getDateByteTime(Long.parseLong(work.getPublishTimestamp())));
        holder.titleTxt.setText(ResourceUtil.getString(R.string.str_homework_msg));
        holder.diver.setBackgroundResource(R.color.color_ec7a00);
        holder.classTxt.setText(mContext.getString(R.string.str_content_class,work.getClassName()));
        holder.subjectTxt.setText(mContext.getString(R.string.str_content_subject,work.getSubject()));
        holder.contentTxt.setText(mContext.getString(R.string.str_content_overview,getContent(work)));
        registerItemListener(holder,position);
    }

    @Override
    public void onItemClick(int position) {
        Homework homeWork=getItem(position);
        Intent intent = new Intent(mContext, WorkDetailNewActivity.class);
        // Same workId extra key that WorkShowActivity uses when it opens details.
        intent.putExtra("workId", homeWork.getHomeworkId());
        mContext.startActivity(intent);
    }

    // 无文字内容时按第一个附件的类型显示概要
    private String getContent(Homework work){
        // Example: empty text with a first attachment of type 1 returns the image label. A null
        // first attachment maps to 4, which, like any type other than 1, 2 or 3, falls through and
        // returns the empty or null text itself.
        if(TextUtils.isEmpty(work.getWordContent())){
           List<FileParam> attachs=work.getAttachs();
            if(attachs!=null && !attachs.isEmpty()){
                FileParam file=attachs.get(0);
                int fileType = file == null ? 4: file.getFileType();
                switch (fileType){
                    case  2:
                        return mContext.getString(R.string.str_work_type_audio);
                    case  1:
                        return mContext.getString(R.string.str_work_type_image);
                    case  3:
                        return mContext.getString(R.string.str_work_type_video);
                }
            }

        }
        return  work.getWordContent();
    }
}
