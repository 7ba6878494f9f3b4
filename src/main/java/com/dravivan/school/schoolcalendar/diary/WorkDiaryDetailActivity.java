/*
 * Shows one work diary entry: its time, address, text and stored attachments. onCreate either asks
 * the school service for the detail or, when the local copy is complete, renders straight from
 * MyNoteTable through updateDetail. updateDetail is the single render path. It runs again after
 * the service callback succeeds and after each file download finishes, so every step it takes must
 * cope with being repeated. Attachments are split into a text body and media, and the first media
 * item's type chooses whether the image grid, the single image or video view, or the audio panel
 * is shown.
 */
package com.dravivan.school.schoolcalendar.diary;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.module.audio.PlayerWrapper;
import com.dravivan.basePro.module.baseUI.PicsGridAdapter;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.school.MyNoteTable;
import com.dravivan.basePro.service.entity.DiaryEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.MaxGridView;
import com.dravivan.component.TextLinkHelper;
import com.dravivan.component.TitleModule;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 工作日志详情
 */
public class WorkDiaryDetailActivity extends BaseActivity implements View.OnClickListener, JBusiCallback {

    private static final String TAG = WorkDiaryDetailActivity.class.getSimpleName();

    private TextView timeTxt;
    private TextView addressTxt;
    private TextView contentTxt;
    private View mediaRoot;
    private MaxGridView multiImgs;
    private View singleImgs;
    private View audioView;

    /**
     * Horizontal inset in dp that is taken off the screen width for the image area; it is also
     * passed to PicsGridAdapter so the grid uses the same margin.
     */
    private int multiImgsPadding = 54;
    /**
     * visibleWidth and visibleHeight bound how large a single photo may be laid out; both are
     * computed once in onCreate.
     */
    private int visibleWidth;
    private int visibleHeight;

    private String noteId;
    private MediaFileHelper mediaFileHelper;
    /**
     * Holds the last decoded single photo so onDestroy can recycle it.
     */
    private Bitmap sigleBitmap;

    private PlayerWrapper playerWrapper = new PlayerWrapper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diarydetail_layout);

        noteId = getIntent().getStringExtra("diary_id");

        mediaFileHelper = new MediaFileHelper(this);
        // A finished download only means a file is now on disk; running updateDetail again
        // re-reads the entry and picks up the newly present text, image or audio file.
        mediaFileHelper.setFileDownLoadCallback(new MediaFileHelper.FileDownLoadCallback() {
            @Override
            public void onFileDownload(MediaFileHelper.UiParams obj) {
                updateDetail();
            }
        });

        // Screen width minus the inset converted to pixels; for example, 1080 px wide at density 3
        // gives 1080 - 162 = 918.
        visibleWidth = getResources().getDisplayMetrics().widthPixels - (int) (getResources().getDisplayMetrics().density * multiImgsPadding);
        visibleHeight = getResources().getDisplayMetrics().heightPixels;

        initTitle();
        initView();

        // 查看详情
        int userId = ServiceManager.getInstance().getIAuthService().getSelfId();
        // When the service reports that the detail must be fetched, rendering waits until callback
        // receives the result; otherwise the local row is shown at once.
        boolean isDetailEmpty = ServiceManager.getInstance().getISchoolService().isNeedReqDiaryDetail(noteId);
        LogUtil.d(TAG, "---------workdiarydetail id:" + noteId + "  isNeedReqDetail:" + isDetailEmpty);
        if (isDetailEmpty) {
            ServiceManager.getInstance().getISchoolService().reqMyNoteDetail(noteId, userId, this);
        } else {
            updateDetail();
        }
    }

    /**
     * 标题栏
     */
    private void initTitle() {
        TitleModule titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.str_diary_detail));
        titlemodule.setActionLeftIcon(R.drawable.icon_back);
        titlemodule.setEvent(this);
    }

    /**
     * init view
     */
    private void initView() {
        timeTxt = (TextView) ResourceUtil.findViewById(this, R.id.diary_detail_time);
        contentTxt = (TextView) ResourceUtil.findViewById(this, R.id.content_txt);
        addressTxt = (TextView) ResourceUtil.findViewById(this, R.id.address_txt);
        mediaRoot = ResourceUtil.findViewById(this, R.id.media_root);
        multiImgs = (MaxGridView) ResourceUtil.findViewById(this, R.id.img_multi);
        singleImgs = ResourceUtil.findViewById(this, R.id.img_single);
        audioView = ResourceUtil.findViewById(this, R.id.audio_panel);

        contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * update detail info
     */
    private void updateDetail() {
        // 更新详情
        DiaryEntity diary = MyNoteTable.getInstance().queryActive(noteId);
        // If there is no active row for noteId, the views are left as the layout set them.
        if (null != diary) {
            // 更新时间
            timeTxt.setText(DateUtil.formatYMDHM(diary.getDisposeTime()));
            // 更新地址
            addressTxt.setText(diary.getAddress());
            // 更新媒体信息
            List<FileParam> atts = diary.getAttachs();
            List<FileParam> mediaAtts = null;
            FileParam txtFile = null;
            // Only the last type-7 attachment is kept as txtFile; all other attachments go into
            // mediaAtts in their original order.
            if (null != atts) {
                for (FileParam param : atts) {
                    // type 7: text document
                    if (param.getFileType() == 7) {
                        txtFile = param;
                    } else {
                        if (null == mediaAtts)
                            mediaAtts = new ArrayList<FileParam>();
                        mediaAtts.add(param);
                    }
                }
            }

            String content = diary.getContent();
            showContent(content, txtFile);

            // mediaRoot is hidden when there are no non-text attachments, which includes the case
            // where atts is null.
            if (null != mediaAtts && !mediaAtts.isEmpty()) {
                mediaRoot.setVisibility(View.VISIBLE);

                int attSize = mediaAtts.size();
                FileParam firstParam = mediaAtts.get(0);

                // Only the first media item's type decides the layout. Several photos fill the
                // grid, one photo or a video uses the single view, and audio uses the player
                // panel; for video and audio, the remaining items are not displayed.
                if (null != firstParam) {
                    int fileType = firstParam.getFileType();
                    // 1: photo, 3: video, 2: audio
                    if (fileType == 1) {
                        if (attSize > 1) {
                            showMultiImg(mediaAtts);
                        } else {
                            showSingleImg(firstParam);
                        }
                    } else if (fileType == 3) {
                        showSingleImg(firstParam);
                    } else if (fileType == 2) {
                        showAudio(firstParam);
                    }
                }
            } else {
                mediaRoot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * show content
     *
     * @param content
     * @param txtFile
     */
    private void showContent(String content, FileParam txtFile) {
        if (null != txtFile) {
            // An id starting with "init" is replaced by the file name up to ".txt" (e.g. "abc.txt"
            // gives "abc"), so the existence check and the download below use that id.
            if (!TextUtils.isEmpty(txtFile.getFileId()) && txtFile.getFileId().startsWith("init")) {
                String txtFileId = txtFile.getFileName().substring(0, txtFile.getFileName().indexOf(".txt"));
                txtFile.setFileId(txtFileId);
            }

            // If the local text file exists, its content replaces diary.getContent(). Otherwise a
            // download starts and the diary content is shown meanwhile; the file text appears once
            // the download callback runs updateDetail again.
            if (FileUtil.txtExist(txtFile.getFileId())) {
                content = FileUtil.readTxtFileContent(FileUtil.getTxtName(txtFile.getFileId()));
            } else {
                // 说明文件不存在，需重新加载
                mediaFileHelper.downloadFile(txtFile.getFileId(), 7, 0, 2, false);
            }
        }

        // Empty content leaves contentTxt's visibility unchanged rather than hiding it; a long
        // press copies whatever text is currently displayed.
        if (!TextUtils.isEmpty(content)) {
            contentTxt.setVisibility(View.VISIBLE);
            contentTxt.setText(TextLinkHelper.obtainShowText(content));
            contentTxt.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogUtil.showCopyDialog(WorkDiaryDetailActivity.this, contentTxt.getText().toString(), true);
                    return true;
                }
            });
        }
    }

    /**
     * show single image
     *
     * @param file
     */
    private void showSingleImg(final FileParam file) {
        // Hides the other two media views, so a re-render that changes the media type leaves only
        // one of them visible.
        audioView.setVisibility(View.GONE);
        multiImgs.setVisibility(View.GONE);
        singleImgs.setVisibility(View.VISIBLE);

        ImageView img = (ImageView) ResourceUtil.findViewById(singleImgs, R.id.img);
        ImageView playImg = (ImageView) ResourceUtil.findViewById(singleImgs, R.id.play);

        img.setScaleType(ImageView.ScaleType.FIT_XY);

        if (1 == file.getFileType()) {

            playImg.setVisibility(View.GONE);

            // Same "init" rewrite as for the text file, but cut at ".jpgt": "p1.jpgt" becomes
            // "p1".
            if (!TextUtils.isEmpty(file.getFileId()) && file.getFileId().startsWith("init")) {
                String actualId = file.getFileName().substring(0, file.getFileName().indexOf(".jpgt"));
                file.setFileId(actualId);
            }

            showSigleBitmap(file, img);
        } else if (3 == file.getFileType()) {
            // The video thumbnail is loaded through the helper; the play badge appears only once
            // FileUtil.zoomExist finds a local file for the id.
            mediaFileHelper.showFileParamDownload(file, img, 0, R.drawable.icon_pic_load, true);
            if (FileUtil.zoomExist(file.getFileId())) {
                playImg.setVisibility(View.VISIBLE);
            } else {
                playImg.setVisibility(View.GONE);
            }
        }

        // The file type is checked at click time: photos open the preview with a one-item list,
        // and any other type goes to video playback.
        singleImgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (1 == file.getFileType()) {
                    List<FileParam> atts = new ArrayList<FileParam>();
                    atts.add(file);
                    mediaFileHelper.imgPreview(atts, 0, 2);
                } else {
                    mediaFileHelper.onVideoPlayClick(file.getFileId());
                }
            }
        });
    }

    /**
     * show single bitmap
     *
     * @param file
     * @param img
     */
    private void showSigleBitmap(FileParam file, ImageView img) {
        // If the photo is not yet on disk, a download is started; its callback re-enters
        // updateDetail, which calls this method again and then finds the file.
        String picName = FileUtil.getPhotoName(file.getFileId());
        File picFile = FileUtil.getFileByName(picName);
        if (picFile.exists()) {
            int[] wh = FileUtil.getPictureSize(picFile.getAbsolutePath());
            int width = wh[0];
            int heidht = wh[1];
            int inSampleSize;
            // A zero width skips decoding and leaves the image view as it is.
            if (0 != width) {
                // For an image narrower than the view, the upscale is the rounded width ratio. For
                // example, 918 / 300 rounds to 3. The image itself is decoded at full size.
                if (visibleWidth > width) {
                    inSampleSize = Math.round(visibleWidth * 1.0f / width);
                    int willHeight = Math.round(heidht * inSampleSize);
                    // When scaling to the view width would make the image taller than the screen,
                    // the view is set to the image's own width with a wrap-content height.
                    if (willHeight > visibleHeight) {
                        inSampleSize = Math.round(visibleHeight * 1.0f / heidht);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) img.getLayoutParams();
                        params.width = width;
                        params.height = -2;
                        img.setLayoutParams(params);
                    }
                    inSampleSize = 1;

                } else {
                    // For an image at least as wide as the view, the factor is the rounded width
                    // ratio and is at least 1. For example, a 2000x4000 photo with visibleWidth
                    // 918 gives 2 and an expected height of 2000; on a 1920 px screen the factor
                    // becomes round(4000/1920) = 2 and the view is fixed at 1000x1920.
                    inSampleSize = Math.round(width * 1.0f / visibleWidth);
                    int willHeight = heidht / inSampleSize;
                    if (willHeight > visibleHeight) {
                        inSampleSize = Math.round(heidht * 1.0f / visibleHeight);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) img.getLayoutParams();
                        params.width = width / inSampleSize;
                        params.height = visibleHeight;
                        img.setLayoutParams(params);
                    }
                }

                // A null result from decoding leaves the image view unchanged.
                sigleBitmap = FileUtil.decodeBitmap(picFile.getAbsolutePath(), inSampleSize);
                if (null != sigleBitmap) {
                    img.setImageBitmap(sigleBitmap);
                }
            }
        } else {
            mediaFileHelper.downloadFile(file.getFileId(), 1, 0, false);
        }
    }

    /**
     * release
     */
    private void releaseSingleBitmap() {
        // Guarded so that repeated calls, or a bitmap that was never decoded, do nothing; the
        // field is cleared so the recycled bitmap is not touched again.
        if (null != sigleBitmap && !sigleBitmap.isRecycled()) {
            sigleBitmap.recycle();
            sigleBitmap = null;
            System.gc();
        }
    }

    /**
     * show multi media
     *
     * @param atts
     */
    private void showMultiImg(final List<FileParam> atts) {
        audioView.setVisibility(View.GONE);
        singleImgs.setVisibility(View.GONE);
        multiImgs.setVisibility(View.VISIBLE);

        String fileName;
        String subPrefix;
        for (FileParam param : atts) {
            fileName = param.getFileName();
            // Only names ending in "init.jpgt" are rewritten, to the part before ".jpgt"
            // ("a1init.jpgt" becomes "a1init"); all other items keep their ids.
            subPrefix = "init.jpgt";
            if (!TextUtils.isEmpty(fileName) && fileName.endsWith(subPrefix)) {
                String actualId = fileName.substring(0, fileName.indexOf(".jpgt"));
                param.setFileId(actualId);
            }
        }

        // A new adapter is built on each render, so running updateDetail again replaces the grid
        // contents instead of adding to them.
        PicsGridAdapter picsAdapter = new PicsGridAdapter(this, multiImgsPadding);
        picsAdapter.setShowThum(false);
        picsAdapter.setDataSource(atts);
        multiImgs.setAdapter(picsAdapter);
        multiImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The preview gets the whole list so it can open at the tapped position.
                mediaFileHelper.imgPreview(atts, position, 2);
            }
        });
    }

    /**
     * show audio
     *
     * @param file
     */
    private void showAudio(final FileParam file) {
        singleImgs.setVisibility(View.GONE);
        multiImgs.setVisibility(View.GONE);
        audioView.setVisibility(View.VISIBLE);

        final ImageButton ibtn_play_pause = (ImageButton) ResourceUtil.findViewById(audioView, R.id.ibtn_play_pause);
        final ProgressBar audioPro = (ProgressBar) ResourceUtil.findViewById(audioView, R.id.seek);
        final TextView tv_duration = (TextView) ResourceUtil.findViewById(audioView, R.id.tv_duration);

        String audioId = file.getFileId();
        if (!TextUtils.isEmpty(audioId) && audioId.startsWith("init")) {
            // The id is cut at the first ".a" in the file name; for example, "rec.amr" gives
            // "rec".
            String actualId = file.getFileName().substring(0, file.getFileName().indexOf(".a"));
            file.setFileId(actualId);
        }

        // A download starts only when the audio is not already local; the play button is wired up
        // either way.
        if (!FileUtil.audioExist(file.getFileId())) {
            mediaFileHelper.downloadFile(file.getFileId(), file.getFileType(), 0, true);
        }
        // The duration is stored in seconds and formatted from milliseconds; 75 seconds shows as
        // "00:00-01:15".
        tv_duration.setText("00:00-" + DateUtil.format(file.getDuration() * 1000, "mm:ss"));
        ibtn_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaFileHelper.onAudioPlayClick(file.getFileId(), audioPro, ibtn_play_pause, false, R.drawable.audio_play, R.drawable.audio_pause, tv_duration);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only the title bar's back area is handled, and it closes the screen.
        if (v.getId() == R.id.left_img_event_layout) {
            finish();
        }
    }

    @Override
    public void callback(final Object object, int serviceId, final int funcId, final int errorDesc) {
        // Service results may arrive off the main thread, so the view update is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (funcId) {
                    // my note detail request
                    case -8323015:
                        // 说明工作日志详情获取成功，更新详情
                        if (0 == errorDesc) {
                            updateDetail();
                        } else {
                            // A failure shows the error text and leaves the current views as they
                            // are.
                            showTip(ResourceUtil.getErrorString(errorDesc));
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Recycled before calling super, so the bitmap is freed as the screen goes away.
        releaseSingleBitmap();
        super.onDestroy();
    }
}
