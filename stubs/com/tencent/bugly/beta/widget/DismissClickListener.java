package com.tencent.bugly.beta.widget;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the upgrade module's outside-tap handler: a tap on the page itself, outside the
 * dialog, closes the page.
 */
public class DismissClickListener implements View.OnClickListener {

    private final Activity activity;
    private final View page;

    public DismissClickListener(int type, Activity activity, View page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (v == page) {
            activity.finish();
        }
    }
}
