/*
 * Replaces its character range with a fixed label: its own text, centered inside a stroked
 * parallelogram outline that slants to the right. getSize reports getIntrinsicWidth, so the line
 * reserves space for the text plus both slanted edges and an 8dp margin. draw then rebuilds mRect
 * from the line's x, top and bottom, builds the outline path from that rect, and draws the text
 * followed by the path. The host text, the range and the paint passed in are ignored.
 */
package com.welranex.nques.common.event.title;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ForumTitleReplacementSpan extends ReplacementSpan {

    private String mText;
    private Rect mRect;
    private Paint mTextPaint;
    private Paint mBorderPaint;
    private Path mPath;
    private Context mContext;
    private float mAngle;

    /**
     * textSize is in sp and strokeWidth in dp; both are converted to pixels here with the
     * context's display metrics. The angle is halved before tan is applied, so 15 gives tan(7.5°)
     * ≈ 0.132.
     */
    public ForumTitleReplacementSpan(Context context, String text, float textSize, int textColor, float angle, float strokeWidth) {
        this.mContext = context;
        this.mText = text;
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize(sp2px(textSize));

        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(textColor);
        mBorderPaint.setStrokeWidth(dp2px(strokeWidth));
        mBorderPaint.setStyle(Paint.Style.STROKE);

        mPath = new Path();
        mAngle = angle;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                       @Nullable Paint.FontMetricsInt fm) {
        // fm is left untouched, so the line's height still comes from the host paint.
        return getIntrinsicWidth();
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        // The rect spans the reserved width horizontally and the whole line from top to bottom
        // vertically.
        initRect((int) x, top, (int) (getIntrinsicWidth() + x), bottom);
        Rect bounds = getBounds();
        initBorderPath(bounds);

        int textWidth = getTextWidth(mText, mTextPaint);
        int boundWidth = getBoundWidth();
        int boundHeight = getBoundHeight();
        // Centers the text in the reserved width using integer division: a width of 100 and text
        // of 70 put the text at x + 15.
        int textX = (int) (x + (boundWidth - textWidth) / 2);
        // Places the text's visual middle at half the line height, measured from the line top.
        int baseline = bounds.top + getBaseLineByMidLine(boundHeight / 2, mTextPaint);

        canvas.drawText(mText, textX, baseline, mTextPaint);
        // The outline is drawn after the text, so the stroke lies on top of any overlap.
        canvas.drawPath(mPath, mBorderPaint);
    }

    private void initRect(int l, int t, int r, int b) {
        mRect = new Rect(l, t, r, b);
    }

    private Rect getBounds() {
        return mRect;
    }

    /**
     * 为边缘画笔路径元素赋值
     */
    private void initBorderPath(Rect rect) {

        int textHeight = getIntrinsicHeight();
        int strokeWidth = (int) mBorderPaint.getStrokeWidth();


        // Insetting by the stroke width keeps the stroke inside the rect.
        int left = rect.left + 1 * strokeWidth;
        int right = rect.right - 1 * strokeWidth;
        int rectHEight = rect.bottom - rect.top;

        // Half of the gap between the line height and the label's intrinsic height. Removing it
        // from top and bottom makes the outline hug the text rather than fill the line.
        int t = (rectHEight - textHeight) / 2;
        int top = rect.top + t + 1 * strokeWidth;
        int bottom = rect.bottom - t - 1 * strokeWidth;

        // Horizontal slant offset, truncated to an int. Angle 15 with an outline 30px tall gives
        // 30 × 0.132 ≈ 3.95, which becomes 3.
        int skew = (int) (Math.tan(mAngle * Math.PI / 360) * (bottom - top));

        mPath.reset();

        // The top-left corner is pushed right and the bottom-right corner pulled left by the skew,
        // which leans the shape like italic text.
        mPath.moveTo(left + skew, top);
        mPath.lineTo(right, top);
        mPath.lineTo(right - skew, bottom);
        mPath.lineTo(left, bottom);
        mPath.close();
    }

    private int getTextWidth(String text, Paint textPaint) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    private int getTextHeight(String text, Paint textPaint) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    private int getBaseLineByMidLine(int midLine, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so half the text's full height minus the descent lands the baseline
        // below midLine. With ascent -30 and descent 8, the baseline sits 11px below midLine.
        return (int) (midLine + (fm.descent - fm.ascent) / 2 - fm.descent);
    }

    private int getBoundWidth() {
        Rect bounds = getBounds();
        return bounds.right - bounds.left;
    }

    private int getBoundHeight() {
        Rect bounds = getBounds();
        return bounds.bottom - bounds.top;
    }

    public int getIntrinsicHeight() {
        // Measured glyph height plus 6dp of padding.
        return getTextHeight(mText, mTextPaint) + dp2px(6);
    }

    public int getIntrinsicWidth() {
        // Text width, plus the skew for each of the two slanted sides, plus 8dp. The cast
        // truncates a single skew before it is doubled.
        return getTextWidth(mText, mTextPaint) + (int) (getIntrinsicHeight() * Math.tan(mAngle * Math.PI / 360)) * 2 + dp2px(8);
    }

    private int dp2px(float dp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel.
        return (int) (dp * density + 0.5f);
    }

    private int sp2px(float sp) {
        float density = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * density + 0.5f);
    }
}
