/*
 * Backs the footprint list. It holds the entities the activity loads from FootTable and builds
 * each row with an optional date header, address, time, content and a thumbnail chosen by the
 * first attachment's type. Tapping an address builds map markers for every entry with the tapped
 * one first, registers a broadcast receiver and opens the map. A broadcast carrying an id then
 * opens that entry's detail screen and unregisters the receiver. Downloads started through
 * BaseFileListAdapter report back through onFileDownload, which redraws the list so rows can pick
 * up the finished files.
 */
package com.dravivan.school.schoolcalendar.foot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.module.baseUI.BaseFileListAdapter;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.school.FootEntity;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.bdmap.RMLocation;
import com.lanmenix.bdmap.RMMapManager;
import com.lanmenix.bdmap.RMMarker;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ Description: 足迹列表适配器
 * @ PackageName:com.dravivan.school.schoolcalendar.foot
 * @ NOTE:FootListAdapter
 */
public class FootListAdapter extends BaseFileListAdapter {
    private static final String TAG = FootListAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * The activity fills and clears this same list through getData, so the adapter always shows
     * what the activity last loaded.
     */
    private List<FootEntity> mDataList = new ArrayList<FootEntity>();
    private List<RMMarker> mMarkerList = new ArrayList<RMMarker>();
    private static final int TYPE_NO = -10;
    private ReceiveBroadCast receiveBroadCast;

    /**
     * The list argument is not kept; only the context is stored for inflation, resources and
     * broadcasts.
     */
    public FootListAdapter(Context context,ListView list){
        super(context);
        this.mContext = context;
    }

    public List<FootEntity> getData(){
        return this.mDataList;
    }
    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public FootEntity getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids; the position stands as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets its views found once and stored in the tag; a recycled row reuses the
        // holder, and loadItemData overwrites every field.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_foot_list, parent, false);
            holder.day = (TextView) convertView.findViewById(R.id.day);
            holder.space1 = (TextView) convertView.findViewById(R.id.space1);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.zoomLayout = convertView.findViewById(R.id.zoom_layout);
            holder.logo_zoom = (ImageView) convertView.findViewById(R.id.logo_zoom);
            holder.logo = (ImageView) convertView.findViewById(R.id.logo);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.contentLayout = convertView.findViewById(R.id.content_layout);
            holder.address.setClickable(true);
            holder.content.setClickable(true);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        this.loadItemData(position, holder);
        return convertView;
    }

    /**
     * The first row always shows a header. Later rows compare their own time with the value
     * DateUtil.getTodayHour0Times derives from the previous row's time. If that value is 1000, a
     * current time of 1200 hides the header and 900 shows it.
     */
    private boolean isShowDay(int position) {

        boolean ret = true;
        if (position != 0) {
            FootEntity lastWork = this.getItem(position - 1);
            FootEntity curWork = this.getItem(position);

            long lastTime = DateUtil.getTodayHour0Times(lastWork.getDisposeTime());
            long curTime = curWork.getDisposeTime();

            // same day as the previous item
            if (curTime >= lastTime) {
                ret = false;
            }
        }
        return ret;
    }

    private void loadItemData(final int position, ViewHolder holder) {
        final FootEntity item = this.getItem(position);
        boolean isShowTitle = this.isShowDay(position);
        // Defaults are reset on every bind because recycled rows keep the visibility from their
        // last item.
        holder.day.setVisibility(View.GONE);
        holder.space1.setVisibility(View.VISIBLE);
        if (isShowTitle) {
            holder.day.setText(DateUtil.formatMDW(item.getDisposeTime()));
            holder.day.setVisibility(View.VISIBLE);
            holder.space1.setVisibility(View.GONE);
        }

        holder.address.setText(item.getAddress());
        holder.time.setText(DateUtil.getDateByteTime(item.getDisposeTime()));
        holder.content.setText(item.getContent());
        holder.address.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Markers are rebuilt on each tap: the tapped item goes first, then every other
                // entry whose id differs, so it is not added twice.
                mMarkerList.clear();
                addMarker(v,item);
                RMMapManager.getInstance().init(mContext.getApplicationContext());
                for(int i = 0;i<mDataList.size();i++){
                    if(!mDataList.get(i).getId().equals(item.getId())){
                        addMarker(v,mDataList.get(i));
                    }
                }
                registMapCallBackBroadCast();
                // The adapter's simple class name passed here is also the action the receiver
                // filters on.
                RMMapManager.getInstance().showBDMap(
                        mContext.getApplicationContext(),
                        mMarkerList, FootListAdapter.class.getSimpleName(), mContext.getResources().getString(R.string.str_foot));
            }
        });

        View.OnClickListener detailListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FootDetailActivity.actionLuanch(mContext,item.getId());
            }
        };
        holder.contentLayout.setOnClickListener(detailListener);
        holder.content.setOnClickListener(detailListener);

        // Each bind starts from a placeholder thumbnail picked by position and a visible
        // attachment icon; the file type branches below override them.
        holder.zoomLayout.setTag(position);
        holder.logo_zoom.setImageResource(ResourceUtil.getOccupyRes(position));
        holder.logo.setImageResource(R.drawable.icon_attach_logo);
        holder.logo.setVisibility(View.VISIBLE);
        FileParam file = this.getFirstFile(item);
        // file types: 1 picture, 2 audio, 3 video
        if (file == null) {
            // Without an attachment, both images show text-only artwork.
            holder.logo.setImageResource(R.drawable.icon_txt);
            holder.logo_zoom.setImageResource(R.drawable.pic_txt_default);

        } else if (2 == file.getFileType()) {
            holder.logo_zoom.setImageResource(R.drawable.pic_audio_default);
            if(TextUtils.isEmpty(item.getContent())){
                holder.content.setText(mContext.getResources().getString(R.string.str_foot_type_audio));
            }
            // A missing audio file starts a download; once onFileDownload redraws, this check
            // passes and the sound icon shows.
            if (!FileUtil.audioExist(file.getFileId())) {
                this.downloadAudioFile(file.getFileId(), file.getFileType(), position);
            } else {
                holder.logo.setImageResource(R.drawable.icon_sound);
            }
        } else if (1 == file.getFileType() || 3 == file.getFileType()) {
            if(1 == file.getFileType()){
                // Pictures hide the small icon and show the thumbnail alone in logo_zoom.
                holder.logo.setVisibility(View.GONE);
                if(TextUtils.isEmpty(item.getContent())){
                    holder.content.setText(mContext.getResources().getString(R.string.str_foot_type_image));
                }
                this.showImg(file, holder.logo_zoom, position);
            }else if(3 == file.getFileType()){
                if(TextUtils.isEmpty(item.getContent())){
                    holder.content.setText(mContext.getResources().getString(R.string.str_foot_type_video));
                }
                this.showImg(file, holder.logo_zoom, position);
                // The play icon appears only once the zoom file exists; until then the attachment
                // icon stays.
                if (FileUtil.zoomExist(file.getFileId())) {
                    holder.logo.setImageResource(R.drawable.play);
                }
            }

        }
    }

    private FileParam getFirstFile(FootEntity work) {
        FileParam ret = null;
        List<FileParam> fileList = work.getAttachs();
        if (fileList != null && !fileList.isEmpty()) {
            ret = fileList.get(0);
        }

        return ret;
    }

    private void showImg(FileParam file, ImageView img,
                         int position) {
        // The placeholder comes from ResourceUtil.getOccupyRes(position), the same one
        // loadItemData sets on logo_zoom before the file type branches.
        this.showFileParamDownload(file, img, position, ResourceUtil.getOccupyRes(position), true);
    }


    /**
     * Gives the first attachment's file type, or TYPE_NO when there are no attachments.
     */
    private int getWorkType(FootEntity work){
        int type = TYPE_NO;
        List<FileParam> att = work.getAttachs();
        if(att != null && !att.isEmpty()){
            type  = att.get(0).getFileType();
        }
        return type;
    }

    /**
     * Gives the first attachment's file id, or null, which then becomes the marker's bitmap path.
     */
    private String getAttFileId(FootEntity work){
        String type = null;
        List<FileParam> att = work.getAttachs();
        if(att != null && !att.isEmpty()){
            type  = att.get(0).getFileId();
        }
        return type;
    }
    private void addMarker(View v,FootEntity item){
        RMMarker mk = new RMMarker();
        RMLocation location = new RMLocation();
        // Double.valueOf throws NumberFormatException on non-numeric text and NullPointerException
        // on null, so each entry needs parseable coordinates.
        location.setLatitude(Double.valueOf(item.getLatitude()));
        location.setLongitude(Double.valueOf(item.getLongtitude()));
        mk.setmLoc(location);
        int type = getWorkType(item);
        String attFileId = getAttFileId(item);
        // marker types: 1 picture, 2 audio, 3 video, 4 text only
        if (type == 1) {
            mk.setType(1);
        }
        if (type == 3) {
            mk.setType(3);
        } else if (type == 2) {
            mk.setType(2);
        } else if (type == TYPE_NO) {
            mk.setType(4);
        }
        mk.setmBitmapPath(attFileId);
        mk.setmText(item.getContent());
        mk.setmTime(DateUtil.getDateByteTime(item.getDisposeTime()));
        mk.setId(item.getId());
        mMarkerList.add(mk);
    }

    /**
     * At most one receiver is registered at a time; repeated address taps reuse it.
     */
    protected void registMapCallBackBroadCast() {
        if (receiveBroadCast == null) {
            receiveBroadCast = new ReceiveBroadCast();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(FootListAdapter.class.getSimpleName());
            mContext.registerReceiver(receiveBroadCast, intentFilter);
        }
    }

    /**
     * Does nothing when no receiver is registered, so both the receiver itself and the activity's
     * onDestroy can call it.
     */
    protected void unregistMapCallBackBroadCast() {
        if (receiveBroadCast != null) {
            mContext.unregisterReceiver(receiveBroadCast);
            receiveBroadCast = null;
        }
    }

    private class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters before opening the detail screen, so a later broadcast is ignored until
            // another address tap registers again.
            if (intent != null && FootListAdapter.class.getSimpleName().equals(intent.getAction())) {
                unregistMapCallBackBroadCast();
                String id = intent.getStringExtra("id");
                FootDetailActivity.actionLuanch(mContext,id);
            }
        }
    }

    @Override
    protected void onFileDownload(MediaFileHelper.UiParams obj) {
        // Any finished download redraws every visible row, and loadItemData then picks the icon
        // from the file's current state.
        this.notifyDataSetChanged();
    }

    /**
     * Caches one row's views in its tag so getView does not look them up again for a recycled row.
     */
    private static final class ViewHolder {
        TextView day;
        TextView space1;
        TextView address;
        TextView time;
        ImageView logo_zoom;
        ImageView logo;
        TextView content;
        View contentLayout;
        View zoomLayout;
    }
}
