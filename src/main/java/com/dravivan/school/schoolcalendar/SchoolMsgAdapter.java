/*
 * Base list adapter for school message rows, built on the view-holder pattern. For each new row,
 * getView inflates the layout from obtainItemLayout, gets a holder from newHolder and looks up the
 * shared views; loadItemView then lets subclasses add their own. The abstract loadItem runs on
 * every bind. Items live in a private list filled by setDataSource, and finished file downloads
 * redraw the list through onFileDownload.
 */
package com.dravivan.school.schoolcalendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.module.baseUI.BaseFileListAdapter;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.school.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SchoolMsgAdapter<T> extends BaseFileListAdapter {

    private List<T> data;

    public SchoolMsgAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected void onFileDownload(MediaFileHelper.UiParams obj) {
        // Redraws all rows once a download finishes.
        notifyDataSetChanged();
    }

    /**
     * Copies the given items into this adapter's own list. A null list empties the current items.
     */
    public void setDataSource(List<T> data) {
        if (this.data != null) {
            this.data.clear();
        }

        if (data != null) {
            if (this.data == null) {
                this.data = new ArrayList<T>();
            }

            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (data != null) {
            data.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view asks for no item before setDataSource.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        // View lookups run only for new rows; a recycled convertView already carries its holder as
        // its tag.
        if (convertView == null) {
            ViewHolder holder = newHolder();
            convertView = LayoutInflater.from(mContext).inflate(obtainItemLayout(), parent,
                    false);

            holder.timeTxt = (TextView) ResourceUtil.findViewById(convertView, R.id.txt_time);
            holder.titleTxt = (TextView) ResourceUtil.findViewById(convertView, R.id.txt_title);
            holder.titleImg = (ImageView) ResourceUtil.findViewById(convertView, R.id.title_img);
            holder.classTxt = (TextView) ResourceUtil.findViewById(convertView, R.id.txt_class);
            holder.subjectTxt = (TextView) ResourceUtil.findViewById(convertView, R.id.txt_subject);
            holder.contentTxt = (TextView) ResourceUtil.findViewById(convertView, R.id.txt_content);
            holder.detailTxt = ResourceUtil.findViewById(convertView, R.id.txt_detail);
            holder.diver = ResourceUtil.findViewById(convertView, R.id.diver);

            // Runs before setTag, so a subclass can fill its extra holder fields while the row is
            // built.
            loadItemView(convertView, holder);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        loadItem(position, holder);

        return convertView;
    }

    /**
     * Subclasses that add fields override this so loadItemView and loadItem can cast the holder to
     * their own type.
     */
    protected ViewHolder newHolder() {
        return new ViewHolder();
    }

    public class ViewHolder {
        public TextView timeTxt;
        public TextView titleTxt;
        public ImageView titleImg;
        public TextView classTxt;
        public TextView subjectTxt;
        public TextView contentTxt;
        public View detailTxt;
        public View dialView;
        public ImageView dialImg;
        public View diver;

        protected ViewHolder() {
        }
    }

    public int obtainItemLayout(){
        return R.layout.item_workpush_item;
    }

    public void loadItemView(View convertView, ViewHolder holder){ }
    public abstract void loadItem(int position, ViewHolder holder);
    /**
     * The position is captured when the listener is made, so this must run on each bind of a
     * recycled row to keep clicks tied to the current item.
     */
    protected void registerItemListener(ViewHolder holder, int position){

        holder.detailTxt.setOnClickListener(new EventListener(position));

    }

    protected class EventListener implements View.OnClickListener {

        int pos;

        EventListener(int position) {
            pos = position;
        }

        @Override
        public void onClick(View v) {
            SchoolMsgAdapter.this.onItemClick(pos);
        }

    }

    /**
     * Ignores clicks by default; subclasses override it to react to taps on detailTxt.
     */
    public void onItemClick(int pos){ }
    
    
}
