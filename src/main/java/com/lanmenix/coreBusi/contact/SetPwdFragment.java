/*
 * Sets a new password for a verified phone number. The "phone,code" argument is split, the phone
 * is shown, and both values are kept across recreation. doLogin requires two equal, non-empty
 * passwords and calls findPassword with the phone, the code and the new password. On success for
 * function 4 of service 101, callback saves the password in ConfigTable and finishes; errors show
 * the mapped text.
 */
package com.lanmenix.coreBusi.contact;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.ConfigTable;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.DialogUtil;

public class SetPwdFragment extends BaseFragment implements View.OnClickListener, JBusiCallback {

    private static final String TAG = SetPwdFragment.class.getSimpleName();

    private EditText etNewPwd1;
    private EditText etNewPwd2;
    private TextView tvPhone;

    private String phone;
    private String code;

    private TitleSecondModule titleModule;

    private static final String KEY_PHONE = "set_pwd_phone";
    private static final String KEY_CODE = "set_pwd_code";

    public SetPwdFragment() {
    }

    /**
     * param must be non-null and hold "phone,code"; for example, "13800000000,5678" gives phone
     * 13800000000 and code 5678.
     */
    public SetPwdFragment(String param) {
        String[] p = param.split(",");
        this.phone = p[0];
        this.code = p[1];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pair after recreation, because the framework then uses the no-arg
        // constructor.
        if (savedInstanceState != null) {
            phone = savedInstanceState.getString(KEY_PHONE);
            code = savedInstanceState.getString(KEY_CODE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PHONE, phone);
        outState.putString(KEY_CODE, code);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_set_pwd, container, false);

        titleModule = new TitleSecondModule(view.findViewById(R.id.title_container), getActivity(), null);
        titleModule.setActionTitle(this.getString(R.string.login_enter_newpwd_title));
        titleModule.setLeftLabel(this.getString(R.string.cancel));
        titleModule.setRightLabel(this.getString(R.string.app_comple));

        TextView left = (TextView) view.findViewById(R.id.txt_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This same listener is passed to the confirm dialog. The left label therefore
                // opens the dialog, and a click the dialog reports from dialog_sure_btn reaches
                // the second branch and finishes the activity.
                if (v.getId() == R.id.txt_left) {
                    DialogUtil.showTwoButtonDialog(getActivity(), new DialogUtil.DialogParams(null, getString(R.string.str_cancel_option), this));
                } else if (v.getId() == R.id.dialog_sure_btn) {
                    getActivity().finish();
                }
            }
        });

        TextView right = (TextView) view.findViewById(R.id.txt_right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        etNewPwd1 = (EditText) view.findViewById(R.id.login_set_pwd_new_pwd);
        etNewPwd2 = (EditText) view.findViewById(R.id.login_set_pwd_new_pwd_comfim);
        tvPhone = (TextView) view.findViewById(R.id.login_set_pwd_tel_show);

        tvPhone.setText(phone);
        return view;
    }

    DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    };

    private void doLogin() {
        // An empty phone returns without a tip. Unlike registration, there is no minimum length,
        // so any equal, non-empty pair is sent.
        if (!TextUtils.isEmpty(phone)) {
            String pwd1 = etNewPwd1.getText().toString();
            String pwd2 = etNewPwd2.getText().toString();
            if (!TextUtils.isEmpty(pwd1) && !TextUtils.isEmpty(pwd2) && pwd1.equals(pwd2)) {
                showProgress(getActivity().getString(R.string.login_wait), listener);
                ServiceManager.getInstance().getIAuthService().findPassword(phone, code, pwd1, this);
            } else {
                showTip(this.getString(R.string.str_pls_ent_pwd));
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void callback(Object object, int serviceId, int funcId, final int errorDesc) {
        // The progress is dismissed even when isInvalid() then stops the rest of the method.
        dismissProgress();
        if (isInvalid()) {
            return;
        }
        if (serviceId == 101) {
            if(errorDesc != 0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTip(ResourceUtil.getErrorString(errorDesc));
                    }
                });
            }
            else {
                if (funcId == 4) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stores the text the first field holds when the reply arrives, which
                            // is the value that was sent unless it was edited while waiting.
                            ConfigTable.getInstance().updatePassword(etNewPwd1.getText().toString());
                            getActivity().finish();
                        }
                    });
                }
            }
        }
    }
}
