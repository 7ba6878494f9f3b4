/*
 * Shows the splash screen while binding MgrService, then after 3000 ms picks the next screen. The
 * guide opens when the product check passes and the saved boot version differs from the current
 * version name. Otherwise the main screen opens when the service is bound and the last serial is
 * logged in, and the login screen opens in every other case. onDestroy cancels a pending decision
 * and unbinds.
 */
package com.dravivan.mainPro.ui.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.dravivan.basePro.MgrService;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.database.ConfigFile;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.HandlerUtil;
import com.dravivan.mainPro.R;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.lanmenix.util.DeviceHelper;
import com.lanmenix.util.LogUtil;

public class WelcomeActivity extends Activity {

    private MgrService mgrService;
    private Runnable splashTask;
    /**
     * Sets mgrService once binding completes; if that has not happened within 3 s, the delayed
     * task falls through to the login screen.
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mgrService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mgrService = ((MgrService.MgrBinder) service).getService();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_layout);
        bindService(new Intent(this, MgrService.class), conn,
                Context.BIND_AUTO_CREATE);

        // The task is kept in a field so onDestroy can remove it if the activity closes first.
        HandlerUtil.getMainHandler().postDelayed(splashTask = new Runnable() {

            @Override
            public void run() {
                String versionName = (String) ConfigFile.getData(
                        getApplicationContext(), "boot_version", "");
                if (ProductConfig.isKCB()
                        && !DeviceHelper.getAppVersionName(
                                WelcomeActivity.this.getApplication()).equals(
                                versionName)) {
                    Intent intent = new Intent(getBaseContext(),
                            BootPageActivity.class);
                    startActivity(intent);
                } else {
                    LogUtil.printInfo("BindService Result:", "Is Service Null: " + (mgrService == null));
                    // The service-bound check runs first; the login state itself comes from
                    // ServiceManager, not from the bound service.
                    if (mgrService != null && ServiceManager.getInstance().getIAuthService().isLastSerialLoged()) {
                        Intent intent = new Intent(getBaseContext(),
                                MainActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getBaseContext(),
                                LoginUI.class);
                        startActivity(intent);
                    }
                }
                // Finishes in every branch, so Back does not return to the splash screen.
                finish();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Removing the callback first prevents the delayed task from starting activities after
        // this one is destroyed.
        HandlerUtil.getMainHandler().removeCallbacks(splashTask);
        unbindService(conn);
        super.onDestroy();
    }
}
