package com.cc.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a background thread or on the UI thread.
 */
public class TaskExecutor {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void executeTask(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static void runTaskOnUiThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * Runs task on the UI thread after delayMs milliseconds.
     */
    public static void scheduleTask(long delayMs, Runnable task) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }
}
