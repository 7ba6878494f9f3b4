/*
 * Asks for a phone number, checks it according to the product variant, and then opens PwdActivity
 * to go on. In the Indosino variant the check is only a length range, and the number goes straight
 * on with the value 4, ",0000" appended, and true. In every other variant StringCommonUtil must
 * accept the number, and a two-button dialog asks for confirmation first. Only its sure button
 * opens PwdActivity with the value 2, the bare number and the regist flag, and then closes this
 * activity. The service callback does nothing.
 */
package com.lanmenix.coreBusi.contact;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.StringCommonUtil;

public class GetAuthCodeFragment extends BaseFragment implements
        View.OnClickListener, JBusiCallback {

    private static final String TAG = GetAuthCodeFragment.class.getSimpleName();

    private EditText phoneText;
    /**
     * Public flag, false by default, read only when the confirmation dialog's sure button passes
     * it on to PwdActivity.
     */
    public boolean regist = false;

    private TitleSecondModule titleModule;
    private TextView countryCode;

    DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_with_tel,
                container, false);
        titleModule = new TitleSecondModule(view
                .findViewById(R.id.title_container), getActivity(), null);
        titleModule.setActionTitle(getString(R.string.login_get_code_title));
        titleModule.setLeftLabel(getString(R.string.cancel));
        TextView left = (TextView) view.findViewById(R.id.txt_left);
        // The cancel label at the left of the title closes the whole host activity.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        view.findViewById(R.id.btn_login).setOnClickListener(this);
        phoneText = (EditText) view.findViewById(R.id.et_phone);
        countryCode = (TextView) view.findViewById(R.id.txt_country_select);
        // The Indosino variant replaces the country label and the dialing-code text shown beside
        // the phone field.
        if (ProductConfig.isIndosino()) {
            ((TextView) view.findViewById(R.id.country))
                    .setText(R.string.login_with_tel_indosino);
            ((TextView) view.findViewById(R.id.txt_country_select))
                    .setText(R.string.login_with_tel_indosino_tel_code);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Trimming means surrounding spaces never count toward the length checks, so "
                // 0812345678 " is checked as 10 characters.
                String phone = phoneText.getText().toString().trim();
                if (ProductConfig.isIndosino()) {
                    // Only the length is tested here, from 8 to 11 inclusive: 10 characters pass,
                    // while 7 or 12 show the enter-phone tip and stop.
                    if (!(phone.length() >= 8 && phone.length() <= 11)) {
                        showTip(getString(R.string.str_pls_ent_phone));
                        return;
                    }
                } else {
                    if (!StringCommonUtil.isMobileNO(phone)) {
                        showTip(getString(R.string.str_pls_ent_phone));
                        return;
                    }
                }

                // The confirmation listener below captures this final copy of the number.
                final String dstPhone = phone;

                if (ProductConfig.isIndosino()) {
                    // This path has no confirmation and leaves this activity open, unlike the
                    // dialog path.
                    PwdActivity.actionLuanch(getActivity(),
                            4, dstPhone + ",0000", true);
                } else {
                    // The number is appended to the confirmation text so the user sees exactly
                    // what will be used.
                    DialogUtil.showTwoButtonDialog(getActivity(),
                            new DialogUtil.DialogParams(
                                    getString(R.string.str_sure_phone_title),
                                    getString(R.string.str_sure_phone_text)
                                            + dstPhone,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View viewSure) {
                                            // Only the sure button goes on; any other button in
                                            // the dialog leads to no action here.
                                            if (viewSure.getId() == R.id.dialog_sure_btn) {
                                                PwdActivity.actionLuanch(
                                                        getActivity(),
                                                        2,
                                                        dstPhone, regist);
                                                // Finishing after the launch keeps this screen off
                                                // the back stack once the number is confirmed.
                                                getActivity().finish();
                                            }
                                        }
                                    }));
                }
                break;
        }
    }

    @Override
    public void callback(Object obj, int servideId, int type, int ret) {
    }
}
