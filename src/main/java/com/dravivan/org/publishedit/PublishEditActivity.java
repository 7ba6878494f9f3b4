package com.dravivan.org.publishedit;

import android.os.Bundle;
import android.view.KeyEvent;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.org.R;

/**
 * 机构内容编辑发布
 * Hosts PublishEditFragment, which reads the org id from this intent (WORK_ID). Back goes to the
 * fragment, which asks before dropping what was written.
 */
public class PublishEditActivity extends SecondaryActivity {

    private PublishEditFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_edit);
        fragment = new PublishEditFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_pub_container, fragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragment.onKeyDown(keyCode, event);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
