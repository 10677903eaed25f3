/*
 * Covers the four corners of its area with a solid color so that the area looks rounded. Each draw
 * builds one square bitmap, radius pixels wide, colored outside a quarter circle, then draws it
 * rotated into each corner.
 */
package com.welranex.widget.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.welranex.core.utils.ViewUtils;

public class CornerView extends View {

    private int color = Color.WHITE;
    private int radius = ViewUtils.dp2px(getContext(), 6.0F);

    public CornerView(Context context) {
        this(context, null);
    }

    public CornerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bitmap.createBitmap rejects a zero size, so a zero radius draws nothing.
        if (radius == 0) {
            return;
        }

        // 创建四分之一的圆角遮挡图片资源
        Bitmap bitmap = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < radius; i++) {
            for (int j = 0; j < radius; j++) {
                // 是否位于圆心坐标外部
                double ret = Math.pow(radius - i, 2) + Math.pow(radius - j, 2) - Math.pow(radius, 2);
                if (ret > 0) {
                    bitmap.setPixel(i, j, color);
                }
            }
        }

        // 绘制第一个角
        Matrix matrix = new Matrix();
        matrix.reset();
        canvas.drawBitmap(bitmap, matrix, null);

        // 绘制第2个角
        matrix.reset();
        // Rotating 90 degrees about (radius, radius) moves the bitmap into the square just to its
        // right. Shifting by width minus 2 × radius then puts it flush with the top-right corner.
        matrix.postRotate(90, radius, radius);
        matrix.postTranslate(canvas.getWidth() - 2 * radius, 0);
        canvas.drawBitmap(bitmap, matrix, null);

        // 绘制第3个角
        matrix.reset();
        matrix.postRotate(270, radius, radius);
        matrix.postTranslate(0, canvas.getHeight() - 2 * radius);
        canvas.drawBitmap(bitmap, matrix, null);

        // 绘制第4个角
        matrix.reset();
        matrix.postRotate(180, radius, radius);
        matrix.postTranslate(canvas.getWidth() - 2 * radius, canvas.getHeight() - 2 * radius);
        canvas.drawBitmap(bitmap, matrix, null);
    }

    public void setStyle(float radius, int color) {
        // Rounds to the nearest pixel, so 6.6 becomes 7.
        this.radius = (int) (radius + 0.5f);
        this.color = color;
    }
}
