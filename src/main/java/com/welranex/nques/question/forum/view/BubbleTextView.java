/*
 * Shows text over a fixed-color rounded rectangle with a small downward triangle centered below
 * it. The constructor keeps any padding from attributes and adds the triangle height to the bottom
 * padding. That keeps the text inside the rectangle, while the private drawable paints the
 * triangle in the extra strip.
 */
package com.welranex.nques.question.forum.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BubbleTextView extends AppCompatTextView {
    private Context mContext;
    private BgDrawable mBgDrawable;

    private static final int CORNER = 5;
    private static final int TRIANGLE_SIZE = 10;
    private static final int BG_COLOR = 0xfff05022;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        mBgDrawable = new BgDrawable(mContext);
        // Example at density 3: TRIANGLE_SIZE 10 dp adds 30 px to whatever bottom padding the
        // attributes set.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + mBgDrawable.dp2px(TRIANGLE_SIZE));
        setBackground(mBgDrawable);
    }

    private static class BgDrawable extends Drawable {
        private Context mContext;
        private Paint mPaint;
        private Path mPath;

        public BgDrawable(Context context) {
            mContext = context;

            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(BG_COLOR);
            mPaint.setStyle(Paint.Style.FILL);

            mPath = new Path();
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            final int width = getWidthByBounds(bounds);
            final int height = getHeightByBound(bounds);

            initTrianglePath(mPath, dp2px(TRIANGLE_SIZE));

            canvas.save();
            // The triangle is as wide as it is tall, so shifting left by half its size puts its
            // tip at the middle: width 200 and size 30 place it from 85 to 115, with the tip at
            // 100, in the bottom 30 px.
            canvas.translate(width / 2 - dp2px(TRIANGLE_SIZE) / 2, height - dp2px(TRIANGLE_SIZE));
            canvas.drawPath(mPath, mPaint);
            canvas.restore();

            // The rectangle stops TRIANGLE_SIZE above the bottom, leaving the strip that the added
            // bottom padding reserves.
            canvas.drawRoundRect(0, 0, bounds.right, bounds.bottom - dp2px(TRIANGLE_SIZE), dp2px(CORNER), dp2px(CORNER), mPaint);
        }

        private int getWidthByBounds(Rect rect) {
            return rect.right - rect.left;
        }

        private int getHeightByBound(Rect rect) {
            return rect.bottom - rect.top;
        }

        /**
         * Base along the top from 0 to size and tip at (size / 2, size), so the triangle points
         * down.
         */
        private void initTrianglePath(Path path, int size) {
            path.reset();
            path.moveTo(0, 0);
            path.lineTo(size, 0);
            path.lineTo(size / 2, size);
            path.close();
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

        private int dp2px(float dp) {
            return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
