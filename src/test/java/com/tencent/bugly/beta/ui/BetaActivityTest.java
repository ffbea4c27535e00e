/*
 * Robolectric tests for BetaActivity showing an UpgradeDialog that is placed in
 * FragmentHolder.fragments under key 7 and named by the "frag" extra. The show helper stores the
 * dialog, builds and sets up the activity, then calls idle. The tests check the visible buttons,
 * the routing of key results, the fade-out on dismiss, the dismiss callback at teardown, the
 * drawables of style 2, and the case where no dialog is held.
 */
package com.tencent.bugly.beta.ui;

import static com.tencent.visualchecker.TestSupport.idle;
import static com.tencent.visualchecker.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.bugly.beta.BetaConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BetaActivityTest {

    /** A dialog as the upgrade module makes one: only the right button has text. */
    public static class TestDialog extends UpgradeDialog {
        /**
         * Records every key code handed to the dialog, in order of arrival.
         */
        final List<Integer> keys = new ArrayList<>();
        int confirmed = 0;

        TestDialog(int style) {
            // The style is set in the constructor, before show hands the dialog to the activity.
            this.style = style;
        }

        @Override
        public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = super.a(inflater, container, savedInstanceState);
            // Giving null text and a null listener to the left button and text only to the right
            // is the case that the GONE check on cancelButton relies on.
            setButtons(null, null, "Upgrade", v -> confirmed++);
            return root;
        }

        @Override
        public boolean handleKey(int keyCode, KeyEvent event) {
            keys.add(keyCode);
            // Only MENU counts as handled, so the test can see both true and false come back
            // through onKeyDown.
            return keyCode == KeyEvent.KEYCODE_MENU;
        }
    }

    private static ActivityController<BetaActivity> show(BaseDialog dialog) {
        if (dialog != null) {
            // A null dialog leaves the map untouched, which covers the case where no dialog is
            // held.
            FragmentHolder.fragments.put(7, dialog);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BetaActivity.class).putExtra("frag", 7);
        ActivityController<BetaActivity> controller = Robolectric.buildActivity(BetaActivity.class, intent).setup();
        idle(0);
        return controller;
    }

    private static boolean key(BetaActivity activity, int keyCode) {
        // Sends only the key-down event; the boolean that onKeyDown returns is what the assertions
        // compare.
        return activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void heldDialogShowsGivenButtonsTakesKeysFadesOutAndRunsTheDismissCallback() {
        TestDialog dialog = new TestDialog(1);
        ActivityController<BetaActivity> controller = show(dialog);
        BetaActivity activity = controller.get();
        assertTrue(dialog.isShown());
        // The activity takes the dialog out of the map as it shows it.
        assertFalse(FragmentHolder.fragments.containsKey(7));
        assertEquals(View.GONE, dialog.cancelButton.getVisibility());
        assertEquals(View.VISIBLE, dialog.confirmButton.getVisibility());
        dialog.confirmButton.performClick();
        assertEquals(1, dialog.confirmed);

        // MENU gives true and A gives false, just as handleKey answers, so onKeyDown passes the
        // dialog's result back.
        assertTrue(key(activity, KeyEvent.KEYCODE_MENU));
        assertFalse(key(activity, KeyEvent.KEYCODE_A));
        assertEquals(List.of(KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_A), dialog.keys);

        View root = dialog.rootView;
        dialog.dismiss();
        // The fade starts on the main thread; the page ends once it is over.
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, root.getVisibility());
        // Advancing 500 ms lets the fade run out; before that the root was still visible and the
        // activity was not finishing.
        idle(500);
        assertEquals(View.GONE, root.getVisibility());
        assertTrue(activity.isFinishing());

        boolean[] dismissed = {false};
        // The callback is assigned after the fade and checked only after destroy, so this covers
        // its call during teardown.
        activity.dismissCallback = () -> dismissed[0] = true;
        controller.pause().stop().destroy();
        assertTrue(dismissed[0]);
    }

    @Test
    public void styleTwoHasARoundedPanelAndADrawnCloseIconThatTakesItsPressedLook() {
        TestDialog dialog = new TestDialog(2);
        show(dialog);
        // In style 2 the panel's background is a ShapeDrawable.
        assertTrue(dialog.panelLayout.getBackground() instanceof ShapeDrawable);
        View close = dialog.cancelButton;
        Drawable normal = close.getBackground();
        touch(close, MotionEvent.ACTION_DOWN, 5, 5);
        Drawable pressed = close.getBackground();
        // On press the close button takes a different drawable, and on release it returns to the
        // very same instance.
        assertNotSame(normal, pressed);
        touch(close, MotionEvent.ACTION_UP, 5, 5);
        assertSame(normal, close.getBackground());
    }

    @Test
    public void withoutAHeldDialogThePageFinishesAtOnceAndFullScreenSetsTheFlag() {
        // The flag is static and is set before the activity is built; it keeps its value for any
        // later test in the same run.
        BetaConfig.fullScreen = true;
        BetaActivity activity = show(null).get();
        // With nothing under key 7 the activity finishes during setup, yet the fullscreen flag is
        // already on its window.
        assertTrue(activity.isFinishing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }
}
