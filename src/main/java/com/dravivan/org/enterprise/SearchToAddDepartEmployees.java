package com.dravivan.org.enterprise;

import android.support.v4.app.Fragment;

import com.dravivan.org.R;

/**
 * 添加员工. Hosts SearchToAddEmployeeFragment: a friend of the list joins the department of the
 * department_id extra, or a search opens SearchEmployeeResult.
 */
public class SearchToAddDepartEmployees extends TitledHostActivity {

    @Override
    protected int getTitleRes() {
        return R.string.add_department_employee;
    }

    @Override
    protected Fragment newFragment() {
        return new SearchToAddEmployeeFragment();
    }
}
