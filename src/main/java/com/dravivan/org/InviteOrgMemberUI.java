/*
 * actionLaunch packs the org, creator, type and ids into the intent, and onCreate either sets the
 * members layout alone or builds a multiple-choice list from the friends stored in the database.
 * The title's right label reaches onTitleRightClick, which for choosing returns the checked ids at
 * once and for inviting sends a request whose answer arrives in callback, where the screen closes
 * on success.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleSecondModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 机构成员
 * TYPE_CHOOSE (1): friends to invite into an org being created; the checked ids go back under
 * KEY_CREATE_ADD. TYPE_INVITE (2): friends who are not members yet are invited into the org.
 * TYPE_MEMBERS (3): the member list of the org (OrgMemberShowTitleFragment, which reads
 * EXTRA_ORG_ID and EXTRA_ORG_CREATER).
 */
public class InviteOrgMemberUI extends SecondaryActivity implements JBusiCallback {

    public static final int TYPE_CHOOSE = 1;
    public static final int TYPE_INVITE = 2;
    public static final int TYPE_MEMBERS = 3;
    public static final int REQ_CODE = 1000;
    public static final String KEY_CREATE_ADD = "KEY_CREATE_ADD";
    private static final String EXTRA_TYPE = "EXTRA_TYPE";
    private static final String EXTRA_IDS = "EXTRA_IDS";

    private int mType;
    private String mOrgId;
    private ListView mListView;
    private List<UserEntity> mFriends = new ArrayList<UserEntity>();

    /**
     * @param ids       type 1: the ids chosen before; type 2: the members, who are left out
     * @param creatorId the org's creator
     */
    public static void actionLaunch(Fragment fragment, String orgId, List<Integer> ids, int type, int creatorId) {
        // The ids are copied into a new list, and a null list becomes an empty one, so onCreate
        // always finds EXTRA_IDS when launched through this method.
        Intent intent = new Intent(fragment.getActivity(), InviteOrgMemberUI.class)
                .putExtra("EXTRA_ORG_ID", orgId)
                .putExtra("EXTRA_ORG_CREATER", creatorId)
                .putExtra(EXTRA_TYPE, type)
                .putIntegerArrayListExtra(EXTRA_IDS, ids == null ? new ArrayList<Integer>() : new ArrayList<Integer>(ids));
        // The result comes back to the fragment's onActivityResult under REQ_CODE.
        fragment.startActivityForResult(intent, REQ_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent without a type opens the member list.
        mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_MEMBERS);
        mOrgId = getIntent().getStringExtra("EXTRA_ORG_ID");
        if (mType == TYPE_MEMBERS) {
            setContentView(R.layout.activity_org_member_layout);
            return;
        }
        setContentView(R.layout.activity_invite_org_member);
        // With a null listener, TitleSecondModule calls the public onTitleRightClick below by its
        // name. Renaming that method or making it non-public leaves the right label without
        // effect.
        TitleSecondModule title = new TitleSecondModule(findViewById(R.id.title_container), this, null);
        title.setActionTitle(getString(R.string.invate_group_member));
        title.setRightLabel(getString(R.string.app_comple));

        // Relies on EXTRA_IDS being present, as actionLaunch always puts it.
        ArrayList<Integer> ids = getIntent().getIntegerArrayListExtra(EXTRA_IDS);
        List<UserEntity> friends = new ArrayList<UserEntity>();
        ServiceManager.getInstance().getIFriendService().loadUsersFromDb(friends);
        List<String> names = new ArrayList<String>();
        for (UserEntity user : friends) {
            // When inviting, friends who are already members are left out. mFriends and names grow
            // together, so list row i is always mFriends.get(i).
            if (mType == TYPE_INVITE && ids.contains(user.getUserId())) {
                continue;
            }
            mFriends.add(user);
            names.add(user.getUserName());
        }
        mListView = (ListView) findViewById(R.id.list);
        mListView.setEmptyView(findViewById(R.id.tv_tip));
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // The loop condition makes this run only when choosing; it checks again the friends chosen
        // before. For example, with ids [7] and the friend with id 7 at row 2, row 2 starts
        // checked.
        for (int i = 0; mType == TYPE_CHOOSE && i < mFriends.size(); i++) {
            mListView.setItemChecked(i, ids.contains(mFriends.get(i).getUserId()));
        }
    }

    /**
     * Walks the rows by index, relying on row i matching mFriends.get(i); the ids come out in list
     * order, not in the order they were checked.
     */
    private ArrayList<Integer> checkedIds() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < mFriends.size(); i++) {
            if (mListView.isItemChecked(i)) {
                ids.add(mFriends.get(i).getUserId());
            }
        }
        return ids;
    }

    public void onTitleRightClick(View v) {
        ArrayList<Integer> ids = checkedIds();
        // When choosing, an empty selection is returned as well; when inviting, at least one
        // friend is required.
        if (mType == TYPE_CHOOSE) {
            setResult(Activity.RESULT_OK, new Intent().putIntegerArrayListExtra(KEY_CREATE_ADD, ids));
            finish();
        } else if (ids.isEmpty()) {
            showTip(getString(R.string.str_choose_member));
        } else {
            // The org is looked up in local data. If it is not found, an empty name and logo and
            // an allow value of 0 are sent.
            OrganizeEntry org = ServiceManager.getInstance().getIOrganizeService().queryOrgainze(mOrgId);
            ServiceManager.getInstance().getIOrganizeService().reqInviteOrganize(mOrgId,
                    org == null ? "" : org.getName(),
                    ServiceManager.getInstance().getIOrganizeService().getSelfNick(),
                    org == null ? 0 : org.getAllow(),
                    org == null ? "" : org.getLogoId(), ids, this);
            // The progress is dismissed in callback, whatever the outcome.
            showProgress(getString(R.string.pub_wait));
        }
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, final int errorDesc) {
        // Only the reply with this function id is handled; other replies are ignored.
        if (funcId != 2097162) {
            return;
        }
        // Toasts, progress and finish touch the UI, so the work is posted to the UI thread;
        // runOnUiThread runs it at once if already there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                // An errorDesc of 0 means success. Otherwise the error text is shown and the
                // screen stays open, so the user can try again.
                if (errorDesc == 0) {
                    Toast.makeText(InviteOrgMemberUI.this, R.string.org_invite_ok, Toast.LENGTH_SHORT).show();
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    showTip(ResourceUtil.getErrorString(errorDesc));
                }
            }
        });
    }
}
