package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravivan.basePro.SecondaryActivity;

/**
 * 搜索
 * Hosts SearchMainFragment, the hub that leads to the org, contact, content and chat searches.
 */
public class SearchMainActivity extends SecondaryActivity {

    public static void actionLuanch(Activity activity) {
        activity.startActivity(new Intent(activity, SearchMainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_main);
    }
}
