/*
 * Starts the application: stores the application context in a static field that other classes read
 * through getAppContext, derives a debug flag from the package's debuggable bit and uses it to
 * configure crash reporting and the event-reporting SDK, then reports a single launch event one
 * second after start.
 */
package com.tencent.visualchecker;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.util.Log;

import com.tencent.beacon.event.UserAction;
import com.tencent.bugly.Bugly;
import com.tencent.visualchecker.util.DeviceInfo;

public class App extends Application {

    private static Context appContext;

    private Handler handler = new Handler();

    /**
     * 获取App上下文.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns true only when the FLAG_DEBUGGABLE bit is set in the application info; any
     * exception, such as one from a null context, yields false.
     */
    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;

        try {
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                debuggable = true;
            }
        } catch (Exception e) {
            // ignore
        }

        return debuggable;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because singletons such as ScreenCapture read getAppContext when they are
        // first created.
        appContext = getApplicationContext();
        boolean isDebug = isDebuggable(this);
        Log.i("App", "isDebug = " + isDebug);

        // isDebug switches the crash SDK's debug mode here and, below, the event SDK's logcat
        // output.
        Bugly.init(appContext, "YOUR_BUGLY_APP_ID", isDebug);

        // 初始化数据接入配置
        UserAction.setAppKey("YOUR_BEACON_APP_KEY");

        //输出logcat日志
        UserAction.setLogAble(isDebug, false);
        //用户id
        UserAction.setUserID(DeviceInfo.getUserId(this));
        // Init UserAction
        UserAction.initUserAction(this);

        // 上报一次事件
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread 1000 ms later, after initUserAction has been called; the
                // returned flag is only logged.
                boolean success = UserAction.onUserAction("key_app_launch", true, -1, -1, null, true, true);
                Log.d("dengta", "report ret = " + success);
            }
        }, 1000);
    }

}
