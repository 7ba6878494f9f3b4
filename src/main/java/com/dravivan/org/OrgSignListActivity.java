/*
 * Shows a paged list of sign-in entries for one organization and one day, both read from the
 * launch intent. Every request goes through the organize service with this activity as the
 * callback. callback turns each result into a message for mUIHandler, and only the handler touches
 * the views. Page 1 is requested from onCreate, from a pull-down and from a tap on the tip text,
 * while a pull-up asks for getNextPage. mPagelist holds the pages that came back full and drives
 * both the next page number and the switch to pulling both ways. Name-change notifications only
 * redraw the list.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.entity.orgnaize.SignEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.TitleModule;
import com.lanmenix.android.SimpleAdapter;
import com.lanmenix.util.DateViewUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class OrgSignListActivity extends SecondaryActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, JBusiCallback, JBusiNotifier {
    private static final String TAG = OrgSignListActivity.class.getSimpleName();
    private static final String DATE = "date";
    private static final String ORGID = "orgid";
    private static final int MSG_REFRESH_DONE = 10;
    private static final int MSG_REFRESH_ERROR = 11;
    private static final int UPDATE_NAME = 20;

    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private TitleModule titlemodule;
    private SignAdapter mSignAdapter;
    private TextView tv_tip;
    private String mDate;
    private String mOrgId;
    /**
     * Page numbers whose result held exactly 20 entries, in arrival order; getNextPage reads them
     * as ascending, and nothing here clears the list.
     */
    private List<Integer> mPagelist = new ArrayList<>();

    public static void actionLuanch(Activity activity, String date, String orgid) {
        activity.startActivity(new Intent(activity.getBaseContext(), OrgSignListActivity.class)
                .putExtra(DATE, date)
                .putExtra(ORGID, orgid));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_sign_list_layout);
        mDate = getIntent().getStringExtra(DATE);
        mOrgId = getIntent().getStringExtra(ORGID);
        // Pages are numbered from 1; the result comes back through callback.
        ServiceManager.getInstance().getIOrganizeService().reqGetSignList(mDate, mOrgId, 1, this);
        initTitle();
        initView();
    }

    private void initTitle() {
        titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.sign_label_title));
        titlemodule.setActionLeftIcon(R.drawable.icon_back);
        titlemodule.setEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.left_img_event_layout) {
                    finish();
                }
            }
        });
    }

    private void initView() {
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        // Tapping the tip text retries page 1, which matters after the error text has been shown
        // there.
        tv_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceManager.getInstance().getIOrganizeService().reqGetSignList(mDate, mOrgId, 1, OrgSignListActivity.this);
            }
        });
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_list);
        pullToRefreshListView.setShowIndicator(false);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setOnRefreshListener(this);
        // The final mode is pull-down only; pull-up is switched on by the handler after a full
        // page arrives.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView = pullToRefreshListView.getRefreshableView();
        mSignAdapter = new SignAdapter(this);
        listView.setAdapter(mSignAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        ServiceManager.getInstance().getIOrganizeService().reqGetSignList(mDate, mOrgId, 1, this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        ServiceManager.getInstance().getIOrganizeService().reqGetSignList(mDate, mOrgId, getNextPage(), this);
    }

    // First missing page after a gap, otherwise the page after the last loaded one
    private int getNextPage() {
        // Trace: an empty list gives 0, then 1 after the increment; [1,2,3] runs to 3 and returns
        // 4; [1,3] finds the gap at index 1 and returns 2 without incrementing.
        int page = mPagelist.isEmpty() ? 0 : mPagelist.get(0);
        for (int i = 1; i < mPagelist.size(); i++) {
            if (mPagelist.get(i) - mPagelist.get(i - 1) > 1) {
                page = mPagelist.get(i - 1) + 1;
                return page;
            } else {
                page = mPagelist.get(i);
            }
        }
        page++;
        return page;
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, int errorDesc) {
        LogUtil.printInfo(TAG, "callback  serviceId:" + serviceId + "  funcId:" + funcId);
        // Only this service and function id are handled; every other result is ignored.
        if (serviceId == 32) {
            switch (funcId) {
                case 2097197:
                    // A zero errorDesc means success and the result object travels in msg.obj; on
                    // failure the code goes in arg1, which the handler does not read.
                    if (errorDesc == 0) {
                        Message msg = mUIHandler.obtainMessage();
                        msg.obj = object;
                        msg.what = MSG_REFRESH_DONE;
                        msg.sendToTarget();
                    } else {
                        Message msg = mUIHandler.obtainMessage();
                        msg.arg1 = errorDesc;
                        msg.what = MSG_REFRESH_ERROR;
                        msg.sendToTarget();
                    }
                    break;
            }
        }
    }

    /**
     * Created with no Looper argument while the activity object is built, so messages run on that
     * thread's looper, which for an activity is the main thread.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_DONE) {
                // The refresh animation is ended only if a pull started it.
                if (pullToRefreshListView != null && pullToRefreshListView.isRefreshing()) {
                    pullToRefreshListView.onRefreshComplete();
                }
                dismissProgress();
                @SuppressWarnings("unchecked")
                Pair<Integer, List<SignEntry>> p = (Pair<Integer, List<SignEntry>>) msg.obj;
                if (mSignAdapter == null || p.second == null) {
                    tv_tip.setText(R.string.no_date_error);
                } else {
                    tv_tip.setVisibility(View.GONE);
                    // A page of exactly 20 counts as full, so it is recorded and pull-up is
                    // enabled; a shorter page is treated as the last one and leaves the mode
                    // unchanged.
                    if (p.second.size() == 20) {
                        mPagelist.add(p.first);
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // Page 1 first replaces the adapter contents with an empty list, so a refresh
                    // does not append duplicates of the rows already shown.
                    if (p.first == 1) {
                        mSignAdapter.setData(new ArrayList<SignEntry>());
                    }
                    mSignAdapter.addObjects(p.second);
                }
            } else if (msg.what == MSG_REFRESH_ERROR) {
                if (pullToRefreshListView != null && pullToRefreshListView.isRefreshing()) {
                    pullToRefreshListView.onRefreshComplete();
                }
                // The error text appears only when no rows are shown, so a failed load of a later
                // page keeps the rows already listed.
                if (mSignAdapter == null || mSignAdapter.getCount() == 0) {
                    tv_tip.setVisibility(View.VISIBLE);
                    tv_tip.setText(R.string.get_date_error);
                }
            } else if (msg.what == UPDATE_NAME) {
                // Redrawing makes each row read its nickname again from the friend service.
                if (mSignAdapter != null) {
                    mSignAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        // Only this service and notify id pair leads to a redraw; the object is attached to the
        // message but the handler does not use it.
        if (serviceId == 99 && notifyId == 6488075) {
            mUIHandler.obtainMessage(UPDATE_NAME, object).sendToTarget();
        }
    }

    /**
     * Each row shows the user's round head image, the nickname looked up by user id, the address,
     * and the sign time formatted by DateViewUtil.
     */
    class SignAdapter extends SimpleAdapter {
        private MediaFileHelper mediaFileHelper;

        public SignAdapter(Context context) {
            super(context);
            mediaFileHelper = new MediaFileHelper(context);
            mediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);
        }

        @Override
        protected int getViewStyle() {
            return R.layout.org_sign_item;
        }

        @Override
        protected void updateView(ISimpleViewHolder viewHolder, int location) {
            ViewHolder holder = (ViewHolder) viewHolder;
            SignEntry entry = (SignEntry) getItem(location);
            // The user id, as a string, serves as the head file id, with a default member image as
            // the placeholder.
            mediaFileHelper.showUserHeadRoundDownload(String.valueOf(entry.getuId()), holder.head, location, R.drawable.org_meber);
            holder.name.setText(ServiceManager.getInstance().getIFriendService().getUserNick(entry.getuId()));
            holder.address.setText(entry.getAddress());
            holder.time.setText(DateViewUtil.getTimeString(entry.getTime(), OrgSignListActivity.this.getResources()));
        }

        @Override
        protected ISimpleViewHolder getViewHolder(View view) {
            ViewHolder holder = new ViewHolder();
            holder.head = (ImageView) view.findViewById(R.id.org_sign_img_head);
            holder.name = (TextView) view.findViewById(R.id.org_sign_txt_name);
            holder.address = (TextView) view.findViewById(R.id.org_sign_txt_address);
            holder.time = (TextView) view.findViewById(R.id.org_sign_txt_time);
            return holder;
        }

        class ViewHolder implements ISimpleViewHolder {
            ImageView head;
            TextView name;
            TextView address;
            TextView time;
        }
    }

    /**
     * This field is set when the activity object is constructed, before onCreate builds the
     * adapter that registers it; each finished head download redraws the whole list.
     */
    private MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {
        @Override
        public void onFileDownload(MediaFileHelper.UiParams obj) {
            mSignAdapter.notifyDataSetChanged();
        }
    };


}
