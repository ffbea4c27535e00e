/*
 * Runs the intro screen: a looping intro video from raw resources, a feedback link that opens
 * FeedbackActivity, and on creation the overlay-permission check that ends by starting VService. A
 * receiver for the finish-activity action lets MainController close this screen by broadcast.
 * onDestroy unregisters that receiver and clears the handler, which stops the repeating permission
 * reminders. onResume sets the video source again, which the prepared listener starts and the
 * completion listener restarts, and asks for phone-state permission on Android 6.0 and later.
 */
package com.tencent.visualchecker.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.tencent.vell.visualchecker.R;
import com.tencent.visualchecker.control.MainController;
import com.tencent.visualchecker.util.PermissionUtil;
import com.tencent.visualchecker.feedback.FeedbackActivity;
import com.tencent.visualchecker.service.VService;
import com.tencent.visualchecker.widget.toast.CustomToast;
import com.tencent.visualchecker.widget.toast.ToastStyle;

import java.lang.reflect.Method;

public class MainActivity extends Activity {
    private VideoView videoView;
    private TextView feedback;
    /**
     * Main-thread handler that runs the permission reminder loops; emptied in onDestroy.
     */
    private Handler handler = new Handler();
    /**
     * Set by registerFinishReceiver; unregisterFinishReceiver skips the call while it is null.
     */
    private FinishReceiver finishReceiver = null;

    // 获取读取手机状态权限
    private void requestPhoneStatePermission() {
        // Runtime permission requests exist only from API 23; on older versions nothing is asked
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                int requestReadPhoneStateCode = 10004;
                requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE},
                    requestReadPhoneStateCode);
            }
        }
    }
    private void registerFinishReceiver(Context ctx) {
        // Same action string that MainController broadcasts in closeTutorialPage, so that
        // broadcast finishes this activity.
        IntentFilter filter = new IntentFilter("com.tencent.visualchecker.finishactivity");
        finishReceiver = new FinishReceiver();
        registerReceiver(finishReceiver, filter);

        Intent finishIntent = new Intent();
        sendBroadcast(finishIntent);
    }

    /**
     * Any broadcast that matches the filter finishes the activity; the intent's contents are not
     * read.
     */
    private class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.finish();
        }
    }

    private void checkOverlayPermission() {
        // When PermissionUtil reports the overlay as denied, the user gets only a toast and the
        // service starts at once, with no settings screen and no reminder loop.
        if(PermissionUtil.isOverlayDenied()) {
            CustomToast.makeText(MainActivity.this, "请确认已打开悬浮窗权限", 2750, ToastStyle.getDefault()).show();
            startBackgroundService();
            return;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.canDrawOverlays(this)) {
                // Opens the system screen for granting the overlay to this package while the
                // reminder loop below starts alongside it.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10002);
                // 未授权时每10秒提示一次
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                           && !Settings.canDrawOverlays(MainActivity.this)) {
                            CustomToast.makeText(getApplicationContext(),"请手动打开悬浮窗权限", 2750, ToastStyle.getDefault()).show();
                            // Reschedules itself only while permission is still missing, so the
                            // loop ends once it is granted; the first check runs immediately.
                            handler.postDelayed(this, 10000);
                        }
                    }
                });
            }
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // canDrawOverlays does not exist below API 23, so from KitKat the app-op check in
            // isOpAllowed drives the same 10-second reminder; below KitKat no check runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(!isOpAllowed()) {
                        Log.i("MainActivity", "checkOps failed!");
                        Toast.makeText(getApplicationContext(),"请手动打开悬浮窗权限", Toast.LENGTH_LONG).show();
                        handler.postDelayed(this, 10000);
                    }
                }
            });
        }
        // The service starts in every path without waiting for the user to grant the permission.
        startBackgroundService();
    }

    private void unregisterFinishReceiver(Context ctx) {
        Log.i("MainActivity", "unregisterHomeKeyReceiver");
        // Guards against an unregister without a prior registration or with a null context.
        if (finishReceiver != null && ctx != null) {
            ctx.unregisterReceiver(finishReceiver);
        }
    }

    private boolean isOpAllowed() {
        // Returns false on any reflection failure. A checkOp result of MODE_ALLOWED counts as
        // allowed. Any result also counts as allowed when PermissionUtil reports app ops are not
        // restricted.
        boolean isOpAllowed = false;        
        try {
            Object appOps = getSystemService(Context.APP_OPS_SERVICE);
            Method method;
            if (appOps != null) {
                // AppOpsManager.checkOp is hidden, so it is called by reflection
                method = appOps.getClass().getMethod("checkOp",
                                                 Integer.TYPE,
                                                 Integer.TYPE,
                                                 String.class);
                if (method != null) {
                    // Calls checkOp with operation code 24, the calling uid and this package name,
                    // and reads the result as an Integer mode.
                    Object result = method.invoke(appOps, 24,
                                                  Binder.getCallingUid(), 
                                                  getPackageName());

                    isOpAllowed = ((Integer)result).intValue() == AppOpsManager.MODE_ALLOWED;
                    isOpAllowed = isOpAllowed || !PermissionUtil.isAppOpsRestricted();
                }
            }

        } catch (Exception e) {
            Log.i("MainActivity", "");
        }
        return isOpAllowed;
    }

    private void startBackgroundService() {
        Intent bgService = new Intent(this, VService.class);
        startService(bgService); 
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        videoView = this.findViewById(R.id.video_intro);
        // Places the video surface above the window so the intro renders over the rest of the
        // layout.
        videoView.setZOrderOnTop(true);
        // Registered in onCreate and paired with the unregister in onDestroy.
        registerFinishReceiver(this);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting on completion is what makes the intro loop.
                videoView.start();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback begins as soon as the URI set in onResume is prepared.
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("MainActivity", "OnError - Error code: " + what
                        + " Extra code: " + extra);
                // Only logs which error constant matched; what and extra are checked
                // independently.
                switch (what) {
                case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                    Log.d("MainActivity", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                    break;
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    Log.d("MainActivity", "MEDIA_ERROR_SERVER_DIED");
                    break;
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    Log.d("MainActivity", "MEDIA_ERROR_UNKNOWN");
                    break;
                case MediaPlayer.MEDIA_ERROR_IO:
                    Log.d("MainActivity", "MEDIA_ERROR_IO");
                    break;
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    Log.d("MainActivity", "MEDIA_ERROR_MALFORMED");
                    break;

                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    Log.d("MainActivity", "MEDIA_ERROR_UNSUPPORTED");
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    Log.d("MainActivity", "MEDIA_ERROR_TIMED_OUT");
                    break;
                }
                // The extra code is matched against MEDIA_INFO constants, again only for logging.
                switch (extra) {
                case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                    Log.d("MainActivity", "MEDIA_INFO_BAD_INTERLEAVING");
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Log.d("MainActivity", "MEDIA_INFO_BUFFERING_END");
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    Log.d("MainActivity", "MEDIA_INFO_BUFFERING_START");
                    break;
                case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                    Log.d("MainActivity", "MEDIA_INFO_NOT_SEEKABLE");
                    break;
                case MediaPlayer.MEDIA_INFO_UNKNOWN:
                    Log.d("MainActivity", "MEDIA_INFO_UNKNOWN");
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                    Log.d("MainActivity", "MEDIA_INFO_VIDEO_TRACK_LAGGING");
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    Log.d("MainActivity", "MEDIA_INFO_VIDEO_RENDERING_START");
                    break;
                case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                    Log.d("MainActivity", "MEDIA_INFO_METADATA_UPDATE");
                    break;
                }

                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and does not call the completion listener.
                return true;
            }
        });
        feedback = findViewById(R.id.feedback);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });
        // Runs last, after all views and listeners are in place.
        checkOverlayPermission();
    }

    @Override
    protected void onDestroy() {
        unregisterFinishReceiver(this);
        // Drops pending reminder runnables so they do not run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        Log.i("MainActivity", "onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // On the home key the screen closes and all floating tools are hidden before default
            // handling.
            case KeyEvent.KEYCODE_HOME:
                {
                    finish();
                    MainController.getInstance().hideAllTools();
                    break;
                }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resource URI built from the raw resource id; it is set on every resume so playback
        // starts again when the user returns.
        final String uri = "android.resource://"+getPackageName()+"/"+R.raw.introduce;
        Log.d("MainActivity","uri:"+uri);
        videoView.setVideoURI(Uri.parse(uri));
        // Asked again on each resume for as long as it is not granted.
        requestPhoneStatePermission();
    }
}
