/*
 * Shows the members of one organization in a pull-to-refresh list. Tapping a row opens a contact
 * page or a chat, the organization's creator can remove a member from a long-press menu, and a
 * row's more view shows that member's full detail. doLoad reads the organization id from the
 * launching intent and loads friends and stored member entries. updateMemberView then rebuilds the
 * shown rows from mMembers. A member goes straight in when its cached entry has a real name;
 * otherwise the code sends batched title or name requests. Replies reach callback or mNotifier,
 * fill the caches on the UI thread and call updateMemberView again, so rows appear over several
 * passes.
 */
package com.dravivan.org;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.TmpUserTable;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.database.org.OrganizeUserTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.orgnaize.ApplyEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeMemberEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.HandlerUtil;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.HeadView;
import com.dravivan.component.TitleModule;
import com.lanmenix.android.SimpleAdapter;
import com.lanmenix.coreBusi.talk.ChatUI;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes itself as the JBusiCallback to every service request it makes. All replies come back
 * through callback(), where the branch is chosen by serviceId and funcId.
 */
public class OrgMemberShowTitleFragment extends BaseFragment implements JBusiCallback {
    protected static final String TAG = OrgMemberShowTitleFragment.class.getSimpleName();

    protected PullToRefreshListView eListView;
    protected TextView tvTip;
    private OrgMemberAdapter mOrgMemberAdapter;
    protected String mOrgId;

    /**
     * Rows now shown and handed to the adapter. updateMemberView clears and refills this list on
     * every pass, so it must not be edited as the lasting member set.
     */
    protected List<OrganizeMemberEntry> mMemberEntrys = new ArrayList<OrganizeMemberEntry>();
    /**
     * Member entries keyed by user id. It is seeded from stored entries that have a non-empty
     * title and extended by title replies. An id missing here makes checkUserTitle request that
     * member's title.
     */
    protected Map<Integer, OrganizeMemberEntry> mMberNameChach = new HashMap<Integer, OrganizeMemberEntry>();
    /**
     * User id to UserEntity, built from the local friend list and from batch name notifications.
     * It supplies names for entries whose own name is not ready.
     */
    private Map<Integer, UserEntity> mUserNameChach = new HashMap<Integer, UserEntity>();
    protected List<UserEntity> mFriends = new ArrayList<UserEntity>();
    /**
     * Ordered ids of all known members and the input of every updateMemberView pass. It is also
     * passed to the invite screen.
     */
    private ArrayList<Integer> mMembers = new ArrayList<Integer>();
    /**
     * Ids, as strings, whose entry exists but has no usable name and no known user. checkUserTitle
     * fills it during a pass, and getUserName then looks them up.
     */
    private List<String> mNoNameList = new ArrayList<>();

    private OrganizeEntry mEntry;
    private int orgCreaterId;

    /**
     * Title requests carry at most this many ids. A list shorter than this goes out in one call.
     */
    private static final int MAX_GET_TITLE_COUNT = 15;
    private TitleModule titleSecond;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The more view's tag holds the member's user id, set in updateView.
            if (view.getId() == R.id.org_mber_expand_collapse) {// 展开

                // Looks for locally stored detail first. Only when that is empty does it send a
                // network request, whose reply arrives in callback with funcId 2097185.
                String bufferContent = OrganizeUserTable.getInstance().queryOrgUserDetail(mOrgId, (Integer) view.getTag());
                if (TextUtils.isEmpty(bufferContent))// 查找本地组织结构中的职责

                {// 去网络获取
                    ServiceManager.getInstance().getIOrganizeService().reqGetOrgMemberDetail(mOrgId, (Integer) view.getTag(), OrgMemberShowTitleFragment.this);
                } else// 弹出显示框
                {
                    // Every listed entry came from mMberNameChach through checkUserTitle, so this
                    // lookup finds it as long as the cache has not been cleared since the row was
                    // drawn.
                    String strAll = mMberNameChach.get((Integer) view.getTag()).getSubject_head() + bufferContent;
                    showAlertConfirmTip(strAll, null);
                }
            }
        }
    };

    PullToRefreshBase.OnRefreshListener2 mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<View>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
            // Always asks for page 1, so the reply with funcId 2097173 takes the clean path and
            // replaces all member state.
            ServiceManager.getInstance().getIOrganizeService().reqGetOrganizeUserList(mOrgId, 1, OrgMemberShowTitleFragment.this);
        }

        // The list mode is PULL_FROM_START, so only the pull-down path is enabled.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {

        }
    };
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int groupPosition, long id) {

            // Subtracts one because the pull-to-refresh list counts its refresh header as position
            // 0.
            OrganizeMemberEntry u = (OrganizeMemberEntry) mOrgMemberAdapter.getItem(groupPosition - 1);
            UserEntity userEntity = new UserEntity();
            userEntity.setUserId(u.getUserId());
            if (u != null) {
                try {
                    // Tapping your own row does nothing.
                    if (u.getUserId() != ServiceManager.getInstance().getIAuthService().getSelfId()) {
                        if (ProductConfig.isKCB()) {
                            // Opens the contact page by class name through reflection. It passes a
                            // UserEntity that has only the user id set.
                            startActivity(new Intent(getActivity(), Class.forName("com.lanmenix.coreBusi.contact.ContactInfoActivity")).putExtra("USER", userEntity));
                        } else {
                            // Looks for a nickname in the user table first, then in the temporary
                            // user table. If both miss, it asks the friend service for base
                            // material, and funcId 6488075 in callback opens the chat.
                            String uname = UserTable.getInstance().queryUserNick(u.getUserId());
                            if (uname == null)
                                uname = TmpUserTable.getInstance().queryUserNick(u.getUserId());

                            if (uname == null) {//未知好友
                                ServiceManager.getInstance().getIFriendService()
                                        .getBaseMaterial(u.getUserId(),
                                                OrgMemberShowTitleFragment.this);
                            } else {
                                // With a known name it opens the chat directly and also finishes
                                // the host activity.
                                ChatUI.actionLuanch(getActivity(), u.getUserId(), uname);
                                getActivity().finish();
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.d(TAG, "onItemClick e->" + e.toString());
                }
            }
        }
    };
    private JBusiNotifier mNotifier = new JBusiNotifier() {
        @Override
        public void notify(final Object object, int serviceId, int notifyId) {
            // Notification 2097177 carries an ApplyEntry. That user's row is removed on the UI
            // thread, the same way as after a successful delete.
            if (serviceId == 32 && notifyId == 2097177) {
                if (!isInvalid()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ApplyEntry entity = (ApplyEntry) object;
                            OrgMemberShowTitleFragment.this.onOrgDel(entity.getUserId());
                        }
                    });
                }
            }//更新组织结构成员，重新获取姓名
            else if (6492161 == notifyId) {
                // The payload is a list of users, which may be null. The users are merged into
                // mUserNameChach, then the view is rebuilt, so members waiting in mNoNameList can
                // now get a name.
                if (!isInvalid()) {
                    final List<UserEntity> list = (List<UserEntity>) object;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (list != null) {
                                for (UserEntity userEntity : list) {
                                    mUserNameChach.put(userEntity.getUserId(), userEntity);
                                }
                            }
                            updateMemberView();
                        }
                    });
                }
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_org_member_entry_list, container, false);

        tvTip = (TextView) view.findViewById(R.id.tv_tip);


        // The loading text stays until doLoad finds stored rows or the first member reply arrives.
        tvTip.setText(R.string.load_group_member_ing);
        tvTip.setOnClickListener(mOnClickListener);

        eListView = (PullToRefreshListView) view.findViewById(R.id.list);
        eListView.setOnItemClickListener(mOnItemClickListener);
        mOrgMemberAdapter = new OrgMemberAdapter(getActivity());

        // Only pulling from the top triggers a refresh.
        eListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        eListView.setAdapter(mOrgMemberAdapter);

        eListView.setShowIndicator(false);

        // Registers the inner ListView, not the wrapper, so that a long press builds the delete
        // menu in onCreateContextMenu.
        registerForContextMenu(eListView.getRefreshableView());
        eListView.setOnItemClickListener(mOnItemClickListener);
        eListView.setOnRefreshListener(mOnRefreshListener2);

        // 读取本地数据
        doLoad();
        // doLoad fills mMemberEntrys synchronously from local data. When rows already exist, the
        // loading tip is hidden at once.
        if (!mMemberEntrys.isEmpty()) {

            tvTip.setVisibility(View.GONE);
        }

        initTitleView(view);

        // The invite action is shown only when bit 4 of the organization's actor value is set. See
        // isUser.
        titleSecond.showActionRightText(isUser());

        return view;
    }

    /**
     * Builds the title bar. Back finishes the activity, and the right action opens the invite
     * screen with the current member ids and the creator from mEntry.
     */
    private void initTitleView(View view) {
        titleSecond = new TitleModule(view.findViewById(R.id.title_container));
        // 添加成员
        titleSecond.setActionRightText(getString(R.string.invate_group_member));
        // 返回箭头
        titleSecond.setActionLeftIcon(R.drawable.icon_back);

        titleSecond.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });


        titleSecond.setActionTitle(getString(R.string.org_members));

        titleSecond.setRightEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 邀请成员
                InviteOrgMemberUI.actionLaunch(OrgMemberShowTitleFragment.this,
                        mOrgId,
                        mMembers,
                        2, mEntry.getCreater());
            }
        });
    }

    /**
     * mOrgId must be set before the database and service calls below that use it. mMembers and the
     * title cache are reset before being refilled from the stored members.
     */
    protected void doLoad() {
        loadFirend();
        mOrgId = getActivity().getIntent().getStringExtra("EXTRA_ORG_ID");
        // Defaults to 0 when the extra is missing. getCreater returns this value, and it is used
        // to keep the delete item off the creator's own row.
        orgCreaterId = getActivity().getIntent().getIntExtra("EXTRA_ORG_CREATER", 0);
        mEntry = OrganizeTable.getInstance().queryOrgainze(mOrgId);
        mMembers.clear();
        mNoNameList.clear();
        mMberNameChach.clear();
        // Stored entries with an empty title are listed in mMembers but are not cached. Because of
        // that, the first updateMemberView pass requests their titles.
        List<OrganizeMemberEntry> dbMembers = ServiceManager.getInstance().getIOrganizeService().loadMemberFromDB(mOrgId, OrgMemberShowTitleFragment.this);
        for (OrganizeMemberEntry entry : dbMembers) {
            mMembers.add(entry.getUserId());
            if (!TextUtils.isEmpty(entry.getTitle())) {
                mMberNameChach.put(entry.getUserId(), entry);
            }
        }
        // Both notifiers are registered here and removed in onDestroy with the same ids.
        ServiceManager.getInstance().getIFriendService().registNotifier(6492161, mNotifier);
        ServiceManager.getInstance().getIOrganizeService().registNotifier(2097177, mNotifier);
        updateMemberView();
    }

    /**
     * mFriends is cleared and reloaded, but mUserNameChach is only added to. Names learned earlier
     * stay in that cache.
     */
    protected void loadFirend() {
        mFriends.clear();
        ServiceManager.getInstance().getIFriendService().loadUsersFromDb(mFriends);
        for (UserEntity userEntity : mFriends) {
            mUserNameChach.put(userEntity.getUserId(), userEntity);
        }
    }

    /**
     * 获取userid对应的titile
     */

    private void getUserTitle(List<Integer> list) {
        // Worked example: 40 ids go out as 15, 15 and 10. Exactly 15 ids take the loop and send
        // one batch of 15 with nothing left over. 14 ids go out as a single call.
        List<Integer> listTemp = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            if (list.size() < MAX_GET_TITLE_COUNT) {
                ServiceManager.getInstance().getIOrganizeService().reqGetOrgMemberTitle(mOrgId, list, OrgMemberShowTitleFragment.this);
            } else {
                for (Integer userId : list) {
                    listTemp.add(userId);
                    if (listTemp.size() == MAX_GET_TITLE_COUNT) {
                        ServiceManager.getInstance().getIOrganizeService().reqGetOrgMemberTitle(mOrgId, listTemp, OrgMemberShowTitleFragment.this);
                        listTemp = new ArrayList<>();
                    }
                }
                if (listTemp.size() > 0) {
                    ServiceManager.getInstance().getIOrganizeService().reqGetOrgMemberTitle(mOrgId, listTemp, OrgMemberShowTitleFragment.this);
                }
            }
        }

    }

    /**
     * 获取userid对应的姓名
     */

    private void getUserName(List<String> list) {
        // Same batching with a size of 50. For example, 120 names go out as 50, 50 and 20. No
        // callback is passed here; results are handled by mNotifier instead.
        List<String> listTemp = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            if (list.size() < 50) {
                ServiceManager.getInstance().getIFriendService().getUserInfoByBatch(list, true);
            } else {
                for (String userName : list) {
                    listTemp.add(userName);
                    if (listTemp.size() == 50) {
                        ServiceManager.getInstance().getIFriendService().getUserInfoByBatch(listTemp, true);
                        listTemp = new ArrayList<>();
                    }
                }
                if (listTemp.size() > 0) {
                    ServiceManager.getInstance().getIFriendService().getUserInfoByBatch(listTemp, true);
                }
            }
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Subtracts one for the refresh header row. The delete item is offered only to the
        // creator, and never on the row whose id equals the creator id from the intent.
        OrganizeMemberEntry entry = (OrganizeMemberEntry) mOrgMemberAdapter.getItem(adapterMenuInfo.position - 1);
        if (isCreater() && entry.getUserId() != getCreater()) {
            // This is the only menu item added here, so onContextItemSelected does not check the
            // item id.
            menu.add(0, 1, 0, R.string.org_del_member);
        }

    }

    private boolean isCreater() {
        // Compares your own id with the creator stored on mEntry. The row check above uses the
        // intent extra instead.
        return mEntry != null && ServiceManager.getInstance().getIAuthService().getSelfId() == mEntry.getCreater();
    }


    protected int getCreater() {
        return orgCreaterId;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        OrganizeMemberEntry entry = (OrganizeMemberEntry) mOrgMemberAdapter.getItem(adapterMenuInfo.position - 1);
        // The reply with funcId 2097176 carries a Pair whose second value is the removed user id,
        // and that leads to onOrgDel.
        ServiceManager.getInstance().getIOrganizeService().reqDeleteOrganizeUser(mEntry.getId(), entry.getUserId(), 3, OrgMemberShowTitleFragment.this);
        return true;
    }

    @Override
    public void onDestroy() {
        ServiceManager.getInstance().getIFriendService().unRegistNotifier(6492161, mNotifier);
        ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(2097177, mNotifier);
        // Also drops this fragment from the organize service's pending callbacks, so late replies
        // are not delivered to it.
        ServiceManager.getInstance().getIOrganizeService().cleanCallBack(this);
        super.onDestroy();
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, int errorDesc) {

        // For service 32, replies are ignored once isInvalid() returns true.
        if (serviceId == 32) {
            if (isInvalid()) {
                return;
            }
            if (funcId == 2097173) {
                if (0 == errorDesc) {
                    Pair<Integer, List<Integer>> pair = (Pair<Integer, List<Integer>>) object;

                    // Page 1 means a fresh list, so existing state is cleared. Other pages are
                    // appended.
                    if (1 == pair.first)
                        onGetMembers(pair.first, pair.second, true);
                    else
                        onGetMembers(pair.first, pair.second, false);
                } else {
                    showGetMemberError();
                }

            } else if (funcId == 2097186) {
                if (0 == errorDesc) {

                    // A title reply is a Pair of organization id and entries. Replies for any
                    // other organization are ignored.
                    Pair<String, List<OrganizeMemberEntry>> p = (Pair<String, List<OrganizeMemberEntry>>) object;

                    if (p.first.equals(mOrgId)) {

                        final List<OrganizeMemberEntry> list = p.second;

                        if (list != null) {
                            // The cache is filled and the view rebuilt on the UI thread.
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    for (OrganizeMemberEntry entry : list) {
                                        mMberNameChach.put(entry.getUserId(), entry);
                                    }

                                    updateMemberView();
                                }
                            });
                        }
                    }

                } else {
                    showGetMemberError();
                }
            } else if (funcId == 2097176) {
                if (0 == errorDesc) {
                    // Only the second value, the removed user id, is used.
                    Pair<?, Integer> pair = (Pair<?, Integer>) object;
                    final int uid = (Integer) pair.second;
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            onOrgDel(uid);
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showAlertConfirmTip(ResourceUtil.getErrorString(errorDesc), null);
                        }
                    });
                }
            } else if (0 == errorDesc && funcId == 2097185) {// 获取详情
                // The detail reply is a Pair of user id and detail text. It is shown the same way
                // as locally stored detail in mOnClickListener.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Pair<Integer, String> p = (Pair<Integer, String>) object;
                        String strAll = mMberNameChach.get(p.first).getSubject_head() + p.second;
                        showAlertConfirmTip(strAll, null);
                    }
                });
            } else {
                // Any other funcId under service 32, or a failed detail request, is shown as a tip
                // with the error string.
                HandlerUtil.getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        showTip(ResourceUtil.getErrorString(errorDesc));
                    }
                });
            }
        } else {
            // Outside service 32, only funcId 6488075 is handled. It is the reply to the base
            // material request from a tap and opens the chat without finishing the activity.
            if (funcId == 6488075) {
                if (errorDesc == 0) {
                    final UserEntity user = (UserEntity) object;
                    if (user != null && !isInvalid()) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Checked again because the fragment can become invalid between
                                // posting this runnable and running it.
                                if (isInvalid()) {
                                    return;
                                }
                                ChatUI.actionLuanch(getActivity(),
                                        user.getUserId(), user.getUserName());

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Uses remove(Integer.valueOf(uid)), so the id is removed by value and not by index. The loop
     * stops right after removing a row. The adapter gets the shortened list, while mMberNameChach
     * keeps the entry.
     */
    private void onOrgDel(int uid) {
        mMembers.remove(Integer.valueOf(uid));
        for (OrganizeMemberEntry entry : mMemberEntrys) {
            if (entry.getUserId() == uid) {
                mMemberEntrys.remove(entry);
                break;
            }
        }
        mOrgMemberAdapter.setData(mMemberEntrys);
    }

    /**
     * Stops the refresh spinner and replaces the tip text with the load error.
     */
    private void showGetMemberError() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                eListView.onRefreshComplete();
                tvTip.setText(R.string.load_org_member_error);
            }
        });
    }

    /**
     * Runs on the UI thread. Example: page 1 with [3,5] clears everything and leaves mMembers =
     * [3,5]; a later page with [7] makes it [3,5,7].
     */
    private void onGetMembers(int page, Object object, final boolean clean) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                eListView.onRefreshComplete();
                if (clean) {
                    mMembers.clear();
                    mNoNameList.clear();
                    mMberNameChach.clear();
                    mMemberEntrys.clear();
                }
                @SuppressWarnings("unchecked")
                List<Integer> result = (List<Integer>) object;
                mMembers.addAll(result);

                updateMemberView();


                // The tip is hidden after any successful member reply, even an empty one.
                tvTip.setVisibility(View.GONE);
            }
        });


    }


    /**
     * Sorts each id into one of three outcomes. An id with a named entry becomes a row. An id
     * whose entry lacks a name becomes a row only if mUserNameChach supplies a name; otherwise it
     * goes to mNoNameList. An id with no entry is returned, so its title can be requested.
     */
    private List<Integer> checkUserTitle(List<Integer> result) {
        List<Integer> list = new ArrayList<>();
        for (Integer integer : result) {
            OrganizeMemberEntry entry = findUser(integer);
            if (entry != null) {
                if (meberDataReady(entry)) {
                    mMemberEntrys.add(entry);
                } else {
                    UserEntity user = mUserNameChach.get(integer);
                    if (user != null) {
                        // Writes the user's name into the cached entry itself, so later passes
                        // find it ready.
                        entry.setName(user.getUserName());
                        mMemberEntrys.add(entry);
                    } else {
                        mNoNameList.add(String.valueOf(integer));
                    }
                }
            } else {
                list.add(integer);
            }

        }

        return list;
    }

    private boolean meberDataReady(OrganizeMemberEntry entry) {
        // An empty name, or a name equal to the fixed placeholder literal, counts as not ready.
        return entry != null && !TextUtils.isEmpty(entry.getName()) && !"委员".equals(entry.getName());
    }

    private OrganizeMemberEntry findUser(Integer integer) {
        return mMberNameChach.get(integer);
    }

    private void updateMemberView() {
        // Both lists are cleared first because checkUserTitle only appends to them.
        mMemberEntrys.clear();
        mNoNameList.clear();
        List<Integer> list = checkUserTitle(mMembers);
        getUserTitle(list);
        getUserName(mNoNameList);
        mOrgMemberAdapter.setData(mMemberEntrys);

    }

    /**
     * Tests bit 4 alone. For example, an actor value of 5 (binary 101) gives true, and 2 gives
     * false.
     */
    private boolean isUser() {
        return mEntry != null && 4 == (mEntry.getActor() & 4);
    }


    class OrgMemberAdapter extends SimpleAdapter {

        private MediaFileHelper mediaFileHelper;

        public OrgMemberAdapter(Context context) {
            super(context);
            mediaFileHelper = new MediaFileHelper(context);
            // mFileDownLoadCallback is already set by the field initializers, because this adapter
            // is created in onCreateView. Each finished download redraws the whole list.
            mediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);
        }

        @Override
        protected int getViewStyle() {
            return R.layout.item_org_member;
        }

        @Override
        protected void updateView(ISimpleViewHolder h, int location) {
            ViewHolder holder = (ViewHolder) h;

            OrganizeMemberEntry entry = (OrganizeMemberEntry) getItem(location);
            // The head view is keyed by user id and name, so a name filled in a later pass also
            // updates the head.
            holder.head.updateHead(entry.getUserId(), entry.getName(), false, false);
            holder.name.setText(entry.getName());
            holder.title.setText(entry.getTitle());

            // Falls back to a fixed text when the member has no subject head.
            if (TextUtils.isEmpty(entry.getSubject_head())) {
                holder.sub.setText(R.string.org_mber_no_detail);
            } else {
                holder.sub.setText(entry.getSubject_head());
            }

            // The user id goes in the tag so that mOnClickListener can fetch this member's detail.
            if (entry.isHaveMoreSub()) {
                holder.more.setVisibility(View.VISIBLE);
                holder.more.setTag(entry.getUserId());
                holder.more.setOnClickListener(mOnClickListener);

            } else {
                // Hidden explicitly because recycled row views may keep visibility from an earlier
                // row.
                holder.more.setVisibility(View.GONE);
            }

        }

        @Override
        protected ISimpleViewHolder getViewHolder(View view) {

            ViewHolder holder = new ViewHolder();
            holder.head = (HeadView) view.findViewById(R.id.iv_org_mber_head);
            holder.name = (TextView) view.findViewById(R.id.tv_org_mber_name);
            holder.title = (TextView) view.findViewById(R.id.tv_org_mber_title);
            holder.sub = (TextView) view.findViewById(R.id.tv_org_mber_info);
            holder.more = (TextView) view.findViewById(R.id.org_mber_expand_collapse);
            return holder;
        }

        class ViewHolder implements ISimpleViewHolder {
            HeadView head;
            TextView name;
            TextView title;
            TextView sub;
            TextView more;
        }

    }

    /**
     * 文件下载回调
     */
    private MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {
        @Override
        public void onFileDownload(MediaFileHelper.UiParams params) {
            // Redraws every row so that heads whose files have just arrived are displayed.
            mOrgMemberAdapter.notifyDataSetChanged();
        }
    };
}
