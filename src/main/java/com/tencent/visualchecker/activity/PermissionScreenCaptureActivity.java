/*
 * Gets screen-capture permission on behalf of callers outside an activity. onCreate launches the
 * system MediaProjection consent dialog straight away. On approval, the result code and data go to
 * the ScreenCapture singleton, capture starts, and after 1100 ms the static PermissionCallback
 * hears of success and the activity finishes. On refusal it reports denial and finishes at once.
 * setCallback must be called before the activity starts, as MainController does.
 */
package com.tencent.visualchecker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.tencent.visualchecker.control.ScreenCapture;

public class PermissionScreenCaptureActivity extends Activity {

    private ScreenCapture captureHelper;
    private MediaProjectionManager projectionManager;
    private final int screenCaptureRequestCode = 10003;
    private Handler handler = new Handler();

    /**
     * Static, so the latest setCallback wins and is shared by every instance.
     */
    private static PermissionCallback callback;

    public interface PermissionCallback {
        public void onPermissionGranted();
        public void onPermissionDenied();
    }

    public static void setCallback(PermissionCallback cb) {
        callback = cb;
    }

    /**
     * Below API 21 nothing is requested, so the activity stays open and the callback is never
     * called.
     */
    public void requestCapture() {
        // 5.0以上才申请屏幕录制权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            projectionManager = (MediaProjectionManager) getApplicationContext()
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent intent = projectionManager.createScreenCaptureIntent();
            PermissionScreenCaptureActivity.this
                .startActivityForResult(intent, screenCaptureRequestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results under other request codes are ignored.
        if (requestCode == screenCaptureRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Log.e("Permission", "get capture permission success!");
                // start screen capture service;
                captureHelper = ScreenCapture.getInstance();
                // ScreenCapture receives both the result code and the data before startCapture.
                captureHelper.setResultCode(resultCode);
                captureHelper.setResultData(data);
                captureHelper.startCapture();

                // notify the caller after a short delay: 1100 ms after capture starts, then this
                // activity finishes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPermissionGranted();
                        PermissionScreenCaptureActivity.this.finish();
                    }
                }, 1100);
            } else {
                callback.onPermissionDenied();
                PermissionScreenCaptureActivity.this.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestCapture();
        super.onCreate(savedInstanceState);
    }
}
