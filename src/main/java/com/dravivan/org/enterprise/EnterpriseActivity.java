package com.dravivan.org.enterprise;

import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleModule;
import com.dravivan.org.R;

/**
 * 切换企业. Hosts EnterpriseFragment, which returns the picked enterprise as the result
 * (enterprise_id, enterprise_name); going back returns no data.
 */
public class EnterpriseActivity extends SecondaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_titled_host);
        TitleModule titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.switch_enterprise));
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.enterprise_host_container, new EnterpriseFragment()).commit();
        }
    }
}
