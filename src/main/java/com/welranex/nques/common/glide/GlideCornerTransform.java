/*
 * Glide bitmap transformation that center-crops the image to the requested size and draws it with
 * rounded corners, putting back square ones where a corner flag is false. When all four corners
 * are rounded a thin rounded border is stroked on top. equals, hashCode and updateDiskCacheKey
 * build the transform's identity from the corner size and the four flags, so Glide's caches keep
 * results for different settings apart.
 */
package com.welranex.nques.common.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * 四个圆角
 */

public class GlideCornerTransform extends BitmapTransformation {

    /**
     * Mixed first into the disk cache key so it is tied to this transformation.
     */
    private static final String ID = "com.welranex.core.image.glide.GlideCornerTransform";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);
    /**
     * Corner radius in pixels, already converted from dp by the constructor.
     */
    public int mCornerSize;
    /**
     * One flag per corner: true rounds that corner, false keeps it square.
     */
    public boolean[] mIsCorners;

    public GlideCornerTransform(Context context, int cornerSize) {
        // Default rounds all four corners.
        this(context, cornerSize, new boolean[] {
                true,
                true,
                true,
                true
        });
    }

    /**
     * arrange: leftTop rightTop rightBottom leftBottom
     */
    public GlideCornerTransform(Context context, int cornerSize, boolean[] corners) {
        // dp to px with rounding: density 1.5 and cornerSize 5 give 7.5 + 0.5 = 8px.
        mCornerSize = (int)(context.getResources().getDisplayMetrics().density * cornerSize + 0.5);
        // A null array or one whose length is not 4 throws, so transform can index all four flags
        // without checks.
        if (corners != null && corners.length == 4) {
            mIsCorners = corners;
        } else
            throw new RuntimeException("corners[] length must equal 4!");
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        //使图片去除scaleType属性
        Bitmap centerCropBitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);//生成一个新图片
        // Nothing to draw on if the crop fails, so null is passed back.
        if (centerCropBitmap == null) return null;

        // Reuses a pooled bitmap of the cropped size when there is one, otherwise allocates a new
        // one.
        Bitmap bitmap = pool.get(centerCropBitmap.getWidth(), centerCropBitmap.getHeight()
                , Bitmap.Config.ARGB_8888);
        if (bitmap == null)
            bitmap = Bitmap.createBitmap(centerCropBitmap.getWidth(), centerCropBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        // The shader paints the cropped pixels into any shape drawn with this paint, so the shapes
        // below cut out or put back image areas.
        paint.setShader(new BitmapShader(centerCropBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));// 给该属性设置上渲染
        paint.setAntiAlias(true); //抗锯齿
        RectF rectF = new RectF(0f, 0f, centerCropBitmap.getWidth(), centerCropBitmap.getHeight());
        // Draws the whole image with all four corners rounded first.
        canvas.drawRoundRect(rectF, mCornerSize, mCornerSize, paint);
        // Filling a square of the radius at a non-rounded corner with the same shader puts back
        // the pixels the round rect cut off; flags {true, true, false, false} round only the top
        // two corners.
        if (!mIsCorners[0])
            canvas.drawRect(0, 0, mCornerSize, mCornerSize, paint);
        if (!mIsCorners[1])
            canvas.drawRect(centerCropBitmap.getWidth() - mCornerSize, 0, centerCropBitmap.getWidth(), mCornerSize, paint);
        if (!mIsCorners[2])
            canvas.drawRect(centerCropBitmap.getWidth() - mCornerSize, centerCropBitmap.getHeight() - mCornerSize, centerCropBitmap.getWidth(), centerCropBitmap.getHeight(), paint);
        if (!mIsCorners[3])
            canvas.drawRect(0, centerCropBitmap.getHeight() - mCornerSize, mCornerSize, centerCropBitmap.getHeight(), paint);

        //增加border
        if (mIsCorners[0] && mIsCorners[1] && mIsCorners[2] && mIsCorners[3]) {
            Paint paintBorder = new Paint();
            paintBorder.setStyle(Paint.Style.STROKE);
            paintBorder.setStrokeWidth(1);
            paintBorder.setColor(0x000FFEEE);
            RectF rectFBorder = new RectF(0f, 0f, centerCropBitmap.getWidth(), centerCropBitmap.getHeight());
            canvas.drawRoundRect(rectFBorder, mCornerSize, mCornerSize, paintBorder);
        }

        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        // equals, hashCode and updateDiskCacheKey use mCornerSize and mIsCorners. A field
        // that changes the output has to be added to all three together.
        if (o instanceof GlideCornerTransform)
            return ((GlideCornerTransform) o).mCornerSize == mCornerSize
                    && Arrays.equals(((GlideCornerTransform) o).mIsCorners, mIsCorners);
        else
            return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, mixed with a fixed seed.
        return Util.hashCode(-1466572869, Util.hashCode(mCornerSize, Arrays.hashCode(mIsCorners)));
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The ID goes first, then the fields that change the output.
        messageDigest.update(ID_BYTES);
        // The corner size follows the ID as 4 big-endian bytes, then one byte per corner flag.
        messageDigest.update(ByteBuffer.allocate(4).putInt(mCornerSize).array());
        messageDigest.update(new byte[] {
                (byte) (mIsCorners[0] ? 1 : 0),
                (byte) (mIsCorners[1] ? 1 : 0),
                (byte) (mIsCorners[2] ? 1 : 0),
                (byte) (mIsCorners[3] ? 1 : 0)
        });
    }
}
