package com.lanmenix.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理: one background thread shared by the whole app.
 */
public class ThreadPoolManager {

    private static ThreadPoolManager ins;

    private final ExecutorService singlePool = Executors.newSingleThreadExecutor();

    public static synchronized ThreadPoolManager getIns() {
        if (ins == null) {
            ins = new ThreadPoolManager();
        }
        return ins;
    }

    /**
     * Runs the task on the shared thread. Tasks run one at a time, in the order they were given.
     */
    public void executeInSiglePool(Runnable task) {
        singlePool.execute(task);
    }
}
