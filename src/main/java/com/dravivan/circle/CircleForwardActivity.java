/*
 * Forwards a link as a share. The title, logo file id, link URL and source org id and name come
 * from intent extras. It shows a logo and title preview and lets the user add their own text. The
 * right title action sends everything through forwardJson with type 1. The callback is moved to
 * the UI thread for service 34, where it either finishes with a tip or shows the error. The left
 * title action and Back both go through onTitleLeftClick, which asks before dropping typed text.
 */
package com.dravivan.circle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleModule;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.LogUtil;

/**
 * 分享转发
 */
public class CircleForwardActivity extends BaseActivity {

    protected static final String TAG = CircleForwardActivity.class.getSimpleName();

    protected String logo;
    protected String title;
    private TitleModule titleModule;
    private EditText editView;
    private TextView linkContent;

    private MediaFileHelper mediaFileHelper;

    protected String linkUrl;

    private ImageView logoView;

    protected String orgId;
    protected String orgName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_forward);
        // Must exist before showLinkContent runs at the end of onCreate.
        mediaFileHelper = new MediaFileHelper(this);
        initTitle();
        editView = (EditText) findViewById(R.id.content);
        logoView = (ImageView) findViewById(R.id.logo_img);
        linkContent = (TextView) findViewById(R.id.link_content);

        // The extras are read after the views are found because showLinkContent needs both.
        title = getIntent().getStringExtra("TITLE");
        logo = getIntent().getStringExtra("LOGO");
        linkUrl = getIntent().getStringExtra("LINK_URL");
        orgId = getIntent().getStringExtra("SRC_FROM_ID");
        orgName = getIntent().getStringExtra("SRC_FROM_NAME");
        showLinkContent();
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.setActionLeftText(getString(R.string.cancel));
        titleModule.setActionRightText(getString(R.string.app_write));
        titleModule.setEvent(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.right_txt_event_layout) {
                    forwardContent();
                } else if (v.getId() == R.id.left_txt_event_layout) {
                    onTitleLeftClick();
                }

            }
        });
    }

    /**
     * 显示转发的消息内容
     */
    private void showLinkContent() {
        // With no logo extra the image view keeps its layout default. Otherwise the logo id is
        // loaded as a FileParam of type 1, with getOccupyRes(0) as the placeholder.
        if (logo != null) {
            FileParam file = new FileParam();
            file.setFileId(logo);
            file.setFileType(1);
            mediaFileHelper.showFileParamDownload(file, logoView, 0,
                    ResourceUtil.getOccupyRes(0), false);
        }
        // An empty title leaves the layout's text in place.
        if (!TextUtils.isEmpty(title)) {
            linkContent.setText(title);
        }
    }

    private void forwardContent() {
        String selfTitle = editView.getText().toString();
        // The progress indicator is dismissed only in a callback for service 34; callbacks from
        // other services leave it showing.
        showProgress(R.string.pub_wait);
        ServiceManager.getInstance().getICircleService()
                .forwardJson(selfTitle, title, logo, linkUrl, 1, orgId, orgName, new JBusiCallback() {
                    @Override
                    public void callback(final Object object, final int serviceId, final int funcId, final int errorDesc) {
                        LogUtil.printInfo(TAG, "callback  serviceId:" + serviceId +
                                "  funcId:" + funcId);
                        if (serviceId == 34) {
                            // The callback may arrive off the UI thread, so all view and toast
                            // work is posted through runOnUiThread.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    dismissProgress();
                                    if (errorDesc == 0) {
                                        showTip(getString(R.string.str_share_forward_ok));
                                        finish();
                                    } else {
                                        showTip(ResourceUtil.getErrorString(errorDesc));
                                    }
                                }
                            });

                        }
                    }
                });
    }

    public void onTitleLeftClick() {
        String content = editView.getText().toString();
        // Asks for confirmation only when the user has typed something. The dialog closes the
        // screen only on its sure button.
        if (!TextUtils.isEmpty(content)) {
            DialogUtil.showTwoButtonDialog(this,
                    new DialogUtil.DialogParams(null, getString(R.string.publish_exit_confirm),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v.getId() == R.id.dialog_sure_btn) {
                                        finish();
                                    }
                                }
                            }));
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back uses the same confirm-before-exit path as the left title action.
        onTitleLeftClick();
    }

}
