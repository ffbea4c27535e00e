/*
 * Tests the colour picker end to end without a real screen. A bitmap with one marked centre pixel
 * and a red pixel to its right is packed into a padded RGBA Image, and a shadow ImageReader hands
 * that frame to whatever acquires it. Consent to capture is faked with a proxy IMediaProjection
 * wrapped in a binder, and it is delivered as the result that PermissionScreenCaptureActivity
 * receives. The first test checks that a refusal leaves the picker off, that consent turns on the
 * magnifier and that later toggles ask no more; the second drags the magnifier across the edges
 * and reads the label position kept by the canvas shadow.
 */
package com.tencent.visualchecker.control;

import static com.tencent.visualchecker.TestSupport.idle;
import static com.tencent.visualchecker.TestSupport.tapMenuButton;
import static com.tencent.visualchecker.TestSupport.toasts;
import static com.tencent.visualchecker.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.compat.Compatibility;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tencent.vell.visualchecker.R;
import com.tencent.visualchecker.activity.PermissionScreenCaptureActivity;
import com.tencent.visualchecker.overlay.ArcMenu;
import com.tencent.visualchecker.overlay.MagnifierPage;
import com.tencent.visualchecker.util.MathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

/**
 * The host's part of screen capture: the system's consent is answered here, and the mirror that
 * a device writes into the ImageReader is a frame handed out by a shadow. Screen 320 x 470; the
 * magnifier (140 px) shows 11 x 11 screen pixels as 12 px blocks, 132 px in all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ColourPickerTest.MirroredImageReader.class, ColourPickerTest.LabelCanvas.class})
public class ColourPickerTest {

    // CENTRE sits at (160, 235), the middle of the 320 x 470 screen, and RIGHT one pixel to its
    // right, so the magnifier's centre block and its neighbour can be told apart from BACKGROUND.
    private static final int BACKGROUND = 0xFF102030, CENTRE = 0xFF336699, RIGHT = 0xFFCC0000;

    @Implements(ImageReader.class)
    public static class MirroredImageReader extends ShadowImageReader {
        static Image frame;

        @Implementation
        protected Image acquireLatestImage() {
            return frame;
        }
    }

    /** Keeps the last text drawn and where, which the default graphics mode does not paint. */
    @Implements(Canvas.class)
    public static class LabelCanvas extends ShadowLegacyCanvas {
        /**
         * Only the last call survives, so a check reads the label of the most recent draw.
         */
        static String text;
        static float x, y;

        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            LabelCanvas.text = text;
            LabelCanvas.x = x;
            LabelCanvas.y = y;
        }
    }

    /** The screen as the mirror hands it on: the host bitmap's pixel bytes, rows padded by 8 pixels. */
    private static Image frameOf(Bitmap screen) {
        // For 320 px the rowStride is 1312 bytes against 1280 bytes of pixels, so a reader that
        // ignored the stride would slip 8 more pixels on each row and miss the marked pixels.
        final int width = screen.getWidth(), height = screen.getHeight(), rowStride = (width + 8) * 4;
        ByteBuffer pixels = ByteBuffer.allocate(width * height * 4);
        // Copies the bitmap's pixels into the packed buffer in their memory order, which the Image
        // below reports as RGBA_8888.
        screen.copyPixelsToBuffer(pixels);
        final byte[] bytes = new byte[rowStride * height];
        for (int row = 0; row < height; row++) {
            // Each row goes to the start of its padded slot, and the last 32 bytes of every slot
            // stay zero.
            System.arraycopy(pixels.array(), row * width * 4, bytes, row * rowStride, width * 4);
        }
        final Image.Plane plane = new Image.Plane() {
            public int getRowStride() {
                return rowStride;
            }

            public int getPixelStride() {
                return 4;
            }

            public ByteBuffer getBuffer() {
                // A new wrapper on each call, so each reader starts at position 0 over the same
                // bytes.
                return ByteBuffer.wrap(bytes);
            }
        };
        return new Image() {
            public int getFormat() {
                return PixelFormat.RGBA_8888;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            public long getTimestamp() {
                return 0;
            }

            public int getTransform() {
                return 0;
            }

            public int getScalingMode() {
                return 0;
            }

            public Image.Plane[] getPlanes() {
                return new Image.Plane[] {plane};
            }

            // Closing does nothing, so the same frame can be acquired and read again after the
            // code under test closes it.
            public void close() {
            }
        };
    }

    /** The system's consent, as getMediaProjection reads it. */
    private static Intent consent() {
        final Binder token = new Binder();
        // asBinder gives a stable token, applyVirtualDisplayFlags passes the flags through
        // unchanged, getTaskId reports no task, any other boolean method says true and the rest
        // return null.
        final Object projection = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return token;
                        case "applyVirtualDisplayFlags":
                            return args[0];
                        case "getTaskId":
                            return -1;
                        default:
                            return method.getReturnType() == boolean.class ? true : null;
                    }
                });
        // Stub.asInterface asks queryLocalInterface first, so returning the proxy here hands it
        // over without any transaction.
        Binder binder = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return (IInterface) projection;
            }
        };
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        return new Intent().putExtras(extras);
    }

    @Before
    public void mirrorTheScreen() {
        // This app targets below 34, where a device does not ask for a registered callback.
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                // Every change id is reported enabled except this one.
                return changeId != 269849258L;
            }
        });
        // The same size as the screen the class comment gives, so screen coordinates map one to
        // one onto bitmap pixels.
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        screen.eraseColor(BACKGROUND);
        screen.setPixel(160, 235, CENTRE);
        screen.setPixel(161, 235, RIGHT);
        MirroredImageReader.frame = frameOf(screen);
    }

    /** Taps rl_picker, which asks for consent, and answers it. */
    private static void tapPickerAndAnswer(int result) {
        // tapMenuButton opens the arc menu and clicks the button, and the last toast shows that
        // the tap took the path that asks for consent.
        tapMenuButton(R.id.rl_picker);
        assertEquals("开启取色服务", toasts().get(toasts().size() - 1));
        // The picker starts PermissionScreenCaptureActivity through the application, and since
        // Robolectric does not start it, its launch intent is replayed into a built instance.
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity asking = Robolectric.buildActivity(PermissionScreenCaptureActivity.class, launch).setup().get();
        Intent request = shadowOf(asking).getNextStartedActivityForResult().intent;
        // The consent extras go only with RESULT_OK; a cancel carries no data.
        shadowOf(asking).receiveResult(request, result, result == Activity.RESULT_OK ? consent() : null);
        // 1.5 s of looper time lets the result be handled and the asking activity finish.
        idle(1500);
        assertTrue(asking.isFinishing());
    }

    private static Bitmap magnified() {
        ImageView view = MagnifierPage.getInstance().findView(R.id.magnifier);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void pickerAsksOnceThenMagnifiesTheScreenCentreWithGridMarkAndColourAndToggles() {
        MainController controller = MainController.getInstance();
        // Lets the controller's posted setup run before the menu is used.
        idle(100);
        MagnifierPage magnifier = MagnifierPage.getInstance();
        View button = ArcMenu.getInstance().findView(R.id.rl_picker);

        // Refusing first shows that a cancelled ask leaves the picker off and the magnifier
        // hidden, and that the next tap asks again.
        tapPickerAndAnswer(Activity.RESULT_CANCELED);
        assertFalse(controller.isPickerEnabled());
        assertFalse(magnifier.isShown());

        tapPickerAndAnswer(Activity.RESULT_OK);
        assertTrue(controller.isPickerEnabled());
        assertTrue(button.isSelected());
        assertTrue(magnifier.isShown());
        Bitmap picture = magnified();
        // 11 blocks of 12 px each.
        assertEquals(132, picture.getWidth());
        // 66 = 5 x 12 + 6 falls in block 5, the middle of 0..10, which samples screen x 160; 78
        // falls in block 6, which samples x 161.
        assertEquals(CENTRE, picture.getPixel(66, 66));
        assertEquals(RIGHT, picture.getPixel(78, 66));
        assertEquals(BACKGROUND, picture.getPixel(30, 30));
        // 84 is the first column of block 7, where the grey grid line is drawn; 30 is mid-block,
        // so it shows the sampled colour.
        assertEquals(Color.GRAY, picture.getPixel(84, 30));
        // The centre block spans 60 to 71; just left of it the mark is white at 59 and black at
        // 57.
        assertEquals(Color.WHITE, picture.getPixel(59, 66));
        assertEquals(Color.BLACK, picture.getPixel(57, 66));
        // The hex RGB of the centre pixel, with alpha dropped.
        assertEquals("#336699", LabelCanvas.text);

        // Drains the queued starts, so a new ask after the toggles would be the only one left.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // The asks so far.
        }
        tapMenuButton(R.id.rl_picker);
        assertFalse(magnifier.isShown());
        assertFalse(button.isSelected());
        tapMenuButton(R.id.rl_picker);
        assertTrue(magnifier.isShown());
        assertTrue(button.isSelected());
        // With consent already held, the two taps only hide and show the magnifier, and nothing
        // asks again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void draggingSamplesAgainCropsAtTheEdgesAndKeepsTheLabelOffThem() {
        // An even count loses one pixel, so that one sits in the centre.
        assertEquals(45, MathUtil.calcSampleSize(46));
        // Pulls the current frame from the reader before the frame is set to null below.
        ScreenCapture.getInstance().updateScreenshot();
        MagnifierPage magnifier = MagnifierPage.getInstance();
        idle(100);
        // With the screen unchanged the reader has no new frame, and the last one is kept.
        MirroredImageReader.frame = null;
        magnifier.refresh();
        // Shown away from the centre at (100, 235); the drag below moves the sampled point.
        magnifier.show(100, 235);
        idle(100);
        View view = magnifier.findView(R.id.magnifier);
        touch(view, MotionEvent.ACTION_DOWN, 100, 235);
        // Moving to (160, 235) resamples around CENTRE.
        touch(view, MotionEvent.ACTION_MOVE, 160, 235);
        assertEquals(CENTRE, magnified().getPixel(66, 66));
        assertEquals("#336699", LabelCanvas.text);

        // At the left edge the part off the screen stays empty and the label goes right.
        touch(view, MotionEvent.ACTION_MOVE, 0, 235);
        // At x 0 the centre block samples screen x 0, so block 2 at pixel 30 maps to x -3, off the
        // screen, and stays 0, while block 8 at pixel 100 maps to x 3.
        assertEquals(0, magnified().getPixel(30, 66));
        assertEquals(BACKGROUND, magnified().getPixel(100, 66));
        assertEquals("#102030", LabelCanvas.text);
        // The label goes to the side away from the nearest edge: right at the left edge, left at
        // the right edge, and below or above it at the top and bottom corners.
        assertTrue(LabelCanvas.x > 66);
        touch(view, MotionEvent.ACTION_MOVE, 320, 235);
        assertTrue(LabelCanvas.x < 66);
        touch(view, MotionEvent.ACTION_MOVE, 0, 0);
        assertTrue(LabelCanvas.x > 66 && LabelCanvas.y > 66);
        touch(view, MotionEvent.ACTION_MOVE, 320, 469);
        assertTrue(LabelCanvas.x < 66 && LabelCanvas.y < 66);
        magnifier.hide();
    }
}
