/*
 * Gives a view's screen rectangle from its on-screen position and its current size; before layout
 * the size is 0, so the rectangle is empty.
 */
package com.tencent.visualchecker.util;

import android.graphics.Rect;
import android.view.View;

public class ViewBounds {

    /**
     * The view's rectangle on screen.
     */
    public static Rect getBounds(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
