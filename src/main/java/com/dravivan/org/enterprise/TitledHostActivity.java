package com.dravivan.org.enterprise;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleModule;
import com.dravivan.org.R;

/**
 * Base of the titled fragment hosts of this package: a title with a back icon over the fragment of
 * {@link #newFragment()} (added once; a recreated screen keeps the one it had).
 */
public abstract class TitledHostActivity extends SecondaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_titled_host);
        TitleModule titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(getTitleRes()));
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.enterprise_host_container, newFragment()).commit();
        }
    }

    /** Text of the title. */
    protected abstract int getTitleRes();

    /** The fragment the screen hosts. */
    protected abstract Fragment newFragment();
}
