/*
 * Keeps runtime flags in a private SharedPreferences file through a lazily created singleton; only
 * the circle-push flag is written and read here, and it defaults to false when it has never been
 * saved.
 */
package com.dravivan.config;

import android.content.Context;

public final class ConfigRuntime {

    private static final String CONFIG_NAME = "CONFIG_RUNTIME";

    private static final String FLAG_CIRCLE_PUSH = "FLAG_CIRCLE_PUSH";
    
    private static final String CUR_SCHOOL_ID = "CUR_SCHOOL_ID";
    
    private static final String FLAG_DEMAND_PUSH = "FLAG_DEMAND_PUSH";
    
    private static final String FLAG_DEMAND_HANDLE_PUSH = "FLAG_DEMAND_HANDLE_PUSH";
    
    private static final String FLAG_DEPARTMENT_PUSH = "FLAG_DEPARTMENT_PUSH";

    private static ConfigRuntime instance;

    private ConfigRuntime() {
    }
    
    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public synchronized static ConfigRuntime getInstance() {
        if (instance == null) {
            instance = new ConfigRuntime();
        }
        return instance;
    }
    
    public void configCirclePush(Context context, boolean flag) {
        // commit writes to disk synchronously on the calling thread.
        context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(FLAG_CIRCLE_PUSH, flag).commit();
    }
    
    public boolean getCirclePush(Context context) {
       return context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE).getBoolean(
                FLAG_CIRCLE_PUSH, false);
    }
}
