package com.tencent.bugly.beta.ui;

import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Stand-in for the upgrade module's text fitter: before the button is drawn, its text shrinks
 * by step sp at a time until it fits the button's width on one line.
 */
public class TextFitListener implements ViewTreeObserver.OnPreDrawListener {

    private static final float MIN_SIZE_SP = 8;

    private final TextView textView;
    private final int step;

    public TextFitListener(int type, int style, TextView textView, int step) {
        this.textView = textView;
        this.step = step;
    }

    @Override
    public boolean onPreDraw() {
        int room = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (room <= 0) {
            return true;
        }
        float density = textView.getResources().getDisplayMetrics().scaledDensity;
        float sizeSp = textView.getTextSize() / density;
        String text = textView.getText().toString();
        while (sizeSp - step >= MIN_SIZE_SP && textView.getPaint().measureText(text) > room) {
            sizeSp -= step;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }
        textView.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
