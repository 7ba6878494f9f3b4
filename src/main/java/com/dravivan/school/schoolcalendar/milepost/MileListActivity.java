/*
 * Shows the milepost list screen for one child and lets the user publish a new milepost for that
 * child. onCreate works out the child id, and onTitleRightClick hands it to the publish screen as
 * a string extra.
 */
package com.dravivan.school.schoolcalendar.milepost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.school.R;
import com.lanmenix.util.LogUtil;

public class MileListActivity extends BaseActivity {

    private static final String TAG = MileListActivity.class.getSimpleName();

    private TitleSecondModule titleModule;

    public static final String ID = "id";
    public static final String TYPE = "type";

    int childId;

    /**
     * Starts this screen with the child id under ID. Passing 0 makes onCreate fall back to the
     * school service's K12 user id.
     */
    public static void actionLuanch(Activity activity, int id) {
        activity.startActivity(new Intent(activity.getBaseContext(), MileListActivity.class).putExtra(ID, id));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_milelist);
        titleModule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
        titleModule.setActionTitle(getString(R.string.pub_milepost_title));
        titleModule.setActionRightIcon(R.drawable.meli_pub);
        // A missing ID extra also reads as 0, so both cases take the fallback below.
        childId = getIntent().getIntExtra(ID, 0);
        if (childId == 0) {
            childId = ServiceManager.getInstance().getISchoolService().getK12UserId();
        }
    }

    public void onTitleRightClick(View v) {
        try {
            // The publish screen is loaded by class name. If that class cannot be found, the error
            // is only logged and nothing opens. PubMilepostFragment parses strWorkId back to an
            // int.
            Intent intent = new Intent(this, Class.forName("com.dravivan.mainPro.ui.pub.PublishActivity"));
            intent.putExtra("PUB_TYPE",60);
            intent.putExtra("strWorkId", String.valueOf(childId));
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            LogUtil.d(TAG, e);
        }
    }

}
