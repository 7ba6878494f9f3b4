/*
 * Shows one request's details from the intent extras, lets an approver answer it, and shows its
 * attachments. onCreate reads the extras into bundle, creates the MediaFileHelper with a download
 * callback, then runs initView and initData. Each onResume reloads the attachment list from
 * DemandPushTable and redraws it as one image, a video thumbnail, an image grid or an audio row; a
 * finished download redraws it again. The approval buttons send a DemandHandleEntry through the
 * department service, and callback closes the screen on success. Audio state lives in one
 * AdapterPlayerWrapper keyed by the demand id, which is stopped on pause and destroy.
 */
package com.dravivan.org.demand;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.module.baseUI.PicsGridAdapter;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.video.VideoUtil;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.department.DemandHandlePushTable;
import com.dravivan.basePro.service.database.department.DemandPushTable;
import com.dravivan.basePro.service.entity.department.DemandHandleEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.AdapterPlayerWrapper;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.HeadView;
import com.dravivan.component.MaxGridView;
import com.dravivan.component.TitleModule;
import com.dravivan.org.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 申请详情界面
 */
public class DemandDetailActivity extends SecondaryActivity implements View.OnClickListener, JBusiCallback {

    /**
     * Log tag used when the handle request returns an error code.
     */
    private static final String TAG = DemandDetailActivity.class.getSimpleName();

    private TextView originator, content, approval,demandReason;
    private LinearLayout audioPanel;
    private ImageView img;
    private ProgressBar audioPro;
    private MaxGridView imgsView;
    private LinearLayout audio_panel;
    private TextView tvDuration;
    private FrameLayout imgLayout;
    private ImageView play;
    private View agree, goback, reject;
    private Bundle bundle;
    private LinearLayout bottom;
    private View bottom_divider;
    private TitleModule titlemodule;
    private String mTitle;

    private String mDemandId;
    private int mHandleResult;
    private HeadView originatorIcon, handlerIcon;
    List<FileParam> mFileParams;
    /**
     * Box size for images shown with CENTER_CROP in resetPicParams; a portrait photo gets 150 wide
     * by 300 tall and a landscape one 300 wide by 150 tall.
     */
    private static int PIC_WIDTH_INIT = 300;
    private static int PIC_HEIGHT_INIT = 300;
    /**
     * Height cap for images in fit mode; a taller image is shrunk to this height and its width is
     * scaled by the same ratio.
     */
    private int PIC_HEIGHT_MAX = 150; // 默认图片高度上限;
    private int PIC_MARGIN = 10; // 默认图片边距;
    private ImageButton ibtn_play_pause; // 播放录音按钮
    /**
     * The one player for this screen; playback is checked and stopped by tag, and every tag passed
     * here is mDemandId.
     */
    private AdapterPlayerWrapper playWrapper = new AdapterPlayerWrapper();
    /**
     * Padding passed to PicsGridAdapter when the multi-image grid is created.
     */
    private int picsWidthPadding = 70;//图片左右的padding
    String handleName;
    String originatorName;
    protected MediaFileHelper mMediaFileHelper;


    /**
     * Forwards download completion to onFileDownload, which redraws the attachment area so a file
     * that just arrived is shown.
     */
    MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {
        @Override
        public void onFileDownload(MediaFileHelper.UiParams uiParams) {
            DemandDetailActivity.this.onFileDownload(uiParams);
        }
    };

    private PicsGridAdapter picsAdapter;

    /**
     * Maps the three bottom buttons to result codes: go back is 3, reject is 2 and agree is 1, the
     * same codes parseHandleResult labels. These listeners are only set when the screen was opened
     * from UnapprovedFragment.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.goback) {
            handleDemand(3);
        } else if (i == R.id.reject) {
            handleDemand(2);
        } else if (i == R.id.agree) {
            handleDemand(1);
        }
    }

    /**
     * bundle must be assigned before initView, because initView and initTitleView read the demand
     * id, type and source from it; mMediaFileHelper must exist before onResume draws attachments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_detail);
        bundle = getIntent().getExtras();
        mMediaFileHelper = new MediaFileHelper(this);
        mMediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);
        initView();
        initData();
    }

    /**
     * The download details are ignored; the whole attachment area is redrawn from the current
     * mFileParams.
     */
    private void onFileDownload(MediaFileHelper.UiParams uiParams) {
        loadAttachData();
    }

    /**
     * The attachment list is queried again on every resume, so returning from a preview or player
     * shows what the database now holds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mFileParams = DemandPushTable.getInstance().queryDemandAttaths(mDemandId);
        loadAttachData();
    }

    /**
     * Stops audio only when the wrapper is playing under this demand's tag, so leaving the screen
     * does not keep it playing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (playWrapper.isPlaying(mDemandId)) {
            stopPlay();
        }
    }

    /**
     * Each name field is first filled with the numeric user id and then replaced by the nickname
     * if the lookup returns one. For example, handler_id 1024 with no known nickname leaves "1024"
     * on screen.
     */
    private void initData() {
        if (bundle != null) {
            originator.setText(String.valueOf(bundle.getInt("originator")));
            content.setText(bundle.getString("content"));
            approval.setText(String.valueOf(bundle.getInt("handler_id")));
            handleName=getUserNick(bundle.getInt("handler_id"));
            if(handleName!=null) {
                approval.setText(handleName);
            }
            originatorName=getUserNick(bundle.getInt("originator"));
            if(originatorName!=null) {
                originator.setText(originatorName);
            }
            // The head views get the nickname even when it is null, together with the user id.
            originatorIcon.updateHead(bundle.getInt("originator"), originatorName,true,false);
            handlerIcon.updateHead(bundle.getInt("handler_id"),handleName,true,false);
        }
    }
    /**
     * Asks the friend service for the nickname of a user id; the result may be null.
     */
    private  String getUserNick(int userId) {
       String uname=  ServiceManager.getInstance().getIFriendService()
                .getUserNick(userId);
               return uname;
    }

    private void initView() {
        initTitleView();
        // The demand id read here is the key for marking the request read, loading attachments,
        // tagging audio playback and sending the handle request.
        mDemandId = bundle.getString("demandId");
        originator = (TextView) findViewById(R.id.originator);
        content = (TextView) findViewById(R.id.content);
        approval = (TextView) findViewById(R.id.approval);
        originatorIcon=(HeadView)findViewById(R.id.originator_icon);
        handlerIcon=(HeadView)findViewById(R.id.handler_icon);
        demandReason = (TextView)findViewById(R.id.demand_reason);
        demandReason.setText(getDemandReasonText());

        // Opened from UnapprovedFragment or ApprovedFragment, the handler row is hidden and the
        // entry in DemandPushTable is marked read. From any other source, the entry in
        // DemandHandlePushTable is marked read with flag 1.
        String fromFragment = bundle.getString("from_fragment");
        if(UnapprovedFragment.class.getSimpleName().equals(fromFragment)
                || ApprovedFragment.class.getSimpleName().equals(fromFragment)){
            findViewById(R.id.handler_row).setVisibility(View.GONE);
            DemandPushTable.getInstance().updateIsRead(mDemandId);
        } else {
            // 更新处理者为已读
            DemandHandlePushTable.getInstance().updateIsRead(mDemandId, 1);
        }
        // Only UnapprovedFragment gets the visible button bar and its click listeners; every other
        // source hides the bar and divider.
        if (UnapprovedFragment.class.getSimpleName().equals(fromFragment)) {
            bottom = (LinearLayout) findViewById(R.id.bottom);
            bottom.setVisibility(View.VISIBLE);
            bottom_divider = findViewById(R.id.bottom_divider);
            bottom_divider.setVisibility(View.VISIBLE);

            goback = findViewById(R.id.goback);
            reject = findViewById(R.id.reject);
            agree = findViewById(R.id.agree);
            goback.setOnClickListener(this);
            reject.setOnClickListener(this);
            agree.setOnClickListener(this);
        } else {
            bottom = (LinearLayout) findViewById(R.id.bottom);
            bottom.setVisibility(View.GONE);
            bottom_divider = findViewById(R.id.bottom_divider);
            bottom_divider.setVisibility(View.GONE);
        }

        // audioPanel and audio_panel are both bound to R.id.audio_panel, so the two fields refer
        // to the same view.
        imgsView = (MaxGridView)findViewById(R.id.imgs);
        imgLayout = (FrameLayout)findViewById(R.id.img_layout);
        audioPanel = (LinearLayout)findViewById(R.id.audio_panel);
        img = (ImageView)findViewById(R.id.img);
        play = (ImageView) findViewById(R.id.play);
        tvDuration = (TextView) findViewById(R.id.tv_duration);
        ibtn_play_pause = (ImageButton) findViewById(R.id.ibtn_play_pause);
        audio_panel = (LinearLayout) findViewById(R.id.audio_panel);
        audioPro = (ProgressBar) findViewById(R.id.seek);



    }

    /**
     * Demand types 1 to 6 choose a specific reason label. Any other value, including a missing key
     * (Bundle.getInt gives 0), falls back to the generic label.
     */
    private String getDemandReasonText(){
        String reason;
        switch (bundle.getInt("demand_type")){
            case 1:
                reason = getString(R.string.leave_reason);
                break;
            case 2:
                reason = getString(R.string.use_reason);
                break;
            case 3:
                reason = getString(R.string.repay_reason);
                break;
            case 4:
                reason = getString(R.string.request_reason);
                break;
            case 5:
                reason = getString(R.string.travel_reason);
                break;
            case 6:
                reason = getString(R.string.report_reason);
                break;
            default:
                reason = getString(R.string.demand_reason);
                break;
        }
        return reason;
    }

    /**
     * Chooses the title from demand_type with the same 1 to 6 cases and generic default as
     * getDemandReasonText. The left icon closes the screen.
     */
    private void initTitleView() {
        titlemodule = new TitleModule(this.findViewById(R.id.title_container));
        switch (bundle.getInt("demand_type")){
            case 1:
                mTitle = getString(R.string.demand_leave_detail);
                break;
            case 2:
                mTitle = getString(R.string.demand_use_detail);
                break;
            case 3:
                mTitle = getString(R.string.demand_repay_detail);
                break;
            case 4:
                mTitle = getString(R.string.demand_request_detail);
                break;
            case 5:
                mTitle = getString(R.string.demand_travel_detail);
                break;
            case 6:
                mTitle = getString(R.string.demand_report_detail);
                break;
            default:
                mTitle = getString(R.string.demand_deatil);
                break;
        }

        titlemodule.setActionTitle(mTitle);
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Starts this screen with no extras attached.
     */
    public static void actionLuanch(Activity activity) {
        activity.startActivity(new Intent(activity.getBaseContext(), DemandDetailActivity.class));
    }

    /**
     * 申请 审批，处理，不予处理
     * @param handleResult
     */
    private void handleDemand(int handleResult) {
        // Shows a wait dialog before the request is sent. The chosen code is kept in
        // mHandleResult, and the enterprise id is looked up from the signed-in user's id.
        showProgress(R.string.pub_wait);
        mHandleResult = handleResult;
        int userId = ServiceManager.getInstance().getIAuthService().getSelfId();
        String enterpriseId = ServiceManager.getInstance().getIDepartmentService().getEnterpriseId(userId);
        DemandHandleEntry entry = new DemandHandleEntry();
        entry.setEnterPriseId(enterpriseId);
        entry.setHandleResult(handleResult);
        // The demand id goes in as the handle id, so the server knows which request the result is
        // for.
        entry.setHandleId(mDemandId);
        // 调用底层接口向服务器发送申请
        ServiceManager.getInstance().getIDepartmentService().reqDemandHandle(entry, this);

    }

    /**
     * The service may call back on another thread, so the work is posted to the UI thread. Only
     * funcId 22 is handled. errorDesc 0 shows a success toast and closes the screen; any other
     * value is logged and shown in a dialog whose button does nothing more.
     */
    @Override
    public void callback(final Object object, int serviceId, final int funcId, final int errorDesc) {

        DemandDetailActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(funcId == 22) {
                    if(errorDesc == 0) {
                        DemandHandleEntry entity = (DemandHandleEntry) object;
                        Toast.makeText(DemandDetailActivity.this, getString(R.string.demand_handle_success), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        LogUtil.print(TAG, "errorDesc:" + errorDesc, true);
                        showAlertConfirmTip("errorDesc:" + errorDesc, new DialogListener() {
                            @Override
                            public void onDialogClick(View view) {
                            }
                        }, true);
                    }
                }
            }
        });

    }

    /**
     * Formats epoch milliseconds with the pattern below; SimpleDateFormat accepts the long as a
     * Number.
     */
    private String parseTime(long handleTime){
        SimpleDateFormat df;
        df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        return df.format(handleTime);
    }

    /**
     * Turns result codes 1, 2 and 3 into their labels; any other code gives an empty string.
     */
    private String parseHandleResult(int handleResult){
        String s = "";
        switch(handleResult){
            case 1:
                s = "同意";
                break;
            case 2:
                s = "拒绝";
                break;
            case 3:
                s = "打回";
                break;
        }
        return s ;
    }

    /**
     * 多图/语音
     */
    private void loadAttachData() {
        // The first attachment's type picks the layout. A null or empty list hides all three
        // areas. Type 2 shows the audio row. Type 1 with more than one file shows the grid;
        // anything else shows a single item. For example, three images give the grid, while a
        // video first in a list of three shows only that video.
        if (mFileParams == null) {
            audioPanel.setVisibility(View.GONE);
            imgLayout.setVisibility(View.GONE);
            imgsView.setVisibility(View.GONE);
        } else {
            // Clears old tags before redrawing; showAudioItem sets the audio tag again when audio
            // is shown.
            audioPanel.setTag(null);
            imgLayout.setTag(null);
            FileParam file = getFirstFile(mFileParams);
            if (file == null) {
                audioPanel.setVisibility(View.GONE);
                imgLayout.setVisibility(View.GONE);
                imgsView.setVisibility(View.GONE);
            }  else if (2 == file.getFileType()) {
                showAudioItem(file);
            } else {
                int fileType = file.getFileType();
                int fileCount = mFileParams.size();
                if(fileType == 1 && fileCount > 1){
                    showMultiPicItem(mFileParams);
                }else{
                    showSigalPicItem(file);
                }
            }
        }
    }

    /**
     * Gives the first element, or null for a null or empty list, so callers never index an empty
     * list.
     */
    private FileParam getFirstFile(List<FileParam> fileParams){
        return (fileParams == null || fileParams.isEmpty()) ? null : fileParams.get(0);
    }


    /** 显示单张图片 */
    private void showSigalPicItem(FileParam file) {
        // Only the single-item frame stays visible. Its size is set before loading, so the image
        // loads into the final frame.
        audioPanel.setVisibility(View.GONE);
        imgsView.setVisibility(View.GONE);
        imgLayout.setVisibility(View.VISIBLE);

        resetPicParams(img, file);
        // Type 1 loads a scaled image with no play icon. Type 3 loads the video thumbnail and
        // shows the play icon only once the thumbnail file exists locally. Other types only get
        // the layout reset and click handler.
        if (1 == file.getFileType()) {
            play.setVisibility(View.GONE);
            mMediaFileHelper.showFileParamDownload(file, img, 0, R.drawable.icon_pic_load, false, MediaFileHelper.SCALE_DISPLAY_OPTIONS);
        } else if (3 == file.getFileType()) {
            img.setScaleType(ImageView.ScaleType.FIT_START);
            mMediaFileHelper.showFileParamDownload(file, img, 0, R.drawable.icon_pic_load, true);
            if (FileUtil.zoomExist(file.getFileId())) {
                play.setVisibility(View.VISIBLE);
            } else {
                play.setVisibility(View.GONE);
            }
        }
        // A tap on the frame is handled by MyOnClickListener's img_layout branch.
        imgLayout.setOnClickListener(new MyOnClickListener(0));
    }

    /** 动态调整单张图片大小 */
    private void resetPicParams(ImageView iv, FileParam picFile) {
        // 默认从适应高度
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv.getLayoutParams();
        // Starts from wrap content with PIC_MARGIN on each side; these values stay for files that
        // are not yet stored locally and for other types.
        params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.setMargins(PIC_MARGIN, PIC_MARGIN, PIC_MARGIN, PIC_MARGIN);
        // 根据图片类型进行选择，动态调整图片大小
        if (picFile.getFileType() == 1
                && FileUtil.photoExist(picFile.getFileId())) {
            File localFile = FileUtil.getFileByName(FileUtil
                    .getPhotoName(picFile.getFileId()));
            if(localFile != null){
                String picPath = localFile.getAbsolutePath();
                int[] rawHW = FileUtil.getPictureSize(picPath);
                ImageView.ScaleType scaleType = FileUtil.getPrepareType(rawHW);
                // In this branch rawHW[0] is taken as width and rawHW[1] as height. CENTER_CROP
                // puts a portrait image into a 150 by 300 box and a landscape one into a 300 by
                // 150 box; a square one keeps wrap content.
                if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                    if (rawHW[0] < rawHW[1]) { // 瘦高
                        params.height = PIC_HEIGHT_INIT;
                        params.width = PIC_HEIGHT_INIT / 2;
                    } else if (rawHW[0] > rawHW[1]) {
                        params.width = PIC_WIDTH_INIT;
                        params.height = PIC_WIDTH_INIT / 2;
                    }
                } else {
                    // 在合适模式下，要计算等比例高度
                    if (rawHW[1] > PIC_HEIGHT_MAX) { // 如果图片大时,缩小到固定尺寸
                        params.height = PIC_HEIGHT_MAX;
                        params.width = rawHW[0] * params.height / rawHW[1];
                    }
                }
                iv.setScaleType(scaleType);
            }
            // Margins are removed for a local photo, whether or not its file object was found.
            params.setMargins(0, 0, 0, 0);
        } else if (picFile.getFileType() == 3 && FileUtil.videoExist(picFile.getFileId())) {
            // 视频图片检测如果不存在需要进行解码

            if (!FileUtil.zoomExist(picFile.getFileId()))
            {
                // If the video is local but has no thumbnail yet, VideoUtil.createThumbs is asked
                // to make one from the video path under the thumbnail name, on the calling thread,
                // before it is measured.
                String path = FileUtil.getFileByName(
                        FileUtil.getVideoName(picFile.getFileId()))
                        .getAbsolutePath();
                VideoUtil.createThumbs(
                        path,
                        FileUtil.getZoomName(picFile.getFileId()));
            }
            File localFile = FileUtil.getFileByName(FileUtil
                    .getZoomName(picFile.getFileId()));
            if(localFile != null){
                String picPath = localFile.getAbsolutePath();
                int[] rawHW = FileUtil.getPictureSize(picPath);
                // The thumbnail uses the same height cap and proportional width as a photo in fit
                // mode.
                if (rawHW[1] > PIC_HEIGHT_MAX) { // 如果图片大时,缩小到固定尺寸
                    params.height = PIC_HEIGHT_MAX;
                    params.width = rawHW[0] * params.height / rawHW[1];
                }
            }
            params.setMargins(0, 0, 0, 0);
            iv.setScaleType(ImageView.ScaleType.FIT_START);
        }else{
            // Any other case keeps wrap content and margins and aligns the image to the start.
            iv.setScaleType(ImageView.ScaleType.FIT_START);
        }
        iv.setLayoutParams(params);
    }

    /** 显示多张图片 */
    private void showMultiPicItem(List<FileParam> files) {
        audio_panel.setVisibility(View.GONE);
        imgLayout.setVisibility(View.GONE);

        // Reuses the grid's current adapter so redraws only swap its data.
        picsAdapter = (PicsGridAdapter) imgsView.getAdapter();
        if (picsAdapter == null) {
            picsAdapter = new PicsGridAdapter(DemandDetailActivity.this, picsWidthPadding);
        }
        picsAdapter.setDataSource(files);
        imgsView.setAdapter(picsAdapter);
        // The stored pos is not read; the tapped grid position picks the image to preview.
        imgsView.setOnItemClickListener(new PicsItemListener(0));
        imgsView.setVisibility(View.VISIBLE);
    }

    /** 显示语音 */
    private void showAudioItem(FileParam file) {
        imgLayout.setVisibility(View.GONE);
        imgsView.setVisibility(View.GONE);
        audioPanel.setVisibility(View.VISIBLE);
        //语音文件不存在则下载语音文件
        if (!FileUtil.audioExist(file.getFileId())) {
            // A missing audio file starts a download; when it completes, the callback redraws the
            // attachments, which comes back here.
            mMediaFileHelper.downloadFile(file.getFileId(), file.getFileType(), 0, true);
        }
        //初始化时，将播放按钮和播放进度条复原
        if (!playWrapper.isPlaying(mDemandId)) {
            audioPro.setProgress(0);
            ibtn_play_pause.setImageResource(R.drawable.audio_play);
        }
        // The duration is in seconds, so it is multiplied by 1000 for the formatter. For example,
        // 75 becomes "01:15", shown as 00:00\01:15.
        tvDuration.setText("00:00\\"+DateUtil.format(file.getDuration() * 1000, "mm:ss"));
        ibtn_play_pause.setOnClickListener(new MyOnClickListener(0));
        // Tags the audio row with the demand id, the same tag handed to the player.
        audio_panel.setTag(mDemandId);
    }
    /**
     * Plays the local audio file. A missing file shows a toast and nothing else. A second tap on
     * the same tag stops it. Otherwise any current playback is stopped, then the content and tag
     * are set and the seek bar, button and duration views are found in the window before playback
     * starts.
     */
    private void playClick(String audioId, String audioViewTag) {
        String fname = FileUtil.getAudioName(audioId);
        String path = FileUtil.getFileByName(fname).getAbsolutePath();
        if (!FileUtil.isFileExist(path)) {
            Toast.makeText(this, R.string.audio_not_exist, Toast.LENGTH_SHORT).show();
            return ;
        }
        if (playWrapper.isPlaying(audioViewTag)) { // 正在播放,则点击暂停
            stopPlay();
        } else {
            stopPlay();

            playWrapper.updateContent(fname, 0, "", audioViewTag);
            // 刷新界面
            playWrapper.updateContentView(R.id.seek, R.id.ibtn_play_pause, false, R.drawable.audio_play, R.drawable.audio_pause, R.id.tv_duration, getWindow().getDecorView());
            playWrapper.startPlay();
        }
    }

    /**
     * Stops whatever the shared wrapper is playing.
     */
    public void stopPlay() {
        playWrapper.stopPlay();
    }



    /**
     * Stops playback when the screen is destroyed, as well as on pause.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlay();
    }


    /**
     * Grid tap handler; the tapped position is used as the preview index.
     */
    class PicsItemListener implements AdapterView.OnItemClickListener {

        int pos;

        public PicsItemListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Previews the whole attachment list starting at the tapped image, passing mode 2.
            mMediaFileHelper.imgPreview(mFileParams, position, 2);
        }
    }

    /**
     * Handles taps on the play button and on the single-item frame; pos is stored but not read.
     */
    private class MyOnClickListener implements View.OnClickListener {
        int pos;

        public MyOnClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ibtn_play_pause) {
                // The first file is fetched again at tap time. It is non-null here because these
                // listeners are only attached after loadAttachData found a first file.
                FileParam file = getFirstFile(mFileParams);
                String tag = mDemandId;
                playClick(file.getFileId(), tag);
            } else if (v.getId() == R.id.img_layout) {
                FileParam file = getFirstFile(mFileParams);
                // Type 1 opens the image preview at index 0; any other type is passed to the video
                // player by file id.
                if (1 == file.getFileType()) {
                    mMediaFileHelper.imgPreview(mFileParams, 0, 2);
                } else {
                    mMediaFileHelper.onVideoPlayClick(file.getFileId());
                }
            }
        }

    }

    /**
     * Long-press handler that returns true, which marks the long press as consumed.
     */
    class LongEventListener implements View.OnLongClickListener {
        int pos;

        private LongEventListener(int pos) {
            this.pos = pos;
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }

    }

}
