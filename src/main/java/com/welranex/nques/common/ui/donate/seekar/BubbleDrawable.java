/*
 * Draws the seek bar's value bubble: a filled rounded rectangle, a downward triangle beneath it
 * and white text centred in the body. Callers set the text, the container width and a horizontal
 * offset. draw then moves the bubble along x by that offset, keeps it inside the container's side
 * margins, and shifts the triangle back by the clamped amount so it still points at the requested
 * spot. Intrinsic width and height come from the measured text plus padding and the triangle, so
 * the text must be set before the bubble is sized or drawn.
 */
package com.welranex.nques.common.ui.donate.seekar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.welranex.nques.common.R;

/*
    trianglePath这个组合路径 添加三个角
    然后通过getIntrinsicWidth()获取字体宽度 加上padding 得出view的宽度

 */

public class BubbleDrawable extends Drawable {
    private static final float FONT_SIZE = 14f;
    private static final int BG_COLOR = 0xFFF05022;
    private static final int CORNER = 2;
    private static final int TRIANGLE_SIZE = 6;
    private static final float MIN_WIDTH = 80f;
    private static final float PADDING_TOP_AND_BOTTOM = 5f; //上下边距
    private static final float PADDING_LEFT_AND_RIGHT = 8f; //左右内边距 字体到边界的距离
    private Context mContext;

    private Paint mPaint;
    private Paint mTextPaint;
    private String mText;

    private Path mPath;
    private float MARGIN_CONTAINER_LEFT_OR_RIGHT = 10f;
    /**
     * A value of -1 means unset: the first draw replaces it with the 10dp default in pixels,
     * unless setMargin has already stored a non-negative value.
     */
    private int mMarginContainer = -1;

    /**
     * Requested left x of the bubble inside the container, in pixels, before clamping.
     */
    private int mHorizonOffset = 0;
    private int mContainerWidth; //整个容器布局宽度

    public BubbleDrawable(Context context) {
        this.mContext = context;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(BG_COLOR);
        mPaint.setStyle(Paint.Style.FILL);

        mPath = new Path();

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(sp2px(FONT_SIZE));
        mTextPaint.setTypeface(ResourcesCompat.getFont(this.mContext, R.font.avenir_heavy));
        mPath = new Path();

    }
    @Override
    public void draw(@NonNull Canvas canvas) {

        Rect rect = getBounds();

        int width = getWidthByBounds(rect);
        int height = getHeightByBound(rect);

        initTrianglePath(mPath, dp2px(TRIANGLE_SIZE));

        canvas.save();

        if (mMarginContainer < 0) {
            mMarginContainer = dp2px(MARGIN_CONTAINER_LEFT_OR_RIGHT);
        }

        int diff = 0;
        int canvasOffsetX = mHorizonOffset;

        // keep the bubble inside the container margins; the triangle is shifted by the clamped amount
        if (canvasOffsetX < mMarginContainer) {
            // Worked case at density 1 with margin 10, container 500 and width 80: an offset of 5
            // gives diff -5 and x 10. An offset of 450 is past 500 - 10 - 80 = 410, so diff is 40
            // and x is 410.
            diff = canvasOffsetX - mMarginContainer;
            canvasOffsetX = mMarginContainer;
        } else if (canvasOffsetX > (mContainerWidth - mMarginContainer - width)) {
            diff = canvasOffsetX - (mContainerWidth - mMarginContainer - width);
            canvasOffsetX = (mContainerWidth - mMarginContainer - width);
        }

        canvas.translate(canvasOffsetX, 0);
        //画三角形
        canvas.save();
        // Centres the triangle under the body (half the width minus half the triangle's width),
        // then adds diff to undo the clamp. With width 80, a 6px triangle that is 9px wide and
        // diff 40, it lands at 40 - 4 + 40 = 76, in the bottom strip of the bounds that is one
        // triangle high.
        canvas.translate(width/2 - (int) (1.5 * dp2px(TRIANGLE_SIZE))/2 + diff, height - dp2px(TRIANGLE_SIZE));
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
        //画背景
        canvas.drawRoundRect(0, 0, rect.right, rect.bottom - dp2px(TRIANGLE_SIZE),
                dp2px(CORNER), dp2px(CORNER), mPaint);

        // Text is centred horizontally in the bubble and vertically in the body above the
        // triangle; mText must be non-null because its length is measured.
        int offsetWidth = (width - getTextWidth(mText, mTextPaint)) / 2;
        int offsetHeight = (rect.bottom - dp2px(TRIANGLE_SIZE)) / 2;
        int baseLine = getBaseLineByMidLine(offsetHeight, mTextPaint);
        canvas.drawText(mText, offsetWidth, baseLine, mTextPaint);

        canvas.restore();


    }

    public void offsetHorizon(int offset) {
        this.mHorizonOffset = offset;
    }

    public void setText(String text) {
        this.mText = text;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setContainerWidth(int width) {
        this.mContainerWidth = width;
    }

    /**
     * 根据bound获取宽度
     */
    private int getWidthByBounds(Rect rect) {
        return rect.right - rect.left;
    }

    private int getHeightByBound(Rect rect) {
        return rect.bottom - rect.top;
    }

    /**
     * The triangle is 1.5 times as wide as it is tall, with its apex pointing down at half the
     * width; the int cast drops fractions, so a size of 17 gives a width of 25.
     */
    private void initTrianglePath(Path path, int triangleSize) {
        int width = (int) (1.5 * triangleSize);
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width / 2, triangleSize);
        path.close();
    }

    private int getTextWidth(String str, Paint paint) {
        Rect r = new Rect();
        paint.getTextBounds(str, 0, str.length(), r);
        return r.width();
    }

    private int getTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return (int) (fontMetrics.bottom - fontMetrics.top);
    }

    /**
     * Turns a vertical centre line into a text baseline: ascent is negative, so (descent - ascent)
     * / 2 is half the font's height, and subtracting descent moves from the centre down to the
     * baseline.
     */
    private int getBaseLineByMidLine(int midLine, Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return (int) (midLine + ((fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent));
    }

    @Override
    public int getIntrinsicWidth() {

        // Text width plus a single 8dp padding, never narrower than 80dp, so short labels such as
        // a one-digit number get the minimum width.
        int width = getTextWidth(mText, mTextPaint) + dp2px(PADDING_LEFT_AND_RIGHT);

        return width < dp2px(MIN_WIDTH) ? dp2px(MIN_WIDTH) : width;
    }

    @Override
    public int getIntrinsicHeight() {
        int textHeight = getTextHeight(mTextPaint);
        // Full font height from top to bottom, plus 5dp padding and the 6dp triangle.
        return textHeight + dp2px(PADDING_TOP_AND_BOTTOM) + dp2px(TRIANGLE_SIZE);
    }
    /**
     * Rounds to the nearest pixel: 6dp at density 2.75 is 16.5, and adding 0.5 gives 17 after
     * truncation.
     */
    private int dp2px(float dp) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private int sp2px(float sp) {
        final float scale = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    /**
     * A non-negative value here replaces the 10dp default that draw would otherwise compute.
     */
    public void setMargin(int margin) {
        this.mMarginContainer = margin;
    }

}
