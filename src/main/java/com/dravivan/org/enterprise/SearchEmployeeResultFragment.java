/*
 * Shows the users returned by a friend search for the search key in the host activity's intent,
 * and lets the current user add a tapped user as an employee of the current enterprise's
 * department. onCreate sets the enterprise id from shared preferences and the department id from
 * the intent. onCreateView builds the list and starts the search, and its result arrives through
 * callback, which fills the adapter. A tap checks the stored enterprise authorization: when it has
 * lapsed, a credential dialog sends an auth request; otherwise the stored key goes out with an add
 * request, and callback reports the outcome in a toast.
 */
package com.dravivan.org.enterprise;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.department.DepartEmployeeAddEntity;
import com.dravivan.basePro.service.entity.department.EnterpriseAuthEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.org.R;
import com.lanmenix.coreBusi.contact.IconTitleAdapter;
import com.lanmenix.coreBusi.contact.SearchContactFragment;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.StringCommonUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchEmployeeResultFragment extends BaseFragment implements
        View.OnClickListener, JBusiCallback, JBusiNotifier {
    private static final String TAG = SearchContactFragment.class
            .getSimpleName();
    private static final int CONTEXTMENU_DELETEITEM = 1000;

    private ListView listView;
    /**
     * Latest search result, replaced on each default-branch callback and then handed to the
     * adapter.
     */
    private List<UserEntity> mListData;
    private IconTitleAdapter mListAdapter;
    /**
     * Empty string when the current user has no stored enterprise; read once in onCreate.
     */
    private String mEnterpriseId;
    /**
     * Null when the intent carries no department_id extra, since getStringExtra returns null for a
     * missing extra.
     */
    private String mDepartmentId;

    /**
     * Bound only when enterpriseAuth inflates the dialog, so onSure relies on enterpriseAuth
     * having run first; each new dialog rebinds both fields.
     */
    private EditText edUserId;
    private EditText edPassword;

    /**
     * Sends the typed user name and the MD5 form of the typed password for the current enterprise;
     * the reply comes back through callback, with this fragment as listener.
     */
    private DialogInterface.OnClickListener onSure = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            EnterpriseAuthEntity enterpriseAuthEntity = new EnterpriseAuthEntity();
            enterpriseAuthEntity.setEnterpriseId(mEnterpriseId);
            enterpriseAuthEntity.setUserName(edUserId.getText().toString());
            enterpriseAuthEntity.setPassword(StringCommonUtil.getMd5Password(edPassword.getText().toString()));
            ServiceManager.getInstance().getIDepartmentService().reqEnterpriseAuth(enterpriseAuthEntity,SearchEmployeeResultFragment.this);
        }
    };

    /**
     * Lets the dialog close with no request sent.
     */
    private DialogInterface.OnClickListener onCancle = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int userId = ServiceManager.getInstance().getIAuthService()
                .getSelfId();
        // The key joins the user id and the suffix with no separator, e.g. self id 7 reads
        // "7SHARE_CURRENT_ENTERPRISE_ID".
        mEnterpriseId = getShareCurEnterprise().getString(
                userId + "SHARE_CURRENT_ENTERPRISE_ID","");
        mDepartmentId = getActivity().getIntent().getStringExtra(
                "department_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.add_friend_main_fragment,
                container, false);
        listView = (ListView) mView.findViewById(R.id.msg_list_view);
        mListAdapter = new IconTitleAdapter(getActivity());
        listView.setAdapter(mListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A missing or lapsed authorization only opens the credential dialog; nothing
                // retries the add after auth succeeds, so the user must tap the row again.
                if (needAuth()) {
                    enterpriseAuth();
                } else {
                    String key = getAuthKey();
                    // With a fresh timestamp but no stored key, the tap does nothing.
                    if (!TextUtils.isEmpty(key)) {
                        DepartEmployeeAddEntity entity = new DepartEmployeeAddEntity();
                        entity.setEnterpriseId(mEnterpriseId);
                        entity.setDepartmentId(mDepartmentId);
                        // The tapped position indexes the adapter, which holds the last search
                        // result.
                        entity.setEmployeeId(((UserEntity) mListAdapter.getItem(position)).getUserId());
                        entity.setKey(key);
                        ServiceManager.getInstance().getIDepartmentService().reqDepartEmployeeAdd(entity, SearchEmployeeResultFragment.this);
                    }
                }
            }

        });

        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            }
        });

        // Runs after the adapter is attached, so the search result has an adapter to fill.
        initData();

        return mView;
    }

    public void onResume() {
        super.onResume();
    }

    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case CONTEXTMENU_DELETEITEM:
                return true;
        }

        return false;
    }

    private synchronized void initData() {

        // A missing SEARCH_KEY extra passes null to searchFriend.
        String searchKey = getActivity().getIntent()
                .getStringExtra("SEARCH_KEY");
        ServiceManager.getInstance().getIFriendService()
                .searchFriend(searchKey, this);
    }

    @Override
    public void callback(final Object object, int serviceId, final int funcId,
                         final int errorDesc) {
        // Results are dropped when isInvalid() reports true; otherwise the work moves to the UI
        // thread, because toasts and adapter updates must run there.
        if (!isInvalid()) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    switch (funcId) {
                        // funcId 35 is reported as the add-employee outcome; errorDesc 0 means
                        // success, and any other value is shown in the failure toast.
                        case 35:{

                            if(errorDesc == 0){
                                Toast.makeText(getActivity(),"添加员工成功",Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getActivity(),"添加员工失败 errorDesc:"+errorDesc,Toast.LENGTH_SHORT).show();
                            }

                        }
                        break;
                        // Any other funcId with a non-null object is taken as the search result
                        // list; an empty list shows the empty tip and still replaces the adapter
                        // data.
                        default:
                            if (object != null) {
                                mListData = (ArrayList<UserEntity>) object;
                                LogUtil.printInfo(TAG,"users count ="+mListData.size());

                                if (mListData == null || mListData.isEmpty()) {
                                    showTip(getString(R.string.search_person_empty_tip));
                                }

                                mListAdapter.setData(mListData);
                                mListAdapter.notifyDataSetChanged();
                            }
                            break;
                    }

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        LogUtil.printInfo(TAG, "notify..");
    }

    // The stored authorization is treated as valid for 25 minutes.
    private boolean needAuth(){
        // Keys are per user and per enterprise, e.g. self id 7 and enterprise e1 read
        // "7_SHARE_AUTHORITY_TIME_e1", and a missing time reads 0. The limit is 25*60*1000 =
        // 1,500,000 ms, so a time stored 10 minutes ago (600,000 ms) needs no auth, while a
        // missing time of 0 exceeds the limit once the current time passes 1,500,000.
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
        // Uses the same per-user, per-enterprise key scheme as needAuth; returns an empty string
        // when no key is stored.
        return getShareEnterpriseAuth()
                .getString(userId + "_SHARE_AUTHORITY_KEY_" + mEnterpriseId,"");
    }

    private void enterpriseAuth(){
        // Inflated fresh on each call, so edUserId and edPassword point at the fields of the
        // latest dialog.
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
     * The file is opened by name through the service's context on each call, so this fragment and
     * SearchToAddEmployeeFragment read the same stored authorization.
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
}
