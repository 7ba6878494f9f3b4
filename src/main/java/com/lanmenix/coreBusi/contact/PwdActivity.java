/*
 * Hosts one step of the password or registration flow as a single fragment. actionLuanch packs a
 * view type, a string parameter and a regist flag into the intent. onCreate reads them back and
 * picks the fragment: both auth-code steps receive the regist flag, and ENTER_AUTH_CODE, SET_PWD
 * and REGIST receive the parameter.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dravivan.basePro.SecondaryActivity;
import com.lanmenix.coreBusi.R;

public class PwdActivity  extends SecondaryActivity {

    private static final String VIEW_TYPE = "VIEW_TYPE";
    private static final String VIEW_PARAM = "VIEW_PARAM";
    private static final String IS_REGIST = "IS_REGIST";

    public static final int GET_AUTH_CODE = 1;
    public static final int ENTER_AUTH_CODE = 2;
    public static final int SET_PWD = 3;
    public static final int REGIST = 4;

    public static void actionLuanch(Activity fromActivity, int viewType, String param, boolean isRegist) {
        fromActivity.startActivity(new Intent(fromActivity.getBaseContext(), PwdActivity.class)
                .putExtra(VIEW_TYPE, viewType).putExtra(VIEW_PARAM, param).putExtra(IS_REGIST, isRegist));
    }

    /**
     * Returns false when the intent was built without IS_REGIST.
     */
    private boolean isRegist() {
        return getIntent().getBooleanExtra(IS_REGIST, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd);
        // A missing extra yields -1, which matches no case.
        int viewType = getIntent().getIntExtra(VIEW_TYPE, -1);
        // SetPwdFragment and RegistFragment split this as "phone,code"; for example,
        // "13800000000,5678" gives phone 13800000000 and code 5678.
        String param = getIntent().getStringExtra(VIEW_PARAM);
        Fragment frag = null;
        switch (viewType) {
            case GET_AUTH_CODE:
                GetAuthCodeFragment getcodefrg = new GetAuthCodeFragment();
                getcodefrg.regist = isRegist();
                frag = getcodefrg;
                break;
            case ENTER_AUTH_CODE:
                EnterAuthCodeFragment entercodefrg = new EnterAuthCodeFragment(param);
                entercodefrg.regist = isRegist();
                frag = entercodefrg;
                break;
            case SET_PWD:
                frag = new SetPwdFragment(param);
                break;
            case REGIST:
                frag = new RegistFragment(param);
                break;
            default:
                break;
        }
        getSupportFragmentManager().beginTransaction().add(R.id.container, frag).commit();
    }
}
