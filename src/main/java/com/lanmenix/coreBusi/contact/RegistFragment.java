/*
 * Final registration step: the user checks the phone, enters a password twice and a nickname, and
 * doLogin validates these before calling regist or regist2. The phone and code come from the
 * "phone,code" constructor argument and survive recreation through onSaveInstanceState and
 * onCreate. The nickname is limited either by a byte-counting watcher, when isYueyun() is true, or
 * by a 12-character input filter. The service replies through callback: success for function 3
 * opens a confirm dialog that finishes the activity, and any error shows the mapped error text.
 */
package com.lanmenix.coreBusi.contact;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.Resource;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.coreBusi.R;

import java.util.Locale;

public class RegistFragment extends BaseFragment implements View.OnClickListener, JBusiCallback {

    private static final String TAG = SetPwdFragment.class.getSimpleName();

    private EditText etNewPwd1;
    private EditText etNewPwd2;
    private TextView tvPhone;
    private EditText etNick;
    private String pwd;

    private String phone;
    private String code;

    private TitleSecondModule titleModule;

    /**
     * NICK_NAME_MAX_LEN counts bytes in mTextWatcher; NICK_NAME_MAX_LEN_KCB counts characters in
     * the LengthFilter.
     */
    private static final int NICK_NAME_MAX_LEN = 24;
    private static final int NICK_NAME_MAX_LEN_KCB = 12;

    private static final String KEY_PHONE = "regist_phone";
    private static final String KEY_CODE = "regist_code";

    public RegistFragment() {
    }

    /**
     * A null or empty param leaves phone and code null, so the phone field is later enabled for
     * typing.
     */
    public RegistFragment(String param) {
        if(!TextUtils.isEmpty(param)) {
            String[] p = param.split(",");
            this.phone = p[0];
            this.code = p[1];
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pair after recreation. In that case the framework uses the no-arg
        // constructor, which would leave both fields null.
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
        View view = inflater.inflate(R.layout.fragment_login_regist, container, false);

        titleModule = new TitleSecondModule(view.findViewById(R.id.title_container), getActivity(), null);
        titleModule.setActionTitle(this.getString(R.string.login_enter_nick_title));
        titleModule.setLeftLabel(this.getString(R.string.cancel));
        titleModule.setRightLabel(this.getString(R.string.app_comple));

        TextView left = (TextView) view.findViewById(R.id.txt_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        TextView right = (TextView) view.findViewById(R.id.txt_right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        view.findViewById(R.id.divider3).setVisibility(View.VISIBLE);

        etNewPwd1 = (EditText) view.findViewById(R.id.login_set_pwd_new_pwd);
        etNewPwd2 = (EditText) view.findViewById(R.id.login_set_pwd_new_pwd_comfim);
        tvPhone = (TextView) view.findViewById(R.id.login_set_pwd_tel_show);

        // The typed phone is read back in doLogin only when isIndosino() is true.
        if(TextUtils.isEmpty(phone)) {
            tvPhone.setEnabled(true);
            tvPhone.requestFocus();
        }
        else {
            tvPhone.setText(phone);
        }

        etNick = (EditText) view.findViewById(R.id.login_set_nickname);

        if (ProductConfig.isYueyun()) {
            etNick.addTextChangedListener(mTextWatcher);
        } else {
            etNick.setFilters(new InputFilter[]{new InputFilter.LengthFilter(NICK_NAME_MAX_LEN_KCB)});
        }
        return view;
    }
    private TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;
        // Holds the text as it was before each edit; this copy is restored when an edit exceeds
        // the byte limit.
        private String oldString = new String();
        private CharSequence charSequence;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            charSequence = s;
            oldString = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = etNick.getSelectionStart();
            editEnd = etNick.getSelectionEnd();
            // getBytes uses the platform default charset, which is UTF-8 on Android. Eight CJK
            // characters take 24 bytes and fit, while a ninth makes 27 and is undone; 24 ASCII
            // letters also fit. The replace call triggers this watcher again, but the restored
            // text is within the limit.
            int outofBytes = s.toString().getBytes().length - NICK_NAME_MAX_LEN;
            if (outofBytes > 0) {
                Toast.makeText(getActivity(), "超过最大长度了", Toast.LENGTH_SHORT).show();
                s.replace(0, s.length(), oldString);
            }
        }
    };

    DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {

        }
    };

    /**
     * Checks run in order and stop at the first failure: phone length 8 to 11 (isIndosino only),
     * both passwords filled and equal, password at least 6 characters, then nickname filled. An
     * empty phone returns with no tip, and a 7-digit phone stops at the first check.
     */
    private void doLogin() {
        if (ProductConfig.isIndosino()) {
            phone = (String) tvPhone.getText().toString();
        }

        if (!TextUtils.isEmpty(phone)) {
            if(ProductConfig.isIndosino() && (phone.length() < 8 || phone.length() > 11)) {
                showTip(getString(R.string.str_pls_ent_phone));
                return;
            }
            String pwd1 = etNewPwd1.getText().toString();
            String pwd2 = etNewPwd2.getText().toString();
            if (!TextUtils.isEmpty(pwd1) && !TextUtils.isEmpty(pwd2) && pwd1.equals(pwd2)) {
                if (pwd1.length() < 6) {
                    showTip(this.getString(R.string.edit_psdlen_len));
                } else {
                    String nick = etNick.getText().toString();
                    if(TextUtils.isEmpty(nick)) {
                        showTip(this.getString(R.string.str_pls_ent_nick));
                    }
                    else {
                        hideSoftKeyboard();

                        // Kept in a field so the success tip can include it when the asynchronous
                        // reply arrives.
                        pwd = pwd1;

                        showProgress(getActivity().getString(R.string.regist_ing), listener);

                        // regist2 sends the product id and version numbers instead of the
                        // verification code. The other path uses the code from the constructor.
                        if (ProductConfig.isIndosino()) {
                            ServiceManager.getInstance().getIAuthService().regist2(phone, pwd1, Resource.PRODUCT_ID, nick, Resource.MAIN_VER, Resource.SUB_VER, this);
                        } else {
                            ServiceManager.getInstance().getIAuthService().regist(phone, pwd1, code, nick, this);
                        }
                    }
                }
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
        // When isInvalid() is true, returns before dismissing the progress or touching any views.
        if (isInvalid()) {
            return;
        }

        dismissProgress();
        // Only service 101 is handled. An error from any function shows a tip, while success acts
        // only for function 3.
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
                if (funcId == 3) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The regist_success format string receives the stored password as its
                            // argument.
                            String tip = String.format(Locale.getDefault(), RegistFragment.this.getString(R.string.regist_success), pwd);
                            showAlertConfirmTip(tip, new DialogListener() {
                                @Override
                                public void onDialogClick(View view) {
                                    getActivity().finish();
                                }
                            });
                        }
                    });
                }
            }
        }
    }
}
