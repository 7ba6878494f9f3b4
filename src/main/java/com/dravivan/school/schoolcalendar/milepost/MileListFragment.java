/*
 * Shows one child's milepost timeline in a pull-to-refresh list. A header row shows the child's
 * name and avatar, and a tip appears while the list is empty. Rows always come from the local
 * MilepostTable; service results and notifications only trigger a reload of that table through
 * uiHandler. Pulling from the top sends mode 1 and pulling from the bottom sends mode 2, each with
 * the first or last entry's time. Notifiers registered in onCreateView are removed in
 * onDestroyView, and audio stops on pause.
 */
package com.dravivan.school.schoolcalendar.milepost;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.school.MilepostTable;
import com.dravivan.basePro.service.entity.school.MilepostEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.school.R;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;

public class MileListFragment extends BaseFragment implements AdapterView.OnItemClickListener, JBusiCallback, JBusiNotifier {

    private static final String TAG = MileListFragment.class.getSimpleName();
    /**
     * Message codes for uiHandler: end the refresh and show a tip, end the refresh and reload, or
     * reload only.
     */
    private static final int MSG_SHOW_TIP = 0x0001;
    private static final int MSG_REFRESH_DATA = 0x0002;
    private static final int UPDATE_LIST = 0x0003;
    private PullToRefreshListView listView;
    private MileListAdapter adapter;
    private int mUserId;
    ImageView img;
    TextView name;
    TextView tip;
    View topview;
    MediaFileHelper mediaFileHelper;
    /**
     * Id resolved by setUserId; it stays 0 when the user is neither self nor found by findChild.
     */
    private int entry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mediaFileHelper = new MediaFileHelper(getActivity());
        // Uses the raw ID extra, so it is 0 when MileListActivity was started without one.
        mUserId = getActivity().getIntent().getIntExtra(MileListActivity.ID, 0);
        View view = inflater.inflate(R.layout.fragment_mile_list, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.list);
        topview = inflater.inflate(R.layout.item_mile_top, container, false);
        img = (ImageView) topview.findViewById(R.id.head);
        name = (TextView) topview.findViewById(R.id.txt_name);
        tip = (TextView) topview.findViewById(R.id.tv_tip);
        adapter = new MileListAdapter(getActivity());
        // The adapter gets an empty list up front, so getData is non-null for refreshListData and
        // requestFootList.
        adapter.setDataSource(new ArrayList<MilepostEntity>());
        adapter.setmListView(listView.getRefreshableView());
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowIndicator(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    LogUtil.d(TAG, "pull-to-refresh");
                    requestFootList(1);
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    LogUtil.d(TAG, "pull-to-load-more");
                    requestFootList(2);
                }
            }
        });
        // Local rows are shown first. The service is then asked for the list with mode 1 and
        // reference time 0, and its answer arrives in callback.
        refreshListData();
        ServiceManager.getInstance().getISchoolService().registNotifier(-8323029, this);
        ServiceManager.getInstance().getISchoolService().registNotifier(-8323031, this);
        ServiceManager.getInstance().getISchoolService().reqMilePostListJson(mUserId, 1, 0L, this);
        setUserId(mUserId);
        addHeaderView(listView);
        // The context menu is registered on the inner ListView, so menu positions count its header
        // rows.
        registerForContextMenu(listView.getRefreshableView());
        return view;
    }

    private void setUserId(int userId) {
        if (ServiceManager.getInstance().getISchoolService().isSelf(userId)) {
            // An own id is used as is; otherwise findChild looks it up. A result of 0 shows the
            // numeric id as the name and loads no avatar.
            entry = userId;
        } else {
            entry = ServiceManager.getInstance().getISchoolService().getSelfInfo().findChild(userId);
        }
        if (entry != 0) {
            name.setText(ServiceManager.getInstance().getIFriendService().getUserNick(userId));
            mediaFileHelper.showUserHeadRoundDownload(String.valueOf(entry), img, 0, R.drawable.ic_head);
        } else {
            name.setText(String.valueOf(userId));
        }
        viewTip();
    }

    private void viewTip() {
        if (adapter.getCount() == 0) {
            tip.setVisibility(View.VISIBLE);
        } else {
            tip.setVisibility(View.GONE);
        }
    }

    private void addHeaderView(PullToRefreshListView listView) {
        listView.getRefreshableView().addHeaderView(topview);
    }

    @Override
    public void onPause() {
        // Stops any audio the adapter is playing before the fragment leaves the screen.
        adapter.stopAudioPlay();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Mirrors the two registrations in onCreateView, so this fragment stays registered only
        // while its views exist.
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8323029, this);
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8323031, this);
        super.onDestroyView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Positions 0 and 1 are treated as header rows, so only later rows offer the delete item.
        if (1 < info.position) {
            menu.add(0, 1, 0, R.string.delete_chat);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // List position minus 2 gives the adapter index, matching the two skipped header rows;
        // position 2 is the first entry. The delete result comes back through callback.
        MilepostEntity entry = adapter.getItem(info.position - 2);
        ServiceManager.getInstance().getISchoolService().reqMilePostDeleteJson(entry.getId(), mUserId, this);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Created with the fragment on the main thread, so service callbacks touch views only through
     * these messages.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            if (code == MSG_SHOW_TIP) {
                listView.onRefreshComplete();
                showTip(msg.obj.toString());
            } else if (code == MSG_REFRESH_DATA) {
                listView.onRefreshComplete();
                refreshListData();
            } else if (code == UPDATE_LIST) {
                refreshListData();
            }
        }
    };


    /**
     * @param upOrDown 1 更新 2 加载更多
     */
    private void requestFootList(int upOrDown) {
        // refTime stays 0 with an empty list. Otherwise mode 1 sends the first entry's dispose
        // time and mode 2 sends the last entry's. For example, entries at 500 and 300 give 500 for
        // a refresh and 300 for loading more.
        long refTime = 0;
        if (1 == upOrDown) {
            LogUtil.d(TAG, "pull-to-refresh");
            if (adapter.getData().size() > 0) {
                refTime = adapter.getData().get(0).getDisposeTime();
            }
        } else if (2 == upOrDown) {
            LogUtil.d(TAG, "pull-to-load-more");
            if (adapter.getData().size() > 0) {
                refTime = adapter.getData().get(adapter.getData().size() - 1).getDisposeTime();
            }
        }
        ServiceManager.getInstance().getISchoolService().reqMilePostListJson(mUserId, upOrDown, refTime, this);
    }

    private void refreshListData() {
        LogUtil.d(TAG, "refreshListData");
        // Clears and refills the adapter's own list in place, then updates the empty tip before
        // the redraw.
        adapter.getData().clear();
        MilepostTable.getInstance().queryMileList(adapter.getData(), mUserId);
        viewTip();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, int errorDesc) {

        // Only results from service -127 are handled, and none once isInvalid reports true. Any
        // error ends the refresh and shows its text. Success for either listed function ends the
        // refresh and reloads from the table.
        if (-127 == serviceId) {
            if (isInvalid())
                return;
            if (errorDesc != 0) {
                String str = ResourceUtil.getErrorString(errorDesc);
                uiHandler.obtainMessage(MSG_SHOW_TIP, str).sendToTarget();
            } else if (funcId == -8323030) {
                uiHandler.obtainMessage(MSG_REFRESH_DATA).sendToTarget();
            } else if (funcId == -8323028) {
                uiHandler.obtainMessage(MSG_REFRESH_DATA).sendToTarget();
            }
        }

    }

    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        if (serviceId == -127) {
            if (isInvalid())
                return;
            // One notification reloads without ending a pull refresh; the other also ends it.
            if (notifyId == -8323029) {
                uiHandler.obtainMessage(UPDATE_LIST).sendToTarget();
            }
            if (notifyId == -8323031) {
                uiHandler.obtainMessage(MSG_REFRESH_DATA).sendToTarget();
            }
        }
    }

}
