/*
 * Builds 300 ms animators without starting them, so each caller must call start. One animator
 * moves a FloatWindow between two positions by writing each frame's point into the window's layout
 * params and then calling updateLayout. The other fades a view's alpha from 0 to 1.
 */
package com.tencent.visualchecker.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import com.tencent.visualchecker.overlay.FloatWindow;

public class PointAnimator {

    private static final TypeEvaluator<Point> POINT_EVALUATOR = new TypeEvaluator<Point>() {
        @Override
        public Point evaluate(float fraction, Point start, Point end) {
            // Interpolates each axis linearly and casts toward zero: fraction 0.5 from (0,0) to
            // (101,-51) gives (50,-25).
            return new Point((int) (start.x + fraction * (end.x - start.x)),
                    (int) (start.y + fraction * (end.y - start.y)));
        }
    };

    /**
     * Moves the window from one position to another.
     */
    public static ValueAnimator create(final FloatWindow window, Point from, Point to) {
        ValueAnimator animator = ValueAnimator.ofObject(POINT_EVALUATOR, from, to);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point point = (Point) animation.getAnimatedValue();
                // The params object is changed in place on every frame, and updateLayout is called
                // only after both coordinates are set.
                WindowManager.LayoutParams params = window.getLayoutParams();
                params.x = point.x;
                params.y = point.y;
                window.updateLayout();
            }
        });
        return animator;
    }

    /**
     * Fades the view in.
     */
    public static Animator animate(View view, AnimatorListenerAdapter listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setDuration(300);
        // The listener gets this fade's start, end and cancel events; a cancelled fade leaves the
        // alpha at the value it had reached.
        animator.addListener(listener);
        return animator;
    }
}
