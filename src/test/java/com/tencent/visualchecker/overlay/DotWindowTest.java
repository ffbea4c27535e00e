package com.tencent.visualchecker.overlay;

import static com.tencent.visualchecker.TestSupport.idle;
import static com.tencent.visualchecker.TestSupport.tap;
import static com.tencent.visualchecker.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.vell.visualchecker.R;
import com.tencent.visualchecker.control.MainController;
import com.tencent.visualchecker.storage.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Screen 320 x 470 at density 1: the corner bands are 160 wide and 130 tall; the dot is 40 px.
 */
@RunWith(RobolectricTestRunner.class)
public class DotWindowTest {

    private DotWindow dot;
    private View dotView;

    @Before
    public void startTools() {
        PreferenceStore.getInstance().putBoolean("key_alreay_show_tips", true);
        MainController.getInstance();
        idle(100);
        dot = DotWindow.getInstance();
        dotView = dot.findView(R.id.iv_dot);
    }

    private void moveTo(int x, int y) {
        WindowManager.LayoutParams params = dot.getLayoutParams();
        params.x = x;
        params.y = y;
        dot.updateLayout();
        idle(10);
    }

    /** Drags the dot's centre by (dx, dy), releases it and lets the snap run. */
    private Point drag(int dx, int dy) {
        Point c = dot.getCenter();
        touch(dotView, MotionEvent.ACTION_DOWN, c.x, c.y);
        touch(dotView, MotionEvent.ACTION_MOVE, c.x + dx, c.y + dy);
        idle(10);
        touch(dotView, MotionEvent.ACTION_UP, c.x + dx, c.y + dy);
        idle(1000);
        return new Point(dot.getLayoutParams().x, dot.getLayoutParams().y);
    }

    @Test
    public void dragMovesSnapsTapTogglesMenuAndOpenMenuHoldsTheDot() {
        assertTrue(dot.isShown());
        // From the middle band to the middle band: the window moves by the finger's movement.
        assertEquals(new Point(270 - 100, 162 + 20), drag(-100, 20));
        // Into the right top band: it slides to the right edge, centre on the band's lower line.
        assertEquals(new Point(280, 110), drag(60, -100));

        Point c = dot.getCenter();
        tap(dotView, c.x, c.y);
        idle(1000);
        assertTrue(ArcMenu.getInstance().isExpanded());
        assertTrue(ArcMenu.getInstance().isShown());

        assertEquals(new Point(280, 110), drag(-100, 100));

        tap(dotView, c.x, c.y);
        idle(1000);
        assertFalse(ArcMenu.getInstance().isExpanded());
        assertFalse(ArcMenu.getInstance().isShown());
    }

    @Test
    public void releaseInEachCornerBandSnapsToThatEdgeAndTheMiddleStays() {
        // Each drag is long enough not to be a tap.
        moveTo(0, 20);
        assertEquals(new Point(0, 110), drag(20, 0));
        moveTo(180, 20);
        assertEquals(new Point(280, 110), drag(20, 0));
        moveTo(0, 400);
        assertEquals(new Point(0, 470 - 130 - 20), drag(20, 0));
        moveTo(180, 400);
        assertEquals(new Point(280, 470 - 130 - 20), drag(20, 0));
        moveTo(80, 200);
        assertEquals(new Point(100, 200), drag(20, 0));
    }
}
