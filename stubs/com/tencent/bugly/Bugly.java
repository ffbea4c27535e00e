package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-reporting SDK's entry point: it logs the start and sends nothing.
 */
public class Bugly {

    public static void init(Context context, String appId, boolean debug) {
        Log.i("Bugly", "init " + appId + " debug=" + debug + " for " + context.getPackageName());
    }
}
