package com.dravivan.org.enterprise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.org.R;

/**
 * 部门管理. Hosts DepartmentFragment, which brings its own title and reads the current enterprise
 * from the preferences; the enterprise_id extra names the enterprise the caller shows.
 */
public class DepartmentActivity extends SecondaryActivity {

    public static void actionLuanch(Activity activity, String enterpriseId) {
        activity.startActivity(new Intent(activity, DepartmentActivity.class)
                .putExtra("enterprise_id", enterpriseId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_host);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.enterprise_host_container, new DepartmentFragment()).commit();
        }
    }
}
