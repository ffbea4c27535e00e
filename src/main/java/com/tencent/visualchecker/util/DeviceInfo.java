/*
 * Reads screen metrics, system bar heights, the secure Android ID and build strings for this
 * device. Metrics come from the default display through WindowManager, either as the area the app
 * can use or as the real full size. Bar heights come from the platform's own dimension resources
 * and are 0 when such a resource is absent.
 */
package com.tencent.visualchecker.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Facts about this device and its screen.
 */
public class DeviceInfo {

    private static DisplayMetrics getMetrics(Context context, boolean real) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (real) {
            // getRealMetrics measures the whole display, system decorations included, while
            // getMetrics reports only the area available to the app.
            wm.getDefaultDisplay().getRealMetrics(dm);
        } else {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        return dm;
    }

    private static int getSystemDimen(Context context, String name) {
        Resources res = context.getResources();
        // getIdentifier returns 0 for a name it does not know, which gives a height of 0 here
        // instead of a lookup exception.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static String getUserId(Context context) {
        // The value comes from secure settings and changes after a factory reset.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getScreenWidth(Context context) {
        return getMetrics(context, false).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getMetrics(context, false).heightPixels;
    }

    /**
     * Includes the navigation bar, which getScreenHeight leaves out.
     */
    public static int getRealScreenHeight(Context context) {
        return getMetrics(context, true).heightPixels;
    }

    public static float getDensity(Context context) {
        return getMetrics(context, false).density;
    }

    public static int getNavBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static String getHardware() {
        // Gives the manufacturer and model with a single space between them.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOs() {
        // No space is put between the word and the release number, so release 13 gives
        // "Android13".
        return "Android" + Build.VERSION.RELEASE;
    }
}
