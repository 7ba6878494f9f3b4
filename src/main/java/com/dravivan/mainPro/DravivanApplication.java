/*
 * Sets up the whole app when its process starts. onCreate prepares the directories and logging,
 * and enables StrictMode when logging is in debug mode. It then copies server settings from string
 * resources into static Resource fields, initialises shared helpers, the emoticons and the image
 * loader, picks a crash-handling strategy, starts MgrService and only then publishes itself as the
 * static instance. releaseResource tears this down and ends the process, and isBackGround reports
 * whether another package owns the foreground task.
 */
package com.dravivan.mainPro;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;

import com.dravivan.basePro.CrashHandler;
import com.dravivan.basePro.MgrService;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.service.Resource;
import com.dravivan.basePro.util.HandlerUtil;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.lanmenix.util.DeviceHelper;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DravivanApplication extends Application {

    private static final String TAG = DravivanApplication.class.getSimpleName();

    private static final boolean DEBUG = true;

    /**
     * Passed to the log configuration as its release flag.
     */
    private static final boolean RELEASE = false;

    /**
     * Kept in memory only; it is lost when the process ends.
     */
    private String mCellPhone;

    @Override
    public void onCreate() {
        super.onCreate();
        FileUtil.initDir(getPackageName());
        LogUtil.configLog("realme", DeviceHelper.getAppVersionName(this), false, RELEASE, false, getPackageName() + "/");
        LogUtil.d(TAG, "realme_app_start");
        // Violations are only logged, never fatal; the SDK check guards against API levels without
        // StrictMode.
        if (LogUtil.DEBUG) {
            if (Build.VERSION.SDK_INT >= 9) {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
            }
        }

        // Fills the static server and version fields from build resources before the remaining
        // initialisation runs.
        initServerIp();
        
        HandlerUtil.getMainHandler();
        ProductConfig.init(this);
        FHttpUtil.getInstance();
        // Registers the emoticon sets and loads the EmotionUtil patterns, so rich text works from
        // here on.
        ProductIniter.init(this);
        initImageLoader();
        // In debug mode MobclickAgent stops catching uncaught exceptions; otherwise CrashHandler
        // is installed instead.
        if (LogUtil.DEBUG) {
            MobclickAgent.setCatchUncaughtExceptions(false);
        } else {
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(this);
        }
        startService();
        // Assigned last, so getInstance returns null until onCreate has finished.
        instance = this;
    }

    private void initServerIp() {
        Resource.FILE_SERVER_DOWN_PORT = getString(R.string.file_server_down_port);
        Resource.FILE_SERVER_UP_PORT = getString(R.string.file_server_up_port);
        Resource.FILE_SERVER_IP = getString(R.string.file_server_ip);
        Resource.MAIN_VER = getString(R.string.main_ver);
        Resource.SUB_VER = getString(R.string.sub_ver);
        Resource.SERVER_IP = getString(R.string.server_ip);
        Resource.SERVER_PORT = getString(R.string.server_port);
        Resource.PRODUCT_ID = getString(R.string.product_id);
        Resource.DOWNLOAD_URL=getString(R.string.download_url);
    }

    static DravivanApplication instance;

    public static DravivanApplication getInstance() {
        return instance;
    }

    private void startService() {
        LogUtil.d(TAG, "Application startService");
        Intent intent = new Intent(getBaseContext(), MgrService.class);
        startService(intent);
    }

    private void stopService() {
        LogUtil.d(TAG, "Application stopService");
        Intent intent = new Intent(getBaseContext(), MgrService.class);
        stopService(intent);
    }

    /**
     * Clears both image caches and stops the service before killing the current process, so
     * nothing after this call is expected to run.
     */
    public void releaseResource() {
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        stopService();
        android.os.Process.killProcess(android.os.Process.myPid()) ;
        System.exit(0);
    }

    public static boolean isBackGround(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the top task; an empty list counts as foreground, and a top activity from
        // another package counts as background.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private void initImageLoader() {
    	File imageCache =  FileUtil.createSubDir("imgtemp");
    	DiskCache diskCache;
    	try {
    	    // An LRU disk cache of 50 MB and at most 100 files in the image directory; if it
    	    // cannot be opened, an unlimited cache in the same directory is used instead.
    	    diskCache = new LruDiscCache(imageCache, null, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 100);
    	} catch (IOException e) {
    	    diskCache = new UnlimitedDiscCache(imageCache);
    	}
    	
        // Images are held at up to 480x800 and decoded with a 20 MB LRU memory cache, and a queue
        // is processed first in, first out on threads one step below normal priority.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(20 * 1024 * 1024))
                .memoryCacheSize(20 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(diskCache)
                .diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this))
                .imageDecoder(new BaseImageDecoder(false))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();

        ImageLoader.getInstance().init(config);
    }

    public void setUserName(String cellPhone) {
        mCellPhone = cellPhone;

    }

    public String getUserName() {
        return mCellPhone;
    }

    
}
