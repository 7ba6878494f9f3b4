/*
 * Binds milepost entries to timeline rows. Each row gets an optional year header, a date label,
 * expandable text and a preview of the entry's first attachment as audio, image or video. getView
 * recycles rows through ViewHolder and loadItemData fills them. One shared click listener reads
 * the position stored in view tags to start audio, open an image preview or play a video. Media
 * loading and playback come from BaseFileListAdapter, and onFileDownload redraws the list after a
 * download.
 */
package com.dravivan.school.schoolcalendar.milepost;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.basePro.module.baseUI.BaseFileListAdapter;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.school.MilepostEntity;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.ExpandableText;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.util.List;

public class MileListAdapter extends BaseFileListAdapter {
    private static final String TAG = MileListAdapter.class.getSimpleName();

    private static final int MAX_LINE = 3;

    /**
     * Holds the caller's list object directly. MileListFragment clears and refills this same
     * instance, so it must stay the object that getData returns.
     */
    private List<MilepostEntity> data;

    public MileListAdapter(Context context) {
        super(context);
    }

    /**
     * A null list makes getCount return 0 and skips the redraw.
     */
    public void setDataSource(List<MilepostEntity> data) {
        this.data = data;
        if (this.data != null) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public MilepostEntity getItem(int position) {
        // Relies on data being set; while it is null, getCount reports 0 and the list asks for no
        // rows.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LogUtil.d(TAG, "getView");
        // A new row inflates item_mile once and caches its child views in a ViewHolder stored as
        // the view's tag. Recycled rows reuse that holder, so loadItemData must reset every view
        // it touches.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mile, parent, false);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.play = (ImageView) convertView.findViewById(R.id.play);
            holder.img_layout = (FrameLayout) convertView.findViewById(R.id.img_layout);
            holder.audio_panel = (LinearLayout) convertView.findViewById(R.id.audio_panel);
            holder.ibtn_play_pause = (ImageButton) convertView.findViewById(R.id.ibtn_play_pause);
            holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.audioPro = (ProgressBar) convertView.findViewById(R.id.seek);
            holder.img_count = (TextView) convertView.findViewById(R.id.img_count);
            holder.exp_text_view = (ExpandableText) convertView.findViewById(R.id.exp_text_view);
            holder.v_year = (LinearLayout) convertView.findViewById(R.id.v_year);
            holder.tv_dateyear = (TextView) convertView.findViewById(R.id.tv_dateyear);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        loadItemData(position, holder);
        return convertView;
    }

    @Override
    public void onFileDownload(MediaFileHelper.UiParams obj) {
        // Any finished download redraws every row, so the next bind picks up the now-local file.
        this.notifyDataSetChanged();
    }

    private void loadItemData(final int position, final ViewHolder holder) {
        MilepostEntity item = getItem(position);
        // Shows the year header on the first row and on every entry dated before the start of the
        // current year. So an entry from last year always carries a year title, even when the row
        // above has the same year.
        if (position == 0 || isShowYearTitle(item.getDisposeTime())) {
            holder.v_year.setVisibility(View.VISIBLE);
            holder.tv_dateyear.setText(DateUtil.formatYYYY(item.getDisposeTime()) + mContext.getString(R.string.str_year));
        } else {
            holder.v_year.setVisibility(View.GONE);
        }

        holder.tv_date.setVisibility(View.GONE);
        // Entries from before today show day and month; today's entries show hour and minute (see
        // getTitle).
        String month = getTitle(item.getDisposeTime(), mContext, R.string.ago_hour, R.string.ago_minie, R.string.ago_day);
        holder.tv_date.setText(month);
        holder.tv_date.setVisibility(View.VISIBLE);
        String content = item.getContent();
        if (TextUtils.isEmpty(content)) {
            holder.exp_text_view.setVisibility(View.GONE);
        } else {
            holder.exp_text_view.setVisibility(View.VISIBLE);
            holder.exp_text_view.setText(item.getContent());
        }
        // Only the first attachment decides the media preview. A row with no attachments hides
        // both the audio panel and the image area, since a recycled row may still show them.
        FileParam param = getFirstFile(item);
        if (param == null) {
            holder.audio_panel.setVisibility(View.GONE);
            holder.img_layout.setVisibility(View.GONE);
        } else {
            // file types: 1 image, 2 audio, 3 video
            if (2 == param.getFileType()) {
                holder.audio_panel.setVisibility(View.VISIBLE);
                holder.img_layout.setVisibility(View.GONE);
                // A missing local audio file is requested for download before the panel is shown.
                if (!FileUtil.audioExist(param.getFileId())) {
                    downloadAudioFile(param.getFileId(), param.getFileType(), position);
                }
                // Duration is in seconds and is turned into milliseconds for the mm:ss pattern.
                // For example, 75 becomes 75000 and shows as 01:15.
                holder.tv_duration.setText(DateUtil.format(param.getDuration() * 1000, "mm:ss"));
            }
            // The play button keeps the row position and the row's audio panel in its tags. The
            // shared listener uses them to find the entry and the panel's progress bar, button and
            // duration text.
            holder.ibtn_play_pause.setOnClickListener(mOnclickListener);
            holder.ibtn_play_pause.setTag(position);
            holder.ibtn_play_pause.setTag(R.id.tag_milelist, holder.audio_panel);
            // Image and video rows both show the thumbnail area. Images add the attachment count
            // and videos add a play overlay instead.
            if (1 == param.getFileType() || 3 == param.getFileType()) {
                holder.audio_panel.setVisibility(View.GONE);
                holder.img_layout.setVisibility(View.VISIBLE);
                if (1 == param.getFileType()) {
                    holder.img_count.setVisibility(View.VISIBLE);
                    holder.play.setVisibility(View.GONE);
                    holder.img_count.setText(String.valueOf(item.getAttachs().size()));
                    showImg(param, holder.img, position);
                } else if (3 == param.getFileType()) {
                    holder.img_count.setVisibility(View.GONE);
                    holder.play.setVisibility(View.VISIBLE);
                    showImg(param, holder.img, position);
                }
            }
            holder.img_layout.setOnClickListener(mOnclickListener);
            holder.img_layout.setTag(position);
        }


    }

    private void showImg(FileParam param, ImageView iv, int index) {
        // The placeholder drawable is chosen from the row index through ResourceUtil.getOccupyRes.
        showFileParamDownload(param, iv, index, ResourceUtil.getOccupyRes(index), true);
    }

    /**
     * Handles both row buttons; the Integer position tags set in loadItemData map each click back
     * to its entry.
     */
    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ibtn_play_pause) {
                MilepostEntity item = getItem((Integer) v.getTag());
                FileParam param = getFirstFile(item);
                LinearLayout audio_panel = (LinearLayout) v.getTag(R.id.tag_milelist);
                // Playback is driven by the base adapter. It gets the row's progress bar, play
                // button and duration text, plus the play and pause icons.
                onAudioPlayClick(param.getFileId(), (ProgressBar) audio_panel.findViewById(R.id.seek), (ImageButton) audio_panel.findViewById(R.id.ibtn_play_pause), false,
                        R.drawable.audio_play, R.drawable.audio_pause, (TextView) audio_panel.findViewById(R.id.tv_duration));
            } else if (v.getId() == R.id.img_layout) {
                MilepostEntity item = getItem((Integer) v.getTag());
                FileParam param = getFirstFile(item);
                // Images open a preview of all attachments starting at the first; any other type
                // is played as a video.
                if (1 == param.getFileType()) {
                    imgPreview(item.getAttachs(), 0, 2);
                } else {
                    onVideoPlayClick(param.getFileId());
                }
            }

        }
    };

    /**
     * Returns null when the entry's attachment list is null or empty.
     */
    private FileParam getFirstFile(MilepostEntity work) {
        FileParam param = null;
        List<FileParam> att = work.getAttachs();
        if (att != null && !att.isEmpty()) {
            param = att.get(0);
        }
        return param;
    }

    class ViewHolder {
        TextView tv_date;
        ImageView indicator;
        ExpandableText exp_text_view;
        FrameLayout img_layout;
        ImageView img;
        ImageView play;
        LinearLayout audio_panel;
        ImageButton ibtn_play_pause;
        ProgressBar audioPro;
        TextView tv_duration;
        TextView img_count;
        LinearLayout v_year;
        TextView tv_dateyear;
    }


    public List<MilepostEntity> getData() {
        return data;
    }


    /**
     * True for any time before the start of the current year; an entry from this year gives false.
     */
    public boolean isShowYearTitle(long time) {
        long curTime = DateUtil.currentTime();
        long curYearStart = DateUtil.getTodayYear0Times(curTime);
        if (curYearStart > time) {
            return true;
        }
        return false;
    }


    /**
     * Compares time with the start of today. Earlier times give the day number followed by
     * DateUtil.getMonthZh's month text; later ones give DateUtil.formatHM's hour and minute.
     */
    public String getTitle(long time, Context context, int strHour, int strMinite, int strDay) {
        long curTime = DateUtil.currentTime();
        long curDateStart = DateUtil.getTodayHour0Times(curTime);
        String s;
        if (curDateStart > time) {
            String month = DateUtil.getMonthZh(time);
            int day = DateUtil.getMonthDay(time);
            s = day + month;
        } else {
            s = DateUtil.formatHM(time);
        }
        return s;
    }

}
