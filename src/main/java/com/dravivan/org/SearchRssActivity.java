/*
 * Hosts the article search screen on a transparent window; actionLuanch starts it, and it finishes
 * itself as soon as it is paused, so switching away closes it.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.lanmenix.util.LogUtil;

public class SearchRssActivity extends FragmentActivity {

    public static void actionLuanch(Activity activity) {
        Intent intent = new Intent(activity.getBaseContext(),
                SearchRssActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(getClass().getSimpleName(), " onCreate..");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_rss);
        Window window = getWindow();
        // The transparent background lets the previous screen show behind the search.
        window.getDecorView().setBackgroundResource(R.color.transparent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
