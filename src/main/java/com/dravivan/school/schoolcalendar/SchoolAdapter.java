package com.dravivan.school.schoolcalendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.school.SchoolContent;
import com.lanmenix.school.R;

import java.util.List;

/**
 * This list adapter shows school content entries with a type icon. Unread items show either a
 * count or a dot, depending on isShowToday.
 */
public class SchoolAdapter extends BaseAdapter {

    private final static String TAG = SchoolAdapter.class.getSimpleName();

    class ViewHolder {
        ImageView imgIcon;
        TextView  txtName;
        TextView  txtTodayCount;

        ImageView nTodayTip;
    }
    private Context               context;

    private List<SchoolContent> data;
    private boolean               isShowToday;


    public SchoolAdapter(Context context, List<SchoolContent> data, boolean isShowToday) {
        this.context = context;
        this.data = data;
        this.isShowToday = isShowToday;
    }

    @Override
    public int getCount() {
        // Null data yields zero rows. getItem is then never called, since positions stay below
        // getCount.
        return data == null ? 0 : data.size();
    }

    @Override
    public SchoolContent getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row reuses its holder through the view tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_school, parent,false);
            viewHolder.imgIcon =
                    (ImageView) convertView.findViewById(R.id.img_left);
            viewHolder.txtName =
                    (TextView) convertView.findViewById(R.id.txt_name);
            viewHolder.txtTodayCount = (TextView) convertView.findViewById(R.id.txt_count);
            viewHolder.nTodayTip = (ImageView)convertView.findViewById(R.id.ntodaytip);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        loadItemData(position, viewHolder);
        return convertView;

    }

    private void loadItemData(int position, ViewHolder viewHolder) {
        SchoolContent sc = getItem(position);
        viewHolder.imgIcon.setImageResource(getIconByType(sc.type));
        viewHolder.txtName.setText(sc.name);
        // Both markers are reset on every bind, because a recycled row may still show the previous
        // item's marker.
        viewHolder.nTodayTip.setVisibility(View.GONE);
        viewHolder.txtTodayCount.setVisibility(View.GONE);
        // When true, a non-zero unReadCount shows as a number, for example 3 shows "3". When
        // false, it only shows the dot.
        if(isShowToday) {
            if (sc.unReadCount != 0){
                viewHolder.txtTodayCount.setText(String.valueOf(sc.unReadCount));
                viewHolder.txtTodayCount.setVisibility(View.VISIBLE);
            }
        }else {
            if(sc.unReadCount!=0)
             viewHolder.nTodayTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Types 1 to 5 have their own icons. Any other type falls back to the notice icon.
     */
    private int getIconByType(int type) {
        int icon;
        switch (type) {
            case 1:
                icon = R.drawable.icon_notice;
                break;
            case 2:
                icon = R.drawable.icon_work;
                break;
            case 3:
                icon = R.drawable.icon_pay;
                break;
            case 4:
                icon = R.drawable.icon_note;
                break;
            case 5:
                icon = R.drawable.icon_active;
                break;
            default:
                icon = R.drawable.icon_notice;
                break;
        }
        return icon;
    }
}
