/*
 * Lists the employees of one enterprise department, read from the local StuffTable into
 * mEmployeeList, which the inner adapter reads directly. The list is reloaded on every resume and
 * after a successful sync, and a pull-down sends a sync request whose result arrives in callback.
 * Tapping a row opens the user's own profile or a chat, and long-pressing leads to a delete
 * confirmation. Deleting needs a recent authorization timestamp and key from shared preferences;
 * if the timestamp is too old, an enterprise login dialog is shown instead. The adapter registers
 * with the friend service in its constructor and is unregistered in onDestroyView.
 */
package com.dravivan.org.enterprise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.database.department.StuffTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.department.DepartEmployeeDelEntity;
import com.dravivan.basePro.service.entity.department.DepartEmployeeSyncEntity;
import com.dravivan.basePro.service.entity.department.EnterpriseAuthEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleModule;
import com.dravivan.org.R;
import com.lanmenix.coreBusi.contact.PersonalInfoActivity;
import com.lanmenix.coreBusi.talk.ChatUI;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.StringCommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门员工列表
 */
public class DepartmentEmployeeFragment extends BaseFragment implements AdapterView.OnItemLongClickListener, PullToRefreshBase.OnRefreshListener2, JBusiCallback, AdapterView.OnItemClickListener{

    private TitleModule titlemodule;
    private PullToRefreshListView mPullToRefreshList;
    /**
     * Created in onCreateView; loadData and onDestroyView use it, so neither may run before the
     * view exists.
     */
    private DepartEmployeeAdapter adapter;

    /**
     * 员工列表
     */
    List<UserEntity> mEmployeeList = new ArrayList<UserEntity>();

    /**
     * 企业Id
     */
    private String mEnterpriseId;

    /**
     * 部门Id
     */
    private String mDepartmentId;

    /**
     * Kept as fields because onSure reads them when the dialog button is clicked, after
     * enterpriseAuth has returned; they are replaced each time the dialog is built.
     */
    private EditText edUserId;
    private EditText edPassword;

    private DialogInterface.OnClickListener onSure = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            EnterpriseAuthEntity enterpriseAuthEntity = new EnterpriseAuthEntity();
            enterpriseAuthEntity.setEnterpriseId(mEnterpriseId);
            enterpriseAuthEntity.setUserName(edUserId.getText().toString());
            // The typed password is passed through getMd5Password before it goes into the request;
            // the user name is sent as typed.
            enterpriseAuthEntity.setPassword(StringCommonUtil.getMd5Password(edPassword.getText().toString()));
            ServiceManager.getInstance().getIDepartmentService().reqEnterpriseAuth(enterpriseAuthEntity, DepartmentEmployeeFragment.this);
        }
    };

    private DialogInterface.OnClickListener onCancle = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both ids come from the hosting activity's intent and stay null if the extra is absent;
        // they are used as-is in every query and request below.
        this.mEnterpriseId = getActivity().getIntent().getStringExtra("enterprise_id");
        this.mDepartmentId = getActivity().getIntent().getStringExtra("department_id");
    }



    /**
     * 数据装载
     */
    private void loadData() {
        // The list is cleared and refilled in place because the adapter holds no copy and reads
        // mEmployeeList on every getCount and getItem.
        mEmployeeList.clear();
        StuffTable.getInstance().queryStuffs(mEmployeeList, mDepartmentId, mEnterpriseId);
        adapter.notifyDataSetChanged();
        // Also called from onResume and from the delete callback when no refresh is in progress.
        mPullToRefreshList.onRefreshComplete();
    }

    private SharedPreferences getShareCurEnterprise(){
        return JBusiService.getInstance().getContext()
                .getSharedPreferences("SHARE_FILE_CURRENT_ENTERPRISE",
                        Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_department_employee, container, false);

        titlemodule = new TitleModule(view.findViewById(R.id.title_container));
        // The title is the department name passed in the intent and is set once, when the view is
        // created.
        String title = getActivity().getIntent().getStringExtra("department_name");
        titlemodule.setActionTitle(title);
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titlemodule.setActionRightText("搜索");
        titlemodule.setRightEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the department id is passed to the search screen; the enterprise id is not.
                startActivity(new Intent(getActivity(), SearchToAddDepartEmployees.class)
                .putExtra("department_id", mDepartmentId));
            }
        });

        mPullToRefreshList = (PullToRefreshListView) view.findViewById(R.id.list_department_employee);
        mPullToRefreshList.setShowIndicator(false);

        // Only pull-down is enabled, so onPullUpToRefresh is not reached in this mode.
        mPullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mPullToRefreshList.setOnRefreshListener(this);
        adapter = new DepartEmployeeAdapter(getActivity());
        mPullToRefreshList.getRefreshableView().setAdapter(adapter);
        mPullToRefreshList.getRefreshableView().setOnItemLongClickListener(this);
        mPullToRefreshList.getRefreshableView().setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading here refreshes the list when returning from the search screen or from a chat.
        loadData();
    }

    @Override
    public void onDestroyView() {
        // The adapter made in onCreateView registered itself with the friend service.
        ServiceManager.getInstance().getIFriendService().unRegistNotifier(6488075, adapter);
        super.onDestroyView();
    }

    private int currentLongClickedItem;
    private UserEntity currentLongClickedUser;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The refresh list puts a header row at position 0, so list positions are one ahead of
        // indexes into mEmployeeList; for example, position 3 gives index 2.
        currentLongClickedItem = position - 1;
        // The user is saved now because the menu and confirmation dialogs are shown later, and the
        // delete reads this field only then.
        currentLongClickedUser = mEmployeeList.get(currentLongClickedItem);
        DialogUtil.showMenuDialog(getActivity(),
                new DialogUtil.DialogParams(mOnItemLongClickListener,
                        getResources().getStringArray(R.array.demand_item_menu)), true);
        return true;
    }

    /**
     * The clicked view is not checked, so whichever entry of the demand_item_menu dialog is
     * tapped, this listener shows the delete confirmation.
     */
    private View.OnClickListener mOnItemLongClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //删除员工
            showAlertTip(getString(R.string.is_sure_delete), new DialogListener() {
                        @Override
                        public void onDialogClick(View view) {
                            // If the stored authorization time is too old, only the login dialog
                            // is shown; the delete request is not sent on this click.
                            if (needAuth())
                                enterpriseAuth();
                            else {
                                String key = getAuthKey();
                                // getAuthKey falls back to an empty string, so no delete request
                                // is sent when no key has been stored for this user and
                                // enterprise.
                                if (!TextUtils.isEmpty(key)){
                                    DepartEmployeeDelEntity entity = new DepartEmployeeDelEntity();
                                    entity.setEnterpriseId(mEnterpriseId);
                                    entity.setDepartmentId(mDepartmentId);
                                    // The employee is taken when the item was long-clicked, not
                                    // when the user confirms.
                                    entity.setEmployeeId(currentLongClickedUser.getUserId());
                                    entity.setKey(key);
                                    ServiceManager.getInstance().getIDepartmentService().reqDepartEmployeeDel(entity, DepartmentEmployeeFragment.this);
                                }

                            }
                        }

                    },
                    new DialogListener() {
                        @Override
                        public void onDialogClick(View view) {

                        }

                    });

        }
    };

    /**
     * jbusi业务回调
     *
     * @param object
     * @param serviceId 业务分组id
     * @param funcId    业务请求id
     * @param errorDesc 错误码
     */
    @Override
    public void callback(Object object, final int serviceId, final int funcId, final int errorDesc) {
        // Service callbacks may arrive after the fragment has detached, so a null activity drops
        // the result.
        final Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the fragment can detach between posting the Runnable and
                // running it.
                if (getActivity() == null) return;
                // Only service 33 is handled; for it, function 33 is the employee sync, 37 the
                // delete and 38 the authorization, matching the requests sent from this class.
                if (serviceId == 33) {
                    switch (funcId) {
                        case 33:
                            if (errorDesc == 0) {
                                //重新加载数据
                                loadData();
                            } else {
                                Toast.makeText(getActivity(), "获取员工列表失败 errorDesc:" + errorDesc, Toast.LENGTH_SHORT).show();
                                // On success the spinner is stopped inside loadData; this branch
                                // stops it directly so the pull indicator does not stay visible.
                                mPullToRefreshList.onRefreshComplete();
                            }
                            break;
                        case 37:
                            if (errorDesc == 0){
                                Toast.makeText(getActivity(), "删除员工成功", Toast.LENGTH_SHORT).show();
                                // A successful delete re-reads the list from StuffTable rather
                                // than removing the row from mEmployeeList here.
                                loadData();
                            }else {
                                Toast.makeText(getActivity(), "删除员工失败 errorDesc:" + errorDesc, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 38: {
                            if (errorDesc == 0){
                                // Only a toast is shown here; nothing in this class writes the
                                // authorization time or key that needAuth and getAuthKey read.
                                Toast.makeText(getActivity(), "认证成功", Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(getActivity(), "认证失败 errorDesc:" + errorDesc, Toast.LENGTH_SHORT).show();
                            }
                        }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Called on pull-down; a successful reply to function 33 makes callback run loadData, which in
     * turn ends the refresh.
     */
    private void syncEmployees(){
        DepartEmployeeSyncEntity departEmployeeSyncEntity = new DepartEmployeeSyncEntity();
        // The sync time is fixed at 0 rather than a stored last-sync value.
        departEmployeeSyncEntity.setSyncTime(0L);
        departEmployeeSyncEntity.setDepartmentId(mDepartmentId);
        departEmployeeSyncEntity.setEnterpriseId(mEnterpriseId);
        ServiceManager.getInstance().getIDepartmentService().reqDepartEmployeeSync(departEmployeeSyncEntity, this);
    }

    /**
     * Inner, not static, because it reads the outer mEmployeeList and calls getActivity in
     * getView.
     */
    class DepartEmployeeAdapter extends BaseAdapter implements JBusiNotifier {

        private Activity mActivity;

        public DepartEmployeeAdapter(Activity activity) {
            this.mActivity = activity;
            // The friend service sends this notify id when a user's details arrive; notify only
            // acts on service 99 with the same id.
            ServiceManager.getInstance().getIFriendService().registNotifier(6488075, this);
        }

        @Override
        public int getCount() {
            return mEmployeeList.size();
        }

        @Override
        public UserEntity getItem(int position) {
            return mEmployeeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder ;
            if (null == convertView){
                // Rows are inflated from the fragment's current activity, not from mActivity, and
                // without a parent, so the row's root layout parameters are not applied.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.department_employee_item, null);
                holder = new ViewHolder();
                holder.employeeName = (TextView)convertView.findViewById(R.id.tv_employee_name);
                holder.tvDivider = (TextView)convertView.findViewById(R.id.tv_divider);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            // The shown name comes from the friend service's getUserNick for the user id, not from
            // the UserEntity, so a later notify is what redraws it when a nickname arrives.
            holder.employeeName.setText(ServiceManager.getInstance().getIFriendService().getUserNick(getItem(position).getUserId()));
            return convertView;
        }

        @Override
        public void notify(Object object, int serviceId, int notifyId) {
            if (serviceId == 99) {
                switch (notifyId) {
                    case 6488075:            //刷新
                        // The notifier thread is not known here, so the redraw is posted to the UI
                        // thread of the activity given at construction.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                        break;
                }
            }
        }

        /**
         * tvDivider is looked up and cached, but getView sets only the name.
         */
        class ViewHolder{
            TextView employeeName;
            TextView tvDivider;

        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        //同步员工
        syncEmployees();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same one-row shift as in onItemLongClick, since the header view takes position 0.
        UserEntity user = adapter.getItem(position - 1);
        // A tap on the user's own row opens the personal info screen instead of a chat with
        // themselves.
        if (user.getUserId() == ServiceManager.getInstance().getIAuthService().getSelfId())
            PersonalInfoActivity.actionLuanch(getActivity());
        else
            ChatUI.actionLuanch(getActivity(), user.getUserId(), ServiceManager.getInstance().getIFriendService().getUserNick(user.getUserId()));

    }

    /**
     * Holds the authorization time and key, stored under keys built from the current user id and
     * mEnterpriseId.
     */
    private SharedPreferences getShareEnterpriseAuth(){
        return JBusiService.getInstance().getContext()
                .getSharedPreferences("SHARE_FILE_ENTERPRISE_AUTH",
                        Context.MODE_PRIVATE);
    }

    private boolean needAuth(){
        //自己Id
        int userId = ServiceManager.getInstance().getIAuthService().getSelfId();
        // Keys are per user and enterprise; for example, user 12 in enterprise "e1" gives
        // "12_SHARE_AUTHORITY_TIME_e1". A missing entry reads as 0, so authorization is needed
        // unless DateUtil.currentTime() is at most 1500000.
        long authorityTime = getShareEnterpriseAuth().getLong(userId + "_SHARE_AUTHORITY_TIME_" + mEnterpriseId, 0);
        // Authorization is needed once more than 1500000 has passed, in DateUtil.currentTime
        // units, since the stored time.
        return DateUtil.currentTime() - authorityTime > 1500000L;
    }

    private String getAuthKey(){
        //自己Id
        int userId = ServiceManager.getInstance().getIAuthService().getSelfId();
        // Uses the same user and enterprise key pattern as needAuth, with the KEY marker in place
        // of TIME.
        return getShareEnterpriseAuth().getString(userId + "_SHARE_AUTHORITY_KEY_" + mEnterpriseId, "");
    }

    /**
     * 认证
     */
    private void enterpriseAuth(){
       // A new layout is inflated on each call, so the EditText fields always point at the dialog
       // currently shown.
       View auth_layout =  View.inflate(getActivity(), R.layout.authority_dialog_layout, null);
        edUserId = (EditText)auth_layout.findViewById(R.id.input_user_id);
        edPassword = (EditText)auth_layout.findViewById(R.id.input_password);
        new AlertDialog.Builder(getActivity())
                .setTitle("企业管理认证")
                .setView(auth_layout)
                .setPositiveButton("确定", onSure)
                .setNegativeButton("取消", onCancle)
                .show();
    }
}
