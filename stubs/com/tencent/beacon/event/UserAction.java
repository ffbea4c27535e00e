package com.tencent.beacon.event;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the usage-report SDK's UserAction: it keeps its settings, logs each event under
 * the tag "UserAction" and sends nothing. An event is taken once initUserAction has run.
 */
public class UserAction {

    private static String appKey;
    private static String userId;
    private static boolean logAble;
    private static boolean initialized;

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setLogAble(boolean enabled, boolean detail) {
        logAble = enabled;
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public static void initUserAction(Context context) {
        initialized = context != null && appKey != null;
    }

    public static boolean onUserAction(String name, boolean isOk, long size, long elapse,
            Map<String, String> params, boolean realTime, boolean immediately) {
        if (!initialized) {
            return false;
        }
        Log.i("UserAction", "event " + name + " user " + userId + (logAble ? " ok=" + isOk : ""));
        return true;
    }
}
