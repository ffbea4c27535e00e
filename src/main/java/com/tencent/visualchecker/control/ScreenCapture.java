/*
 * Captures the screen through MediaProjection and builds magnified sample images of it. Creation
 * reads the app context and sizes an ImageReader to the screen. The caller stores the permission
 * result with setResultCode and setResultData, then calls startCapture, which obtains the
 * projection once and, after one second, mirrors the display into the reader. updateScreenshot
 * copies the latest frame into the stored bitmap, and createSampleBitmap crops that bitmap at a
 * point, enlarges the crop and draws a grid, a hex color label and a centre mark on it.
 */
package com.tencent.visualchecker.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.visualchecker.App;
import com.tencent.visualchecker.util.BitmapUtil;
import com.tencent.visualchecker.util.DeviceInfo;
import com.tencent.visualchecker.util.MathUtil;
import com.tencent.visualchecker.overlay.MagnifierPage;

import java.nio.ByteBuffer;

public class ScreenCapture {

    /**
     * Where the color label sits relative to the centre of the sample bitmap, as placed by
     * drawLabel.
     */
    public enum LabelPosition {
        TOP, BOTTOM, LEFT, RIGHT, UPPER_LEFT, LOWER_LEFT, UPPER_RIGHT, LOWER_RIGHT
    }

    private Context context;
    private MediaProjectionManager projectionManager;
    private WindowManager windowManager;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private int screenWidth;
    private int screenHeight;
    private int densityDpi;

    /**
     * Permission result passed to getMediaProjection; 0 and null until the setters are called.
     */
    private int resultCode = 0;
    private Intent resultData = null;

    /**
     * Latest frame copied from the reader; null until updateScreenshot first succeeds, and
     * createSampleBitmap returns null until then.
     */
    private Bitmap captureBitmap;
    /**
     * Bound to the looper of the thread that first calls getInstance, which must have one; the
     * delayed virtual display creation runs on that thread.
     */
    private Handler handler = new Handler();

    // 单例模式
    public static final ScreenCapture getInstance() {
        return ScreenCaptureHolder.instance;
    }

    // 取坐标点的十六进制颜色值
    private String getPixelHex(Bitmap bitmap, int x, int y) {
        // 坐标纠正
        if (x < 0) {
            x = 0;
        } else if (x >= bitmap.getWidth()) {
            x = bitmap.getWidth() - 1;
        }

        if (y < 0) {
            y = 0;
        } else if (y >= bitmap.getHeight()) {
            y = bitmap.getHeight() - 1;
        }

        // The coordinates were clamped into the bitmap above, so x = -5 becomes 0 and x = 1080 on
        // a 1080-wide bitmap becomes 1079; the result has the form #RRGGBB, with alpha dropped.
        int pixel = bitmap.getPixel(x, y);
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);

        return String.format("#%02X%02X%02X", red, green, blue);
    }

    // 加载标签到图像
    private void drawLabel(Bitmap bitmap, String text, LabelPosition labelPosition) {
        // 得到图片尺寸
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Canvas canvas = new Canvas(bitmap);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(40);
        Rect bounds = new Rect();
        // The bounds measure the string at text size 40, so the label's width and height follow
        // its length.
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = bounds.width();
        int textHeight = bounds.height();

        // 计算标签的位置
        int textPosx = 0;
        int textPosy = 0;
        int rectPosy = 0;
        // Sideways and diagonal labels keep a gap of one twentieth of the width from the centre,
        // e.g. 20 px on a 400 px wide bitmap.
        int space = width / 20;

        // textPosy is the text baseline and rectPosy the top of its background, one text height
        // apart up to integer rounding. TOP and BOTTOM centre the text horizontally and move it
        // two text heights up or down. LEFT and RIGHT keep it vertically centred, ending or
        // starting one space from the centre line. The corner cases add one text height plus space
        // vertically.
        switch (labelPosition) {
            case TOP:
                textPosx = (width - textWidth) / 2;
                textPosy = (height + textHeight) / 2 - 2 * textHeight;
                rectPosy = (height - textHeight) / 2 - 2 * textHeight;
                break;
            case BOTTOM:
                textPosx = (width - textWidth) / 2;
                textPosy = (height + textHeight) / 2 + 2 * textHeight;
                rectPosy = (height - textHeight) / 2 + 2 * textHeight;
                break;
            case LEFT:
                textPosx = (width / 2) - textWidth - space;
                textPosy = (height + textHeight) / 2;
                rectPosy = (height - textHeight) / 2;
                break;
            case RIGHT:
                textPosx = (width / 2) + space;
                textPosy = (height + textHeight) / 2;
                rectPosy = (height - textHeight) / 2;
                break;
            case UPPER_LEFT:
                textPosx = (width / 2) - textWidth - space;
                textPosy = (height + textHeight) / 2 - textHeight - space;
                rectPosy = (height - textHeight) / 2 - textHeight - space;
                break;
            case UPPER_RIGHT:
                textPosx = (width / 2) + space;
                textPosy = (height + textHeight) / 2 - textHeight - space;
                rectPosy = (height - textHeight) / 2 - textHeight - space;
                break;
            case LOWER_LEFT:
                textPosx = (width / 2) - textWidth - space;
                textPosy = (height + textHeight) / 2 + textHeight + space;
                rectPosy = (height - textHeight) / 2 + textHeight + space;
                break;
            case LOWER_RIGHT:
                textPosx = (width / 2) + space;
                textPosy = (height + textHeight) / 2 + textHeight + space;
                rectPosy = (height - textHeight) / 2 + textHeight + space;
                break;
            default:
                break;
        }

        // 背景色
        Paint rectPaint = new Paint();
        rectPaint.setColor(Color.BLACK);
        // Alpha 100 of 255 leaves the image partly visible behind the label.
        rectPaint.setAlpha(100);
        RectF rect = new RectF();
        // The box extends width/45 left and width/40 right of the text, height/100 above and
        // height/45 below; on a 450 × 450 bitmap that is 10, 11, 4 and 10 px.
        rect.left = textPosx - width / 45;
        rect.top = rectPosy - height / 100;
        rect.right = textPosx + textWidth + width / 40;
        rect.bottom = rectPosy + textHeight + height / 45;

        // draw rect
        canvas.drawRoundRect(rect, 10, 10, rectPaint);
        // draw text
        canvas.drawText(text, textPosx, textPosy, textPaint);

    }

    /**
     * Called once from the constructor; the reader takes the same width and height as the virtual
     * display created later, so frames arrive at that size.
     */
    private void initDisplay() {
        projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = DeviceInfo.getScreenWidth(context);
        screenHeight = DeviceInfo.getScreenHeight(context);
        DisplayMetrics dp = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dp);
        // The display's density is passed unchanged to the virtual display.
        densityDpi = dp.densityDpi;

        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
    }

    private void ensureProjection() {
        // Created only once and then reused, so a result code and data set after the first
        // startCapture have no effect.
        if (mediaProjection == null) {
            mediaProjection = projectionManager.getMediaProjection(getResultCode(), getResultData());
        }
    }

    private void createVirtualDisplay() {
        // AUTO_MIRROR shows the default display's content on the reader's surface, where each new
        // frame becomes an Image.
        virtualDisplay = mediaProjection.createVirtualDisplay("capture_screen",
                screenWidth,
                screenHeight,
                densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(),
                null,
                null);
    }

    private Bitmap acquireScreenshot() {
        // Closing the image, also on an exception, returns its buffer to the reader, which holds
        // only 2 images.
        try (Image image = imageReader.acquireLatestImage()) {
            // This is null when no new frame has arrived, and the caller then keeps the last
            // screenshot.
            if (image != null) {
                int width = image.getWidth();
                int height = image.getHeight();
                final Image.Plane[] planes = image.getPlanes();
                final ByteBuffer buffer = planes[0].getBuffer();
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                // Rows may be longer than width × pixelStride, so the padding is counted in whole
                // pixels; with width 1080, pixelStride 4 and rowStride 4352 it is (4352 − 4320) /
                // 4 = 8, giving a 1088-pixel-wide bitmap.
                int pixelPadding = (rowStride - pixelStride * width) / pixelStride;
                // create bitmap
                Bitmap bitmap = Bitmap.createBitmap(width + pixelPadding, height, Bitmap.Config.ARGB_8888);
                // The padded width makes each bitmap row as long as a buffer row, so pixels line
                // up; the next line crops off the padding columns.
                bitmap.copyPixelsFromBuffer(buffer);
                return Bitmap.createBitmap(bitmap, 0, 0, width, height);
            }
        } catch (Exception e) {
            // An exception is printed and yields null, just like a missing frame.
            e.printStackTrace();
        }
        return null;
    }

    // 建立采样点位图
    public Bitmap createSampleBitmap(int x, int y, int pixels, LabelPosition labelPosition) {
        if (captureBitmap == null)
            return null;

        String pixelHex = getPixelHex(captureBitmap, x, y);
        // magnifierSize / pixels is integer division done before calcSampleSize; sampleSize
        // becomes the side of the square region cropped at (x, y).
        int sampleSize = MathUtil.calcSampleSize(MagnifierPage.getInstance().getMagnifierSize() / pixels);
        // Scaling the sampleSize square to sampleSize × pixels without filtering turns each
        // captured pixel into a hard-edged pixels × pixels block; sampleSize 15 and pixels 20 give
        // a 300 px square.
        int snapshotLength = sampleSize * pixels;
        Bitmap tmpBitmap = processBitmap(captureBitmap, x, y, sampleSize, sampleSize);

        // 缩放
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(tmpBitmap, snapshotLength, snapshotLength, false);

        // 加灰色格子
        BitmapUtil.drawGrid(scaledBitmap, pixels, Color.GRAY, 1);
        // 加标签
        drawLabel(scaledBitmap, pixelHex, labelPosition);
        // 加中间标记
        BitmapUtil.drawCenterMark(scaledBitmap, pixels / 2 + 1, Color.WHITE, 2);
        // White is drawn first and black second with a size argument 2 larger (6 and 8 when pixels
        // is 10); both come after the grid and label, so the marks lie on top of them.
        BitmapUtil.drawCenterMark(scaledBitmap, pixels / 2 + 3, Color.BLACK, 2);
        return scaledBitmap;
    }

    /**
     * Crops through BitmapUtil, passing the current screen size from DeviceInfo along with the
     * region.
     */
    public Bitmap processBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        return BitmapUtil.cropRegion(bitmap, x, y, width, height, DeviceInfo.getScreenWidth(context),
                DeviceInfo.getScreenHeight(context));
    }

    /**
     * Must be set before the first startCapture, since ensureProjection reads these values only
     * once.
     */
    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultData(Intent resultData) {
        this.resultData = resultData;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getResultData() {
        return resultData;
    }

    /**
     * updateScreenshot finds no frame until the delayed virtual display delivers images, so calls
     * in the first second leave the stored bitmap as it was.
     */
    public void startCapture() {
        ensureProjection();
        // 延时发出截屏命令
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                createVirtualDisplay();
            }
        }, 1000);
    }

    // 更新截屏，重新创建位图
    public void updateScreenshot() {
        // This replaces the stored frame, and keeps it when no new image is available.
        Bitmap bitmap = acquireScreenshot();
        if (bitmap != null)
            captureBitmap = bitmap;
    }

    /**
     * Reads App.getAppContext, so getInstance must not be called before App.onCreate has run, or
     * initDisplay gets a null context.
     */
    private ScreenCapture() {
        context = App.getAppContext();
        initDisplay();
    }

    // 内部类
    private static class ScreenCaptureHolder {
        /**
         * The JVM creates the instance once, when getInstance first uses the holder class.
         */
        private static final ScreenCapture instance = new ScreenCapture();
    }

}
