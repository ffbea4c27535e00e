package com.tencent.bugly.beta.widget;

import android.content.Context;

/**
 * Stand-in for the upgrade module's unit helper.
 */
public class DisplayUtils {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
