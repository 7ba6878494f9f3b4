package com.dravivan.org.enterprise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleModule;
import com.dravivan.org.R;

/**
 * 搜索结果. Hosts SearchEmployeeResultFragment, which searches users by the SEARCH_KEY extra and
 * adds the tapped one to the department of the department_id extra.
 */
public class SearchEmployeeResult extends SecondaryActivity {

    public static void actionLuanch(Activity activity, String searchKey, String departmentId) {
        activity.startActivity(new Intent(activity, SearchEmployeeResult.class)
                .putExtra("SEARCH_KEY", searchKey).putExtra("department_id", departmentId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_titled_host);
        TitleModule titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.search_result));
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.enterprise_host_container, new SearchEmployeeResultFragment()).commit();
        }
    }
}
