/*
 * Turns a list of DemandPushEntry items into rows of the item_ilaunched layout. setData replaces
 * the rows and addData appends to them, and both notify the list. getView reuses row views through
 * a ViewHolder stored as the view's tag, and loadItemData fills in the title, time, status and an
 * unread highlight. The title names the originator, whose nickname comes from the friend service,
 * and the demand type.
 */
package com.dravivan.org.demand;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.department.DemandPushEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.org.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @ 名称: 已批准的适配数据
 */
public class IApprovedAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<DemandPushEntry> mListData = new ArrayList<>();


    public IApprovedAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * A null list leaves the adapter empty instead of failing.
     */
    public void setData(List<DemandPushEntry> data) {
        mListData.clear();
        if (data != null) {
            mListData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows; a null list only triggers a refresh.
     */
    public void addData(List<DemandPushEntry> data) {
        if (data != null) {
            mListData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public DemandPushEntry getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change whenever rows are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Row views are looked up once when the row is inflated; recycled rows get the cached
        // holder back through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the layout params from the row's root element are
            // not applied.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_ilaunched, null);
            holder.demandTitle = (TextView) convertView.findViewById(R.id.demand_title);
            holder.demandTime = (TextView) convertView.findViewById(R.id.demand_time);
            holder.demandStatus = (TextView) convertView.findViewById(R.id.demand_status);
            holder.layout = convertView.findViewById(R.id.item_ilaunched_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        loadItemData(position, holder);

        return convertView;
    }

    private void loadItemData(int position, ViewHolder holder) {
        holder.demandTitle.setText(getTitle(position));
        // The row time is the entry's getLunchTime value.
        holder.demandTime.setText(parseTime(getItem(position).getLunchTime()));
        holder.demandStatus.setText(parseStatus(getItem(position).getHandleResult()));
        // isRead 0 marks an unread row in light blue; any other value draws it white.
        if (0 == getItem(position).getIsRead()) {
            holder.layout.setBackgroundColor(mActivity.getResources().getColor(R.color.light_blue));
        } else {
            holder.layout.setBackgroundColor(Color.WHITE);
        }
    }

    private String parseTime(long time) {

        // Creates a new formatter on each call and uses the device's default time zone. For
        // example, 0 ms renders as 1970-01-01 00:00:00 when that zone is UTC.
        SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date(time));
    }

    private String parseStatus(int status) {
        String statusString="";

        // Codes 0 to 3 select wait_for_approve, demand_agree, demand_reject and demand_back; any
        // other code gives an empty status.
        switch(status) {
            case 0:
                statusString = mActivity.getString(R.string.wait_for_approve);
                break;

            case 1:
                statusString = mActivity.getString(R.string.demand_agree);
                break;

            case 2:
                statusString = mActivity.getString(R.string.demand_reject);
                break;

            case 3:
                statusString = mActivity.getString(R.string.demand_back);
                break;

        }

        return statusString;
    }

    private String getTitle(int position) {
        String title = mActivity.getString(R.string.demand_item_title);
        // Falls back to the numeric originator id when the friend service returns no nickname.
        String originatorName= ServiceManager.getInstance().getIFriendService().getUserNick(getItem(position).getOriginator());
        if(TextUtils.isEmpty(originatorName)){
            originatorName = String.valueOf(getItem(position).getOriginator());
        }
        String demandType = "";
        // Types 1 to 6 select their label strings; any other type leaves the label empty.
        switch (getItem(position).getDemandType()) {
            case 1: {
                demandType = mActivity.getString(R.string.demand_leave);
                break;
            }
            case 2: {
                demandType = mActivity.getString(R.string.demand_use);
                break;
            }
            case 3: {
                demandType = mActivity.getString(R.string.demand_repay);
                break;
            }
            case 4: {
                demandType = mActivity.getString(R.string.demand_request);
                break;
            }
            case 5: {
                demandType = mActivity.getString(R.string.demand_travel);
                break;
            }
            case 6: {
                demandType = mActivity.getString(R.string.demand_report);
                break;
            }
        }
        // demand_item_title is used as a format pattern that takes the originator name first and
        // the type label second.
        return String.format(title,originatorName,demandType);
    }

    class ViewHolder {
        TextView demandTitle;
        TextView demandTime;
        TextView demandStatus;
        View layout;
    }
}
