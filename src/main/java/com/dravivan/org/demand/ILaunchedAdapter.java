/*
 * Turns DemandHandlePushEntry records, demands the current user launched, into rows of the
 * item_ilaunched layout. DemandFragment stores this same record type after a successful send.
 * setData replaces the rows and addData appends to them. getView recycles rows through a
 * ViewHolder stored as the view's tag, and loadItemData fills in the title, launch time, status
 * and an unread highlight. The title always names the signed-in user, read from the auth service.
 */
package com.dravivan.org.demand;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.department.DemandHandlePushEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.org.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @ 名称: 我发起的适配数据
 */
public class ILaunchedAdapter extends BaseAdapter {
    private Context mContext;
    private List<DemandHandlePushEntry> mListData = new ArrayList<>();


    public ILaunchedAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<DemandHandlePushEntry> data) {
        mListData.clear();
        // The entries are copied into the adapter's own list, so later additions or removals in
        // the caller's list are not seen.
        mListData.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<DemandHandlePushEntry> data) {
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
    public DemandHandlePushEntry getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated row and cached in the holder; recycled rows reach
        // the holder through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ilaunched, null);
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
        // Uses getLaunchTime, which DemandFragment sets to the local clock when it records a
        // successful send.
        holder.demandTime.setText(parseTime(getItem(position).getLaunchTime()));
        holder.demandStatus.setText(parseStatus(getItem(position).getHandleResult()));
        // isRead 0 draws the row light blue as unread. DemandFragment records its own sends with
        // 1, so they start out white.
        if (0 == getItem(position).getIsRead()) {
            holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.light_blue));
        } else {
            holder.layout.setBackgroundColor(Color.WHITE);
        }
    }

    private String parseTime(long time) {

        // Formats epoch milliseconds in the device's default time zone, using a new formatter on
        // each call.
        SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date(time));
    }

    private String parseStatus(int status) {
        String statusString="";

        // Codes 0 to 3 select wait_for_approve, demand_agree, demand_reject and demand_back, and
        // other codes show nothing. A freshly recorded send has code 0.
        switch(status) {
            case 0:
                statusString = mContext.getString(R.string.wait_for_approve);
                break;

            case 1:
                statusString = mContext.getString(R.string.demand_agree);
                break;

            case 2:
                statusString = mContext.getString(R.string.demand_reject);
                break;

            case 3:
                statusString = mContext.getString(R.string.demand_back);
                break;

        }

        return statusString;
    }

    private String getTitle(int position) {
        String title = mContext.getString(R.string.demand_item_title);
        // The user's name is read from the auth service each time a row is bound, not taken from
        // the entry.
        String selfName= ServiceManager.getInstance().getIAuthService().getSelfName();
        String demandType = "";
        // Types 1 to 6 select a label; any other type formats the title with an empty label.
        switch (getItem(position).getDemandType()) {
            case 1: {
                demandType = mContext.getString(R.string.demand_leave);
                break;
            }
            case 2: {
                demandType = mContext.getString(R.string.demand_use);
                break;
            }
            case 3: {
                demandType = mContext.getString(R.string.demand_repay);
                break;
            }
            case 4: {
                demandType = mContext.getString(R.string.demand_request);
                break;
            }
            case 5: {
                demandType = mContext.getString(R.string.demand_travel);
                break;
            }
            case 6: {
                demandType = mContext.getString(R.string.demand_report);
                break;
            }
        }
        // The user's name and then the type label fill the two arguments of the demand_item_title
        // pattern.
        return String.format(title,selfName,demandType);
    }

    class ViewHolder {
        TextView demandTitle;
        TextView demandTime;
        TextView demandStatus;
        View layout;
    }
}
