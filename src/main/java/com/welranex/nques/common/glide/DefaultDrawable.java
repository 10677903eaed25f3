/*
 * Placeholder drawable that fills its canvas with one color and draws a short white text centered
 * over it, used for user avatars while loading or on failure. The text size is picked again on
 * every draw from the canvas width.
 */
package com.welranex.nques.common.glide;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.welranex.core.ProxyApplication;
import com.welranex.core.utils.ViewUtils;

//自定义默认的图片加载背景
public class DefaultDrawable extends Drawable {

    private Paint mTextPaint;
    private String mText;
    private int mColor;

    public DefaultDrawable(String text, int color) {
        mText = text;
        mColor = color;
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(ViewUtils.sp2px(ProxyApplication.get(), 20));
    }


    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(mColor);
        // Size steps by canvas width: up to 25dp gives 10sp, up to 60dp 14sp, up to 80dp 20sp,
        // wider 22sp; a 48dp canvas gets 14sp.
        if (canvas.getWidth() <= ViewUtils.dp2px(ProxyApplication.get(), 25))
            mTextPaint.setTextSize(ViewUtils.sp2px(ProxyApplication.get(), 10));
        else if (canvas.getWidth() <= ViewUtils.dp2px(ProxyApplication.get(), 60))
            mTextPaint.setTextSize(ViewUtils.sp2px(ProxyApplication.get(), 14));
        else if (canvas.getWidth() <= ViewUtils.dp2px(ProxyApplication.get(), 80))
            mTextPaint.setTextSize(ViewUtils.sp2px(ProxyApplication.get(), 20));
        else
            mTextPaint.setTextSize(ViewUtils.sp2px(ProxyApplication.get(), 22));

        Rect bounds = getBounds();
        int texW = getTextWidth(mText, mTextPaint);
        int width = bounds.width();
        int height = bounds.height();
        // Horizontal center minus 1dp: bounds 100px wide and text 40px wide start at left + 30px -
        // 1dp.
        int startX = bounds.left + (width - texW) / 2 - ViewUtils.dp2px(ProxyApplication.get(), 1);//补偿操作
        // The vertical middle of the bounds is turned into a baseline, since drawText places text
        // by its baseline.
        int textBaseHeight = bounds.top + getBaseLineByMidLine(height / 2, mTextPaint);
        canvas.drawText(mText, startX, textBaseHeight, mTextPaint);

    }


    private int getTextWidth(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    private int getTextHeight(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * 传进来的是文字中线的位置
     * 需要将其转换为以基线为准
     */
    private int getBaseLineByMidLine(int midline, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so half the font height minus descent is the midline-to-baseline
        // offset; ascent -20 and descent 5 give 12.5 - 5 = 7.5, so midline 50 yields 57 after the
        // int cast.
        return (int) (midline + ((fm.descent - fm.ascent) / 2.0f - fm.descent));
    }


    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reported translucent as the text is drawn over the fill.
        return PixelFormat.TRANSLUCENT;
    }
}
