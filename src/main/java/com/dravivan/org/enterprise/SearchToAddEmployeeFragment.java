/*
 * Lists users loaded from the local database inside a pinyin list fragment and lets the current
 * user add a tapped user to the current enterprise's department, or start a keyword search.
 * onCreate takes the enterprise id from shared preferences and the department id from the intent.
 * onCreateView finds the list fragment, wires the search box and icon, and fills the list, and
 * onResume reloads it. Taps pass through an authorization gate: a lapsed authorization opens a
 * credential dialog, otherwise the stored key is sent with an add request. callback reports auth,
 * add and sync outcomes as toasts, and a successful add triggers a department employee sync.
 */
package com.dravivan.org.enterprise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.department.DepartEmployeeAddEntity;
import com.dravivan.basePro.service.entity.department.DepartEmployeeSyncEntity;
import com.dravivan.basePro.service.entity.department.EnterpriseAuthEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.PinYingBaseFragment;
import com.dravivan.org.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.StringCommonUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchToAddEmployeeFragment extends BaseFragment implements JBusiCallback {

    /**
     * Bound by enterpriseAuth each time the dialog is built; onSure reads them, so it depends on
     * that order.
     */
    private EditText edUserId;
    private EditText edPassword;
    /**
     * Reused list handed to loadUsersFromDb and then to the list fragment; it is cleared and
     * refilled in place rather than replaced.
     */
    private List<UserEntity> friends = new ArrayList<>();


    private PinYingBaseFragment mLocalFriendsFragment;
    private EditText keyword;
    private ImageView searchAction;
    /**
     * Empty string when no current enterprise is stored for the user.
     */
    private String mEnterpriseId;
    private String mDepartmentId;
    private LocalFriendsAdapter mListAdapter;


    /**
     * Sends the typed name and the MD5 form of the typed password for the current enterprise; a
     * reply with serviceId 33 and funcId 38 produces the auth toast in callback.
     */
    private DialogInterface.OnClickListener onSure = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            EnterpriseAuthEntity enterpriseAuthEntity = new EnterpriseAuthEntity();
            enterpriseAuthEntity.setEnterpriseId(mEnterpriseId);
            enterpriseAuthEntity.setUserName(edUserId.getText().toString());
            enterpriseAuthEntity.setPassword(StringCommonUtil.getMd5Password(edPassword.getText().toString()));
            ServiceManager.getInstance().getIDepartmentService().reqEnterpriseAuth(enterpriseAuthEntity,SearchToAddEmployeeFragment.this);
        }
    };

    /**
     * Closes the dialog without sending any request.
     */
    private DialogInterface.OnClickListener onCancle = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int userId = ServiceManager.getInstance().getIAuthService()
                .getSelfId();
        // The key joins the user id and the suffix with no separator, e.g. id 7 reads
        // "7SHARE_CURRENT_ENTERPRISE_ID".
        mEnterpriseId = getShareCurEnterprise().getString(
                userId + "SHARE_CURRENT_ENTERPRISE_ID","");
        mDepartmentId = getActivity().getIntent().getStringExtra(
                "department_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_search_employees, container, false);
        // The list fragment is looked up in the activity's fragment manager first and then among
        // this fragment's children, which covers both places it may be hosted.
        mLocalFriendsFragment = (PinYingBaseFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_pinyin_local_friends);
        if(mLocalFriendsFragment == null){
            mLocalFriendsFragment = (PinYingBaseFragment) getChildFragmentManager().findFragmentById(R.id.fragment_pinyin_local_friends);
        }
        keyword = (EditText) mView.findViewById(R.id.search);
        // Both the keyboard search action and a tap on the icon lead to searchImpl.
        keyword.setOnEditorActionListener(mOnEditorActionListener);
        searchAction = (ImageView) mView.findViewById(R.id.search_action);
        searchAction.setOnClickListener(mOnClickListener);
        // Needs mLocalFriendsFragment found above, because it sets the adapter, data and click
        // listener on it.
        initLocalFriendsFragment();
        return mView;
    }

    private void initLocalFriendsFragment(){
        friends.clear();
        ServiceManager.getInstance().getIFriendService()
                .loadUsersFromDb(friends);
        // A new adapter is created on each view creation, and the click listener below reads
        // tapped rows from it.
        mListAdapter = new LocalFriendsAdapter(getActivity(), 101);
        mLocalFriendsFragment.setPinyingAdapter(mListAdapter);
        // Pull-to-refresh is disabled; the list is refreshed in onResume instead.
        mLocalFriendsFragment.getListView().setMode(PullToRefreshBase.Mode.DISABLED);
        mLocalFriendsFragment.setData(friends);
        mLocalFriendsFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A missing or lapsed authorization only opens the dialog; after a successful auth
                // the user must tap the row again to add.
                if (needAuth()) {
                    enterpriseAuth();
                } else {
                    String key = getAuthKey();
                    // A fresh timestamp with no stored key makes the tap do nothing.
                    if (!TextUtils.isEmpty(key)) {
                        DepartEmployeeAddEntity entity = new DepartEmployeeAddEntity();
                        entity.setEnterpriseId(mEnterpriseId);
                        entity.setDepartmentId(mDepartmentId);
                        entity.setEmployeeId(mListAdapter.getItem(position).getUserId());
                        entity.setKey(key);
                        ServiceManager.getInstance().getIDepartmentService().reqDepartEmployeeAdd(entity, SearchToAddEmployeeFragment.this);
                    }
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the database on every resume, including the first resume right after
        // onCreateView has already loaded the list.
        updateListData();
    }



    private void updateListData() {
        // Cleared first because the same list is passed to loadUsersFromDb on every reload.
        friends.clear();
        ServiceManager.getInstance().getIFriendService()
                .loadUsersFromDb(friends);
        mLocalFriendsFragment.setTipText(R.string.no_friend);
        if(mLocalFriendsFragment != null){
            mLocalFriendsFragment.setData(friends);
        }

    }

    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                // Only the IME search action is consumed; other actions return false, so the
                // editor handles them itself.
                case EditorInfo.IME_ACTION_SEARCH:
                    searchImpl();
                    return true;
            }
            return false;
        }
    };

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchImpl();
        }
    };

    protected void searchImpl() {
        // The text goes through replaceBlank first; a null or zero-length result shows the key
        // error toast instead of searching.
        String searchKey = StringCommonUtil.replaceBlank(keyword.getText().toString());
        if (searchKey == null || searchKey.length() == 0) {
            Toast.makeText(getActivity(), R.string.search_key_error, Toast.LENGTH_LONG)
                    .show();
        } else {
            // Hands the key and the department id to SearchEmployeeResult.actionLuanch.
            SearchEmployeeResult.actionLuanch(getActivity(), searchKey,mDepartmentId);
        }
    }

    // The stored authorization is treated as valid for 25 minutes.
    private boolean needAuth(){
        // Keys are per user and per enterprise, e.g. id 7 and enterprise e1 read
        // "7_SHARE_AUTHORITY_TIME_e1", and a missing time reads 0. The limit is 1,500,000 ms, so a
        // time stored 10 minutes ago (600,000 ms) passes, while a missing time of 0 fails once the
        // current time exceeds 1,500,000.
        int userId = ServiceManager.getInstance().getIAuthService()
                .getSelfId();
        long authorityTime = getShareEnterpriseAuth()
                .getLong(userId + "_SHARE_AUTHORITY_TIME_" + mEnterpriseId, 0);
        if((DateUtil.currentTime() -authorityTime) > (25 * 60 * 1000)){
            return true;
        }else{
            return false;
        }
    }

    private String getAuthKey(){
        int userId = ServiceManager.getInstance().getIAuthService()
                .getSelfId();
        // Uses the same per-user, per-enterprise key scheme as needAuth; an empty result makes a
        // tap do nothing.
        return getShareEnterpriseAuth()
                .getString(userId + "_SHARE_AUTHORITY_KEY_" + mEnterpriseId,"");
    }

    private void enterpriseAuth(){
        View auth_layout = View.inflate(getActivity(), R.layout.authority_dialog_layout, null);
        edUserId = (EditText) auth_layout.findViewById(R.id.input_user_id);
        edPassword = (EditText) auth_layout.findViewById(R.id.input_password);

        new AlertDialog.Builder(getActivity())
                .setTitle("企业管理认证")
                .setView(auth_layout)
                .setPositiveButton("确定", onSure)
                .setNegativeButton("取消", onCancle).show();
    }

    /**
     * Opened by name through the service's context, so this fragment and
     * SearchEmployeeResultFragment share the stored authorization.
     */
    private SharedPreferences getShareEnterpriseAuth() {
        return JBusiService
                .getInstance()
                .getContext()
                .getSharedPreferences(
                        "SHARE_FILE_ENTERPRISE_AUTH",
                        Context.MODE_PRIVATE);
    }

    private SharedPreferences getShareCurEnterprise() {
        return JBusiService
                .getInstance()
                .getContext()
                .getSharedPreferences(
                        "SHARE_FILE_CURRENT_ENTERPRISE",
                        Context.MODE_PRIVATE);
    }

    @Override
    public void callback(final Object object, final int serviceId, final int funcId,
                         final int errorDesc) {
        // The activity is checked before posting and again inside the runnable, because the
        // fragment can detach between the two and the toasts need a live activity.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                // Replies with any serviceId other than 33 are ignored.
                if (serviceId == 33) {
                    switch (funcId) {
                        case 38: {

                            if (errorDesc == 0) {
                                Toast.makeText(getActivity(), "认证成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "认证失败 errorDesc:" + errorDesc, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                        // A successful add is followed by a department employee sync; a failure
                        // only shows errorDesc.
                        case 35: {

                            if (errorDesc == 0) {
                                Toast.makeText(getActivity(), "添加员工成功", Toast.LENGTH_SHORT).show();
                                syncEmployees();
                            } else {
                                Toast.makeText(getActivity(), "添加员工失败 errorDesc:" + errorDesc, Toast.LENGTH_SHORT).show();
                            }

                        }
                        break;
                        // funcId 33 only reports failure; a successful reply shows nothing here.
                        case 33: {
                            if (errorDesc != 0) {
                                Toast.makeText(getActivity(), "获取员工列表失败 errorDesc:" + errorDesc, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    }
                }
            }
        });
    }

    private void syncEmployees(){
        DepartEmployeeSyncEntity departEmployeeSyncEntity = new DepartEmployeeSyncEntity();
        // Sync time is 0, scoped to the current department and enterprise; the reply comes back
        // through callback on this fragment.
        departEmployeeSyncEntity.setSyncTime(0L);
        departEmployeeSyncEntity.setDepartmentId(mDepartmentId);
        departEmployeeSyncEntity.setEnterpriseId(mEnterpriseId);
        ServiceManager.getInstance().getIDepartmentService().reqDepartEmployeeSync(departEmployeeSyncEntity,this);
    }
}
