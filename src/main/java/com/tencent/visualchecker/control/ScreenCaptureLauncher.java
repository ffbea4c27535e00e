/*
 * Lazily created singleton whose only job is to start PermissionScreenCaptureActivity from the
 * application context; that activity then asks for screen-capture permission and reports back
 * through its static callback.
 */
package com.tencent.visualchecker.control;

import android.content.Intent;

import com.tencent.visualchecker.App;
import com.tencent.visualchecker.activity.PermissionScreenCaptureActivity;

public class ScreenCaptureLauncher {

    private static final class InstanceHolder {
        static final ScreenCaptureLauncher instance =
                new ScreenCaptureLauncher();
    }

    /**
     * Private constructor; getInstance returns the only instance.
     */
    private ScreenCaptureLauncher() {}

    public static final ScreenCaptureLauncher getInstance() {
        return InstanceHolder.instance;
    }

    public void startScreenCapture() {
        Intent intent = new Intent(App.getAppContext(), 
                                   PermissionScreenCaptureActivity.class);        
        // This is the way to start activity outside an activity. 
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getAppContext().startActivity(intent);
    }
}
