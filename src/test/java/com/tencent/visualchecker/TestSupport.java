package com.tencent.visualchecker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.visualchecker.overlay.ArcMenu;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers shared by the tests: the main looper's clock and the toasts shown so far.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static long downTime;

    /**
     * Hands the view one touch event at screen position (x, y), as one finger.
     */
    public static void touch(View view, int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A finger's tap at (x, y), left for the double-tap time to pass.
     */
    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle(400);
    }

    /**
     * Opens the arc menu, taps one of its buttons and lets the menu hide.
     */
    public static void tapMenuButton(int id) {
        ArcMenu.getInstance().toggle();
        idle(1000);
        ArcMenu.getInstance().<View>findView(id).performClick();
        idle(1000);
    }

    public static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            texts.add(((TextView) toast.getView()).getText().toString());
        }
        return texts;
    }
}
