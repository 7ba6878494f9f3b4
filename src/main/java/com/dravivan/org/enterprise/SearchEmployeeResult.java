package com.dravivan.org.enterprise;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dravivan.org.R;

/**
 * 搜索结果. Hosts SearchEmployeeResultFragment, which searches users by the SEARCH_KEY extra and
 * adds the tapped one to the department of the department_id extra.
 */
public class SearchEmployeeResult extends TitledHostActivity {

    public static void actionLuanch(Activity activity, String searchKey, String departmentId) {
        activity.startActivity(new Intent(activity, SearchEmployeeResult.class)
                .putExtra("SEARCH_KEY", searchKey).putExtra("department_id", departmentId));
    }

    @Override
    protected int getTitleRes() {
        return R.string.search_result;
    }

    @Override
    protected Fragment newFragment() {
        return new SearchEmployeeResultFragment();
    }
}
