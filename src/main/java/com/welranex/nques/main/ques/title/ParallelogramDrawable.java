/*
 * Strokes a parallelogram outline inside its bounds, slanted by the given angle, for use as a view
 * background. The path is rebuilt only when the bounds change, so draw just strokes the stored
 * path. The stroke width is used in pixels exactly as passed.
 */
package com.welranex.nques.main.ques.title;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/*
 * 绘制平行四边形的边框
 */

public class ParallelogramDrawable extends Drawable {

    // 画笔
    private Paint mPaint = new Paint();
    // 路径
    private Path mPath;
    // 角度
    private float mAngle;

    /**
     * @param angle       角度(以度为单位)
     * @param color       边框颜色
     * @param borderWidth 边框宽度(px)
     */
    public ParallelogramDrawable(float angle, int color, float borderWidth) {
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(borderWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPath = new Path();
        mAngle = angle;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The stroke width is truncated to whole pixels and taken off each side so the outline
        // stays inside the bounds.
        int borderWidth = (int) mPaint.getStrokeWidth();
        int boundLeft = bounds.left + borderWidth;
        int boundTop = bounds.top + borderWidth;
        int boundRight = bounds.right - borderWidth;
        int boundBottom = bounds.bottom - borderWidth;
        // The slant uses the tangent of half of mAngle. Bounds 0,0,100,30 with a 3 px stroke give
        // an inner height of 24, and at 15 degrees tan(7.5°) × 24 ≈ 3.2, so 3; the corners are
        // then (6,3), (97,3), (94,27) and (3,27).
        int oblique = (int) (Math.tan(mAngle * Math.PI / (360.0)) * (boundBottom - boundTop));
        // 左上角顶点left + oblique, top
        // 右上角顶点right, top
        // 右下角顶点right - oblique, bottom
        // 左下角顶点left, bottom
        mPath.reset();
        mPath.moveTo(boundLeft + oblique, boundTop);
        mPath.lineTo(boundRight, boundTop);
        mPath.lineTo(boundRight - oblique, boundBottom);
        mPath.lineTo(boundLeft, boundBottom);
        mPath.close();
    }

}
