/*
 * Shows a text toast built from a styled TextView and cancels it through a main-thread handler
 * after the given number of milliseconds. A static reference to the last toast shown lets dismiss
 * cancel both that toast and its pending timer. Calls are chained as makeText, then optionally
 * setGravity, then show.
 */
package com.tencent.visualchecker.widget.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast in a given style that stays for a given number of milliseconds.
 */
public class CustomToast {

    private static CustomToast current;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final Toast toast;
    private final int duration;
    private final Runnable cancel = new Runnable() {
        @Override
        public void run() {
            toast.cancel();
        }
    };

    private CustomToast(Context context, CharSequence text, int duration, ToastStyle style) {
        this.duration = duration;
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(style.textColor);
        view.setBackgroundColor(style.backgroundColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSizeSp);
        // The padding is 12 dp across and 6 dp up and down, converted with the screen density,
        // which gives 24 and 12 pixels at density 2.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        toast = new Toast(context);
        toast.setView(view);
        // Durations over 2000 ms ask the system for the long length, so the timer has time to run;
        // the timer can end a toast early but cannot make it last longer.
        toast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static CustomToast makeText(Context context, CharSequence text, int duration, ToastStyle style) {
        return new CustomToast(context, text, duration, style);
    }

    public CustomToast setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    public void show() {
        // current is replaced without cancelling the toast before it, so dismiss reaches only the
        // most recently shown one.
        current = this;
        toast.show();
        // Each instance owns its own cancel runnable, so removeCallbacks in dismiss removes only
        // that toast's timer.
        handler.postDelayed(cancel, duration);
    }

    /**
     * Closes the toast showing now, if any.
     */
    public static void dismiss() {
        if (current != null) {
            handler.removeCallbacks(current.cancel);
            current.toast.cancel();
            // Once current is cleared, a second dismiss does nothing.
            current = null;
        }
    }
}
