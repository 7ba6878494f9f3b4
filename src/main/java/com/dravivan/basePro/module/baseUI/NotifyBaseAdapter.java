/*
 * Gives notification lists a shared row-binding path. getView inflates the subclass's layout only
 * for a new row, caches its five views in a ViewHolder kept as the row's tag, then lets
 * loadItemData fill them. Any download reported through the parent's MediaFileHelper redraws every
 * visible row.
 */
package com.dravivan.basePro.module.baseUI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.baseui.R;

/**
 * Base of the notification lists: every row comes from obtainItemLayoutRes, holds a photo, time,
 * name, content and an agree label, and is filled by loadItemData. A finished head download
 * redraws the list.
 */
public abstract class NotifyBaseAdapter extends BaseFileListAdapter {

    /**
     * Holds the same context the parent keeps in mContext; getView inflates with it.
     */
    protected Context context;

    public NotifyBaseAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public abstract int obtainItemLayoutRes();

    public abstract void loadItemData(int position, ViewHolder holder);

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when items shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // obtainItemLayoutRes is read only here. Recycled rows are reused unchecked, so every
            // position needs the same layout.
            convertView = LayoutInflater.from(context).inflate(obtainItemLayoutRes(), parent, false);
            holder = new ViewHolder();
            holder.photoView = (ImageView) convertView.findViewById(R.id.icon_photo);
            holder.timeView = (TextView) convertView.findViewById(R.id.txt_time);
            holder.orgNameView = (TextView) convertView.findViewById(R.id.txt_name);
            holder.contentView = (TextView) convertView.findViewById(R.id.txt_content);
            holder.countPartView = (TextView) convertView.findViewById(R.id.txt_agree);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder made when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        loadItemData(position, holder);
        return convertView;
    }

    @Override
    protected void onFileDownload(MediaFileHelper.UiParams params) {
        // Redrawing re-runs loadItemData on visible rows, so they pick up the downloaded file.
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public ImageView photoView;
        public TextView timeView;
        public TextView orgNameView;
        public TextView contentView;
        public TextView countPartView;
    }
}
