/*
 * Runs a picker screen that is started for a result and lets the user choose a class, a subject or
 * a time, or pick a class for a group message. The static launchers put the request code, the
 * previous choice and the previous time into the intent extras. The ChooseFragment in the layout
 * reads those extras from this activity's intent. The title bar depends on the request code: the
 * group-chat code gets a back icon and a title, and every other code gets cancel and complete
 * actions. The right action asks the fragment to finish the choice, while the left action and the
 * back key close the screen without a result.
 */
package com.dravivan.school.schoolcalendar.work;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleModule;
import com.lanmenix.school.R;

public class ChooseClassActivitiy extends SecondaryActivity {

    /**
     * The request codes are also stored under the REQUEST_CODE extra, so the fragment switches on
     * the same constants the caller launched with.
     */
    public static final int REQUEST_CODE_CHOOSE_CLASS = 1050;
    public static final int REQUEST_CODE_CHOOSE_CLASS_GROUP_CHAT = 1051;
    public static final int REQUEST_CODE_CHOOSE_SUBJECT = 1060;
    public static final int REQUEST_CODE_CHOOSE_TIMER = 1070;
    /**
     * CHOOSE_CLASSID is also the key for the returned value, whatever its type: a class id, a
     * subject string or a minute count as an int.
     */
    public static final String CHOOSE_CLASSID = "CHOOSE_CLASSID";
    public static final String REQUEST_CODE = "REQUEST_CODE";
    public static final String LAST_STRING_VALUE = "LAST_STRING_VALUE";
    public static final String LAST_INT_VALUE = "LAST_INT_VALUE";
    private TitleModule titleModule;

    /**
     * Starting from a fragment sends the result to that fragment's onActivityResult. Class choice
     * leaves out classId, while subject and time choice include it. Any other code, including the
     * group-chat code, starts nothing.
     */
    public static void actionLuanch(Fragment activity, String classId, int requestCode,String last,int timer) {
        switch (requestCode){
            case REQUEST_CODE_CHOOSE_CLASS:
                activity.startActivityForResult(new Intent(activity.getActivity(), ChooseClassActivitiy.class)
                        .putExtra(REQUEST_CODE, requestCode).putExtra(LAST_STRING_VALUE,last).putExtra(LAST_INT_VALUE,timer), requestCode);
                break;
            case REQUEST_CODE_CHOOSE_SUBJECT:
            case REQUEST_CODE_CHOOSE_TIMER:
                activity.startActivityForResult(new Intent(activity.getActivity(), ChooseClassActivitiy.class)
                        .putExtra(REQUEST_CODE, requestCode).putExtra(CHOOSE_CLASSID,classId).putExtra(LAST_STRING_VALUE,last).putExtra(LAST_INT_VALUE,timer), requestCode);
                break;
            default:
                break;
        }
    }

    /**
     * Works only for the class-choice code. It also passes PUB_TYPE, which the fragment uses only
     * to pick the tip text.
     */
    public static void actionLuanch(Fragment activity, String classId, int requestCode,String last,int timer,int type) {
        if(requestCode == REQUEST_CODE_CHOOSE_CLASS){
            activity.startActivityForResult(new Intent(activity.getActivity(), ChooseClassActivitiy.class)
                    .putExtra(CHOOSE_CLASSID,classId).putExtra(REQUEST_CODE, requestCode).putExtra(LAST_STRING_VALUE,last).putExtra(LAST_INT_VALUE,timer).putExtra("PUB_TYPE",type), requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_class_layout);
        // A missing REQUEST_CODE reads as 0, which is not the group-chat code, so the screen is
        // treated as a publishing picker.
        boolean isPub = getIntent().getIntExtra(REQUEST_CODE, 0) != REQUEST_CODE_CHOOSE_CLASS_GROUP_CHAT;
        initTitle(isPub);
    }

    private void initTitle(boolean isPub) {
        titleModule = new TitleModule(findViewById(R.id.title_container));
        if (isPub) {
            titleModule.setActionLeftText(getString(R.string.cancel));
            titleModule.setActionRightText(getString(R.string.app_comple));
            titleModule.setTitleBackground(getResources().getColor(R.color.pub_title_bg));
        } else {
            titleModule.setActionLeftIcon(R.drawable.icon_back);
            titleModule.setActionTitle(getString(R.string.choose_class));
        }

        // Both title actions call public methods, so the back-key handler can reuse the left one.
        titleModule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleLeftClick(v);
            }
        });

        titleModule.setRightEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleRightClick(v);
            }
        });

    }

    public void onTitleLeftClick(View v) {
        finish();
    }

    public void onTitleRightClick(View v) {
        // The cast expects the fragment_chat slot to hold a ChooseFragment. done() either prompts
        // when nothing is checked or sets the result and finishes.
        ChooseFragment pubFragment = (ChooseFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
        pubFragment.done();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and goes through the same finish() as cancel, so no result is set and
        // the caller gets RESULT_CANCELED.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onTitleLeftClick(null);
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
