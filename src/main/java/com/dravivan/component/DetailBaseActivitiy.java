/*
 * Base screen for one notice: it reads the notice id, style and publisher id from the launch
 * intent, sets the subclass layout, builds the title bar and text views, then asks the subclass to
 * fill in data and send a read report. Notice text can be downloaded to a local file named from
 * its id. The download callback reads that file back into the body view on the UI thread and
 * downloads a failed file once more. The back key and the title's left button both finish the
 * activity.
 */
package com.dravivan.component;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpProgressor;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.baseui.R;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.FileUtil;

import java.util.List;

public abstract class DetailBaseActivitiy extends BaseActivity {

    protected static final String TAG = DetailBaseActivitiy.class.getSimpleName();
    public static final String NOTICE_ID = "notice_Id";
    protected String noticeId;
    public static final String STYLE = "style";
    protected int style;
    protected int publisherId;
    protected static final String PUBLISHER_ID = "publisher_id";
    protected TextView mTitle;
    protected TextView mTime;
    protected TextView mPublisher;
    protected TextView mTextConent;
    protected TitleSecondModule titleModule;
    protected List<FileParam> mFileList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArgs();
        setContentView(obtainLayoutRes());
        titleModule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
        initTitle();
        initViews();
        viewData();
        uploadReadReport();
    }

    protected abstract void viewData();

    protected abstract void initTitle();

    protected void initViews() {
        mTitle = (TextView) findViewById(R.id.notice_title);
        mTime = (TextView) findViewById(R.id.notice_time);
        mPublisher = (TextView) findViewById(R.id.notice_publisher);
        mTextConent = (TextView) findViewById(R.id.notice_txt);
        // A long press offers the whole body text in a copy dialog; returning true consumes the
        // event.
        mTextConent.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                DialogUtil.showCopyDialog(DetailBaseActivitiy.this, mTextConent.getText().toString(), true);

                return true;
            }
        });

        // 加入url跳转
        if (mTextConent != null) {
            // LinkMovementMethod lets link spans in the body text respond to taps.
            mTextConent.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    protected abstract int obtainLayoutRes();

    public void initArgs() {
        // These keys match NOTICE_ID, STYLE and PUBLISHER_ID; missing int extras fall back to 0.
        noticeId = getIntent().getStringExtra("notice_Id");
        style = getIntent().getIntExtra("style", 0);
        publisherId = getIntent().getIntExtra("publisher_id", 0);
    }

    protected String readTxt(String fileId) {
        // Reads the same file name that downTxtLoadFile writes to, so the downloaded text is what
        // gets shown.
        return FileUtil.readTxtFileContent(FileUtil.getTxtName(fileId));
    }

    /**
     * Downloads the text for fileId into the local file named by FileUtil.getTxtName, with
     * mFileCallBack receiving the result.
     */
    protected void downTxtLoadFile(String fileId) {
        String downLoadUrl = FileUpDownUtil.getDownloadUrl(fileId, 7, "", 2);
        String localPath = FileUtil.getFileByName(FileUtil.getTxtName(fileId)).getAbsolutePath();

        FHttpUtil.getInstance().download(fileId, localPath, downLoadUrl, mProgress, mFileCallBack, false);
    }

    /**
     * Progress updates are received and ignored.
     */
    FHttpProgressor mProgress = new FHttpProgressor() {

        @Override
        public void publicProgress(String fileId, int process) {

        }
    };

    protected abstract boolean isCurrentTextFile(String fileId);

    /**
     * Id of the last file given a second download; volatile so a write made on one callback thread
     * is seen by callbacks on other threads.
     */
    private volatile String mRetriedFileId;

    /**
     * Results for files other than the current text file are ignored. A nonzero errorDesc starts
     * the same download again, once per file.
     */
    private FHttpCallback mFileCallBack = new FHttpCallback() {

        @Override
        public void callback(boolean upload, final String fileId, int errorDesc) {
            if (isCurrentTextFile(fileId)) {
                if (errorDesc == 0) {
                    // The view is changed only on the UI thread, since the callback may arrive on
                    // another thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mTextConent != null) {
                                mTextConent.setVisibility(View.VISIBLE);
                                mTextConent.setText(readTxt(fileId));
                            }
                        }
                    });
                } else if (!TextUtils.equals(fileId, mRetriedFileId)) {
                    mRetriedFileId = fileId;
                    downTxtLoadFile(fileId);
                }
            }
        }
    };

    public void onTitleLeftClick(View v) {
        finish();
    }

    public void onTitleRightClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back goes through onTitleLeftClick with a null view, so overrides must not rely on
            // the view argument.
            onTitleLeftClick(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected abstract void uploadReadReport();
}
