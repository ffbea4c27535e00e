/*
 * A started, unbound service that keeps the overlay tools running. onCreate stores itself in the
 * static instance, schedules MainController creation after 500 ms and registers a receiver that
 * hides all tools when the home key closes system dialogs. While a stored tips flag is false, it
 * also opens the arc menu after 600 ms. onStartCommand moves the service to the foreground with a
 * notification that opens MainActivity. onDestroy destroys the tools, leaves the foreground and
 * unregisters the receiver.
 */
package com.tencent.visualchecker.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.tencent.vell.visualchecker.R;
import com.tencent.visualchecker.activity.MainActivity;
import com.tencent.visualchecker.control.MainController;
import com.tencent.visualchecker.overlay.ArcMenu;
import com.tencent.visualchecker.receiver.SystemDialogReceiver;
import com.tencent.visualchecker.storage.PreferenceStore;

public class VService extends Service {
    /**
     * Set to the running service in onCreate so other code can reach a Context through it.
     */
    public static Context instance = null;
    private SystemDialogReceiver homeKeyReceiver = null;

    private void registerHomeKeyReceiver(Context context) {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        final String TAG = "VService";

        Log.i(TAG, "registerHomeKeyReceiver");
        // Only CLOSE_SYSTEM_DIALOGS whose reason extra equals "homekey" hide the tools; any other
        // reason is only logged.
        homeKeyReceiver = new SystemDialogReceiver() {
            @Override
            public void handleReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.i(TAG, "onReceive: action: " + action);
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    // android.intent.action.CLOSE_SYSTEM_DIALOGS
                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    Log.i(TAG, "reason: " + reason);

                    if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                        // 短按Home键
                        MainController.getInstance().hideAllTools();
                        Log.i(TAG, "homekey");
                    }
                }
            }
        };
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeKeyReceiver, homeFilter);
    }

    private void unregisterHomeKeyReceiver(Context context) {
        Log.i("VService", "unregisterHomeKeyReceiver");
        // Skips unregistering when no receiver was created or no context was given.
        if (null != homeKeyReceiver && null != context) {
            context.unregisterReceiver(homeKeyReceiver);
        }
    }

    private Handler handler = new Handler();
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // 延迟初始化控制器
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first getInstance call creates the controller. The 500 ms delay places this
                // call before the 600 ms arc-menu toggle below.
                MainController.getInstance();
            }
        }, 500);

        registerHomeKeyReceiver(VService.this);
        // The key must match the one used wherever the flag is written. While the flag is false,
        // the arc menu is toggled 100 ms after the controller is created.
        boolean alreadyShowTips = PreferenceStore.getInstance().getBoolean("key_alreay_show_tips", false);
        if (!alreadyShowTips) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ArcMenu.getInstance().toggle();
                }
            }, 600);
        }
    }

    @Override
    public void onDestroy() {
        // The tools are torn down first, while the service is still in the foreground with its
        // receiver registered.
        MainController.getInstance().destroyTools();

        stopForeground(true);

        unregisterHomeKeyReceiver(VService.this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Intent activityIntent = new Intent(VService.this, MainActivity.class);
        final PendingIntent pendingIntent = PendingIntent.getActivity(VService.this, 0, activityIntent, 0);
        Notification notification = new Notification.Builder(getApplicationContext())
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher) // 设置状态栏内的小图标
                .setContentTitle("他山石")
                .setContentText("正在运行...")
                .build();
        // Every start command posts the same notification under one fixed id, so repeated starts
        // replace that notification instead of adding new ones.
        startForeground(6666, notification);
        return super.onStartCommand(intent, flags, startId);
    }
}
