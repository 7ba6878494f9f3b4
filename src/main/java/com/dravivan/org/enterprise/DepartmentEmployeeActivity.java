package com.dravivan.org.enterprise;

import android.os.Bundle;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.org.R;

/**
 * 部门员工. Hosts DepartmentEmployeeFragment, which reads the extras enterprise_id, department_id
 * and department_name and brings its own title.
 */
public class DepartmentEmployeeActivity extends SecondaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_host);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.enterprise_host_container, new DepartmentEmployeeFragment()).commit();
        }
    }
}
