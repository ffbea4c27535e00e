/*
 * Robolectric drives VService through start and destroy. Starting it puts the service in the
 * foreground with notification id 6666, whose tap opens MainActivity. After 500 ms the dot shows.
 * Because the tips flag is still unset, the menu later opens by itself with its tips page and
 * stores the flag. A close-system-dialogs broadcast hides the grid only when its reason is
 * homekey. Destroying the service detaches every window, clears their root views and drops the
 * foreground notification.
 */
package com.tencent.visualchecker.service;

import static com.tencent.visualchecker.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;

import com.tencent.visualchecker.activity.MainActivity;
import com.tencent.visualchecker.overlay.ArcMenu;
import com.tencent.visualchecker.overlay.DotWindow;
import com.tencent.visualchecker.overlay.FloatWindow;
import com.tencent.visualchecker.overlay.GridWindow;
import com.tencent.visualchecker.overlay.MenuTipsPage;
import com.tencent.visualchecker.storage.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class VServiceTest {

    /**
     * Running the looper right after sending delivers the broadcast to the service's receiver
     * before anything is asserted.
     */
    private static void closeSystemDialogs(VService service, String reason) {
        service.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        idle(0);
    }

    @Test
    public void serviceShowsToolsOpensMenuOnFirstRunHidesOnHomeAndRemovesWindowsOnDestroy() {
        // startCommand passes flags 0 and start id 1 after onCreate.
        ServiceController<VService> controller = Robolectric.buildService(VService.class).create().startCommand(0, 1);
        VService service = controller.get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(6666, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // At 500 ms the dot is up but the menu is still closed; by a second later it has opened.
        idle(500);
        assertTrue(DotWindow.getInstance().isShown());
        assertFalse(ArcMenu.getInstance().isExpanded());
        idle(1000);
        assertTrue(ArcMenu.getInstance().isExpanded());
        assertTrue(MenuTipsPage.getInstance().isShown());
        assertTrue(PreferenceStore.getInstance().getBoolean("key_alreay_show_tips", false));

        GridWindow.getInstance().show();
        // A recents-key close leaves the grid alone, while a home-key close hides it.
        closeSystemDialogs(service, "recentapps");
        assertTrue(GridWindow.getInstance().isShown());
        closeSystemDialogs(service, "homekey");
        assertFalse(GridWindow.getInstance().isShown());

        // The roots are kept before destroy because getRootView returns null afterwards.
        FloatWindow[] windows = {DotWindow.getInstance(), ArcMenu.getInstance(), GridWindow.getInstance()};
        View[] roots = new View[windows.length];
        for (int i = 0; i < windows.length; i++) {
            roots[i] = windows[i].getRootView();
            assertTrue(roots[i].isAttachedToWindow());
        }
        controller.destroy();
        for (int i = 0; i < windows.length; i++) {
            assertFalse(roots[i].isAttachedToWindow());
            assertNull(windows[i].getRootView());
        }
        // Destroying the service also takes it out of the foreground.
        assertNull(shadowOf(service).getLastForegroundNotification());
    }
}
