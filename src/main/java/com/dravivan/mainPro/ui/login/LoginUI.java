/*
 * The title bar is built with this activity as its listener, so its clicks arrive in onClick,
 * which tells them apart by view id.
 */
package com.dravivan.mainPro.ui.login;

import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.component.TitleSecondModule;
import com.dravivan.mainPro.R;
import com.lanmenix.coreBusi.contact.PwdActivity;
import com.lanmenix.fragment.LoginFragment;

/**
 * Login screen: hosts LoginFragment, with the entries to register (title's right label)
 * and to reset a forgotten password; both start with the phone number step of PwdActivity.
 */
public class LoginUI extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_ui);
        TitleSecondModule title = new TitleSecondModule(findViewById(R.id.title_container), this, this);
        title.setActionTitle(getString(R.string.login_title));
        title.setRightLabel(getString(R.string.login_regist));
        // Hides the back icon area that TitleSecondModule made visible, so the title has no left
        // control.
        findViewById(R.id.left_img_event_layout).setVisibility(View.GONE);
        findViewById(R.id.txt_forget_pwd).setOnClickListener(this);
        // On recreation the fragment manager restores LoginFragment by itself; adding it again
        // would put a second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_login, new LoginFragment()).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_right) {
            // The last argument is true for registering and false for the forgotten password.
            PwdActivity.actionLuanch(this, PwdActivity.GET_AUTH_CODE, null, true);
        } else if (v.getId() == R.id.txt_forget_pwd) {
            PwdActivity.actionLuanch(this, PwdActivity.GET_AUTH_CODE, null, false);
        }
    }
}
