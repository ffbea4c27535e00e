/*
 * Two helpers around the Android activity system: one reads the top activity of the most recent
 * running task, and one opens the system details screen for a package.
 */
package com.tencent.visualchecker.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

public class AppUtil {

    /**
     * Class name of the activity on top of the current task, or null when it is unknown.
     */
    public static String getTopActivityName(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The argument 1 asks for only the most recent task; since API 21 this call lists only
            // the caller's own tasks.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                return tasks.get(0).topActivity.getClassName();
            }
        } catch (Exception e) {
            // Any failure, such as a security exception or a missing service, is printed and then
            // ends in the null result below.
            e.printStackTrace();
        }
        return null;
    }

    public static void openAppSettings(Activity activity, String packageName) {
        // The package: URI picks which app's details page the settings screen shows, for example
        // package:com.example.app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + packageName));
        activity.startActivity(intent);
    }
}
