/*
 * Arranges its children evenly along an arc and moves them between that arc and its own centre.
 * onLayout places each child at its arc position; the collapsed look comes only from translations
 * that shift each child back onto the centre. The moving counter links toggle, childArrived and
 * onLayout: while it is above 0, toggle is refused, and onLayout leaves translation and visibility
 * alone so that a running animation is not reset.
 */
package com.tencent.visualchecker.widget.arclayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children on an arc round its centre, from one angle to another (degrees, clockwise
 * from the right). Collapsed, the children sit hidden in the centre; toggle moves them out and
 * back.
 */
public class ArcLayout extends ViewGroup {

    public interface OnLastExpandListener {
        void onLastExpand();
    }

    public interface OnLastHideListener {
        void onLastHide();
    }

    /**
     * The default span is the left half: 90° points straight down and 270° straight up, because
     * screen y grows downward.
     */
    private float fromAngle = 90, toAngle = 270;
    private int childPadding = 0;
    private boolean expanded = false;
    /**
     * Counts the children still travelling after the last toggle; 0 means they are all at rest.
     */
    private int moving = 0;
    private OnLastExpandListener onLastExpandListener;
    private OnLastHideListener onLastHideListener;

    public ArcLayout(Context context) {
        super(context);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setArcAngles(float fromAngle, float toAngle) {
        this.fromAngle = fromAngle;
        this.toAngle = toAngle;
        requestLayout();
    }

    public void setChildPadding(int childPadding) {
        this.childPadding = childPadding;
        requestLayout();
    }

    public void setOnLastExpandListener(OnLastExpandListener listener) {
        onLastExpandListener = listener;
    }

    public void setOnLastHideListener(OnLastHideListener listener) {
        onLastHideListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean canToggle() {
        return moving == 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with no limit, so each one reports its own size; the layout's own
        // size comes from the parent's spec and not from the children.
        measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        float cx = (r - l) / 2f, cy = (b - t) / 2f;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The radius keeps each child, taken by its larger side, childPadding inside the
            // shorter half of the layout. Example: a 400×300 layout with a 60×40 child and padding
            // 10 gives 150 - 10 - 30 = 110.
            float radius = Math.min(cx, cy) - childPadding - Math.max(w, h) / 2f;
            // Both end angles are used and the children are spaced evenly between them, while a
            // lone child sits at fromAngle. Example: three children from 90 to 270 get 90, 180 and
            // 270, which is bottom, left and top.
            double angle = Math.toRadians(count == 1 ? fromAngle
                    : fromAngle + (toAngle - fromAngle) * i / (count - 1));
            int left = Math.round(cx + (float) (radius * Math.cos(angle)) - w / 2f);
            int top = Math.round(cy + (float) (radius * Math.sin(angle)) - h / 2f);
            child.layout(left, top, left + w, top + h);
            if (moving == 0) {
                // At rest, the translations are worked out again from the new positions, so a
                // collapsed child stays on the centre after a resize.
                child.setTranslationX(expanded ? 0 : centerOffsetX(child));
                child.setTranslationY(expanded ? 0 : centerOffsetY(child));
                child.setVisibility(expanded ? VISIBLE : INVISIBLE);
            }
        }
    }

    private float centerOffsetX(View child) {
        // This is the distance from the child's centre to the layout's centre; used as a
        // translation, it draws the child on the centre.
        return getWidth() / 2f - (child.getLeft() + child.getRight()) / 2f;
    }

    private float centerOffsetY(View child) {
        return getHeight() / 2f - (child.getTop() + child.getBottom()) / 2f;
    }

    /**
     * Expands a collapsed arc and collapses an expanded one. The listeners run once the last
     * child has arrived.
     */
    public void toggle(boolean animate) {
        if (!canToggle()) {
            return;
        }
        // expanded flips at once, so isExpanded already reports the target state while the
        // children are still moving.
        expanded = !expanded;
        int count = getChildCount();
        // The count is set before the loop, so the instant childArrived calls of the non-animated
        // path count down from the full total. With no children it stays 0, and no listener runs.
        moving = count;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Every child is made visible first so that a collapse can be seen; childArrived hides
            // them again when the last one arrives.
            child.setVisibility(VISIBLE);
            float x = expanded ? 0 : centerOffsetX(child);
            float y = expanded ? 0 : centerOffsetY(child);
            if (animate) {
                // Each child starts 30 ms after the one before, so with five children the last one
                // ends 320 ms after toggle. setListener replaces any earlier listener on the
                // child's animator, and onAnimationEnd also runs when an animation is cancelled.
                child.animate().translationX(x).translationY(y).setDuration(200).setStartDelay(i * 30)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                childArrived();
                            }
                        });
            } else {
                child.setTranslationX(x);
                child.setTranslationY(y);
                childArrived();
            }
        }
    }

    private void childArrived() {
        // When the count is already 0, a stray call is ignored; otherwise each call takes one
        // child off, and only the call that brings the count to 0 goes on.
        if (moving == 0 || --moving > 0) {
            return;
        }
        if (expanded) {
            if (onLastExpandListener != null) {
                onLastExpandListener.onLastExpand();
            }
        } else {
            // Hiding waits until every child has reached the centre; once invisible, the children
            // neither draw nor receive touches.
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(INVISIBLE);
            }
            if (onLastHideListener != null) {
                onLastHideListener.onLastHide();
            }
        }
    }
}
