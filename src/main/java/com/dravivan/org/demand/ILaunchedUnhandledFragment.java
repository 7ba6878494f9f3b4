/*
 * Shows a list of demand entries from DemandHandlePushTable and opens a detail screen on tap.
 * loadData reads the activity and its enterprise id on the calling thread and runs queryData on a
 * pool thread. It then copies the result into mDataList on the UI thread for ILaunchedAdapter.
 * Notifications with id 23 arrive only between onResume and onPause, and each one, like each
 * resume, reloads the whole list.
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
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.department.DemandHandlePushTable;
import com.dravivan.basePro.service.entity.department.DemandHandlePushEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.org.R;
import com.lanmenix.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

public class ILaunchedUnhandledFragment extends BaseFragment implements AdapterView.OnItemClickListener, JBusiNotifier {

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private ILaunchedAdapter mAdapter;
    /**
     * Kept as the same list object; each load clears and refills it instead of replacing it.
     */
    List<DemandHandlePushEntry> mDataList = new ArrayList<>();
    /**
     * Set on the calling thread in loadData before the pool task reads it in queryData.
     */
    private String mEnterpriseId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_demand_unhandled, container, false);

        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_unhandled);
        mPullToRefreshListView.setShowIndicator(false);
        // Pull gestures are off, so reloads come only from resume and notifications.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDividerHeight(dp2px(1));
        mListView.setOnItemClickListener(this);

        mAdapter = new ILaunchedAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listens only while resumed; the reload after registering picks up changes missed while
        // paused.
        ServiceManager.getInstance().getIDepartmentService().registNotifier(23, this);
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();

        ServiceManager.getInstance().getIDepartmentService().unRegistNotifier(23, this);
    }

    private void loadData() {
        final Activity activity = getActivity();
        // Without an attached activity there is no enterprise id or UI thread to post to, so the
        // load is skipped.
        if (activity == null) {
            return;
        }
        mEnterpriseId = ((ILaunchedActivity) activity).getEnterpriseId();
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                final List<DemandHandlePushEntry> list = queryData();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling on the UI thread keeps mDataList the same object
                        // and changes it only where the adapter is used.
                        mDataList.clear();
                        mDataList.addAll(list);
                        mAdapter.setData(mDataList);
                    }
                });

            }
        });
    }

    private List<DemandHandlePushEntry> queryData() {
        // A fresh list each time so each query replaces the rows rather than appending.
        List<DemandHandlePushEntry> list = new ArrayList<>();
        // The second argument is 0 here, where the handled list passes 1.
        DemandHandlePushTable.getInstance().queryILaunched(list,0,mEnterpriseId);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of mDataList, so position 1 maps to entry 0.
        int index = position - 1;
        Intent intent = new Intent(getActivity(), DemandDetailActivity.class);
        intent.putExtra("originator", mDataList.get(index).getOriginator());
        intent.putExtra("content", mDataList.get(index).getDesc());
        intent.putExtra("handler_id", mDataList.get(index).getHandlerId());
        intent.putExtra("demandId", mDataList.get(index).getDemandId());
        intent.putExtra("demand_type", mDataList.get(index).getDemandType());
        // Identifies this list to DemandDetailActivity.
        intent.putExtra("from_fragment", ILaunchedUnhandledFragment.class.getSimpleName());
        startActivity(intent);
    }

    @Override
    public void notify(Object o, int serviceID, int notifyID) {
        // Every notification reloads the list, regardless of its arguments.
        loadData();
    }
}
