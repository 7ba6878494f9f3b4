/*
 * Runs the contact home screen. It fills a pinyin-indexed list fragment with friends loaded from
 * the local database, using ContactListAdapter with header rows for groups, departments, invites
 * or class group chat. onCreateView finds the list fragment, builds the adapter, loads data and
 * registers for service notifications, and onDestroyView unregisters them. Notifications and
 * results arrive through callback and notify and are posted to the UI thread, where they reload
 * the friend list or redraw rows. Pull-to-refresh starts a background friend refresh in
 * RefreshTask.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.impl.PushInfoService;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.PinYingBaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmenix.coreBusi.R;
import com.dravivan.org.enterprise.DepartmentActivity;
import com.lanmenix.coreBusi.talk.GroupChatUI;
import com.lanmenix.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人首页Framgent
 *
 */

public class ContactListFragment extends BaseFragment implements View.OnClickListener, JBusiCallback, JBusiNotifier {

    // 联系人列表Fragment
    PinYingBaseFragment mPinyingFragment;

    /**
     * Created in initPinyinFragment; any use before it runs fails.
     */
    private ContactListAdapter mListAdapter;

    /**
     * Shared list that is emptied and refilled in place on each reload, then handed to the pinyin
     * fragment.
     */
    private List<UserEntity> friends = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frag_common_contact_list, container,
                false);

        // Looks in the activity's fragment manager first and falls back to this fragment's child
        // manager.
        mPinyingFragment = (PinYingBaseFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_pinyin);
        if (mPinyingFragment == null) {
            mPinyingFragment = (PinYingBaseFragment) getChildFragmentManager().findFragmentById(
                    R.id.fragment_pinyin);
        }
        // Must come before the flag below, because it creates mListAdapter.
        initPinyinFragment();
        setFriendFragment();
        mListAdapter.setIsHaveClassGroupChatRight(ProductConfig.isKCB() && ServiceManager.getInstance().getISchoolService().getSelfInfo().isHaveClassGroupChatRight());

        addListener();

        return rootView;
    }

    // -----------------------------------------------------------------------------------------------------------
    /**
     * 联系人模块界面
     */
    private void initPinyinFragment() {
        friends.clear();
        ServiceManager.getInstance().getIFriendService().loadUsersFromDb(friends);
        // Style 101 keeps the selection icon hidden on user rows.
        mListAdapter = new ContactListAdapter(getActivity(), 101);

        mPinyingFragment.setPinyingAdapter(mListAdapter);
        // Labels for the release, refreshing and pull states of the pull-to-refresh header.
        mPinyingFragment.enableRefresh(new String[]{
                        getString(R.string.relese_refresh_friend),
                        getString(R.string.refresh_friend_ing),
                        getString(R.string.pull_2_refresh_friend)},
                new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        new RefreshTask().execute();
                    }
                });

        mPinyingFragment.setData(friends);

        mPinyingFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Click positions follow the adapter's header rows: row 0 changes by product, and
                // row 1 is a header except on Zijin.
                if (position == 0) {
                    if (ProductConfig.isKCB()) {
                        GroupListActivity.actionLuanch(getActivity());
                    } else if (ProductConfig.isZijin()){
                        FriendInviteActivity.actionLuanch(getActivity(), "");
                    } else {

                        getActivity().startActivity(new Intent(getActivity().getBaseContext(),
                                DepartmentActivity.class));
                    }
                }else if (1 == position && !ProductConfig.isZijin()) {
                    if (!ProductConfig.isKCB()) {
                        AddContactFrontPageActivity.actionLuanch(getActivity());
                    } else {
                        FriendInviteActivity.actionLuanch(getActivity(), "");
                    }
                } else if (2 == position && ProductConfig.isKCB() && ServiceManager.getInstance().getISchoolService().getSelfInfo().isHaveClassGroupChatRight()) {

                    // The class group chat right is read live from the school service here, while
                    // the adapter uses its stored flag; the two must agree for row 2 to be this
                    // header.
                    if(!ServiceManager.getInstance().getISchoolService().getSelfInfo().isHaveClassGroupChat()){
                        showTip(getString(R.string.no_class_group));
                    }else{
                        // With more than one class group, a chooser is started by class name with
                        // request code 1051; if that class is missing, only the stack trace is
                        // printed.
                        if (ServiceManager.getInstance().getISchoolService().getSelfInfo().getClassGroupIds().size() > 1) {
                            try {
                                Intent intent = new Intent(getActivity(), Class.forName("com.dravivan.school.schoolcalendar.work.ChooseClassActivitiy"));
                                startActivityForResult(intent.putExtra("REQUEST_CODE", 1051), 1051);

                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }

                        } else {
                            SchoolUser user = ServiceManager.getInstance().getISchoolService().getSelfInfo();
                            // With exactly one class group, chat opens directly for its first
                            // group id.
                            int groupId = user.getClassGroupIds().get(0);
                            ClassEntity entry = user.findClassByGroupId(groupId);
                            launchChat(String.valueOf(entry.getGroupId()), entry.getClassName());
                        }
                    }
                } else if (ProductConfig.isZijin()) {
                    final UserEntity u = (UserEntity) mListAdapter.getItem(position);
                    ContactInfoActivity.actionLuanch(getActivity(), u);
                } else if(1 < position){
                    final UserEntity u = (UserEntity) mListAdapter.getItem(position);
                    ContactInfoActivity.actionLuanch(getActivity(), u);
                }

            }
        });
        updateInviteCount();
    }


    private void launchChat(String account, String name){
        GroupChatUI.actionLuanch(getActivity(),account, name, 0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the class chooser result; an empty CHOOSE_CLASSID returns without opening a
        // chat.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode){
                case 1051:
                {
                    String strChooseId = data.getStringExtra("CHOOSE_CLASSID");
                    if(TextUtils.isEmpty(strChooseId)){
                        return;
                    }
                    ClassEntity entity = ServiceManager.getInstance().getISchoolService().getSelfInfo().findClass(strChooseId);
                    launchChat(String.valueOf(entity.getGroupId()), entity.getClassName());
                }
                break;
                default:
                    break;
            }
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        // Returning false leaves context menu handling to others.
        return false;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Reloads friends every time the screen comes back to the foreground.
        updateListData();

    }

    @Override
    protected void doRefresh(Intent intent) {
        updateListData();
    }

    /**
     * The notifier ids registered here must match those in onDestroyView and the checks in notify.
     */
    private synchronized void addListener() {
        ServiceManager.getInstance().getIFriendService()
                .registNotifier(6492161, this);
        ServiceManager.getInstance().getIFriendService()
                .registNotifier(6492162, this);

        PushInfoService.getInstance().registNotifier(2, this);
        ServiceManager.getInstance().getISchoolService().registNotifier(-8323071, this);

    }

    @Override
    public void onDestroyView() {
        // Unregisters the same ids as addListener before the view goes away.
        ServiceManager.getInstance().getIFriendService()
                .unRegistNotifier(6492161, this);
        ServiceManager.getInstance().getIFriendService()
                .unRegistNotifier(6492162, this);

        PushInfoService.getInstance().unRegistNotifier(2, this);
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8323071, this);

        super.onDestroyView();
    }

    @Override
    public void callback(Object object, int serviceId, int funcId,
                         final int errorDesc) {
        // Skipped once the fragment is detached. A zero errorDesc reloads the list; any other
        // value shows the delete-friend error.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (errorDesc == 0) {
                        updateListData();
                    } else {
                        Toast.makeText(getActivity(), R.string.delete_friend_error,
                                Toast.LENGTH_LONG).show();
                    }
                }
            });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_friends) {
            setFriendFragment();
        }
    }

    /**
     * 显示好友
     */
    private void setFriendFragment() {
        // The friends view is the only content, so showing it just reloads the list.
        updateListData();
    }

    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        // Stops on an invalid fragment, since the posted work needs getActivity.
        if (isInvalid()) {
            return;
        }
        // Invite notice 6492162 and any other notice on service 99 both end in a full reload.
        if (serviceId == 99) {
            if (notifyId == 6492162) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateInviteCount();
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateListData();
                    }
                });
            }
        } else if (serviceId == 100) {
            if (notifyId == 2) {

                // 好友头像修改
                String headId = (String) object;
                //根据服务器图片ID获取图片本地存储路径
                FileUtil.getPhotoName(headId);
                // Both image caches are cleared so changed head images load again, then rows
                // redraw.
                ImageLoader.getInstance().clearDiskCache();
                ImageLoader.getInstance().clearMemoryCache();


                if (!isInvalid()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mListAdapter.notifyDataSetChanged();
                        }
                    });
                }

            }
        }
        // 教育
        else if (serviceId == -127){
            if(notifyId == -8323071){
                if(!isInvalid()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rereads the class group chat right, which can change the header
                            // count, then redraws.
                            mListAdapter.setIsHaveClassGroupChatRight(ProductConfig.isKCB() && ServiceManager.getInstance().getISchoolService().getSelfInfo().isHaveClassGroupChatRight());
                            mListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }

    }

    /**
     * The adapter queries the invite count in getView, so a full reload refreshes the badge.
     */
    private void updateInviteCount(){
        updateListData();
    }

    private void updateListData() {
        // Refills friends from the database and passes it to the pinyin fragment.
        friends.clear();
        ServiceManager.getInstance().getIFriendService().loadUsersFromDb(friends);
        mPinyingFragment.setTipText(R.string.no_friend);
        if (mPinyingFragment != null) {
            mPinyingFragment.setData(friends);
        }
    }

    /**
     * Asks the friend service for a refresh off the UI thread, waits a second, then ends the
     * pull-to-refresh indicator.
     */
    class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            ServiceManager.getInstance().getIFriendService().refreshFriends("");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Only ends the refresh indicator; the friend list is not reloaded here.
            mPinyingFragment.endRefresh();
            super.onPostExecute(result);
        }
    }



}
