/*
 * Follows the exit button through its confirm dialog. The dialog is a system-alert window, so it
 * can show while only overlays are up; its text and button colours are checked. A cancel then
 * closes it, with the dot still shown and the process alive. A second exit, confirmed, logs the
 * exit action, detaches and clears the overlays, stops VService and kills the process through the
 * shadow.
 */
package com.tencent.visualchecker.control;

import static com.tencent.visualchecker.TestSupport.idle;
import static com.tencent.visualchecker.TestSupport.tapMenuButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.vell.visualchecker.R;
import com.tencent.visualchecker.overlay.ArcMenu;
import com.tencent.visualchecker.overlay.DotWindow;
import com.tencent.visualchecker.service.VService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void exitAsksOverOtherAppsCancelOnlyClosesAndConfirmEndsEverything() {
        // Creates the controller and lets its setup run on the looper before the menu is tapped.
        MainController.getInstance();
        idle(100);
        tapMenuButton(R.id.rl_exit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, dialog.getWindow().getAttributes().type);
        assertEquals("确认退出他山石？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        TextView ok = dialog.findViewById(R.id.btn_ok);
        TextView cancel = dialog.findViewById(R.id.btn_cancel);
        assertEquals("退出", ok.getText().toString());
        assertEquals(Color.RED, ok.getCurrentTextColor());
        assertEquals("取消", cancel.getText().toString());
        assertEquals(Color.GRAY, cancel.getCurrentTextColor());

        cancel.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(DotWindow.getInstance().isShown());
        // Cancel kills nothing.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        tapMenuButton(R.id.rl_exit);
        dialog = ShadowDialog.getLatestDialog();
        // Taken before confirming, since the root view is null afterwards.
        View dot = DotWindow.getInstance().getRootView();
        dialog.<View>findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        // The exit click is logged under the UserAction tag.
        assertTrue(ShadowLog.getLogsForTag("UserAction").stream().anyMatch(l -> l.msg.contains("key_exit_click")));
        assertFalse(dot.isAttachedToWindow());
        assertNull(DotWindow.getInstance().getRootView());
        assertNull(ArcMenu.getInstance().getRootView());
        assertEquals(VService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStoppedService().getComponent().getClassName());
        // ShadowProcess only records the kill, so the test runs on and can check it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
