/*
 * Shows one share together with its comments. The share is read from the local ShareTable and
 * shown as a list header, drawn by a CircleMainAdapter that holds only that share; the comments
 * come from CircleCommentAdapter, which is the list's real adapter. Service callbacks and pushes
 * change the share object in place and redraw the header through showShare. Comment results make
 * the screen reread the comment table on the single pool thread. The notifier ids are registered
 * in onCreate and removed in onDestroy.
 */
package com.dravivan.circle;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.circle.CircleCommentTable;
import com.dravivan.basePro.service.database.circle.ShareTable;
import com.dravivan.basePro.service.entity.Interface.IIndexBean;
import com.dravivan.basePro.service.entity.circle.Parise;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.basePro.service.entity.circle.ShareComment;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleModule;
import com.lanmenix.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One share with its praises and comments. Comments come from the local table, which the service
 * fills from the server and from pushes; a tap on a comment offers reply, copy and (own) delete.
 * When the share is deleted the screen closes and hands the share id back (request code 9999).
 */
public class ShareDetailActivity extends SecondaryActivity implements JBusiCallback, JBusiNotifier,
        CircleCommentAdapter.MenuListener {

    /**
     * The pushes this screen listens to; the same array is used to register and to unregister, so
     * the two always match.
     */
    private static final int[] NOTIFY_IDS = {2228232, 572663297, 2236673, 2228242, 2228234};

    private String shareId;
    private ShareCircleEntity share;
    /**
     * Single-element list reused as the header adapter's source each time the share is redrawn.
     */
    private List<ShareCircleEntity> shareData = new ArrayList<ShareCircleEntity>();
    private CircleMainAdapter shareAdapter;
    private CircleCommentAdapter commentAdapter;
    private ListView listView;
    /**
     * The header row, made once by getView with no view to reuse; showShare passes it back so the
     * same view is rebound.
     */
    private View shareView;

    /**
     * The shareId extra is the only input onCreate reads.
     */
    public static void actionLuanch(Activity context, String shareId) {
        context.startActivity(new Intent(context.getBaseContext(), ShareDetailActivity.class).putExtra("shareId", shareId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_detail);
        TitleModule titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, false);
        titleModule.setActionTitle(getString(R.string.circle_share_detail));
        titleModule.setActionLeftIcon(R.drawable.icon_back);
        titleModule.setEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareId = getIntent().getStringExtra("shareId");
        share = ShareTable.getInstance().queryShareById(shareId);
        listView = (ListView) findViewById(R.id.comment_list);
        // A share that is missing locally or already deleted shows a tip and returns the id, so
        // the opening list can drop it.
        if (share == null || share.isDeleted()) {
            showTip(ResourceUtil.getErrorString(51));
            finishDeleted();
            return;
        }
        shareData.add(share);
        // This activity is both host and callback, so praise, "more", delete and report results
        // from the header come to callback here.
        shareAdapter = new CircleMainAdapter(this, listView, this);
        shareAdapter.setDataSource(shareData);
        // The header is drawn by calling getView directly, because the share adapter is never
        // attached to the list.
        shareView = shareAdapter.getView(0, null, listView);
        listView.addHeaderView(shareView);
        commentAdapter = new CircleCommentAdapter(this, this, this);
        listView.setAdapter(commentAdapter);

        for (int id : NOTIFY_IDS) {
            ServiceManager.getInstance().getICircleService().registNotifier(id, this);
        }
        // The comment request starts from 0; its result reaches callback, which rereads the table
        // rather than using the returned object.
        loadComments();
    }

    private void loadComments() {
        ServiceManager.getInstance().getICircleService().onPullToRefreshCommentDown(shareId, 0, this);
    }

    /**
     * Shows the share's comments as the local table holds them, oldest first, deleted ones left out.
     */
    private void showComments() {
        // The table is read on the single pool, off the UI thread and one read at a time; the
        // adapter is then updated on the UI thread.
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                List<IIndexBean> rows = new ArrayList<IIndexBean>();
                CircleCommentTable.getInstance().queryComments(rows, shareId, 0, false);
                final List<ShareComment> comments = new ArrayList<ShareComment>();
                for (IIndexBean row : rows) {
                    if (!row.isDeleted()) {
                        // Comments not marked deleted are cast to ShareComment before they reach
                        // the adapter.
                        comments.add((ShareComment) row);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        commentAdapter.setDataSource(comments);
                    }
                });
            }
        });
    }

    /**
     * setPariseProcStatus and setStatus only redraw the unattached share adapter; the visible
     * header changes only when getView rebinds shareView here.
     */
    private void showShare() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareAdapter.setDataSource(shareData);
                // setDataSource drops a deleted share, so the count can be 0, and getView(0) would
                // then fail.
                if (shareAdapter.getCount() > 0) {
                    shareAdapter.getView(0, shareView, listView);
                }
            }
        });
    }

    private void finishDeleted() {
        // REQ_CODE_DELETEED is used as the result code; ShareListActivity checks only the request
        // code and reads shareId from the data.
        setResult(ShareMainActivity.REQ_CODE_DELETEED, new Intent().putExtra("shareId", shareId));
        finish();
    }

    @Override
    public void callback(final Object object, int serviceId, int funcId, final int errorDesc) {
        // Results from any service other than 34 are ignored.
        if (serviceId != 34) {
            return;
        }
        switch (funcId) {
            case 2233345:
            case 2228244:
                showComments();
                break;
            case 2228230:
            case 2228231:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply clears the pending praise mark so the share can be praised
                        // again; an error code becomes a tip.
                        shareAdapter.setPariseProcStatus((String) object, true);
                        if (errorDesc != 0) {
                            showTip(ResourceUtil.getErrorString(errorDesc));
                        }
                    }
                });
                break;
            case 2228238:
                if (errorDesc == 0) {
                    // On success the pair's second item is the fetched text, which is stored on
                    // the share; on any result the loading mark is cleared and the header redrawn.
                    share.setpContent(((Pair) object).second == null ? null : ((Pair) object).second.toString());
                }
                shareAdapter.setStatus(shareId, false);
                showShare();
                break;
            default:
                // Delete of the share (2228226), of a comment (2228245), report (2228248).
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The share-id check comes before the comment path, so deleting the share
                        // closes the screen instead of treating the id as a comment; a null object
                        // means a report succeeded.
                        if (errorDesc != 0) {
                            showTip(ResourceUtil.getErrorString(errorDesc));
                        } else if (share.getCircleId().equals(object)) {
                            finishDeleted();
                        } else if (object != null) {
                            commentAdapter.updateDelete(object.toString());
                        } else {
                            showTip(getString(R.string.str_share_report_ok));
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        switch (notifyId) {
            case 2228232:
                Parise parise = (Parise) object;
                // Pushes for other shares are ignored. The count always updates, but the
                // own-praise flag changes only when the pushing user is this user: type 3 marks it
                // praised, any other type clears it.
                if (shareId.equals(parise.getShareId())) {
                    share.setzCount(parise.getPariseCount());
                    if (parise.getUserId() == ServiceManager.getInstance().getIAuthService().getSelfId()) {
                        share.setFlagPariseme(parise.getType() == 3 ? ShareCircleEntity.PariseStatus.STATUS_PARISED
                                : ShareCircleEntity.PariseStatus.STATUS_NO_PARISED);
                    }
                    showShare();
                }
                break;
            case 572663297:
                Pair pair = (Pair) object;
                // The pair holds the share id and the new highest comment index; the count is
                // redrawn and the comments loaded again.
                if (shareId.equals(pair.first)) {
                    share.setCommentMaxIndex((Integer) pair.second);
                    showShare();
                    loadComments();
                }
                break;
            case 2228234:
                if (shareId.equals(object)) {
                    // finishDeleted runs on the UI thread because it ends the activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishDeleted();
                        }
                    });
                }
                break;
            default:
                // A comment of this user (2236673) or the longer text of a pushed one (2228242).
                showComments();
                break;
        }
    }

    @Override
    public void onMenuEvent(int menuId, int position) {
        // position is the row's index in the comment adapter.
        ShareComment comment = commentAdapter.getItem(position);
        if (menuId == R.id.item1) {
            try {
                Intent intent = new Intent(this, Class.forName("com.dravivan.mainPro.ui.pub.PublishActivity"));
                intent.putExtra("PUB_TYPE", 71);
                intent.putExtra("shareId", shareId);
                // Reply opens the publish screen with the comment's author as the addressee and
                // does not wait for a result.
                intent.putExtra("toUser", comment.getUserId());
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (menuId == R.id.item2) {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The copied text is the content followed by its addition, with a null addition
            // treated as empty.
            cm.setPrimaryClip(ClipData.newPlainText(null, comment.getContent()
                    + (comment.getAddtion() == null ? "" : comment.getAddtion())));
        } else if (menuId == R.id.item3) {
            // The delete result comes back through callback, where a non-null id is removed from
            // the comment list.
            ServiceManager.getInstance().getICircleService().reqDelComment(shareId, comment.getCommentId(), this);
        }
    }

    @Override
    protected void onPause() {
        // The adapter is null when onCreate returned early for a missing share.
        if (shareAdapter != null) {
            shareAdapter.stopPlay();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Each registered notifier is removed so the service stops calling this finished screen.
        for (int id : NOTIFY_IDS) {
            ServiceManager.getInstance().getICircleService().unRegistNotifier(id, this);
        }
        super.onDestroy();
    }
}
