/*
 * Draws a bubble in one fixed color, with white centered text and a small downward triangle under
 * it, placed at a horizontal offset inside a container of known width. Callers set the text,
 * container width, offset and, optionally, the margin. draw then clamps the offset so the bubble
 * keeps that margin from both container edges, and slides the triangle by the amount clamped away.
 * Intrinsic size comes from the text plus padding, with a minimum width and the triangle height
 * added.
 */
package com.welranex.nques.question.forum.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.welranex.nques.question.R;

public class BubbleDrawable extends Drawable {
    private Context mContext;
    private Paint mPaint;
    private Path mPath;
    private Paint mTextPaint;
    private int mContainerWidth;
    private float MARGIN_CONTAINER_LEFT_OR_RIGHT = 10f; // 气泡距离容器左右侧最小距离
    /**
     * A negative value means unset: the next draw replaces it with MARGIN_CONTAINER_LEFT_OR_RIGHT
     * in pixels, so a negative value passed to setMargin is replaced the same way.
     */
    private int mMarginContainer = -1;
    private int mHorizonOffset = 0;

    private static final int CORNER = 2;
    private static final float PADDING_TOP_AND_BOTTOM = 5f;
    private static final float PADDING_LEFT_AND_RIGHT = 8f;
    private static final float MIN_WIDTH = 80f;
    private static final float FONT_SIZE = 14f;
    private static final int TRIANGLE_SIZE = 6;

    private static final int BG_COLOR = 0xfff05022;
    private String mText;

    public BubbleDrawable(Context context) {
        mContext = context;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(BG_COLOR);
        mPaint.setStyle(Paint.Style.FILL);

        mPath = new Path();

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(sp2px(FONT_SIZE));
        Typeface typeface = ResourcesCompat.getFont(mContext, R.font.avenir_heavy);
        mTextPaint.setTypeface(typeface);
        mPath = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        final int width = getWidthByBounds(bounds);
        final int height = getHeightByBound(bounds);

        initTrianglePath(mPath, dp2px(TRIANGLE_SIZE));

        canvas.save();

        if (mMarginContainer < 0) {
            mMarginContainer = dp2px(MARGIN_CONTAINER_LEFT_OR_RIGHT);
        }
        // 偏移量只在本次绘制中被限制在容器范围内
        int horizonOffset = mHorizonOffset;
        int leftOrRightLimit = 0;
        // Example: margin 20, width 200 and container 500 allow offsets from 20 to 280. An offset
        // of 5 draws at 20 with leftOrRightLimit -15, and an offset of 320 draws at 280 with +40.
        // The limit is added to the triangle's x so its tip stays under the wanted position.
        if (horizonOffset < mMarginContainer) {
            leftOrRightLimit = horizonOffset - mMarginContainer;
            horizonOffset = mMarginContainer;
        } else if (horizonOffset > (mContainerWidth - mMarginContainer - width)) {
            leftOrRightLimit = horizonOffset - (mContainerWidth - mMarginContainer - width);
            horizonOffset = mContainerWidth - mMarginContainer - width;
        }
        canvas.translate(horizonOffset, 0);

        // 画三角形
        canvas.save();
        // Centers the triangle's base, which is 1.5 times its height, on the bubble's middle and
        // adds the clamped amount; y puts it in the bottom TRIANGLE_SIZE strip below the
        // rectangle.
        canvas.translate(width / 2 - (int) (dp2px(TRIANGLE_SIZE) * 1.5f) / 2 + leftOrRightLimit, height - dp2px(TRIANGLE_SIZE));
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
        // 绘制圆角背景
        canvas.drawRoundRect(0, 0, bounds.right, bounds.bottom - dp2px(TRIANGLE_SIZE), dp2px(CORNER), dp2px(CORNER), mPaint);
        // 绘制文字
        int offsetX = (width - getTextWidth(mText, mTextPaint)) / 2;
        // The baseline centers the glyph box on the middle of the rectangle part, not of the whole
        // bounds.
        int offsetY = getBaseLineByMidLine(((bounds.bottom - dp2px(TRIANGLE_SIZE)) / 2), mTextPaint);
        canvas.drawText(mText, offsetX, offsetY, mTextPaint);
        canvas.restore();
    }

    // 设置在父容器的偏移量
    public void offsetHorizon(int horizonOffset) {
        mHorizonOffset = horizonOffset;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setContainerWidth(int containerWidth) {
        mContainerWidth = containerWidth;
    }

    private int getWidthByBounds(Rect rect) {
        return rect.right - rect.left;
    }

    private int getHeightByBound(Rect rect) {
        return rect.bottom - rect.top;
    }

    private void initTrianglePath(Path path, int size) {
        int baseWidth = (int) (size * 1.5f);
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(baseWidth, 0);
        path.lineTo(baseWidth / 2, size);
        path.close();
    }

    /**
     * Measures the tight pixel bounds of the glyphs; text must be set before draw or
     * getIntrinsicWidth, since text.length() is called on it.
     */
    private int getTextWidth(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    private int getTextHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return (int) (metrics.bottom - metrics.top);
    }

    /**
     * ascent is negative, so (descent - ascent) / 2 - descent is how far the baseline sits below
     * the box's center; ascent -20 and descent 6 give 13 - 6 = 7, so midLine 30 yields baseline
     * 37.
     */
    private int getBaseLineByMidLine(int midLine, Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float distance = (metrics.descent - metrics.ascent) / 2 - metrics.descent;
        return (int) (midLine + distance);
    }

    @Override
    public int getIntrinsicWidth() {
        // Example at density 2: text 50 px plus 16 px padding is 66, below the 160 px minimum, so
        // 160 is returned.
        int width = getTextWidth(mText, mTextPaint) + dp2px(PADDING_LEFT_AND_RIGHT);
        return width < dp2px(MIN_WIDTH) ? dp2px(MIN_WIDTH) : width;
    }

    @Override
    public int getIntrinsicHeight() {
        // Uses the font box from top to bottom rather than the glyph bounds, so the height does
        // not change with the text.
        return getTextHeight(mTextPaint) + dp2px(PADDING_TOP_AND_BOTTOM) + dp2px(TRIANGLE_SIZE);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28.
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    private int sp2px(float sp) {
        return (int) (sp * mContext.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public void setMargin(int margin) {
        mMarginContainer = margin;
    }
}
