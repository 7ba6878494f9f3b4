/*
 * Unapproved tab: lists entries with DEMAND_STATUS_UNAPPROVED, highlights the unapproved button,
 * and calls loadData whenever the department service notifies it under id 21.
 */
package com.dravivan.org.demand;

import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.impl.ServiceManager;

public class UnapprovedFragment extends MyApproveFragment implements JBusiNotifier {

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so notifications while paused trigger no
        // reload.
        ServiceManager.getInstance().getIDepartmentService().registNotifier(21, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ServiceManager.getInstance().getIDepartmentService().unRegistNotifier(21, this);
    }

    @Override
    protected int getStatus() {
        return DEMAND_STATUS_UNAPPROVED;
    }

    @Override
    protected String getFromFragment() {
        return UnapprovedFragment.class.getSimpleName();
    }

    @Override
    protected void setButton() {
        resetButton();
        setUnhandledButton();
    }

    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        loadData();
    }

}
