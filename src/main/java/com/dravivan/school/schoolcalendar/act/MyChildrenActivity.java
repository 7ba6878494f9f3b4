/*
 * Screen that lists the user's children in a ListView, with the rows supplied by
 * MyChildrenAdapter. It can be opened plainly or with startActivityForResult under a request code
 * the caller chooses.
 */
package com.dravivan.school.schoolcalendar.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleSecondModule;
import com.dravivan.school.schoolcalendar.MyChildrenAdapter;
import com.lanmenix.school.R;

public class MyChildrenActivity extends SecondaryActivity  {

    private static final String TAG = MyChildrenActivity.class.getSimpleName();

    public static void actionLuanch(Activity activity) {
        activity.startActivity(new Intent(activity.getBaseContext(),
                MyChildrenActivity.class));
    }

    /**
     * Launches for a result under the caller's request code, so the caller's onActivityResult is
     * called when this screen closes.
     */
    public static void actionLuanch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity.getBaseContext(),
                MyChildrenActivity.class), requestCode);
    }

    private TitleSecondModule titleModule;

    private ListView mListView;
    private MyChildrenAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_children_layout);
        titleModule = new TitleSecondModule(findViewById(R.id.title_container),
                this, null);
        titleModule.setActionTitle(getString(R.string.str_my_children));

        initView();

    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.listView1);
        // Built with this activity; row content and clicks are left to the adapter.
        adapter = new MyChildrenAdapter(this);
        mListView.setAdapter(adapter);
    }


}
