/*
 * Takes no extras and only sets the activity_search_org layout, so nothing this class holds is
 * passed to the search.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravivan.basePro.SecondaryActivity;

/**
 * 查找机构
 * Hosts SearchOrgFragment (search by name, recommended orgs).
 */
public class SearchOrgActivity extends SecondaryActivity {

    public static void actionLuanch(Activity activity) {
        activity.startActivity(new Intent(activity, SearchOrgActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_org);
    }
}
