/*
 * Draws a short label inside a slanted four-sided outline in place of a span of text, using one
 * color for both the label and its outline. getSize reports a width built from the label's glyph
 * bounds plus the slant and some padding. draw uses that same width to rebuild the bounding
 * rectangle, recompute the outline path and place the label in its center. The rectangle and path
 * are rebuilt on every draw call, so nothing from an earlier layout is kept. Text size and border
 * width are converted to pixels once, in the constructor.
 */
package com.welranex.nques.main.ques.title;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.style.ReplacementSpan;

/**
 * 论坛帖子标题ReplacementSpan
 */
public class ForumTitleReplacementSpan extends ReplacementSpan {

    private Context mContext;
    // 需要显示的文字
    private String mText;
    // 角度
    private float mAngle;
    // 边界
    private Rect mRect;
    // 画笔
    private Paint mBorderPaint;
    // 文字画笔
    private Paint mTextPaint;
    // 路径
    private Path mPath;

    /**
     * @param context        上下文
     * @param text           标签文字
     * @param textSize       文字大小(sp)
     * @param color          颜色(边框颜色和文字颜色都是它)
     * @param angle          角度(以度为单位)
     * @param borderWidth    边框宽度(dp)
     */
    public ForumTitleReplacementSpan(Context context, String text, float textSize, int color, float angle, float borderWidth) {
        mContext = context;
        mText = text;
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(color);
        mTextPaint.setTextSize(sp2px(textSize));
        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(color);
        mBorderPaint.setStrokeWidth(dp2px(borderWidth));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mPath = new Path();
        mAngle = angle;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The width is recomputed from the label text on each call and does not depend on the
        // replaced characters; fm is left unchanged, so the line height comes from the surrounding
        // text.
        return getIntrinsicWidth();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The rectangle spans the full line height from top to bottom, and its width repeats
        // getSize, so the drawn area matches the space reserved in the line.
        initRect((int) x, top, (int) (x + getIntrinsicWidth()), bottom);
        Rect rect = getBounds();
        initBorderPath(rect);
        int textWidth = getTextWidth(mText, mTextPaint);
        int boundWidth = getBoundWidth();
        int boundHeight = getBoundHeight();
        // Centers the label horizontally: with a 60 px box and a 40 px label, marginLeft is 10 and
        // the text starts 10 px right of x.
        int marginLeft = (boundWidth - textWidth) / 2;
        int left = (int) (x + marginLeft);
        // The midline is half the line height, measured from rect.top, which is added back when
        // drawing.
        int baseLine = getBaseLineByMidLine(boundHeight / 2, mTextPaint);
        canvas.drawText(mText, left, rect.top + baseLine, mTextPaint);
        canvas.drawPath(mPath, mBorderPaint);
    }

    /*
     * 初始化矩形
     * */
    private void initRect(int l, int t, int r, int b) {
        mRect = new Rect(l, t, r, b);
    }

    /*
     * 获取矩形
     * */
    private Rect getBounds() {
        return mRect;
    }

    /*
     * 初始化边框路径
     * */
    private void initBorderPath(Rect rect) {
        int intrinsicHeight = getIntrinsicHeight();
        int borderWidth = (int) mBorderPaint.getStrokeWidth();
        int boundLeft = rect.left + borderWidth;
        int boundRight = rect.right - borderWidth;
        // Centers the outline vertically in the line: a 40 px line with a 30 px intrinsic height
        // leaves 5 px above and below. The border width is then taken off every side so the stroke
        // stays inside.
        int padding = (rect.bottom - rect.top - intrinsicHeight) / 2;
        int boundTop = rect.top + padding + borderWidth;
        int boundBottom = rect.bottom - padding - borderWidth;
        // Horizontal shift of the slanted edges: the tangent of half of mAngle (in degrees) times
        // the outline height. With mAngle 15 and a 28 px height, tan(7.5°) ≈ 0.132 gives 3.7,
        // truncated to 3 px.
        int oblique = (int) (Math.tan(mAngle * Math.PI / (360.0)) * (boundBottom - boundTop));
        mPath.reset();
        // The top edge starts oblique px in from the left and the bottom edge stops oblique px
        // short of the right, so the shape leans right at the top.
        mPath.moveTo(boundLeft + oblique, boundTop);
        mPath.lineTo(boundRight, boundTop);
        mPath.lineTo(boundRight - oblique, boundBottom);
        mPath.lineTo(boundLeft, boundBottom);
        mPath.close();
    }

    /*
     * 获取文字宽度
     * */
    private int getTextWidth(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    /*
     * 获取文字高度
     * */
    private int getTextHeight(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /*
     * 已知中线求Baseline
     * */
    private int getBaseLineByMidLine(int midLine, Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Puts the text's vertical center on the midline: with ascent -20 and descent 5 the offset
        // is 25 / 2 - 5 = 7.5, so the baseline lands 7 px below the midline after truncation.
        return (int) (midLine + ((fontMetrics.descent - fontMetrics.ascent) / 2f - fontMetrics.descent));
    }

    /*
     * 获取当前矩形宽度
     * */
    private int getBoundWidth() {
        Rect bound = getBounds();
        return (bound.right - bound.left);
    }

    /*
     * 获取当前矩形高度
     * */
    private int getBoundHeight() {
        Rect bound = getBounds();
        return (bound.bottom - bound.top);
    }

    /*
     * 获取固有高度
     * */
    public int getIntrinsicHeight() {
        // The label's glyph-bound height plus 6 dp of vertical room between the glyphs and the
        // outline.
        return getTextHeight(mText, mTextPaint) + dp2px(6);
    }

    /*
     * 获取固有宽度
     * */
    public int getIntrinsicWidth() {
        // Label width, plus the slant at both ends, plus 8 dp. The slant is taken over the full
        // intrinsic height and truncated to int before it is doubled.
        return getTextWidth(mText, mTextPaint) + (int) (Math.tan(mAngle * Math.PI / (360.0)) * getIntrinsicHeight()) * 2 + dp2px(8);
    }

    /*
     * logical convert to pixel
     * */
    private int dp2px(float dp) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 6 dp at
        // density 2.75 is 16.5, which becomes 17.
        return (int) ((dp * scale) + 0.5f);
    }

    /*
     * logical convert to pixel
     * */
    private int sp2px(float sp) {
        float scale = mContext.getResources().getDisplayMetrics().scaledDensity;
        // Same rounding, but with scaledDensity, which also follows the user's font-size setting.
        return (int) ((sp * scale) + 0.5f);
    }

}
