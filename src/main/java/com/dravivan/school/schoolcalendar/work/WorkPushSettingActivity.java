/*
 * Hosts WorkPushSetttingFragment, declared in the layout, to edit the pin and do-not-disturb
 * settings of one push category. The category arrives as the EXTRA_TYPE int from actionLuanch,
 * defaults to 6, and is handed to the fragment in onCreate once setContentView has created it.
 */
package com.dravivan.school.schoolcalendar.work;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.component.TitleModule;
import com.lanmenix.school.R;

public class WorkPushSettingActivity extends BaseActivity {
   public static final String EXTRA_TYPE="EXTRA_TYPE";
    public static final String EXTRA_ID="EXTRA_ID";
    /**
     * Holds the same category codes as WorkPushActivity's TYPE constants.
     */
    private int chatType;
    private WorkPushSetttingFragment fragment;
    public static void actionLuanch(Activity context,int type){
        // Builds the intent from the caller's base context, but the calling activity starts it.
        context.startActivity(new Intent(context.getBaseContext(),WorkPushSettingActivity.class)
        .putExtra(EXTRA_TYPE,type));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workpushsetting_layout);
        chatType=getIntent().getIntExtra(EXTRA_TYPE,6);
        TitleModule titlemodule=new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getTitleStr());
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fragment=(WorkPushSetttingFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_workpush_setting);
        // Must follow setContentView, which creates the fragment from the layout.
        fragment.initData(chatType);
    }

    private String getTitleStr() {
        // Unlike WorkPushActivity, type 10 has no branch here and gets the homework title, and
        // type 7 uses a different notice string.
        int titltRes = R.string.str_homework_msg;
        if (chatType == 8) {
            titltRes = R.string.str_active_msg;
        } else if (chatType == 7) {
            titltRes = R.string.str_notice_msg;
        }
        else if(chatType == 9) {
            titltRes = R.string.str_remind_msg;
        }
        else if(chatType == 11) {
            titltRes = R.string.str_msg_orgpop;
        }
        return getString(titltRes);
    }
}
