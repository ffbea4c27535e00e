/*
 * Holds fixed colour and text-size values for a CustomToast; the shared default is white 14 sp
 * text on black at alpha 0xCC, about 80 % opaque.
 */
package com.tencent.visualchecker.widget.toast;

import android.graphics.Color;

/**
 * Colours and text size of a CustomToast.
 */
public class ToastStyle {

    private static final ToastStyle DEFAULT = new ToastStyle(Color.argb(0xCC, 0, 0, 0), Color.WHITE, 14);

    public final int backgroundColor;
    public final int textColor;
    public final float textSizeSp;

    public ToastStyle(int backgroundColor, int textColor, float textSizeSp) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.textSizeSp = textSizeSp;
    }

    public static ToastStyle getDefault() {
        return DEFAULT;
    }
}
