/*
 * Shows a list of demand entries read from DemandHandlePushTable, opens a detail screen on tap and
 * offers deletion on long press. loadData runs queryData on a pool thread, and queryData hands the
 * rows to ILaunchedAdapter on the UI thread. The fragment listens for department service
 * notifications with id 23 only between onResume and onPause, and every notification or resume
 * reloads the whole list. A long press stores the chosen row index in currentLongClickedItem,
 * which the delete confirmation reads later, so that index must be set before the menu appears.
 */
package com.dravivan.org.demand;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.department.DemandHandlePushTable;
import com.dravivan.basePro.service.entity.department.DemandHandlePushEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.org.R;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class ILaunchedHandledFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, JBusiNotifier {

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private ILaunchedAdapter mAdapter;
    /**
     * Replaced as a whole by each finished query; the click handlers index into it, so it has to
     * match what the adapter shows.
     */
    List<DemandHandlePushEntry> mDataList = new ArrayList<>();
    /**
     * Index into mDataList of the row last long-pressed, written by onItemLongClick and read when
     * deletion is confirmed.
     */
    private int currentLongClickedItem;

    /**
     * Runs for a tap on any entry of the long-press menu, since v is not examined, and always asks
     * for confirmation first.
     */
    private View.OnClickListener mItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAlertTip(getString(R.string.is_sure_delete),
                    new DialogListener() {
                        @Override
                        public void onDialogClick(View view) {
                            // Deletes by the stored row's demand id, then reloads so the list
                            // matches the table again.
                            DemandHandlePushTable.getInstance().delDemandById(
                                    mDataList.get(currentLongClickedItem).getDemandId()
                            );

                            loadData();
                        }
                    },
                    new DialogListener() {
                        // Cancelling leaves the table and the list untouched.
                        @Override
                        public void onDialogClick(View view) {

                        }
                    });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_demand_handled, container, false);

        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_handled);
        mPullToRefreshListView.setShowIndicator(false);
        // Pull gestures are off, so the widget only holds the list, and refreshes come from resume
        // and notifications.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDividerHeight(dp2px(1));
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        mAdapter = new ILaunchedAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers while visible, then reloads at once so changes made while paused appear.
        ServiceManager.getInstance().getIDepartmentService().registNotifier(23, this);
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregisters on pause so notifications do not reload a fragment that is not shown.
        ServiceManager.getInstance().getIDepartmentService().unRegistNotifier(23, this);
    }

    private void loadData() {
        // The table query runs off the UI thread.
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                queryData();
            }
        });
    }

    private void queryData() {
        final Activity activity = getActivity();
        // When the fragment is detached there is nothing to query for or post results to, so the
        // load is dropped.
        if (activity == null) {
            return;
        }
        // Queried into a fresh list so each query replaces the rows instead of appending to them.
        final List<DemandHandlePushEntry> list = new ArrayList<>();
        // Passes 1 as the second argument, where the unhandled list passes 0, with the enterprise
        // id taken from the hosting ILaunchedActivity.
        DemandHandlePushTable.getInstance().queryILaunched(list,1,((ILaunchedActivity)activity).getEnterpriseId());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Swapping the field and updating the adapter both happen on the UI thread, where
                // the adapter may be touched.
                mDataList = list;
                mAdapter.setData(mDataList);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of mDataList, so tapping position 1 opens entry 0.
        int index = position - 1;
        Intent intent = new Intent(getActivity(), DemandDetailActivity.class);
        intent.putExtra("originator", mDataList.get(index).getOriginator());
        intent.putExtra("content", mDataList.get(index).getDesc());
        intent.putExtra("handler_id", mDataList.get(index).getHandlerId());
        intent.putExtra("demandId", mDataList.get(index).getDemandId());
        intent.putExtra("demand_type", mDataList.get(index).getDemandType());
        // Tells DemandDetailActivity which list launched it.
        intent.putExtra("from_fragment", ILaunchedHandledFragment.class.getSimpleName());

        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        currentLongClickedItem = position - 1;
        DialogUtil.showMenuDialog(getActivity(),
                new DialogUtil.DialogParams(mItemListener, getResources().getStringArray(R.array.demand_item_menu)),
                true);
        // Returning true consumes the long press so onItemClick does not also fire.
        return true;
    }

    @Override
    public void notify(Object o, int serviceID, int notifyID) {
        // Any notification, whatever its arguments, triggers a full reload.
        loadData();
    }
}
