package com.dravivan.basePro;

import android.content.Context;

import com.lanmenix.util.LogUtil;

/**
 * Catches the crashes of the release build: writes the exception to the error log file, then hands
 * it to the handler that was there before, which ends the process (with none, it is printed as the
 * runtime would).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Installs this handler for every thread. A second call keeps the handler found the first time.
     */
    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.logcatTOSDCard("crash in " + thread.getName() + ": " + LogUtil.exceptionDetail(ex), true);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
        }
    }
}
