/*
 * Turns a view into a bitmap and writes bitmaps to a file or to the shared Pictures album. save
 * writes through a FileOutputStream. save2Album goes through MediaStore from Android 10 on; on
 * older versions it calls save on the public Pictures folder and asks the media scanner to index
 * the file. Both savers close their stream through closeQuietly and, when asked, recycle the
 * bitmap after writing, whether or not the write worked.
 */
package com.welranex.core.image.tools;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片保存与截图
 */
public class ImageUtils {

    /**
     * Draws the view as it is laid out now into a new bitmap; null when it has no size yet.
     */
    public static Bitmap view2Bitmap(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 keeps transparency at 4 bytes a pixel, so a 1080x1920 view takes 8,294,400
        // bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // draw renders the view and its children onto the bitmap at their current layout.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap to the file in the format, creating missing folders. With recycle the
     * bitmap is recycled afterwards. Returns whether the file was written.
     */
    public static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled() || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        // A missing folder that cannot be created ends the save before any file is opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        boolean result = false;
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // Quality 100; PNG is lossless and ignores this value.
            result = bitmap.compress(format, 100, os);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(os);
        }
        // The bitmap is recycled even after a failed write, so a caller passing true must not use
        // it again.
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Saves the bitmap as a new picture in the shared Pictures album and returns its Uri, or null
     * when it could not be saved. Before Android 10 this needs WRITE_EXTERNAL_STORAGE.
     */
    public static Uri save2Album(Context context, Bitmap bitmap, Bitmap.CompressFormat format, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // Any format other than JPEG and PNG is named webp; for the MIME type, jpg becomes
        // image/jpeg.
        String suffix = format == Bitmap.CompressFormat.JPEG ? "jpg" : format == Bitmap.CompressFormat.PNG ? "png" : "webp";
        String mimeType = "image/" + ("jpg".equals(suffix) ? "jpeg" : suffix);
        String fileName = System.currentTimeMillis() + "." + suffix;
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            // insert creates the album entry first and can return null, which leaves uri null and
            // skips the write.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                OutputStream os = null;
                boolean ok = false;
                try {
                    os = resolver.openOutputStream(uri);
                    ok = os != null && bitmap.compress(format, 100, os);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(os);
                }
                if (!ok) {
                    // A failed write deletes the entry so that no empty picture is left in the
                    // album.
                    resolver.delete(uri, null, null);
                    uri = null;
                }
            }
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File file = new File(dir, fileName);
            if (save(bitmap, file, format, false)) {
                uri = Uri.fromFile(file);
                // Asks the media scanner to add the new file so that gallery apps can list it.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
        }
        // Both paths share this recycle; save was called with false above, so the bitmap is
        // recycled once.
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return uri;
    }

    private static void closeQuietly(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
