/*
 * Checks how a design image picked through the arc menu is sized and shown. Each image is a blank
 * PNG written with desktop ImageIO and served by the shadow content resolver under a media URI;
 * addImage replays the pick through ImagePickerActivity and answers it. One test checks
 * DensityScale's ratio on an hdpi screen. The other follows a cancel, a wide image and an
 * exact-width image, the one-time tips, the visibility toggle resetting opacity, and a large image
 * whose drag stops at the screen width.
 */
package com.tencent.visualchecker.control;

import static com.tencent.visualchecker.TestSupport.idle;
import static com.tencent.visualchecker.TestSupport.tapMenuButton;
import static com.tencent.visualchecker.TestSupport.toasts;
import static com.tencent.visualchecker.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tencent.vell.visualchecker.R;
import com.tencent.visualchecker.activity.ImagePickerActivity;
import com.tencent.visualchecker.overlay.ArcMenu;
import com.tencent.visualchecker.overlay.ImagePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DesignImageTest {

    /**
     * Only the size matters; the pixels are whatever a fresh BufferedImage holds.
     */
    private static Uri image(String name, int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    /** Taps rl_add and answers the system picker with the given image, or cancels it. */
    private static void addImage(Uri picked) {
        // The add button launches ImagePickerActivity through the application; the launch is
        // replayed into a built instance, whose own ACTION_PICK is then answered.
        tapMenuButton(R.id.rl_add);
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, launch).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(picker).receiveResult(pick, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(picked));
        idle(100);
        assertTrue(picker.isFinishing());
    }

    private static Bitmap shownBitmap() {
        return ((BitmapDrawable) ImagePage.getInstance().<android.widget.ImageView>findView(R.id.iv_img)
                .getDrawable()).getBitmap();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-hdpi")
    public void sizesScaleByTheScreenWidthsReferenceDensity() {
        // 720 px wide at density 1.5, where the 720 px reference is density 2.
        assertEquals(750, DensityScale.getInstance().scaleValue(1000));
        assertEquals(810, DensityScale.getInstance().scaleValue(1080));
    }

    @Test
    public void pickedImageShowsSizedForTheScreenAtHalfOpacityWithTipsOnceAndTogglesVisibility() throws Exception {
        MainController controller = MainController.getInstance();
        idle(100);
        ImagePage page = ImagePage.getInstance();
        View visible = ArcMenu.getInstance().findView(R.id.rl_visble);

        // A cancelled pick leaves no image, so the visibility button has nothing to show and only
        // toasts.
        addImage(null);
        assertFalse(page.isShown());
        tapMenuButton(R.id.rl_visble);
        assertEquals("暂未添加设计图", toasts().get(toasts().size() - 1));

        addImage(image("wide", 1280, 100));
        assertTrue(page.isShown());
        // The bitmap shown is 320 px wide, the screen's width, for a 1280 px file.
        assertEquals(320, shownBitmap().getWidth());
        assertEquals(0.5f, page.<View>findView(R.id.iv_img).getAlpha(), 0f);
        assertTrue(visible.isSelected());
        View iKnow = page.getRootView().findViewById(R.id.tv_i_know);
        assertNotNull(iKnow);
        // Dismissing the tips removes their view from the page's tree, and the next image does not
        // bring them back.
        iKnow.performClick();
        assertNull(page.getRootView().findViewById(R.id.tv_i_know));

        addImage(image("exact", 320, 100));
        assertTrue(page.isShown());
        assertEquals(320, shownBitmap().getWidth());
        assertNull(page.getRootView().findViewById(R.id.tv_i_know));

        tapMenuButton(R.id.rl_visble);
        assertFalse(page.isShown());
        assertFalse(visible.isSelected());
        // Opacity changed while the page is hidden is not kept: showing it again brings it back to
        // 0.5.
        page.applyAlpha(0.9f);
        tapMenuButton(R.id.rl_visble);
        assertTrue(page.isShown());
        assertTrue(visible.isSelected());
        assertEquals(0.5f, page.<View>findView(R.id.iv_img).getAlpha(), 0f);
        assertTrue(controller.isVisibleOn());

        // A design larger than the screen shows at its own pixel size, unscaled, from the top
        // left, and a drag keeps it covering the screen's width.
        addImage(image("tall", 900, 1600));
        ImageView view = page.findView(R.id.iv_img);
        // 450 x 800 is half the file's size, and the identity matrix shows that the view draws the
        // bitmap without further scaling.
        assertEquals(450, view.getWidth());
        assertEquals(800, view.getHeight());
        assertEquals(0, view.getLeft());
        assertEquals(0, view.getTop());
        assertTrue(view.getImageMatrix().isIdentity());
        // The drag is (-200, -300). The top follows it to -300, but the left stops at 320 - 450 =
        // -130, so the right edge still reaches 320.
        touch(view, MotionEvent.ACTION_DOWN, 100, 400);
        touch(view, MotionEvent.ACTION_MOVE, -100, 100);
        touch(view, MotionEvent.ACTION_UP, -100, 100);
        assertEquals(-130, view.getLeft());
        assertEquals(-300, view.getTop());
        assertEquals(320, view.getRight());
    }
}
