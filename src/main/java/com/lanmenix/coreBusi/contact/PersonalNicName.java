/*
 * Lets the signed-in user edit their own signature text. onCreate wires the title bar's right
 * action to EditBasicInfo, and initData fills the field from the self info and registers this
 * screen as a notifier under id 6488078. EditBasicInfo keeps the cleaned text in userdetailText
 * and sends it with modifySignature. The reply comes through callback, which moves to the UI
 * thread; on success, showToast copies that same userdetailText into the self info and
 * ConfigTable, then finishes.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.ConfigTable;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;

public class PersonalNicName extends SecondaryActivity implements View.OnClickListener, JBusiCallback, JBusiNotifier {

    /**
     * Used as the counter's denominator and as the upper bound checked in EditBasicInfo. The
     * watcher only displays the count and does not enforce it.
     */
    private static final int MAX_SIGNATURE_LEN = 64;
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private EditText detailText;
    private TextView fontNumText;
    private TitleModule titleModule;
    private String userdetailText;

    public static void actionLuanch(Activity currentActivity, String title) {
        currentActivity.startActivity(new Intent(currentActivity.getBaseContext(), PersonalNicName.class)
                .putExtra(EXTRA_TITLE, title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_detail_edit);
        titleModule = new TitleModule(this.findViewById(R.id.title_container));
        titleModule.setActionTitle(getIntent().getStringExtra(EXTRA_TITLE));
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleModule.setActionRightText(getString(R.string.app_comple));
        titleModule.setRightEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditBasicInfo();
            }
        });

        // The order matters: initCompenent must find detailText and fontNumText before initData
        // writes to them. Because the watcher is attached first, loading the saved text also
        // triggers it.
        initCompenent();
        initData();
    }

    private void initCompenent() {
        detailText = (EditText) findViewById(R.id.info_detail_edit);
        fontNumText = (TextView) findViewById(R.id.fontNum);

        detailText.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;

            private int selectionStart;

            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts raw characters, including any newlines, so typing "hello" shows 5/64. The
                // save check counts only after newlines are removed.
                int number = s.length();
                fontNumText.setText(number + "" + "/" + "" +
                        MAX_SIGNATURE_LEN);
            }
        });
    }

    private synchronized void initData() {
        int siglen = 0;
        String sig = getSignature();
        // A null or empty signature leaves the field blank with a hint, and the counter starts at
        // 0/64.
        if (TextUtils.isEmpty(sig)) {
            detailText.setHint(getResources().getString(R.string.user_info_detail_nick));

        } else {
            siglen = sig.length();
            detailText.setText(sig);
            // Puts the cursor after the loaded text, for example at 7 for a 7-character signature.
            detailText.setSelection(detailText.length());
        }
        fontNumText.setText(siglen + "" + "/" + MAX_SIGNATURE_LEN);

        // Replies to modifySignature arrive through callback. notify is empty, so notifications
        // received here do nothing.
        ServiceManager.getInstance().getIFriendService().registNotifier(6488078, this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Newlines are removed before the check, so 65 characters that include one newline become 64
     * and are sent. A result of 0 characters or more than 64 sends nothing and shows no message.
     */
    private void EditBasicInfo() {
        //save Detail information
        userdetailText = detailText.getText().toString().replace("\n", "");
        if (userdetailText.length() > 0 && userdetailText.length() <= MAX_SIGNATURE_LEN) {
            ServiceManager.getInstance().getIFriendService().modifySignature(ServiceManager.getInstance().getIAuthService().getSelfId(), userdetailText, this);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return true;
    }

    @Override
    public void notify(final Object object, int serviceid, int notifyType) {


    }

    @Override
    public void callback(final Object object, int serviceId, final int funcId, final int errorDesc) {
        // Only service id 99 with function id 6488078 is handled. runOnUiThread is needed before
        // the screen is finished from here.
        if (serviceId == 99) {
            switch (funcId) {
                case 6488078:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(object, errorDesc);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    private void showToast(Object object, int errorMsg) {
        // Any non-zero code is ignored and the screen stays open. On 0, both the in-memory self
        // info and the stored config get the text that was sent.
        if (errorMsg == 0) {
            ServiceManager.getInstance().getIAuthService().getSelfInfo().setSignature(userdetailText);
            ConfigTable.getInstance().updateSignature(userdetailText);
            finish();

        }
    }

    public void onTitleRightClick(View v) {
        EditBasicInfo();
    }

    private String getSignature() {
        String txt = ServiceManager.getInstance().getIAuthService().getSelfInfo().getSignature();
        return txt;
    }
}
