/*
 * Adapts a list of ExamEntity to rows of item_examlist_layout, each showing the exam name and a
 * date. setDataSource copies the caller's list into the adapter's own list. getView reuses
 * recycled rows through a ViewHolder kept as the row's tag, so each row's two text views are
 * looked up only once.
 */
package com.dravivan.school.schoolcalendar.achievement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.school.ExamEntity;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A class's exams, one row each: the exam name and the day it was counted (its create day when it
 * has no count time). ExamListActivity gives the rows newest first.
 */
public class ExamListAdapter extends BaseAdapter {

    private Context context;
    private List<ExamEntity> data = new ArrayList<ExamEntity>();

    public ExamListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given exams in; null empties the list.
     */
    public void setDataSource(List<ExamEntity> data) {
        // This does not call notifyDataSetChanged, so a list already on screen redraws only after
        // the caller or something else notifies.
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ExamEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is made only for a freshly inflated row; recycled rows already carry one in
        // their tag.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_examlist_layout, parent, false);
            holder.txtName = (TextView) ResourceUtil.findViewById(convertView, R.id.txt_name);
            holder.txtTime = (TextView) ResourceUtil.findViewById(convertView, R.id.txt_time);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        ExamEntity exam = getItem(position);
        holder.txtName.setText(exam.getName());
        // The count time wins when it is positive. With countTime 0 and createTime 1420000000, the
        // create time is shown.
        long time = exam.getCountTime() > 0 ? exam.getCountTime() : exam.getCreateTime();
        // When both times are 0 or less, the date text is set to empty, which also clears any date
        // left on a recycled row.
        holder.txtTime.setText(time > 0 ? DateUtil.formatYMD(time) : "");
        return convertView;
    }

    /**
     * Caches the name and time views of one row.
     */
    static class ViewHolder {
        TextView txtName;
        TextView txtTime;
    }
}
