/*
 * Signs a user in and prefills the form from the last login. onCreate reads the latest login
 * record and opens that user's database only long enough to load the saved config. onCreateView
 * then uses that config to fill the username, the password if it was remembered, and the avatar.
 * The login button sends the credentials to the auth service with this fragment as callback.
 * callback moves the login reply to the UI thread, where handleLoginRsp opens the main screen,
 * shows a forced-update dialog, logs an update error, or shows an error toast. MgrService is bound
 * in onCreate and unbound in onDestroy.
 */
package com.lanmenix.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.MgrService;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.ConfigTable;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.LoginRecordTable;
import com.dravivan.basePro.service.entity.ConfigEntity;
import com.dravivan.basePro.service.entity.LoginRecord;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.roundedimageview.RoundedImageView;
import com.lanmenix.coreBusi.contact.PwdActivity;
import com.lanmenix.kcb.R;
import com.lanmenix.networkbase.protocol.VersionInfo;
import com.lanmenix.util.LogUtil;

public class LoginFragment extends BaseFragment implements View.OnClickListener, JBusiCallback {

    public static final String EXTRA_USERNAME = "EXTRA_USERNAME";


    private EditText etUsername;
    private EditText etPassword;

    private static final String TAG = LoginFragment.class.getSimpleName();
    private ConfigEntity config = null;

    private RoundedImageView imgHead;
    private MgrService mgrService;

    private int lastUserId = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An id of -1 means no earlier user, so no database is opened, config stays null, and
        // onCreateView leaves the fields and avatar empty.
        LoginRecord record = LoginRecordTable.getInstance().queryLatestUserId();
        lastUserId = record.getId();
        if (lastUserId != -1) {
            // The database is opened under the last user's id only around the config read and
            // released straight after, so nothing stays open before a new login picks the user.
            DatabaseManager.getInstance().releaseDatabase();
            DatabaseManager.getInstance().initDatabase(String.valueOf(lastUserId));
            config = ConfigTable.getInstance().getConfig();
            DatabaseManager.getInstance().releaseDatabase();
        }
        // Binding here pairs with unbindService in onDestroy, and conn stores the bound service in
        // mgrService.
        getActivity().bindService(new Intent(getActivity(), MgrService.class), conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        getActivity().unbindService(conn);

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        view.findViewById(R.id.btn_login).setOnClickListener(this);
        etUsername = (EditText) view.findViewById(R.id.et_user_name);
        etPassword = (EditText) view.findViewById(R.id.et_password);
        imgHead = (RoundedImageView) view.findViewById(R.id.img_head);
        TextView txt = (TextView) view.findViewById(R.id.mis_pwd);
        txt.setOnClickListener(this);
        txt.setVisibility(View.GONE);
        // config is non-null only when onCreate found an earlier user, and onCreate always runs
        // before onCreateView in the fragment lifecycle.
        if (config != null) {
            etUsername.append(config.getLoginId());
            // The saved password is filled and focused only when the remember option was stored;
            // otherwise focus stays on the username.
            if (config.isRememberPwd()) {
                etPassword.requestFocus();
                etPassword.append(config.getPassword());
            }
            MediaFileHelper mFileHelper = new MediaFileHelper(getActivity());
            // The avatar is looked up by the previous user's id, not by the typed username.
            mFileHelper.showImgFile(String.valueOf(lastUserId), 1, imgHead, false);

        }

        return view;
    }


    //登录操作
    private void doLogin() {
        String userName = etUsername.getText().toString();
        String password = etPassword.getText().toString();
        // If either field is empty, the method returns silently: no progress dialog is shown and
        // no request is sent.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            return;
        }
        showProgress(getActivity().getString(R.string.login_wait), listener);
        // Passing this routes the reply to callback(), and handleLoginRsp dismisses the progress
        // dialog shown just above.
        ServiceManager.getInstance().getIAuthService().login(userName, password, true, true, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            doLogin();
        } else if (v.getId() == R.id.mis_pwd) {
            PwdActivity.actionLuanch(getActivity(), 1, null, false);
        }
    }


    /**
     * Cancelling the progress dialog runs no code here.
     */
    DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
        }
    };

    @Override
    public void callback(final Object object, final int
            serviceId, final int funcId, final int errorDesc) {
        LogUtil.d(TAG, "errorDesc  = " + errorDesc + " funcId=" + funcId + " serviceId=" + serviceId);

        // Returns before getActivity() is used whenever isInvalid() reports true.
        if (isInvalid()) {
            return;
        }

        // Only serviceId 101 with funcId 1 reaches handleLoginRsp, and it runs on the UI thread
        // because it touches dialogs and views; the second pair is only logged and all other pairs
        // are ignored.
        if (serviceId == 101 && funcId == 1) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleLoginRsp(object, errorDesc);
                }
            });

        } else if (serviceId == -127 && funcId == -8323071) {
            LogUtil.d(TAG, "errorDesc  = " + errorDesc);
        }
    }

    /**
     * errorDesc 0 with a null object goes straight to the main screen; any non-zero errorDesc
     * shows the text from ResourceUtil.getErrorString as a long toast.
     */
    private void handleLoginRsp(Object object, final int errorDesc) {
        dismissProgress();
        if (errorDesc == 0) {
            final VersionInfo vf = (VersionInfo) object;
            //没有版本信息，更新失败或者不需要更新
            if (vf == null) {
                gotoMainAct();
                return;
            }
            LogUtil.printInfo(TAG, "uid=" + vf.getUpgradeUrl());
            //选择性更新
            if (vf.chooseUpdate()) {
                gotoMainAct();
            }
            //强制更新
            else if (vf.forceUpdate()) {
                showAlertConfirmTip(getString(R.string.version_update_force), new DialogListener() {
                    @Override
                    public void onDialogClick(View view) {
                        // The dialog opens the upgrade URL with ACTION_VIEW but does not finish
                        // this activity, so the login screen stays behind it.
                        Uri uri = Uri.parse(vf.getUpgradeUrl());
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                });
            }
            // 参数错误
            else {
                LogUtil.d(TAG, "update error");
            }
        }
        //登录失败
        else {
            Toast.makeText(getActivity().getBaseContext(),
                    ResourceUtil.getErrorString(errorDesc), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * mgrService is set when the bind completes and cleared to null on disconnect.
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mgrService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MgrService.MgrBinder binder = (MgrService.MgrBinder) service;
            mgrService = binder.getService();
        }
    };



    private void gotoMainAct() {
        try {
            // The main activity is found by name at run time; if the class is missing, the stack
            // trace is printed and the user stays on the login screen.
            Class<?> clazz = Class.forName("com.dravivan.mainPro.ui.main.MainActivity");
            Intent intent = new Intent(getActivity(), clazz);
            startActivity(intent);
            // finish() takes the login screen off the back stack, so Back from the main screen
            // does not return here.
            getActivity().finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

}
