package com.tencent.visualchecker.overlay;

import static com.tencent.visualchecker.TestSupport.idle;
import static com.tencent.visualchecker.TestSupport.toasts;
import static com.tencent.visualchecker.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.vell.visualchecker.R;
import com.tencent.visualchecker.control.MainController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Screen 320 x 470; the design image is 200 x 100 at the top left.
 */
@RunWith(RobolectricTestRunner.class)
public class PageDragListenerTest {

    private View image;

    /** A two-finger event: the first finger at (50, 50), the second at (150, y2). */
    private void twoFingers(int action, float y2) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 50;
        coords[0].y = 50;
        coords[1].x = 150;
        coords[1].y = y2;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        image.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(float dx, float dy) {
        touch(image, MotionEvent.ACTION_DOWN, 50, 50);
        touch(image, MotionEvent.ACTION_MOVE, 50 + dx, 50 + dy);
        touch(image, MotionEvent.ACTION_UP, 50 + dx, 50 + dy);
    }

    @Test
    public void oneFingerDragsInsideLimitsTwoFingersSetOpacityAndLongPressMagnifies() {
        MainController controller = MainController.getInstance();
        ImagePage page = ImagePage.getInstance();
        page.setBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        page.show();
        idle(100);
        image = page.findView(R.id.iv_img);

        drag(30, 40);
        assertEquals(30, image.getLeft());
        assertEquals(40, image.getTop());
        // Never past the left edge; a top below nine tenths of the screen drops the vertical part.
        drag(-100, 500);
        assertEquals(0, image.getLeft());
        assertEquals(200, image.getRight());
        assertEquals(40, image.getTop());

        // Up by 160 px raises the opacity by half a screen width's worth, clamped at 1; down by
        // 640 px lowers it to 0; up by 96 px gives 0.3.
        touch(image, MotionEvent.ACTION_DOWN, 50, 50);
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50);
        twoFingers(MotionEvent.ACTION_MOVE, -110);
        assertEquals(1f, image.getAlpha(), 0f);
        twoFingers(MotionEvent.ACTION_MOVE, 530);
        assertEquals(0f, image.getAlpha(), 0f);
        twoFingers(MotionEvent.ACTION_MOVE, 434);
        assertEquals(0.3f, image.getAlpha(), 1e-6f);
        // The rest of a two-finger gesture never drags.
        touch(image, MotionEvent.ACTION_MOVE, 90, 90);
        touch(image, MotionEvent.ACTION_UP, 90, 90);
        assertEquals(0, image.getLeft());

        // A new two-finger gesture starts from the opacity shown and from the second finger's own
        // height: up by 32 px gives 0.6, then down by 56 px 0.425.
        page.resetAlpha();
        touch(image, MotionEvent.ACTION_DOWN, 50, 50);
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250);
        twoFingers(MotionEvent.ACTION_MOVE, 218);
        assertEquals(0.6f, image.getAlpha(), 1e-6f);
        twoFingers(MotionEvent.ACTION_MOVE, 274);
        assertEquals(0.425f, image.getAlpha(), 1e-6f);
        touch(image, MotionEvent.ACTION_UP, 50, 50);

        controller.setPickerEnabled(true);
        touch(image, MotionEvent.ACTION_DOWN, 100, 200);
        idle(1000);
        MagnifierPage magnifier = MagnifierPage.getInstance();
        assertTrue(magnifier.isShown());
        assertEquals("放大镜不显示设计图", toasts().get(toasts().size() - 1));
        int x = magnifier.getLayoutParams().x, y = magnifier.getLayoutParams().y;
        assertEquals(100 - magnifier.getRootView().getWidth() / 2, x);
        touch(image, MotionEvent.ACTION_MOVE, 130, 240);
        assertEquals(x + 30, magnifier.getLayoutParams().x);
        assertEquals(y + 40, magnifier.getLayoutParams().y);
        touch(image, MotionEvent.ACTION_UP, 130, 240);
        assertEquals(0, image.getLeft());

        controller.setPickerEnabled(false);
        touch(image, MotionEvent.ACTION_DOWN, 100, 200);
        idle(1000);
        touch(image, MotionEvent.ACTION_UP, 100, 200);
        assertEquals("取色已关闭", toasts().get(toasts().size() - 1));
    }
}
