package com.tencent.bugly.beta.widget;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the upgrade module's touch feedback: the view's background takes the pressed
 * drawable while a finger is down and the normal one after. The touch goes on to the view.
 */
public class DrawableTouchListener implements View.OnTouchListener {

    private final Drawable pressed;
    private final Drawable normal;

    public DrawableTouchListener(int type, Drawable pressed, Drawable normal) {
        this.pressed = pressed;
        this.normal = normal;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundDrawable(pressed);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setBackgroundDrawable(normal);
                break;
            default:
                break;
        }
        return false;
    }
}
