/*
 * Background service that, on creation, starts location tracking and initializes the service
 * manager, the business SDK and the record database. It then sets the shared finish action and
 * starts an automatic login. On destruction it releases the databases, stops location tracking and
 * releases the SDK. Clients bind locally and get the service instance through MgrBinder.
 */
package com.dravivan.basePro;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.Resource;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.bdmap.RMLocationManager;
import com.lanmenix.util.LogUtil;

public class MgrService extends Service {

    private static final String TAG = MgrService.class.getSimpleName();

    private MgrBinder binder = new MgrBinder();

    private JBusiService service;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "start service");
        RMLocationManager.getInstance().init(getApplicationContext());
        RMLocationManager.getInstance().start();
        // The service manager is initialized here because autoLogin uses it at the end of
        // onCreate.
        ServiceManager.getInstance().init(this);
        service = JBusiService.getInstance();
        service.initSdk(getBaseContext());
        DatabaseManager.getInstance().initRecordDatabase();
        // No separator is added, so the package "com.example.app" gives
        // "com.example.appaction.finish". Activities created after this line copy that value into
        // their ACTION_FINISH field.
        Resource.ACTION_FINISH = getPackageName() + "action.finish";
        // Runs last, after the location, SDK and database setup are complete.
        ServiceManager.getInstance().getIAuthService().autoLogin();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "Service onDestroy");
        DatabaseManager.getInstance().releaseDatabase();
        DatabaseManager.getInstance().releaseRecordDatabase();
        RMLocationManager.getInstance().stop();
        JBusiService.getInstance().release();
        super.onDestroy();
    }

    public class MgrBinder extends Binder {
        public MgrService getService() {
            // For local binding: the caller gets this service object directly.
            return MgrService.this;
        }
    }
}
