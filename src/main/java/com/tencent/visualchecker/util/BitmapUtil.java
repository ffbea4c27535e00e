/*
 * Decodes images from content URIs with power-of-two downsampling and edits ARGB bitmaps pixel by
 * pixel: it cuts a centred region, draws a grid and outlines a centred square. loadBitmap calls
 * decode twice, first for the bounds only and then for the pixels. The drawing methods all go
 * through fill, which clips each rectangle to the bitmap, so callers may pass coordinates beyond
 * its edges.
 */
package com.tencent.visualchecker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    /**
     * Decodes the image under the options, which also receive its size.
     */
    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        // openInputStream may return null, and that case becomes an IOException here; the finally
        // block closes the stream whether decoding returns or throws.
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Decodes the image, shrunk by the largest power of two that keeps it at least reqWidth
     * wide.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int reqWidth) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        // With inJustDecodeBounds no bitmap comes back, but outWidth is set, and it is -1 when the
        // stream is not a decodable image.
        if (options.outWidth <= 0) {
            throw new IOException("not an image: " + uri);
        }
        int sampleSize = 1;
        // Example: outWidth 1080 and reqWidth 300 give 1080/2 = 540 ≥ 300, so the size becomes 2;
        // then 1080/4 = 270 < 300 stops the loop, and the decoded width is 540. A reqWidth of 0 or
        // less keeps the full size.
        while (reqWidth > 0 && options.outWidth / (sampleSize * 2) >= reqWidth) {
            sampleSize *= 2;
        }
        // A fresh Options drops inJustDecodeBounds, so this second pass returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + uri);
        }
        return bitmap;
    }

    /**
     * The w x h region centred on (x, y); the parts outside the screen stay transparent.
     */
    public static Bitmap cropRegion(Bitmap bitmap, int x, int y, int w, int h, int screenW, int screenH) {
        Bitmap region = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int left = x - w / 2;
        int top = y - h / 2;
        int fromX = Math.max(left, 0);
        int fromY = Math.max(top, 0);
        // The source is clamped to both the screen and the bitmap size. Example: x 2 and w 11 give
        // left -3, fromX 0 and toX 8, so 8 columns are copied into region columns 3 to 10.
        int toX = Math.min(left + w, Math.min(screenW, bitmap.getWidth()));
        int toY = Math.min(top + h, Math.min(screenH, bitmap.getHeight()));
        // A region lying wholly outside the screen or the bitmap copies nothing and stays fully
        // transparent.
        if (toX > fromX && toY > fromY) {
            int[] pixels = new int[(toX - fromX) * (toY - fromY)];
            bitmap.getPixels(pixels, 0, toX - fromX, fromX, fromY, toX - fromX, toY - fromY);
            region.setPixels(pixels, 0, toX - fromX, fromX - left, fromY - top, toX - fromX, toY - fromY);
        }
        return region;
    }

    private static void fill(Bitmap bitmap, int left, int top, int right, int bottom, int color) {
        // Fills the half-open box [left, right) × [top, bottom) after clipping it to the bitmap;
        // it sets one pixel at a time, so the cost grows with the area.
        for (int y = Math.max(top, 0); y < Math.min(bottom, bitmap.getHeight()); y++) {
            for (int x = Math.max(left, 0); x < Math.min(right, bitmap.getWidth()); x++) {
                bitmap.setPixel(x, y, color);
            }
        }
    }

    /**
     * A line of the given stroke every cell pixels, across and down.
     */
    public static void drawGrid(Bitmap bitmap, int cell, int color, int stroke) {
        // Running i up to the larger side serves both directions in one loop, and fill drops lines
        // past the shorter side. Example: a 100×60 bitmap with cell 20 gets vertical lines at 0 to
        // 80, but horizontal ones only at 0 to 40. cell must be above 0, or the loop never ends.
        for (int i = 0; i < Math.max(bitmap.getWidth(), bitmap.getHeight()); i += cell) {
            fill(bitmap, i, 0, i + stroke, bitmap.getHeight(), color);
            fill(bitmap, 0, i, bitmap.getWidth(), i + stroke, color);
        }
    }

    /**
     * The outline of a square reaching half pixels from the centre every way.
     */
    public static void drawCenterMark(Bitmap bitmap, int half, int color, int stroke) {
        int cx = bitmap.getWidth() / 2;
        int cy = bitmap.getHeight() / 2;
        // Example: an 11×11 bitmap with half 3 and stroke 1 has its centre at (5,5) and spans 2 to
        // 8 exclusive, so the edges fall on rows 2 and 7 and columns 2 and 7.
        int left = cx - half, top = cy - half, right = cx + half, bottom = cy + half;
        fill(bitmap, left, top, right, top + stroke, color);
        fill(bitmap, left, bottom - stroke, right, bottom, color);
        fill(bitmap, left, top, left + stroke, bottom, color);
        fill(bitmap, right - stroke, top, right, bottom, color);
    }
}
