/*
 * Lists demands of status 1 and lets the user delete one by long-pressing it. The long-press
 * records the row and opens a menu dialog. The menu click asks for confirmation, then deletes the
 * demand from DemandPushTable by its id and reloads the list.
 */
package com.dravivan.org.demand;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.service.database.department.DemandPushTable;
import com.dravivan.org.R;
import com.lanmenix.util.DialogUtil;

/***
 * 审核通过
 */
public class ApprovedFragment extends MyApproveFragment implements AdapterView.OnItemLongClickListener {
    /**
     * Index into mCurrentDataList, saved on long-press and read later by the delete confirmation;
     * it is meaningful only after onItemLongClick has run.
     */
    private int currentLongClickedItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mListView.setOnItemLongClickListener(this);
        return v;
    }

    @Override
    protected int getStatus() {
        return 1;
    }

    @Override
    protected String getFromFragment() {
        return ApprovedFragment.class.getSimpleName();
    }

    /**
     * This one listener serves every entry of the menu, so any choice leads to the same delete
     * prompt.
     */
    private View.OnClickListener mItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAlertTip(getString(R.string.is_sure_delete), new DialogListener() {
                @Override
                public void onDialogClick(View view) {
                    // Deletes by the demand id of the long-pressed entry, then reloads so the list
                    // no longer shows it.
                    DemandPushTable.getInstance().delDemandById(mCurrentDataList.get(currentLongClickedItem).getDemandId());
                    loadData();
                }
            }, new DialogListener() {
                @Override
                public void onDialogClick(View view) {

                }
            });
        }
    };

    @Override
    protected void setButton() {
        resetButton();
        setHandledButton();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions are taken as one ahead of data indices, so tapping row 3 selects
        // mCurrentDataList entry 2.
        currentLongClickedItem = position - 1;
        DialogUtil.showMenuDialog(getActivity(), new DialogUtil.DialogParams(mItemListener, getResources().getStringArray(R.array.demand_item_menu)), true);
        // Returning true consumes the long-press so no normal click follows.
        return true;
    }
}
