/*
 * Base publish screen that collects a title, body text and attachments (pictures, an audio clip, a
 * video or a text entry) into mFileList, shows previews, and hands sending to a subclass through
 * doSend(). onCreateView builds the player and recorder panel, then runs initCommonViews,
 * initViews, initAdapter and setViewVisiable in that order, because each later step uses views the
 * earlier ones looked up. Clicks go through onButtonClick, which asks before replacing non-picture
 * media; results come back through onActivityResult, the recorder callback and the photo
 * callbacks, each adding a FileParam and showing its preview. Service results arrive on mCallBack
 * and are replayed on the UI thread, while progress and error messages go through mHandler into
 * handleMessage.
 */
package com.dravivan.basePro.module.baseUI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.module.audio.PlayerWrapper;
import com.dravivan.basePro.module.audio.RecordCallback;
import com.dravivan.basePro.module.audio.RecorderPanel;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.photo.PhotoDisplayActivity;
import com.dravivan.basePro.module.photo.PhotoFragment;
import com.dravivan.basePro.module.video.VideoPlayActivity;
import com.dravivan.basePro.module.video.VideoRecordActivity;
import com.dravivan.basePro.module.video.VideoUtil;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.baseui.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.StringCommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:    发布界面基类（带缓存）
 */
public abstract class PublishBaseFragmentCache extends PhotoFragment {
    /**
     * Starts as this class's name and is replaced in onCreateView with the concrete subclass name,
     * so log lines identify the actual screen.
     */
    protected String TAG = PublishBaseFragmentCache.class.getSimpleName();

    private static final String DURATION = "DURATION";
    private static final String FILE_NAME = "FILE_NAME";

    protected View mRootView;

    protected ImageView mPubline;

    protected LinearLayout mPubTopPanel;

    protected EditText mTitle;

    protected EditText mContant;

    protected TextView mTimeSuggest;

    protected GridView mGridView;

    /**
     * Ordered attachment list shared by the adapter, click handlers and send(); the audio and
     * video handlers read index 0 as the single media item.
     */
    protected List<FileParam> mFileList = new ArrayList<FileParam>();

    protected ProgressBar mAudioSeek;
    protected TextView mAudioDuration;
    protected ImageButton mAudioPlayPause;
    protected LinearLayout mAudioItem;

    protected LinearLayout mVideoItem;
    protected ImageButton mVedioPlay;
    protected ImageView mImgVideobg;

    protected LinearLayout mSelectMediaPanel;

    protected LinearLayout mMediaChoose;

    protected PlayerWrapper playWrapper;

    protected RelativeLayout mChooseClass;

    protected RelativeLayout mChooseSubject;

    protected TextView mClassChoose;

    protected TextView mSubjectChoose;

    protected TextView mVideoDuration;
    protected ProgressBar mProgressVedio;
    protected ProgressBar mProgressAudio;
    protected ImageView audioDelImg;

    /**
     * Built in initCommonViews around the indicator panel inflated in onCreateView, so that
     * inflation must come first.
     */
    protected RecorderPanel recordWrapper;
    /**
     * Message codes dispatched by handleMessage through mHandler.
     */
    protected static final int UPDATE_PROGRESS = 1000;// 更新进度数据
    protected static final int UPDATE_SHOW = 1010;// 图片更新
    protected static final int REFRESH = 1030;// 刷新
    /**
     * Request code given to VideoRecordActivity and matched in onActivityResult to pick up the
     * recorded video.
     */
    private static final int REQUEST_VIDEO = 1020;   // 录制视频

    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1040;

    //file
    protected FileParam mTextFile;
    //录制播放 其他按钮
    protected LinearLayout mRecordPanel;
    protected View mChooseImg;
    protected View mChooseCamera;
    protected View mChooseVedio;
    protected View mChooseAudio;
    protected View mChooseTime;
    //录制Panel
    protected LinearLayout mRecordIndicate;
    /**
     * Tracks whether the record panel is shown so the audio button can toggle it; only
     * showRecordPanel and hidRecordPanel change it.
     */
    protected boolean isRecordPanelShow = false;

    /**
     * Caps the whole of mFileList, not only pictures; used by getAttSizeLimit, the picture and
     * camera buttons, and confirmImageChoose, which drops the oldest entry past this count.
     */
    protected static final int MAX_PHOTO_COUNT = 9;
    protected static final int CONTENT_MAX_LENGTH = 140;
    /**
     * Default byte threshold above which send() moves the body text into a file attachment.
     */
    protected static final int MAX_CONTEXT = 1000;

    /**
     * UPLOAD_TXT_FILE_END makes handleMessage call doSend; UPLOAD_TXT_FILE_ERROR shows a system
     * error; SHOW_ERROR shows an upload error dialog.
     */
    protected static final int UPLOAD_TXT_FILE_END = 1060;
    protected static final int UPLOAD_TXT_FILE_ERROR = 1070;
    protected static final int SHOW_ERROR = 1050;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Done before any logging so even the first log line uses the subclass name.
        TAG = this.getClass().getSimpleName();

        LogUtil.d(TAG, "onCreateView..");
        // The layout comes from getLayoutRes, so a subclass layout must still hold every id looked
        // up in initCommonViews and initViews.
        mRootView = inflater.inflate(getLayoutRes(), container, false);

        //播放Wrapper
        playWrapper = new PlayerWrapper();
        playWrapper.setOnlyShowFrame(true);

        //录制Panel
        mRecordIndicate = (LinearLayout) inflater.inflate(R.layout.include_audio_record_panel, null);

        // Order matters: initAdapter needs mGridView from initViews, and setViewVisiable runs last
        // so a subclass can adjust views that already exist.
        initCommonViews(mRootView);
        initViews(mRootView);
        initAdapter();

        setViewVisiable();
        return mRootView;
    }

    /**
     * Looks up the title and media buttons and wires the recorder; the layout must contain
     * record_panel with tv_time and record_icon inside it, since RecorderPanel receives those
     * child views.
     */
    protected void initCommonViews(View rootView) {
        mTitle = (EditText) rootView.findViewById(R.id.pub_title);
        mTitle.setOnTouchListener(editTouchListener);

        mChooseImg = rootView.findViewById(R.id.btn_picture);
        mChooseCamera = rootView.findViewById(R.id.btn_camera);
        mChooseVedio = rootView.findViewById(R.id.btn_vcamera);
        mChooseAudio = rootView.findViewById(R.id.btn_audio);
        mChooseTime = rootView.findViewById(R.id.btn_timer);

        mChooseImg.setOnClickListener(mBtnClickListener);
        mChooseCamera.setOnClickListener(mBtnClickListener);
        mChooseVedio.setOnClickListener(mBtnClickListener);
        mChooseAudio.setOnClickListener(mBtnClickListener);

        mRecordPanel = (LinearLayout) rootView.findViewById(R.id.record_panel);

        recordWrapper = new RecorderPanel(getActivity(), mRecordIndicate,
                (TextView) mRecordPanel.findViewById(R.id.tv_time),
                (ImageButton) mRecordPanel.findViewById(R.id.record_icon),
                R.drawable.audio_pop, R.drawable.audio_press);
        // The recorder reports a finished recording to mRecordCallBack, which checks the duration
        // and may call confirmAudioChoose.
        recordWrapper.setCallback(mRecordCallBack);
    }

    /**
     * Needs mGridView to be set already, so an initViews override must still assign it before this
     * runs.
     */
    protected void initAdapter() {
        mAdapter = new PubImgAdapter(getActivity(), mGridView);
        mGridView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(mOnItemClickListener);
    }

    /**
     * Default layout; subclasses override it to supply their own screen.
     */
    public int getLayoutRes() {
        return R.layout.base_publish;
    }

    /**
     * Called from send() after any long text has been moved into a file, and again from
     * handleMessage on UPLOAD_TXT_FILE_END.
     */
    public abstract void doSend();

    /**
     * Hook called last by confirmAudioChoose, confirmVideoChoose and confirmImageChoose with the
     * fully filled FileParam; confirmInputWord does not call it.
     */
    protected void getFileParam(FileParam fileParam) {
    }

    /**
     * Called on the callback's thread before the isInvalid check, so it runs even when the screen
     * is gone and no UI update follows.
     */
    protected void saveCallBackData(Object object, int serviceId, int funcId, String errorDesc) {
    }

    /**
     * True when body text, title or any attachment is present.
     */
    public boolean isHaveData() {
        return !StringCommonUtil.isTextEmpte(mContant) ||
                (mFileList.size() != 0) ||
                !StringCommonUtil.isTextEmpte(mTitle);
    }

    /**
     * Proceeds only if isContentValidate passes; otherwise nothing is sent.
     */
    public void send() {
        if (isContentValidate()) {
            String txtContent = mContant.getText().toString();
            LogUtil.d(TAG, "bytes = " + txtContent.getBytes().length);
            // Compares encoded bytes, not characters: with Android's default UTF-8, 400 Chinese
            // characters are 1200 bytes, which exceeds 1000 and moves the text into a file.
            if (txtContent.getBytes().length > getMaxConentCount()) {
                // Drops the text file from an earlier send so repeated sends keep at most one such
                // attachment in the list.
                mFileList.remove(mTextFile);
                mTextFile = new FileParam();
                // The file is named from the current time and holds the body text as passed
                // through obtainFileContent.
                String tmp = DateUtil.currentTime() + "init.txt";
                FileUtil.createWriteFileContent(tmp, obtainFileContent(txtContent).getBytes());
                mTextFile.setFileName(tmp);
                // Same type value that confirmInputWord gives a text entry.
                mTextFile.setFileType(7);
                mTextFile.setFileName(tmp);
                mFileList.add(mTextFile);
            }
            // Runs whether or not the text was moved into a file.
            doSend();
        }
    }

    /**
     * Hook letting a subclass change the text before it is written into the attachment file; the
     * default returns it unchanged.
     */
    protected String obtainFileContent(String content) {
        return content;
    }

    /**
     * Override to change the byte threshold used by send().
     */
    protected int getMaxConentCount() {
        return MAX_CONTEXT;
    }

    protected abstract boolean isContentValidate();

    protected abstract void setViewVisiable();

    /**
     * Invoked by mCallBack on the UI thread, after the progress indicator is dismissed, only for
     * services accepted by isCurrentService.
     */
    protected abstract void callBackInUiImpl(final Object object, final int serviceId, final int funcId, final int errorDesc);

    /**
     * Finds the body field and the preview views; audio_item and video_item must exist, since
     * their children are read without null checks.
     */
    protected void initViews(View rootView) {
        mContant = (EditText) rootView.findViewById(R.id.pub_content);
        mTimeSuggest = (TextView) rootView.findViewById(R.id.txt_time_suggest);

        mPubTopPanel = (LinearLayout) rootView.findViewById(R.id.pub_top_panel);
        mPubline = (ImageView) rootView.findViewById(R.id.pub_line);
        mGridView = (GridView) rootView.findViewById(R.id.img_gridview);

        mAudioItem = (LinearLayout) rootView.findViewById(R.id.audio_item);
        mVideoItem = (LinearLayout) rootView.findViewById(R.id.video_item);
        mProgressVedio = (ProgressBar) rootView.findViewById(R.id.progress_video);
        mProgressAudio = (ProgressBar) rootView.findViewById(R.id.progress_audio);

        audioDelImg = (ImageView) ResourceUtil.findViewById(mAudioItem, R.id.audio_del_img);
        mAudioPlayPause = (ImageButton) mAudioItem.findViewById(R.id.ibtn_play_pause);
        mAudioSeek = (ProgressBar) mAudioItem.findViewById(R.id.seek);
        mAudioDuration = (TextView) mAudioItem.findViewById(R.id.tv_duration);

        mVedioPlay = (ImageButton) mVideoItem.findViewById(R.id.ibtn_play);
        mImgVideobg = (ImageView) mVideoItem.findViewById(R.id.video_bg);
        mVideoDuration = (TextView) mVideoItem.findViewById(R.id.tv_duration);

        mSelectMediaPanel = (LinearLayout) rootView.findViewById(R.id.selected_media_panel);
        mMediaChoose = (LinearLayout) rootView.findViewById(R.id.media_choose);

        mChooseClass = (RelativeLayout) rootView.findViewById(R.id.choose_class);
        mChooseSubject = (RelativeLayout) rootView.findViewById(R.id.choose_subject);
        mClassChoose = (TextView) rootView.findViewById(R.id.class_choose);
        mSubjectChoose = (TextView) rootView.findViewById(R.id.subject_choose);

        mContant.setOnTouchListener(editTouchListener);

        mAudioPlayPause.setOnClickListener(mBtnClickListener);
        mVedioPlay.setOnClickListener(mBtnClickListener);
        audioDelImg.setOnClickListener(mBtnClickListener);
    }

    /**
     * Touching the title or body hides the record panel; returning false lets the edit text still
     * handle the touch for focus and keyboard.
     */
    View.OnTouchListener editTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                hidRecordPanel();
            }
            return false;
        }
    };


    /**
     * Only taps on a picture thumbnail open the viewer; the upload branch does nothing.
     */
    protected AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (R.id.img_picture == view.getId()) {
                onImgClick(position);

            } else if (R.id.img_upload == view.getId()) {
            }
        }
    };

    /**
     * Delegates to onButtonClick so subclasses can extend button handling by overriding one
     * method.
     */
    protected View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClick(v);
        }
    };

    /**
     * Forwards every message to the overridable handleMessage; the no-argument Handler binds to
     * the looper of the thread that creates the fragment.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PublishBaseFragmentCache.this.handleMessage(msg);
        }
    };

    /**
     * Stops playback and hides the recorder so audio does not keep playing once the screen is
     * left.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopAudioPlay();

        hidRecordPanel();
    }

    /**
     * Remaining slots: with 3 attachments it returns 9 - 3 = 6, and it clamps to 0 if the list
     * ever holds more than 9.
     */
    protected int getAttSizeLimit() {
        int canSelectCount = mFileList == null ? MAX_PHOTO_COUNT :
                (MAX_PHOTO_COUNT - mFileList.size());
        if (canSelectCount < 0) {
            canSelectCount = 0;
        }
        return canSelectCount;
    }

    /**
     * Routes a click by view id; picture and camera may add to existing pictures, while video and
     * audio replace whatever is there after confirmation.
     */
    protected void onButtonClick(View v) {
        if (v.getId() == R.id.ibtn_play_pause) {//播放音频
            onAudioPlayClick(v);
        } else if (v.getId() == R.id.ibtn_play) {//播放视频
            onVideoPlayClick(v);
        } else if (v.getId() == R.id.btn_picture) {
            // Counts all attachments, so a full list of nine blocks adding more pictures.
            if (mFileList.size() >= MAX_PHOTO_COUNT) {
                showAlertConfirmTip(getResources().getString(R.string.img_max, MAX_PHOTO_COUNT), null);
            } else {
                // Mixed or non-picture content must be cleared first, so a confirmation dialog
                // runs; its listener clears the list and then opens the picker.
                if ((mFileList.size() > 0) && !isOnlyImgFile(mFileList)) {
                    checkNeedReplay(new DialogListener() {
                        @Override
                        public void onDialogClick(View view) {
                            goneMediaPreview();
                            mFileList.clear();
                            stopAudioPlay();
                            // Called after the clear, so the limit here is the full 9.
                            chooseMutilPhoto(getAttSizeLimit());
                        }
                    });
                } else {
                    chooseMutilPhoto(getAttSizeLimit());
                }

            }
        } else if (v.getId() == R.id.btn_camera) {
            if (mFileList.size() >= MAX_PHOTO_COUNT) {
                showAlertConfirmTip(getResources().getString(R.string.img_max, MAX_PHOTO_COUNT), null);
            } else {
                if ((mFileList.size() > 0) && !isOnlyImgFile(mFileList)) {
                    checkNeedReplay(new DialogListener() {
                        @Override
                        public void onDialogClick(View view) {
                            goneMediaPreview();
                            mFileList.clear();
                            stopAudioPlay();
                            takePhoto();
                        }
                    });
                } else {
                    takePhoto();
                }
            }
        } else if (v.getId() == R.id.btn_vcamera) {
            // A video replaces any existing attachment, pictures included, once the user confirms.
            if (mFileList.size() > 0) {
                showAlertTip(getString(R.string.str_replace_confirm), new DialogListener() {
                    @Override
                    public void onDialogClick(View view) {
                        goneMediaPreview();
                        mFileList.clear();
                        stopAudioPlay();
                        vcameraClick();
                    }
                }, null);
            } else {
                vcameraClick();
            }
        } else if (v.getId() == R.id.btn_audio) {
            // Recording audio also replaces existing attachments after confirmation and opens the
            // panel instead of toggling it.
            if (mFileList.size() > 0) {
                showAlertTip(getString(R.string.str_replace_confirm), new DialogListener() {
                    @Override
                    public void onDialogClick(View view) {
                        goneMediaPreview();
                        mFileList.clear();
                        stopAudioPlay();
                        showRecordPanel();
                    }
                }, null);
            } else {
                // With nothing attached the audio button toggles the record panel.
                if (isRecordPanelShow) {
                    hidRecordPanel();
                } else {
                    showRecordPanel();
                }
            }
        } else if (v.getId() == R.id.audio_del_img) {
            // The audio is taken from index 0; its name is derived the same way as in
            // onAudioPlayClick so isPlaying compares the same key.
            String audioName;
            if (mFileList.get(0).getFileId() != null) {
                audioName = FileUtil.getAudioName(mFileList.get(0).getFileId());
            } else {
                audioName = mFileList.get(0).getFileName();
            }
            if (playWrapper.isPlaying(audioName)) {
                playWrapper.stopPlay();
            }
            // Clears the whole list, not just index 0, and hides the audio preview.
            mFileList.clear();
            mAudioItem.setVisibility(View.GONE);
        }
    }

    protected void showRecordPanel() {
        isRecordPanelShow = true;
        // Hides the keyboard so it does not overlap the record panel.
        hideSoftKeyboard();
        if (null != mRecordPanel) {
            mRecordPanel.setVisibility(View.VISIBLE);
        }
    }

    protected void hidRecordPanel() {
        isRecordPanelShow = false;
        if (null != mRecordPanel) {
            mRecordPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a finished recording into an audio attachment; duration is treated as seconds and
     * multiplied by 1000 before formatting, for example 7 becomes 7000.
     */
    protected void confirmAudioChoose(String fileName, long duration) {
        hideSoftKeyboard();

        //初始化文件发送参数
        FileParam initParam = new FileParam();
        initParam.setFileName(fileName);
        if (ProductConfig.isKCB()) {
            mAudioDuration.setText(DateUtil.format(duration * 1000, "ss") + "s");
        } else if (mAudioDuration != null) {
            // The text format depends on the host activity's simple class name, so renaming that
            // activity changes which branch runs.
            if (getActivity().getClass().getSimpleName().equals("PublishActivity")) {
                mAudioDuration.setText(DateUtil.format(duration * 1000, "ss"));
            } else {
                mAudioDuration.setText("00:00\\" + DateUtil.format(duration * 1000, "mm:ss"));
            }
        }
        // Added to both the list and the adapter; the type, name and duration are filled in
        // afterwards on the same object, so both see them.
        mFileList.add(initParam);
        if (mAdapter != null) {
            mAdapter.addObject(initParam);
        }
        mRecordPanel.setVisibility(View.GONE);
        if (mAudioItem != null) {
            mAudioItem.setVisibility(View.VISIBLE);
        }
        initParam.setFileType(2);
        initParam.setFileName(fileName);
        initParam.setDuration((int) duration);
        // Called last so the hook receives the completed parameter.
        getFileParam(initParam);
    }

    /**
     * Builds a list parallel to mFileList so the tapped position matches; the ids are derived the
     * same way onActivityResult uses when the viewer returns its list.
     */
    protected void onImgClick(int position) {
        if (!isInvalid()) {
            ArrayList<String> files = new ArrayList<String>();
            for (FileParam str : mFileList) {
                String fileId = str.getFileId();
                if (fileId == null) {
                    fileId = FileUtil.getPhotoNameID(str.getFileName());
                }
                files.add(fileId);
            }
            PhotoDisplayActivity.actionLuanch(this, position, files, String.valueOf(1), true, -1);
        }
    }

    /**
     * Plays the video at index 0 if its file exists, otherwise shows a toast.
     */
    protected void onVideoPlayClick(View v) {
        stopAudioPlay();
        LogUtil.d(TAG, "FileName= " + mFileList.get(0).getFileName());
        String vedioName = mFileList.get(0).getFileName();
        String path = FileUtil.getFileByName(vedioName).getAbsolutePath();
        if (FileUtil.isFileExist(path)) {
            boolean zoom;
            // Full-screen zoom is chosen only when the stored size is square, for example 480x480;
            // a null size means no zoom.
            int[] size = FileUtil.getZoomSizeById(mFileList.get(0).getFileId());
            if (size == null) {
                zoom = false;
            } else {
                zoom = size[0] == size[1];
            }
            VideoPlayActivity.actionLuanch(getActivity(), path, zoom);
        } else {
            Toast.makeText(getActivity().getBaseContext(), R.string.video_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 语音播放点击
     *
     * @param v
     */
    protected void onAudioPlayClick(View v) {
        LogUtil.d(TAG, "FileName= " + mFileList.get(0).getFileName());
        String audioFileName = mFileList.get(0).getFileName();
        String path = FileUtil.getFileByName(audioFileName).getAbsolutePath();
        if (FileUtil.isFileExist(path)) {
            String audioName;
            if (mFileList.get(0).getFileId() != null) {
                audioName = FileUtil.getAudioName(mFileList.get(0).getFileId());
            } else {
                audioName = mFileList.get(0).getFileName();
            }
            // Same file: the button toggles stop and start; another file: the player is rebound to
            // this item's seek bar, button and duration views, then started.
            if (playWrapper.sameFile(audioName)) {
                if (playWrapper.isPlaying(audioName)) {
                    playWrapper.stopPlay();
                } else {
                    playWrapper.startPlay();
                }
            } else {
                playWrapper.updateContent(audioName, 0, 0L);
                playWrapper.updateContentView(mAudioSeek, mAudioPlayPause, false, R.drawable.audio_play, R.drawable.audio_pause, mAudioDuration);
                playWrapper.startPlay();
            }
        } else {
            Toast.makeText(getActivity().getBaseContext(), R.string.audio_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 停止播放语音
     */
    protected void stopAudioPlay() {
        // Guard for calls made before onCreateView has created the player.
        if (playWrapper != null) {
            playWrapper.stopPlay();
        }
    }

    /**
     * 拍视频
     */
    protected void vcameraClick() {
        // The target path comes from the current time; the recording result returns under
        // REQUEST_VIDEO.
        String fname = FileUtil.getVideoName(String.valueOf(DateUtil.currentTime()));
        String path = FileUtil.getFileByName(fname).getAbsolutePath();
        VideoRecordActivity.actionLuanch(this, path, REQUEST_VIDEO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled here; super is always called so the parent fragment
        // still gets its own photo results.
        LogUtil.d("onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_VIDEO) {//handle video
                // Duration from the recorder, treated as milliseconds by confirmVideoChoose.
                long duration = data.getLongExtra("duration", 0);
                String path = data.getStringExtra("path");
                handleVideoRecordBack(duration, path);
            } else if (requestCode == 100) {
                // 移除展示界面返回列表中已不存在的图片
                List<String> lastId = data.getStringArrayListExtra("files");
                // The index advances only when nothing was removed, because remove(i) shifts the
                // next entry into i; for [A,B,C] with B gone, i stays 1 and C is checked next.
                for (int i = 0; i < mFileList.size(); ) {
                    FileParam file = mFileList.get(i);
                    // Each entry's key is its fileId, or for local files the id derived from its
                    // name, the same as in onImgClick.
                    if ((file.getFileId() != null && !lastId.contains(file.getFileId())) ||
                            (file.getFileId() == null && !lastId.contains(FileUtil.getPhotoNameID(file.getFileName())))) {
                        LogUtil.d("rm fileid =" + file.getFileId());
                        mFileList.remove(i);
                        // Subclass hook runs after each removal with the dropped entry.
                        removeFailurePics(file);
                    } else {
                        i++;
                    }
                }
                // Refreshes the grid from the pruned list and hides it if nothing is left.
                mAdapter.updateData(mFileList);
                setImageVisiable();
            } else if (requestCode == 200) {
                // Text entered on another screen returns under the "word_content" extra.
                String wordContent = data.getStringExtra("word_content");
                handleInputWordBack(wordContent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hook for subclasses to clean up a picture removed in the viewer; it does nothing by default.
     */
    protected void removeFailurePics(FileParam file) {
    }

    /**
     * 处理录像返回
     *
     * @param duration 时长
     * @param path     录制的文件路径
     */
    private void handleVideoRecordBack(long duration, String path) {
        confirmVideoChoose(path, duration);
    }

    /**
     * 确认视频选择
     *
     * @param path     文件路径
     * @param duration 时长
     */
    @SuppressLint("NewApi")
    private void confirmVideoChoose(String path, long duration) {
        hideSoftKeyboard();
        LogUtil.d(TAG, "path =" + path + " duration= " + duration);

        FileParam initParam = new FileParam();
        initParam.setFileName(FileUtil.getFileNameByRoute(path));
        initParam.setPath(path);
        mFileList.add(initParam);
        mAdapter.addObject(initParam);
        if (mVideoItem != null) {
            mVideoItem.setVisibility(View.VISIBLE);
        }

        if (mImgVideobg != null) {
            String dirPath = FileUtil.getFileNameByRoute(path);
            // The thumbnail is generated before showImgFile asks for it, so the preview has an
            // image to load.
            VideoUtil.createThumbs(path, FileUtil.getZoomName(dirPath));
            MediaFileHelper helper = new MediaFileHelper(getActivity());
            helper.showImgFile(dirPath, 3, mImgVideobg, false);
        }
        if (mVideoDuration != null) {
            // Rounds milliseconds up to whole seconds: 1500 gives 1499/1000 + 1 = 2, 1000 gives 1,
            // and 0 gives 1 because -1/1000 truncates to 0.
            mVideoDuration.setText("" + (int) ((duration - 1) / 1000 + 1));
        }
        initParam.setFileType(3);
        // 毫秒向上取整为秒
        initParam.setDuration((int) ((duration - 1) / 1000 + 1));
        initParam.setFileName(FileUtil.getFileNameByRoute(path));
        getFileParam(initParam);
    }

    /**
     * 文字输入返回
     *
     * @param wordContent 输入文字
     */
    private void handleInputWordBack(String wordContent) {
        confirmInputWord(wordContent);
    }

    /**
     * 确认文字输入
     *
     * @param wordContent 输入文字
     */
    private void confirmInputWord(String wordContent) {
        hideSoftKeyboard();
        LogUtil.d(TAG, "wordContent =" + wordContent);
        FileParam initParam = new FileParam();
        initParam.setWord(wordContent);
        initParam.setFileType(7);
        mFileList.add(initParam);
        mAdapter.addObject(initParam);
    }

    /**
     * After a single photo is taken or cropped: if non-picture media exists, a dialog asks and
     * imageConfirmListener adds the photo; otherwise it is added directly.
     */
    @Override
    protected void onCropComplete() {
        if (!checkNeedReplay(imageConfirmListener)) {
            confirmImageChoose(getInitPath());
        }
    }

    /**
     * Same flow for several chosen pictures, with a listener that clears the list and adds them
     * all on confirmation.
     */
    @Override
    public void onChooseMultiPicPrepareOk(final List<String> picPaths) {
        //检查是否有其他数据，进行提醒
        DialogListener imageConfirmListener = new DialogListener() {
            @Override
            public void onDialogClick(View view) {
                goneMediaPreview();
                mFileList.clear();
                conformMultiImageChoose(picPaths);
            }
        };

        if (!checkNeedReplay(imageConfirmListener)) {
            conformMultiImageChoose(picPaths);
        }
    }

    /**
     * 添加多图
     *
     * @param picPaths
     */
    protected void conformMultiImageChoose(List<String> picPaths) {
        for (int i = 0; i < picPaths.size(); i++) {
            confirmImageChoose(picPaths.get(i));
        }
        dismissProgress();
    }

    /**
     * 确认图片选择
     */
    protected void confirmImageChoose(final String filePath) {
        hideSoftKeyboard();

        LogUtil.d(TAG, "getInitPath =" + filePath);
        FileParam file = new FileParam();
        file.setFileType(1);
        file.setFileName(filePath);

        // Reads the stored file's width and height; the result is indexed as [width, height].
        int[] wh = FileUtil.getPictureSize(FileUtil.getFileByName(filePath).getAbsolutePath());
        file.setPicW(wh[0]);
        file.setPicH(wh[1]);
        mFileList.add(file);

        // 限制上限
        if (mFileList.size() > MAX_PHOTO_COUNT) {
            mFileList.remove(0);
        }
        mAdapter.updateData(mFileList);
        // Scrolls to the new last entry; the default hook does nothing.
        scrollToIndex(mFileList.size() - 1);
        setImageVisiable();
        getFileParam(file);
    }

    protected void scrollToIndex(int i) {
    }

    /**
     * Reads getInitPath when the dialog is confirmed, so it adds the photo taken most recently.
     */
    DialogListener imageConfirmListener = new DialogListener() {
        @Override
        public void onDialogClick(View view) {
            goneMediaPreview();
            mFileList.clear();
            confirmImageChoose(getInitPath());
        }
    };

    /**
     * 设置图片可见
     */
    protected void setImageVisiable() {
        if ((mFileList.size() > 0)) {
            if (mGridView != null) {
                mGridView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mGridView != null) {
                mGridView.setVisibility(View.GONE);
            }
        }
    }

    /***
     * 关闭媒体预览
     */
    protected void goneMediaPreview() {
        if (mGridView != null) {
            mGridView.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
        }
        if (mAudioItem != null) {
            mAudioItem.setVisibility(View.GONE);
        }

        if (mVideoItem != null) {
            mVideoItem.setVisibility(View.GONE);
        }
    }

    /**
     * 录制回调
     */
    private RecordCallback mRecordCallBack = new RecordCallback() {
        @Override
        public void handleRecordEnd(final String fileName, final long duration) {
            if (-1 != duration) {
                LogUtil.print("YKBTAG", "duration:" + duration, true);
                if (duration < 1) {
                    //判断时长
                    LogUtil.print("YKBTAG", "audio_record_too_short", true);
                    Toast.makeText(getActivity().getBaseContext(), R.string.audio_record_too_short, Toast.LENGTH_LONG).show();
                } else {
                    confirmAudioChoose(fileName, duration);
                }
            }
        }
    };

    /***
     * 检查图片和语音选择是否进行覆盖提醒
     *
     * @param confirmListener
     * @return
     */
    protected boolean checkNeedReplay(DialogListener confirmListener) {
        boolean needDo = false;
        if ((mFileList.size() > 0) && !isOnlyImgFile(mFileList)) {
            showAlertTip(getString(R.string.str_replace_confirm), confirmListener, null);
            needDo = true;
        }
        return needDo;
    }

    /**
     * 是否只有图片文件
     *
     * @param fileList
     * @return
     */
    private boolean isOnlyImgFile(List<FileParam> fileList) {
        boolean isImg = true;

        for (FileParam tmpFileParam : fileList) {
            if (tmpFileParam.getFileType() != 1) {
                isImg = false;
                break;
            }
        }

        return isImg;
    }

    /**
     * Runs on mHandler's thread; subclasses may override it to handle extra codes.
     */
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case UPDATE_PROGRESS:

                // Progress goes to the first visible preview: the grid (keyed by msg.obj), else
                // the audio bar, else the video bar; arg1 is the percentage and 100 hides the bar.
                if ((mGridView != null) && (mGridView.getVisibility() == View.VISIBLE)) {
                    mAdapter.updateProgress((String) msg.obj, msg.arg1);
                } else if (mAudioItem.getVisibility() == View.VISIBLE) {
                    mProgressAudio.setProgress(msg.arg1);
                    if (msg.arg1 == 100) {
                        mProgressAudio.setVisibility(View.GONE);
                    }
                } else if (mVideoItem.getVisibility() == View.VISIBLE) {
                    mProgressVedio.setProgress(msg.arg1);
                    if (msg.arg1 == 100) {
                        mProgressVedio.setVisibility(View.GONE);
                    }
                }
                break;

            case REFRESH:
                mAdapter.notifyDataSetChanged();
                break;

            // msg.obj is the failed FileParam and arg1 the error code turned into text.
            case SHOW_ERROR:
                mAdapter.notifyDataSetChanged();

                final FileParam param = (FileParam) msg.obj;
                Dialog dialog = showAlertTip(ResourceUtil.getErrorString(msg.arg1), new DialogListener() {
                    @Override
                    public void onDialogClick(View view) {

                    }
                }, new DialogListener() {
                    @Override
                    public void onDialogClick(View view) {
                        // Finishes the host activity when the failed file has the type set by
                        // confirmAudioChoose (2) or confirmVideoChoose (3).
                        if (2 == param.getFileType()
                                || 3 == param.getFileType()) {
                            getActivity().finish();
                        }
                    }
                }, false);
                // Relabels the dialog's cancel button after the dialog is created.
                TextView textView = (TextView) dialog.findViewById(R.id.dialog_cancel_btn);
                textView.setText(R.string.canel_pub);
                break;

            case UPLOAD_TXT_FILE_END:
                // Skips sending if the fragment is no longer attached when the message arrives.
                if (getActivity() != null) {
                    doSend();
                }
                break;

            case UPLOAD_TXT_FILE_ERROR:
                showAlertConfirmTip(getString(R.string.system_error), null);
                break;

            default:
        }
    }

    /**
     * Created in initAdapter; null until onCreateView has run.
     */
    protected PubBaseAdapter mAdapter;

    protected JBusiCallback mCallBack = new JBusiCallback() {
        @Override
        public void callback(final Object object, final int serviceId, final int funcId, final int errorDesc) {
            // Ignores results from services this screen did not request.
            if (isCurrentService(serviceId)) {
                saveCallBackData(object, serviceId, funcId, ResourceUtil.getErrorString(errorDesc));
                // Data is saved first; UI work is skipped once the screen is invalid, so
                // getActivity() is not used after that point.
                if (isInvalid()) {
                    return;
                }

                // The callback may arrive off the main thread, so the view update is posted to the
                // UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        callBackInUiImpl(object, serviceId, funcId, errorDesc);
                    }
                });
            }
        }
    };

    /**
     * Decides which service results mCallBack passes on to this screen.
     */
    public abstract boolean isCurrentService(int serviceId);

}
