package com.dravivan.basePro.util;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler of the main thread, for posting UI work from the network and pool threads.
 */
public final class HandlerUtil {

    private static Handler mainHandler;

    private HandlerUtil() {
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
