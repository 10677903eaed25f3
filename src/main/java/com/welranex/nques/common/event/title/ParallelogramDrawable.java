/*
 * Strokes a parallelogram outline that fills its bounds; ForumTitleView uses it as a tag border.
 * The path is rebuilt only in onBoundsChange, so draw just strokes the cached path, and nothing
 * shows before bounds are set. The geometry matches ForumTitleReplacementSpan: edges are inset by
 * the stroke width, and the top edge is shifted right by a skew taken from half the angle.
 */
package com.welranex.nques.common.event.title;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ParallelogramDrawable extends Drawable {

    private Paint mPaint;
    private Path mPath;
    private float mAngle;

    /**
     * strokeWidth is already in pixels, and the angle is in degrees.
     */
    public ParallelogramDrawable(float angle, int color, float strokeWidth) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);

        mPath = new Path();
        mAngle = angle;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        int strokeWidth = (int) mPaint.getStrokeWidth();
        int left = bounds.left + 1 * strokeWidth;
        int top = bounds.top +  1 * strokeWidth;
        int right = bounds.right - 1 * strokeWidth;
        int bottom = bounds.bottom - 1 * strokeWidth;

        // Angle 15 with 20px between top and bottom gives tan(7.5°) × 20 ≈ 2.6, truncated to 2.
        int skew = (int) (Math.tan(mAngle * Math.PI / 360) * (bottom - top));
        mPath.reset();
        mPath.moveTo(left + skew, top);
        mPath.lineTo(right, top);
        mPath.lineTo(right - skew, bottom);
        mPath.lineTo(left, bottom);
        mPath.close();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Only an outline is drawn, leaving the rest of the bounds see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
