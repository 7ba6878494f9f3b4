/*
 * Shows the departments of the user's current enterprise in a pull-to-refresh list, and lets the
 * user add or delete them once authorized. onCreate reads the enterprise id from preferences keyed
 * by the user's id, so it is set before onCreateView and onResume use it. Each resume reads
 * departments from the local DepartmentTable and asks the department service to sync only when no
 * rows come back. Sync, add and delete replies arrive in callback, which reloads the table on
 * success. Add and delete first call needAuth: a stale or missing auth time opens the credential
 * dialog instead, and a fresh one sends the stored key with the request.
 */
package com.dravivan.org.enterprise;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.database.department.DepartmentTable;
import com.dravivan.basePro.service.entity.department.DepartmentAddEntity;
import com.dravivan.basePro.service.entity.department.DepartmentDelEntity;
import com.dravivan.basePro.service.entity.department.DepartmentEntity;
import com.dravivan.basePro.service.entity.department.DepartmentSyncEntity;
import com.dravivan.basePro.service.entity.department.EnterpriseAuthEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleModule;
import com.dravivan.org.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.StringCommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门管理界面
 */
public class DepartmentFragment extends BaseFragment implements AdapterView.OnItemClickListener
        , JBusiCallback, PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemLongClickListener {


    /**
     * Longest department name the add dialog accepts when the locale's country is CN.
     */
    private int MAX_DEPARTMENT_NAME_LENGTH = 10;

    /**
     * Limit for any country other than CN, including an empty country code.
     */
    private int MAX_DEPARTMENT_NAME_LENGTH_EN = 30;

    private PullToRefreshListView mPullToRefreshList;

    /**
     * Empty string when no current enterprise is saved for this user; it is then passed as-is to
     * every table query and request.
     */
    private String mEnterpriseId;

    /**
     * Read once in onCreate; needAuth and getAuthKey fetch the id from the auth service again
     * instead of using this field.
     */
    private int mUserId;

    private DepartmentAdapter adapter;

    /**
     * Backing data for DepartmentAdapter; loadData clears and refills this same list, so the
     * adapter keeps a valid reference.
     */
    private List<DepartmentEntity> mDepartmentList = new ArrayList<>();

    private TitleModule titlemodule;

    /**
     * Set each time enterpriseAuth builds the dialog and read by onSure, so these only hold fields
     * after that dialog has been shown.
     */
    private EditText edUserId;

    private EditText edPassword;

    /**
     * Sends the entered user name and the password hashed by StringCommonUtil.getMd5Password for
     * the current enterprise; the reply reaches callback with funcId 38.
     */
    private DialogInterface.OnClickListener onSure = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            EnterpriseAuthEntity enterpriseAuthEntity = new EnterpriseAuthEntity();
            enterpriseAuthEntity.setEnterpriseId(mEnterpriseId);
            enterpriseAuthEntity.setUserName(edUserId.getText().toString());
            enterpriseAuthEntity.setPassword(StringCommonUtil.getMd5Password(edPassword.getText().toString()));
            ServiceManager.getInstance().getIDepartmentService().reqEnterpriseAuth(enterpriseAuthEntity, DepartmentFragment.this);
        }
    };

    /**
     * Does nothing; the dialog closes by itself when a button is pressed.
     */
    private DialogInterface.OnClickListener onCancle = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id prefixes the preference key, so each account has its own current enterprise;
        // for user 7 the key is 7SHARE_CURRENT_ENTERPRISE_ID.
        mUserId = ServiceManager.getInstance().getIAuthService().getSelfId();
        mEnterpriseId = getShareCurEnterprise().getString(mUserId
                + "SHARE_CURRENT_ENTERPRISE_ID", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each return to the screen; onCreateView has already run by then, so adapter
        // and mPullToRefreshList exist.
        loadData();
    }

    private void loadData() {
        mDepartmentList.clear();
        // Reads only the local table and goes to the network only when it yields no rows; a sync
        // reply with errorDesc 0 calls loadData again to read the table once more.
        DepartmentTable.getInstance().queryDepartments(mDepartmentList, mEnterpriseId);
        if (mDepartmentList.isEmpty()) {
            syncDepartments();
        }
        adapter.notifyDataSetChanged();
        // Ends any pull-down spinner, including one started by onPullDownToRefresh whose sync has
        // just succeeded.
        mPullToRefreshList.onRefreshComplete();
    }

    /**
     * Holds the auth time and key; needAuth and getAuthKey read them under keys built from both
     * the user id and the enterprise id.
     */
    private SharedPreferences getShareEnterpriseAuth() {
        return JBusiService.getInstance().getContext().getSharedPreferences(
                "SHARE_FILE_ENTERPRISE_AUTH", Context.MODE_PRIVATE);
    }

    private SharedPreferences getShareCurEnterprise() {
        return JBusiService.getInstance().getContext().getSharedPreferences(
                "SHARE_FILE_CURRENT_ENTERPRISE", Context.MODE_PRIVATE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enterprise_department, container, false);
        titlemodule = new TitleModule(view.findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.enterprise_contacts));
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Add passes through the same gate as delete: a stale authorization opens the credential
        // dialog, and the user must press add again afterwards.
        titlemodule.setActionRightText("添加");
        titlemodule.setRightEvent(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (needAuth()) {
                    enterpriseAuth();
                } else {
                    final String key = getAuthKey();
                    // With a fresh auth time but no stored key, pressing add does nothing.
                    if (!TextUtils.isEmpty(key)) {
                        int maxLen;
                        Configuration config = getResources().getConfiguration();
                        // CN gives the 10-character limit; any other country, for example US,
                        // gives 30.
                        if (config.locale.getCountry().equals("CN")) {
                            maxLen = MAX_DEPARTMENT_NAME_LENGTH;
                        } else {
                            maxLen = MAX_DEPARTMENT_NAME_LENGTH_EN;
                        }
                        DialogUtil.showInputDialog(getActivity(), new DialogUtil.DialogParams(
                                getString(R.string.input_department_name),
                                "", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getId() == R.id.dialog_cancel_btn) {

                                } else if (v.getId() == R.id.dialog_sure_btn) {
                                    // The input dialog passes the typed name through the button's
                                    // tag; the reply reaches callback with funcId 34.
                                    String departmentName = v.getTag().toString();
                                    DepartmentAddEntity entity = new DepartmentAddEntity();
                                    entity.setEnterpriseId(mEnterpriseId);
                                    entity.setDepartmentName(departmentName);
                                    entity.setKey(key);
                                    ServiceManager.getInstance().getIDepartmentService().reqDepartmentAdd(entity, DepartmentFragment.this);

                                }
                            }
                        }), true, maxLen);
                    }
                }
            }
        });
        mPullToRefreshList = (PullToRefreshListView) view.findViewById(R.id.list_department);
        mPullToRefreshList.setShowIndicator(false);
        // Only pull-down is enabled, so onPullUpToRefresh is never reached.
        mPullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new DepartmentAdapter();
        mPullToRefreshList.getRefreshableView().setAdapter(adapter);
        mPullToRefreshList.setOnRefreshListener(this);
        mPullToRefreshList.setOnItemClickListener(this);
        // Long clicks are set on the inner ListView, while plain clicks go through the
        // pull-to-refresh wrapper.
        mPullToRefreshList.getRefreshableView().setOnItemLongClickListener(this);
        return view;
    }

    /**
     * True when the saved auth time is more than 25*60*1000 = 1,500,000 units of
     * DateUtil.currentTime old. A missing entry reads as 0, so the difference is the current time
     * itself, and auth is required whenever that exceeds 1,500,000.
     */
    private boolean needAuth() {
        int userId = ServiceManager.getInstance().getIAuthService().getSelfId();
        long authorityTime = getShareEnterpriseAuth().getLong(userId
                + "_SHARE_AUTHORITY_TIME_" + mEnterpriseId, 0);
        long currentTime = DateUtil.currentTime();
        if (currentTime - authorityTime > 25 * 60 * 1000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the stored key for this user and enterprise, or an empty string when none is saved;
     * both callers skip their request on empty.
     */
    private String getAuthKey() {
        int userId = ServiceManager.getInstance().getIAuthService().getSelfId();
        return getShareEnterpriseAuth().getString(userId + "_SHARE_AUTHORITY_KEY_"
                + mEnterpriseId, "");
    }

    /**
     * Builds a new credential view on every call and points edUserId and edPassword at its fields
     * before onSure can read them.
     */
    private void enterpriseAuth() {
        View auth_layout = View.inflate(getActivity(), R.layout.authority_dialog_layout, null);
        edUserId = (EditText) auth_layout.findViewById(R.id.input_user_id);
        edPassword = (EditText) auth_layout.findViewById(R.id.input_password);
        new AlertDialog.Builder(getActivity())
                .setTitle("企业管理认证")
                .setView(auth_layout)
                .setPositiveButton("确定", onSure)
                .setNegativeButton("取消", onCancle)
                .show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list reports positions one higher than the index in mDepartmentList, so position 1
        // opens the first department.
        position -= 1;

        Intent intent = new Intent(getActivity(), DepartmentEmployeeActivity.class);
        // The employee screen receives the department id, its name and the enterprise id under
        // these extra keys.
        intent.putExtra("department_id", mDepartmentList.get(position).
                getDepartmentId());
        intent.putExtra("department_name", mDepartmentList.get(position).
                getDepartmentName());
        intent.putExtra("enterprise_id", mEnterpriseId);

        startActivity(intent);
    }

    @Override
    public void callback(Object object, int serviceId, final int funcId, final int errorDesc) {
        // Toasts and the list reload are posted to the UI thread, so this works whatever thread
        // the service calls back on. A reply that comes after the screen was left is dropped.
        if (isInvalid()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isInvalid()) {
                    return;
                }
                // isInvalid is checked again because the fragment may be left while the runnable
                // waits. The toasts pair each funcId with one request: 40 the list sync, 38 the
                // auth, 34 the add and 36 the delete.
                switch (funcId) {
                    case 40:
                        if (errorDesc == 0) {
                            loadData();
                        } else {
                            Toast.makeText(getActivity(), "获取部门列表失败 errorDesc:" + errorDesc, Toast.LENGTH_SHORT).show();
                            // A failed sync skips loadData, so the spinner is stopped here
                            // instead.
                            mPullToRefreshList.onRefreshComplete();
                        }
                        break;
                    case 38:
                        if (errorDesc == 0) {
                            // A successful auth only shows a toast; the user must press add or
                            // confirm the delete again to go on.
                            Toast.makeText(getActivity(), "认证成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "认证失败 errorDesc:" + errorDesc, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 34:
                        if (errorDesc == 0) {
                            Toast.makeText(getActivity(), "添加部门成功", Toast.LENGTH_SHORT).show();
                            loadData();
                        } else {
                            Toast.makeText(getActivity(), "添加部门失败 errorDesc:" + errorDesc, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 36:
                        if (errorDesc == 0) {
                            Toast.makeText(getActivity(), "删除部门成功", Toast.LENGTH_SHORT).show();
                            loadData();
                        } else {
                            Toast.makeText(getActivity(), "删除部门失败 errorDesc:" + errorDesc, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }


    class DepartmentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDepartmentList.size();
        }

        @Override
        public DepartmentEntity getItem(int position) {
            return mDepartmentList.get(position);
        }

        /**
         * Ids are plain positions, not department ids.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows reuse the holder stored as the view's tag; only the name text is set for
         * each position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DepartmentHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.department_item, null);
                holder = new DepartmentHolder();
                holder.tvDepartmentName = (TextView) convertView.findViewById(R.id.tv_department_name);
                holder.tvDivider = (TextView) convertView.findViewById(R.id.tv_divider);
                convertView.setTag(holder);

            } else {
                holder = (DepartmentHolder) convertView.getTag();
            }
            holder.tvDepartmentName.setText(getItem(position).getDepartmentName());

            return convertView;
        }


        class DepartmentHolder {
            TextView tvDepartmentName;
            TextView tvDivider;
        }
    }

    private void syncDepartments() {
        DepartmentSyncEntity entity = new DepartmentSyncEntity();
        // Sync time is always 0 here, so a pull-down and an empty-table reload send the same
        // request for this enterprise.
        entity.setSyncTime(0);
        entity.setEnterpriseId(mEnterpriseId);
        ServiceManager.getInstance().getIDepartmentService().reqDepartmentSync(entity, this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        syncDepartments();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Removes the same one-row offset as onItemClick and keeps the index for the delete
        // handler, which runs after the menu dialog closes.
        position -= 1;
        currentLongClickedItem = position;
        DialogUtil.showMenuDialog(getActivity(), new DialogUtil.DialogParams(
                mOnItemLongClickListener, getResources().getStringArray(R.array.demand_item_menu)), true);
        // Returning true consumes the long press, so no plain item click follows it.
        return true;
    }

    /**
     * Any menu item leads to the delete confirmation; the clicked view is not inspected.
     */
    private View.OnClickListener mOnItemLongClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAlertTip(getString(R.string.is_sure_delete), new DialogListener() {
                @Override
                public void onDialogClick(View view) {
                    // On confirmation the auth gate runs again, and a stale auth opens the
                    // credential dialog without sending the delete. Otherwise the stored index
                    // picks the department, and the reply reaches callback with funcId 36.
                    if (needAuth()) {
                        enterpriseAuth();
                    } else {
                        final String key = getAuthKey();
                        if (!TextUtils.isEmpty(key)) {
                            DepartmentDelEntity entity = new DepartmentDelEntity();
                            entity.setEnterpriseId(mEnterpriseId);
                            entity.setDepartmentId(mDepartmentList.get(currentLongClickedItem).getDepartmentId());
                            entity.setKey(key);
                            ServiceManager.getInstance().getIDepartmentService().reqDepartmentDel(entity, DepartmentFragment.this);
                        }
                    }

                }
            }, new DialogListener() {
                @Override
                public void onDialogClick(View view) {

                }
            });

        }
    };

    /**
     * Index into mDepartmentList set by onItemLongClick and read when the delete is confirmed.
     */
    private int currentLongClickedItem;
}
