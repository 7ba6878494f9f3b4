/*
 * Shows a class contact list, either students (with their parents' numbers) or teachers, and lets
 * the user text or call a chosen person. onCreate registers for user-info change notifications,
 * draws the cached list from the local database with initData(true), then asks the server for a
 * fresh list. callback() collects ids whose user info is not cached and fetches them in batches.
 * Each success path posts MSG_LOAD_DATA to rspHandler, which reloads from the database on the main
 * thread. Tapping a row gathers the reachable users and opens a dialog with one swipeable page per
 * phone number and a row of page dots.
 */
package com.dravivan.school.schoolcalendar.maillist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.school.StTchUser;
import com.dravivan.basePro.service.entity.school.StUser;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.AssortView;
import com.dravivan.component.TitleModule;
import com.lanmenix.school.R;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Package: com.dravivan.school.schoolcalendar.maillist
 * ClassName: MaillistActivity
 * Description: 通讯录
 */
public class MaillistActivity extends BaseActivity implements View.OnClickListener, JBusiCallback, AdapterView.OnItemClickListener
                                                                ,JBusiNotifier{
    private static final String TAG = MaillistActivity.class.getSimpleName();
    /**
     * Values for the "type" extra; type selects the adapter, title, alphabet index and which
     * server request is sent.
     */
    public static final int TYPE_PARENT = 1;
    public static final int TYPE_TEAC  = 2;


    /**
     * Message codes posted from service callbacks to rspHandler so that view work runs on the main
     * thread.
     */
    private static final int MSG_LOAD_DATA  = 0x01;
    private static final int MSG_FAILURE    = 0x02;

    /**
     * Read once in onCreate; a missing extra falls back to 1, the parent list.
     */
    private int type;
    /**
     * Passed unchanged to both the database queries and the server requests.
     */
    private String classId;

    protected AssortView assortView;
    protected PullToRefreshListView listView;

    /**
     * dialog is a TextView overlay that shows the letter being touched on the index bar, not a
     * Dialog window.
     */
    private TextView emptyView, dialog;
    private RelativeLayout dataList;
    /**
     * Created lazily by the first initData call and reused by every later reload, so its subclass
     * is fixed by type for the activity's lifetime.
     */
    private MailListAdapter adapter;


    /**
     * Built with the no-argument constructor while the activity is being constructed, so messages
     * are handled on that thread's looper. Reloads pass false, so no spinner appears; a failure
     * message must carry a non-null obj, since toString is called on it.
     */
    private Handler rspHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOAD_DATA) {
                initData(false);
            } else if (msg.what == MSG_FAILURE) {
                showTip(msg.obj.toString());
                checkShowEmpty(false);
            }
        }
    };


    /**
     * [启动器]
     * @param context
     * @param type  通讯录类型
     * @param classId   班级id
     */
    public static void actionLunch(Context context, int type, String classId){
        // The extra keys "type" and "clsid" must match the keys read back in onCreate.
        context.startActivity(new Intent(context, MaillistActivity.class)
                .putExtra("type", type).putExtra("clsid",classId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 6488075: user info modified notification
        ServiceManager.getInstance().getIFriendService().registNotifier(6488075, this);
        setContentView(R.layout.activity_mainlist_layout);
        type = getIntent().getIntExtra("type", 1);
        classId = getIntent().getStringExtra("clsid");

        initTitle();
        initView();

        // Cached rows are drawn first under a spinner, then the network request runs. The spinner
        // stays up until either the local data is non-empty or a server result arrives.
        initData(true);
        sendMailListReq();

        LogUtil.d(TAG, "---------------------type:"+type + "  classId:"+classId);
    }

    private void initView(){
        emptyView = (TextView) ResourceUtil.findViewById(this, R.id.empty_tip_txt);
        assortView = (AssortView) ResourceUtil.findViewById(this, R.id.assort);
        dialog = (TextView) ResourceUtil.findViewById(this, R.id.dialog);
        dataList = (RelativeLayout) ResourceUtil.findViewById(this, R.id.data_list);
        listView = (PullToRefreshListView) ResourceUtil.findViewById(this, R.id.list);
        // Pull-to-refresh is switched off, so the widget serves only as a plain list; refreshing
        // comes from server responses instead.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.getRefreshableView().setOnItemClickListener(this);
        listView.setShowIndicator(false);
        // The teacher list has no alphabet index; only the parent list wires up letter touches.
        if (type == TYPE_TEAC) {
            assortView.setVisibility(View.GONE);
        } else {
            assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
                @Override
                public void onTouchAssortListener(String letter) {
                    dialog.setVisibility(View.VISIBLE);
                    // Only the first character is shown, upper-cased; for example, a touched "b"
                    // displays "B".
                    dialog.setText(String.valueOf(letter.toUpperCase().charAt(0)));
                    // getAssortIndex returns -1 when no row matches the letter, and in that case
                    // the list keeps its current position.
                    int index = adapter.getAssortIndex(letter);
                    if (index != -1) {
                        listView.getRefreshableView().setSelection(index);
                    }
                }
                @Override
                public void onTouchAssortUP() {
                    dialog.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * isShowLoading is true only for the first local load. It is passed on to checkShowEmpty, so
     * an empty cache does not yet show the empty state while the server reply is pending.
     */
    private void initData(final boolean isShowLoading) {
        if(isShowLoading) {
            // Clears any progress indicator already showing before the loading one is shown.
            dismissProgress();
            showProgress(getString(R.string.load_wait));
        }
        if (adapter == null) {
            if (type == TYPE_PARENT) {
                adapter = new MailListParentAdapter(this);
            } else {
                adapter = new MailListThAdapter(this);
            }
            listView.setAdapter(adapter);
        }
        // The database read and the sort run off the main thread. The adapter and views are
        // updated only inside runOnUiThread.
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                if (type == TYPE_PARENT) {
                    final List<StUser> data = ServiceManager.getInstance().getISchoolService().getStudentFromDB(classId);
                    // Sorting by pinyin groups rows by initial letter, which lets the alphabet
                    // index jump to the first row of a letter.
                    Collections.sort(data, new Comparator<StUser>() {
                        @Override
                        public int compare(StUser lhs, StUser rhs) {
                            String pyl = lhs.getPinyin(), pyr = rhs.getPinyin();
                            // Entries without pinyin go after all sorted names.
                            if (pyl == null || pyr == null) return pyl == null ? (pyr == null ? 0 : 1) : -1;
                            // String.compareTo orders by character code, so for example "li" sorts
                            // before "wang".
                            return pyl.compareTo(pyr);
                        }
                    });
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setDataSource(data);
                            checkShowEmpty(isShowLoading);
                        }
                    });
                } else {
                    // Teacher rows are not sorted and appear in the order the database returns
                    // them.
                    final List<UserEntity> data = ServiceManager.getInstance().getISchoolService().getThListFromDB(classId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setDataSource(data);
                            checkShowEmpty(isShowLoading);
                        }
                    });
                }
            }
        });
    }

    /**
     * Results arrive asynchronously in callback(); a type other than the two constants sends no
     * request.
     */
    private void sendMailListReq() {
        if (type == TYPE_PARENT) {
            ServiceManager.getInstance().getISchoolService().reqStudentList(classId, this);
        } else if(type == TYPE_TEAC) {
            ServiceManager.getInstance().getISchoolService().getThList(classId, this);
        }
    }

    /**
     * With isFromLocal true, an empty adapter leaves the views and spinner as they are, because a
     * server result is still expected. With false, the empty tip is shown and the index bar
     * hidden.
     */
    private void checkShowEmpty(boolean isFromLocal) {
        if (!adapter.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            // The index bar is re-shown only for the parent list, matching the choice made in
            // initView.
            if (type != TYPE_TEAC) assortView.setVisibility(View.VISIBLE);
            dismissProgress();
            return;
        }
        if (!isFromLocal) {
            dismissProgress();
            emptyView.setVisibility(View.VISIBLE);
            assortView.setVisibility(View.GONE);
        }
    }

    private void initTitle(){
        int titltRes = 0;
        if(type == TYPE_PARENT){
            titltRes = R.string.str_maillist_parent;
        }else if(type == TYPE_TEAC){
            titltRes = R.string.str_maillist_teacher;
        }

        TitleModule titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(titltRes));
        titlemodule.setActionLeftIcon(R.drawable.icon_back);
        // Title clicks come back to this activity's onClick, where the left back area closes the
        // screen.
        titlemodule.setEvent(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.left_img_event_layout){
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For parent rows, curUser carries only the student's name for the dialog title. The phone
        // pages come from the parent entries collected in users.
        UserEntity curUser = new UserEntity();
        List<UserEntity> users = new ArrayList<>();
        if (type == TYPE_PARENT) {
            StUser stUser = (StUser) parent.getAdapter().getItem(position);
            if (stUser != null) {
                curUser.setUserName(stUser.getUserName());
                if (!TextUtils.isEmpty(stUser.getParentIds())) {
                    // parentIds is a comma-separated list of parent user ids; each id is resolved
                    // from the cached user info, and ids whose lookup returns null are skipped.
                    String[] uids = stUser.getParentIds().split(",");
                    for (String uid : uids) {
                        // An empty segment maps to id 0; for example, "12,,34" looks up 12, 0 and
                        // 34.
                        int userId = TextUtils.isEmpty(uid) ? 0 : Integer.valueOf(uid);
                        UserEntity user = ServiceManager.getInstance().getIFriendService().getUserInfo(userId);
                        if (user != null) {
                            users.add(user);
                        }
                    }
                }
            }
        } else {
            // Teacher rows are already UserEntity, so the tapped user is both the title and the
            // single phone page.
            UserEntity stUser = (UserEntity) parent.getAdapter().getItem(position);
            if (stUser != null) {
                users.add(stUser);
                curUser = stUser;
            }
        }
        if (users.isEmpty()) {
            String content = getString(R.string.str_duakig_msgcall_noparent);
            if (type != TYPE_PARENT) {
                content = getString(R.string.str_duakig_msgcall_noteacher);
            }
            // The dialog has an empty title. Its button closes the dialog through the
            // noPhoneDialog field, which is assigned only after creation, hence the null check.
            DialogUtil.DialogParams params = new DialogUtil.DialogParams("", content, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (noPhoneDialog != null) {
                        noPhoneDialog.dismiss();
                    }
                }
            });
            noPhoneDialog = DialogUtil.showOneButtonDialog(this, params, true);
        } else {
            showCallDialog(curUser, users);
        }
    }

    /**
     * Package-private so the anonymous button listener above can read the dialog it belongs to.
     */
    Dialog noPhoneDialog;

    /**
     * At most one call dialog is kept; claseMsgPhoneDialog dismisses it and clears the reference.
     */
    private Dialog msgphoneDialog;

    private void showCallDialog(UserEntity user, List<UserEntity> phoneUsers) {
        // Any previous dialog is closed and the dot count reset before the new dialog is built.
        claseMsgPhoneDialog();
        pointSize = 0;
        msgphoneDialog = new Dialog(this, R.style.normal_dialog);
        msgphoneDialog.setContentView(R.layout.item_dialog_msgcall);
        Window window = msgphoneDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        int width = getResources().getDisplayMetrics().widthPixels;
        // 30 dp of margin on each side; for example, a screen 1080 px wide at density 3 gives a
        // margin of 180 and a dialog 900 px wide.
        float margin = 30 * getResources().getDisplayMetrics().density * 2;
        attributes.width = Math.round(width - margin);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        TextView titleTxt = (TextView) msgphoneDialog.findViewById(R.id.dialog_title);
        if (type == TYPE_PARENT) {
            titleTxt.setText(getString(R.string.str_dialog_msgcall_parent, user.getUserName()));
        } else {
            titleTxt.setText(getString(R.string.str_dialog_msgcall_teacher, user.getUserName()));
        }
        ViewPager pager = (ViewPager) msgphoneDialog.findViewById(R.id.pager);
        pager.setAdapter(new PhoneAdapter(phoneUsers));
        // One dot is shown per phone page, so the count is the number of users passed in.
        if (phoneUsers != null) pointSize = phoneUsers.size();
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Dots are rebuilt on every page change so that the selected dot follows
                // pager.getCurrentItem().
                showPointers(pointSize);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A single page gets no dots when the dialog first opens.
        if (pointSize > 1) {
            showPointers(pointSize);
        }
        msgphoneDialog.show();
    }

    private void claseMsgPhoneDialog() {
        if (msgphoneDialog != null) {
            msgphoneDialog.dismiss();
            msgphoneDialog = null;
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
     */
    private void toSystemDial(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * An smsto: URI with ACTION_SENDTO opens a message composer addressed to the number.
     */
    private void toSystemMsg(String phone) {
        Uri smsToUri = Uri.parse("smsto:" + phone);
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        startActivity(mIntent);
    }

    /**
     * Holds one page per user; each page shows that user's cell phone with message and call
     * buttons.
     */
    class PhoneAdapter extends PagerAdapter {

        List<UserEntity> users;

        public PhoneAdapter(List<UserEntity> users) {
            this.users = users;
        }

        @Override
        public int getCount() {
            return users == null ? 0 : users.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = LayoutInflater.from(MaillistActivity.this).inflate(R.layout.item_callmsg_dialog, container, false);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the page is created, and the user at that index is
                    // read when the button is clicked. Either action then closes the whole dialog.
                    UserEntity ue = users.get(position);
                    if (v.getId() == R.id.msg) {
                        toSystemMsg(ue.getCellPhone());
                    } else if (v.getId() == R.id.call) {
                        toSystemDial(ue.getCellPhone());
                    }
                    claseMsgPhoneDialog();
                }
            };
            ResourceUtil.findViewById(itemView, R.id.msg).setOnClickListener(listener);
            ResourceUtil.findViewById(itemView, R.id.call).setOnClickListener(listener);
            TextView phoneTxt = (TextView) ResourceUtil.findViewById(itemView, R.id.phone_txt);
            UserEntity ue = users.get(position);
            phoneTxt.setText(ue.getCellPhone());
            // The page must add itself to the container, because ViewPager only displays views
            // added there.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem returned for this page.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }
    }
    /**
     * Set by showCallDialog and read by the page-change listener, so the dots match the current
     * dialog's page count.
     */
    int pointSize = 0;
    /**
     * Clears the dot row and rebuilds it; the current item gets the selected image. For example, 3
     * users on page 1 give default, selected, default. Nothing happens without an open dialog or
     * its circle_container.
     */
    private void showPointers(int size) {
        if (msgphoneDialog != null) {
            ViewPager pager = (ViewPager) msgphoneDialog.findViewById(R.id.pager);
            LinearLayout container = (LinearLayout) msgphoneDialog.findViewById(R.id.circle_container);
            if (container != null) {
                container.removeAllViews();
                int cur = pager.getCurrentItem();
                for (int i = 0; i < size; i++) {
                    if (i == cur) {
                        container.addView(obtainPointer(true));
                    } else {
                        container.addView(obtainPointer(false));
                    }
                }
            }
        }
    }

    private ImageView obtainPointer(boolean isSelected) {
        ImageView iv = new ImageView(this);
        // The size and margin are raw pixels, not scaled by density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
        params.rightMargin = 15;
        if (!isSelected) {
            iv.setImageResource(R.drawable.icon_pointer_default);
        } else {
            iv.setImageResource(R.drawable.icon_pointer_selected);
        }
        iv.setLayoutParams(params);
        return iv;
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, int errorDesc) {
        // An errorDesc of 0 is treated as success; any other value is an error code.
        if (errorDesc == 0) {
            // -127: school service
            if (serviceId == -127) {
                // Both lists stay null when the response is empty, which leads straight to a
                // reload from the database.
                List<String> userIds = null;
                List<String> parentIds = null;
                // -8323019: student list, -8323018: teacher list
                if (funcId == -8323019) {
                    List<StUser> list = (List<StUser>) object;
                    if (list != null && !list.isEmpty()) {
                        userIds = new ArrayList<>();
                        parentIds = new ArrayList<>();
                        for (StUser user : list) {
                            // Only students whose user info is not cached locally are fetched.
                            if (ServiceManager.getInstance().getIFriendService().getUserInfo(user.getUserId()) == null) {
                                userIds.add(String.valueOf(user.getUserId()));
                            }
                            // Parent ids are gathered without duplicates across all students and
                            // fetched in a separate batch.
                            procParentInfos(user, parentIds);
                        }
                    }
                } else if (funcId == -8323018) {
                    List<StTchUser> list = (List<StTchUser>) object;
                    if (list != null && !list.isEmpty()) {
                        userIds = new ArrayList<>();
                        for (StTchUser user : list) {
                            if (ServiceManager.getInstance().getIFriendService().getUserInfo(user.getUserId()) == null) {
                                userIds.add(String.valueOf(user.getUserId()));
                            }
                        }
                    }
                }
                // When nothing needs fetching, the list reloads at once; otherwise the reload
                // waits for the batch response handled below.
                if (userIds != null && !userIds.isEmpty()) {
                    getUserInfos(userIds);
                } else {
                    rspHandler.obtainMessage(MSG_LOAD_DATA).sendToTarget();
                }
                // The parent batch is its own request, and its response also triggers a reload, so
                // the list can reload more than once.
                if (parentIds != null && !parentIds.isEmpty()) {
                    getUserInfos(parentIds);
                }
            } else if (serviceId == 99) {
                // 99: friend service, 6488074: batch user info response
                if (funcId == 6488074) {
                    rspHandler.obtainMessage(MSG_LOAD_DATA).sendToTarget();
                }
            }
        } else {
            // Only school service errors reach the user; a failed batch user info request still
            // reloads the list.
            if (serviceId == -127) {
                rspHandler.obtainMessage(MSG_FAILURE, ResourceUtil.getErrorString(errorDesc)).sendToTarget();
            } else if (serviceId == 99 && funcId == 6488074) {
                rspHandler.obtainMessage(MSG_LOAD_DATA).sendToTarget();
            }
        }
    }

    /**
     * Adds each parent id that is non-empty, not cached and not yet collected. For example, "5,7"
     * with user 5 cached adds only "7".
     */
    private void procParentInfos(StUser user, List<String> parentIds) {
        if (user == null || parentIds == null || user.getParentIds() == null) return;
        String[] ids = user.getParentIds().split(",");
        if (ids == null) return;
        for (String id : ids) {
            if (!TextUtils.isEmpty(id) && ServiceManager.getInstance().getIFriendService().getUserInfo(Integer.valueOf(id)) == null && !parentIds.contains(id)) {
                parentIds.add(id);
            }
        }
    }

    /**
     * The batch reply comes back through callback() with serviceId 99, which triggers the reload.
     */
    private void getUserInfos(List<String> userIds) {
        ServiceManager.getInstance().getIFriendService().getUserInfoByBatch(userIds, false, this);
    }

    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        // Only redraws the existing rows so changed user info shows; it does not reload the list
        // from the database.
        if (notifyId == 6488075) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, so the friend service stops notifying this
        // activity once it is destroyed.
        ServiceManager.getInstance().getIFriendService().unRegistNotifier(6488075, this);
        super.onDestroy();
    }

}
