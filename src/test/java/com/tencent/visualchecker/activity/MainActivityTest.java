/*
 * Drives MainActivity through Robolectric and checks what its first launch sets off, then how it
 * ends. The first test follows one run: the intro video's URI and its loop on completion, the
 * phone-state permission ask, the overlay-permission settings screen, the VService start, a toast
 * that recurs on the looper's clock until overlays are allowed, the feedback button and a
 * finishing broadcast. The second test checks that the home key both finishes the activity and
 * hides an overlay that was shown. The shadows queue every start, so each assertion reads them in
 * the order the activity issued them.
 */
package com.tencent.visualchecker.activity;

import static com.tencent.visualchecker.TestSupport.idle;
import static com.tencent.visualchecker.TestSupport.toasts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.tencent.vell.visualchecker.R;
import com.tencent.visualchecker.feedback.FeedbackActivity;
import com.tencent.visualchecker.overlay.GridWindow;
import com.tencent.visualchecker.service.VService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tutorialLoopsVideoAsksForPermissionsStartsServiceAndClosesOnBroadcast() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);

        // The raw resource is addressed by package name and resource id, so the expected string is
        // built from R.raw.introduce rather than from a file name.
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video_intro));
        assertEquals("android.resource://com.tencent.vell.visualchecker/" + R.raw.introduce,
                video.getVideoURIString());
        // Fires the end of playback by hand with a null player; a looping intro must go back to
        // START rather than stay stopped.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        assertEquals(Manifest.permission.READ_PHONE_STATE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // An earlier activity-for-result is queued ahead of the settings screen and is skipped
        // here; its content is not checked.
        shadow.getNextStartedActivityForResult();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:com.tencent.vell.visualchecker", request.intent.getDataString());
        assertEquals(VService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());

        // The reminder repeats every 10 s until the overlay permission is granted.
        assertEquals(1, Collections.frequency(toasts(), "请手动打开悬浮窗权限"));
        // Ten seconds of looper time give exactly one more reminder, so the count goes from 1 to
        // 2.
        idle(10000);
        assertEquals(2, Collections.frequency(toasts(), "请手动打开悬浮窗权限"));
        ShadowSettings.setCanDrawOverlays(true);
        // Once canDrawOverlays reports true, 30 more seconds add no reminder, where three more
        // periods would otherwise have added three.
        idle(30000);
        assertEquals(2, Collections.frequency(toasts(), "请手动打开悬浮窗权限"));

        activity.findViewById(R.id.feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // The broadcast reaches the activity's receiver only when the main looper runs, hence the
        // idle of zero before the check.
        activity.sendBroadcast(new Intent("com.tencent.visualchecker.finishactivity"));
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeFinishesTheTutorialAndHidesTheTools() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // An overlay is shown first, so the assertion below shows that the home key hid it rather
        // than that it was never shown.
        GridWindow.getInstance().show();

        // The key event is handed straight to onKeyDown instead of going through the window.
        activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));

        assertTrue(activity.isFinishing());
        assertFalse(GridWindow.getInstance().isShown());
    }
}
