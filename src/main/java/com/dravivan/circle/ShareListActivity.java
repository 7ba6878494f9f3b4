/*
 * Lists one user's shares through a CircleMainAdapter, with mData as the activity's working copy.
 * Each page from the service, and each change to a share from a result or a push, ends in merge.
 * merge removes an older copy of each incoming share, sorts by index from high to low and hands
 * the list to the adapter. Results and pushes edit share objects in place and then merge an empty
 * page just to re-sort and redraw. Deleted shares stay in mData with the deleted flag, and the
 * adapter leaves them out.
 */
package com.dravivan.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.entity.circle.Parise;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleModule;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The shares of one user (list type 2), newest first; pull down for newer ones, up for older.
 */
public class ShareListActivity extends SecondaryActivity implements JBusiCallback, JBusiNotifier,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Registered in onCreate and removed in onDestroy from this same array.
     */
    private static final int[] NOTIFY_IDS = {2228232, 572663297, 2228234};

    private int userId;
    /**
     * Deleted shares stay here with their flag set; the adapter filters them out.
     */
    private List<ShareCircleEntity> mData = new ArrayList<ShareCircleEntity>();
    private PullToRefreshListView pullToRefreshListView;
    private CircleMainAdapter circleAdapter;
    private View emptyView;

    public static void actionLunch(Context context, int userId) {
        Intent intent = new Intent(context, ShareListActivity.class).putExtra("userId", userId);
        // A context that is not an activity has no task to start into, so the new-task flag is
        // added.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_list);
        // A missing extra gives user 0.
        userId = getIntent().getIntExtra("userId", 0);
        boolean self = userId == ServiceManager.getInstance().getIAuthService().getSelfId();
        String name = self ? ServiceManager.getInstance().getIAuthService().getSelfName()
                : ServiceManager.getInstance().getIFriendService().getUserNick(userId);
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle(getString(R.string.circle_user_shares, name));
        titleModule.setActionLeftIcon(R.drawable.icon_back);
        titleModule.setEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyView = findViewById(R.id.empty_tip_txt);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.act_list);
        // Both directions are on: a pull down calls onPullDownToRefresh, a pull up calls
        // onPullUpToRefresh.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(this);
        ListView listView = pullToRefreshListView.getRefreshableView();
        circleAdapter = new CircleMainAdapter(this, listView, this);
        circleAdapter.setOnCircleSizeListener(new CircleMainAdapter.OnCircleShowChangeListener() {
            @Override
            public void OnCircleShowDataChange(int curSize) {
                // The tip counts only shown shares, so a list holding nothing but deleted shares
                // still shows it.
                emptyView.setVisibility(curSize == 0 ? View.VISIBLE : View.GONE);
            }
        });
        listView.setAdapter(circleAdapter);
        for (int id : NOTIFY_IDS) {
            ServiceManager.getInstance().getICircleService().registNotifier(id, this);
        }
        // The first page is requested for list type 2; the page comes back through callback and
        // goes into merge.
        ServiceManager.getInstance().getICircleService().loadShareListShow(2, userId, this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Newer shares are asked for above the highest index held: with indexes 5, 9 and 7 the
        // request uses 9; with no shares it uses 0.
        int max = 0;
        for (ShareCircleEntity share : mData) {
            max = Math.max(max, share.getIndex());
        }
        ServiceManager.getInstance().getICircleService().onPullToRefreshUp(2, userId, max, this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Older shares are asked for below the lowest index: 5, 9 and 7 give 5. An empty list
        // sends 0 instead of Integer.MAX_VALUE.
        int min = Integer.MAX_VALUE;
        for (ShareCircleEntity share : mData) {
            min = Math.min(min, share.getIndex());
        }
        ServiceManager.getInstance().getICircleService().onPullToRefreshDown(2, userId, mData.isEmpty() ? 0 : min, this);
    }

    /**
     * Takes a page of shares in: a share already shown is replaced by the newer copy.
     */
    private void merge(final List<ShareCircleEntity> page) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The refresh is ended before the null check, so a failed load still stops the
                // spinner.
                if (pullToRefreshListView.isRefreshing()) {
                    pullToRefreshListView.onRefreshComplete();
                }
                if (page == null) {
                    return;
                }
                for (ShareCircleEntity share : page) {
                    // remove relies on ShareCircleEntity's equals to find the older copy;
                    // appending is enough because the sort below restores the order.
                    mData.remove(share);
                    mData.add(share);
                }
                Collections.sort(mData, new Comparator<ShareCircleEntity>() {
                    @Override
                    public int compare(ShareCircleEntity a, ShareCircleEntity b) {
                        // Higher index first: for a = 3 and b = 8 the result is 5, so b comes
                        // before a.
                        return b.getIndex() - a.getIndex();
                    }
                });
                // The adapter copies the list, so mData keeps deleted shares while the adapter
                // drops them.
                circleAdapter.setDataSource(mData);
            }
        });
    }

    /**
     * Takes an Object so callers can pass a pair's first item or a raw result; shares with a null
     * id are skipped, and null is returned when nothing matches.
     */
    private ShareCircleEntity find(Object circleId) {
        for (ShareCircleEntity share : mData) {
            if (share.getCircleId() != null && share.getCircleId().equals(circleId)) {
                return share;
            }
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void callback(final Object object, int serviceId, int funcId, final int errorDesc) {
        if (serviceId != 34) {
            return;
        }
        switch (funcId) {
            case 2234112:
            case 2234114:
            case 2234115:
            case 2234117:
                // An error passes a null page, which only ends the refresh.
                merge(errorDesc == 0 ? (List<ShareCircleEntity>) object : null);
                break;
            case 2228230:
            case 2228231:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply clears the pending praise mark so the share can be praised
                        // again.
                        circleAdapter.setPariseProcStatus((String) object, true);
                    }
                });
                break;
            case 2228238:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the object is a pair of share id and text; on failure the
                        // object itself is looked up as the id. Either way the loading mark is
                        // cleared and the list redrawn.
                        ShareCircleEntity share = find(errorDesc == 0 ? ((Pair) object).first : object);
                        if (share != null && errorDesc == 0) {
                            share.setpContent((String) ((Pair) object).second);
                        }
                        if (share != null) {
                            circleAdapter.setStatus(share.getCircleId(), false);
                        }
                        merge(new ArrayList<ShareCircleEntity>());
                    }
                });
                break;
            case 2228226:
            case 2228248:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errorDesc != 0) {
                            showTip(ResourceUtil.getErrorString(errorDesc));
                        } else if (object != null) {
                            // Qualified because inside the Runnable a bare notify would resolve to
                            // Object's notify; a deleted share is handled just as a delete push.
                            ShareListActivity.this.notify(object, 34, 2228234);
                        } else {
                            showTip(getString(R.string.str_share_report_ok));
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void notify(final Object object, int serviceId, final int notifyId) {
        // Pushes are handled on the UI thread, the same thread merge uses to change mData.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareCircleEntity share;
                if (notifyId == 2228232) {
                    Parise parise = (Parise) object;
                    share = find(parise.getShareId());
                    if (share != null) {
                        share.setzCount(parise.getPariseCount());
                        if (parise.getUserId() == ServiceManager.getInstance().getIAuthService().getSelfId()) {
                            // The count always updates, but the own-praise flag changes only when
                            // the pushing user is this user: type 3 marks it praised, any other
                            // type clears it.
                            share.setFlagPariseme(parise.getType() == 3 ? ShareCircleEntity.PariseStatus.STATUS_PARISED
                                    : ShareCircleEntity.PariseStatus.STATUS_NO_PARISED);
                        }
                    }
                } else if (notifyId == 572663297) {
                    share = find(((Pair) object).first);
                    if (share != null) {
                        // The pair holds the share id and the new highest comment index.
                        share.setCommentMaxIndex((Integer) ((Pair) object).second);
                    }
                } else {
                    share = find(object);
                    if (share != null) {
                        // Any other id, such as a delete, marks the share deleted, so the redraw
                        // leaves it out.
                        share.setFlagDelete(ShareCircleEntity.DeleteStatus.STATUS_DELETED);
                    }
                }
                // An empty page just re-sorts and redraws.
                merge(new ArrayList<ShareCircleEntity>());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The detail screen hands back the share id when the share was deleted; it is handled as a
        // delete push.
        if (requestCode == ShareMainActivity.REQ_CODE_DELETEED && data != null) {
            notify(data.getStringExtra("shareId"), 34, 2228234);
        }
    }

    @Override
    protected void onPause() {
        // Stops any audio still playing when the screen leaves the foreground.
        circleAdapter.stopPlay();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (int id : NOTIFY_IDS) {
            // Each registered notifier is removed so the service stops calling this finished
            // screen.
            ServiceManager.getInstance().getICircleService().unRegistNotifier(id, this);
        }
        super.onDestroy();
    }
}
