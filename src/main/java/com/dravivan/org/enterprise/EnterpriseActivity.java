package com.dravivan.org.enterprise;

import android.support.v4.app.Fragment;

import com.dravivan.org.R;

/**
 * 切换企业. Hosts EnterpriseFragment, which returns the picked enterprise as the result
 * (enterprise_id, enterprise_name); going back returns no data.
 */
public class EnterpriseActivity extends TitledHostActivity {

    @Override
    protected int getTitleRes() {
        return R.string.switch_enterprise;
    }

    @Override
    protected Fragment newFragment() {
        return new EnterpriseFragment();
    }
}
