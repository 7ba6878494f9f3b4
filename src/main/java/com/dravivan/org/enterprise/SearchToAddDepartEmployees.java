package com.dravivan.org.enterprise;

import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleModule;
import com.dravivan.org.R;

/**
 * 添加员工. Hosts SearchToAddEmployeeFragment: a friend of the list joins the department of the
 * department_id extra, or a search opens SearchEmployeeResult.
 */
public class SearchToAddDepartEmployees extends SecondaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_titled_host);
        TitleModule titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.add_department_employee));
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.enterprise_host_container, new SearchToAddEmployeeFragment()).commit();
        }
    }
}
