/*
 * Edits the org's introduction: the launch extras carry the org id and the current text, which
 * prefills the field. The title's right label checks the trimmed text and, if it passes, shows a
 * progress dialog and sends the update with this activity as the callback. The callback then
 * closes the screen on success, or keeps it open with the server's error.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleSecondModule;

/**
 * 编辑机构介绍
 * The creator changes the org's introduction (its subject); it is saved by 32/31.
 */
public class OrgIntroduceEditActivity extends SecondaryActivity implements JBusiCallback {

    private static final String ORG_ID = "ORG_ID";
    private static final String SUBJECT = "SUBJECT";
    private String mOrgId;
    private EditText mSubject;

    public static void actionLuanch(Activity activity, String orgId, String subject) {
        activity.startActivity(new Intent(activity, OrgIntroduceEditActivity.class)
                .putExtra(ORG_ID, orgId).putExtra(SUBJECT, subject));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_introduce_edit);
        mOrgId = getIntent().getStringExtra(ORG_ID);
        TitleSecondModule title = new TitleSecondModule(findViewById(R.id.title_container), this, null);
        title.setActionTitle(getString(R.string.org_introduce_title));
        title.setRightLabel(getString(R.string.app_comple));
        mSubject = (EditText) findViewById(R.id.org_subject);
        mSubject.setText(getIntent().getStringExtra(SUBJECT));
    }

    public void onTitleRightClick(View v) {
        // Trimming first means text made only of spaces counts as empty, and " a " fails the
        // length check as one character.
        String subject = mSubject.getText().toString().trim();
        // the same rule as when the org was created
        if (TextUtils.isEmpty(subject)) {
            showTip(getString(R.string.error_tip_input_org_content));
        } else if (subject.length() < 2) {
            showTip(getString(R.string.str_org_subject_short));
        } else {
            showProgress(getString(R.string.pub_wait));
            ServiceManager.getInstance().getIOrganizeService().reqUpdteOrgSubject(mOrgId, subject, this);
        }
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, final int errorDesc) {
        // Replies carrying any other function id are ignored, so the progress dialog stays up
        // until this reply arrives.
        if (funcId != 2097183) {
            return;
        }
        // Views and the toast are touched only inside runOnUiThread, since the reply is not
        // assumed to come on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                // Zero means success, so a toast shows and the screen closes; any other code keeps
                // the edited text on screen so the user can retry.
                if (errorDesc == 0) {
                    Toast.makeText(OrgIntroduceEditActivity.this, R.string.send_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    showTip(ResourceUtil.getErrorString(errorDesc));
                }
            }
        });
    }
}
