package com.tencent.bugly.beta.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the upgrade module's thread helper: runs work on the main thread.
 */
public class ThreadUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
