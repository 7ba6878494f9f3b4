/*
 * Adapter for the homework notification list. It holds the list given by setDataSource and builds
 * each row from a Homework: class plus subject, publish time, text or an attachment-type label,
 * the publisher's avatar, and an unread-comment marker. The isToday flag, fixed at construction,
 * decides whether that marker is a number or an image tip. The base class downloads avatars and
 * calls onFileDownload, which redraws the list so the image appears.
 */
package com.dravivan.school.schoolcalendar.notice;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.module.baseUI.BaseFileListAdapter;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.util.MediaFileHelper;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;

import java.util.List;

public class NotifyCommonAdapter extends BaseFileListAdapter {

    private static final String TAG = NotifyCommonAdapter.class.getSimpleName();

    private List<Homework> data;
    private boolean isToday;
    private Context context;

    public NotifyCommonAdapter(Context context, boolean isToday, ListView listView) {
        super(context);
        this.context = context;
        this.isToday = isToday;
    }

    public void setDataSource(List<Homework> data) {
        this.data = data;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list can show before the first load finishes.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. The holder stored in the view tag avoids looking up the child views
        // again each time.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notifylist, parent, false);
            holder.photo = (ImageView) convertView.findViewById(R.id.icon);

            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.todayCount = (TextView) convertView.findViewById(R.id.count);
            holder.nTodayTip = (ImageView) convertView.findViewById(R.id.ntodaytip);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        loadItemData(position, holder);

        return convertView;
    }


    private void loadItemData(int position, ViewHolder holder) {
        Object obj = this.getItem(position);
        if (obj instanceof Homework) {
            Homework homework = (Homework) obj;
            // The publish timestamp is a string of milliseconds, and only its hour and minute are
            // shown.
            long times = Long.parseLong(homework.getPublishTimestamp());
            String dateTime = DateUtil.formatHM(times);
            // Class name and subject are joined with no separator.
            holder.name.setText((homework.getClassName() + homework.getSubject()));
            String content = homework.getWordContent();
            FileParam file = getFirstFile(homework);


            // With no attachment the text is shown as is. With one, the first attachment's type
            // supplies a label when the text is empty.
            if (file == null) {
                holder.desc.setText(content);
            } else {
                holder.desc.setText(obtainEmptyTip(content, file.getFileType()));//文件类型
            }

            holder.time.setText(dateTime);

            showUserHeadRoundDownload(String.valueOf(homework.getPublisherId()), holder.photo, position, R.drawable.icon_photo_default);

            // For today, the unread comment count is shown as a number. For other days, only the
            // image tip is shown. The hidden marker uses INVISIBLE so the row keeps its layout
            // space, and a count of 0 shows neither marker.
            if (isToday) {
                holder.nTodayTip.setVisibility(View.GONE);
                holder.todayCount.setVisibility(View.INVISIBLE);
                if (homework.getUnReadCommentCount() != 0) {
                    holder.todayCount.setText(String.valueOf(homework.getUnReadCommentCount()));
                    holder.todayCount.setVisibility(View.VISIBLE);
                }

            } else {
                holder.todayCount.setVisibility(View.GONE);
                holder.nTodayTip.setVisibility(View.INVISIBLE);
                if (homework.getUnReadCommentCount() != 0) {
                    holder.nTodayTip.setVisibility(View.VISIBLE);
                }

            }

        }

    }

    /**
     * Returns the first attachment, or null when the list is null or empty.
     */
    private FileParam getFirstFile(Homework work) {
        List<FileParam> att = work.getAttachs();
        if (att != null && !att.isEmpty()) {
            return att.get(0);
        }
        return null;
    }

    /**
     * Non-empty content is returned unchanged. Empty content is replaced only for types 1, 2 and
     * 3, and any other type leaves it empty.
     */
    private String obtainEmptyTip(String content, int type) {
        if (TextUtils.isEmpty(content)) {
            if (type == 2) {//文件类型: audio
                content = context.getString(R.string.str_work_type_audio);
            } else if (type == 1) {// image
                content = context.getString(R.string.str_work_type_image);
            } else if (type == 3) {// video
                content = context.getString(R.string.str_work_type_video);
            }
        }
        return content;

    }

    class ViewHolder {
        ImageView photo;
        TextView name;
        TextView time;
        TextView desc;
        TextView todayCount;
        ImageView nTodayTip;
    }


    @Override
    protected void onFileDownload(MediaFileHelper.UiParams obj) {
        notifyDataSetChanged();
    }

}
