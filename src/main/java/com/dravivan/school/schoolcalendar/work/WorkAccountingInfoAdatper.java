/*
 * Shows one row per WorkTimeUseEntity: the user's nickname, looked up from the school service on
 * every bind, and the use time formatted through str_accounting_item. setDataSource copies the
 * given list and calls notifyDataSetChanged. getView reuses recycled rows but finds both text
 * views again each time.
 */
package com.dravivan.school.schoolcalendar.work;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.school.WorkTimeUseEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.school.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业完成情况统计列表：每个用户（昵称）和他在这个作业上用的分钟数
 */
public class WorkAccountingInfoAdatper extends BaseAdapter {

    private Context context;

    private List<WorkTimeUseEntity> data = new ArrayList<WorkTimeUseEntity>();

    public WorkAccountingInfoAdatper(Context context) {
        this.context = context;
    }

    /**
     * 设置数据并刷新；null 清空列表
     */
    public void setDataSource(List<WorkTimeUseEntity> results) {
        // The caller's list is copied, so later changes to that list's contents do not reach the
        // adapter until the next call.
        data.clear();
        if (results != null) {
            data.addAll(results);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public WorkTimeUseEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // There is no view holder, so a recycled row keeps only its inflated layout, and its
            // views are found again below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_accounting_info, parent, false);
        }
        // data.get throws on a position outside the list.
        WorkTimeUseEntity item = getItem(position);
        // 昵称在好友昵称通知(6488075)到来后由 notifyDataSetChanged 刷新
        ((TextView) convertView.findViewById(R.id.txt_name)).setText(ServiceManager.getInstance()
                .getISchoolService().getUserNick(item.getUserId()));
        ((TextView) convertView.findViewById(R.id.txt_time)).setText(context.getString(
                R.string.str_accounting_item, String.valueOf(item.getUseTime())));
        // Both texts are set on every call, so a recycled row never shows the previous user's
        // values.
        return convertView;
    }
}
