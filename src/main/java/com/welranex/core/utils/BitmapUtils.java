package com.welranex.core.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Bitmap 拼接、裁剪与叠加。The results are new bitmaps; the sources are left as they are.
 * toJpegDataUri encodes one for a web page.
 */
public class BitmapUtils {

    /**
     * The bitmap as a JPEG data URI for a web page: quality 100, or 40 when that is over 2 MB.
     */
    public static String toJpegDataUri(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        if (bos.size() > 1024 * 1024 * 2) {
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos);
        }
        bos.close();
        // NO_WRAP keeps the base64 text on one line, as a data URI requires.
        return "data:image/jpeg;base64," + Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Puts the bitmaps side by side from left to right, aligned at the top; null entries are
     * skipped. The result is as wide as all of them and as high as the highest.
     */
    public static Bitmap join(Bitmap... bitmaps) {
        int width = 0;
        int height = 0;
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                width += bitmap.getWidth();
                height = Math.max(height, bitmap.getHeight());
            }
        }
        Bitmap result = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int left = 0;
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, left, 0, null);
                left += bitmap.getWidth();
            }
        }
        return result;
    }

    /**
     * A bitmap of the same size that keeps the source only inside the rectangle left inset by
     * the four amounts in pixels, and is transparent elsewhere. For example clip(star, 0, 0,
     * width / 2, 0) keeps the left half of a star.
     */
    public static Bitmap clip(Bitmap source, int left, int top, int right, int bottom) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Rect keep = new Rect(Math.max(0, left), Math.max(0, top), width - Math.max(0, right), height - Math.max(0, bottom));
        if (keep.width() > 0 && keep.height() > 0) {
            new Canvas(result).drawBitmap(source, keep, keep, null);
        }
        return result;
    }

    /**
     * Draws foreground over background, both from the top left corner; the result is large enough
     * for both.
     */
    public static Bitmap merge(Bitmap foreground, Bitmap background) {
        int width = Math.max(foreground.getWidth(), background.getWidth());
        int height = Math.max(foreground.getHeight(), background.getHeight());
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(foreground, 0, 0, null);
        return result;
    }
}
