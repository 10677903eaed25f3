/*
 * Draws an arc of 110 degrees that starts 10 degrees above the rightmost point, and after show()
 * animates it growing over 200 ms. While animating, each draw pass works out the sweep from the
 * elapsed time and invalidates to schedule the next frame. Once the time is up, it draws the full
 * arc and stops animating.
 */
package com.welranex.widget.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.welranex.widget.Helper;

public class CircularArcView extends View {

    private static final float ArcStrokeWidth = 2;
    private static final long Duration = 200;

    private float mCurrentAngle = 0; // 当前已经绘制的角度
    private long mStartTime = 0; // 开始绘制时间
    private boolean isStart = false; // 是否已经启动
    private Paint mPaint;

    public CircularArcView(Context context) {
        this(context, null);
    }

    public CircularArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Helper.dp2px(context, ArcStrokeWidth));
        mPaint.setColor(0xFFFF4612);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The oval is inset by the stroke width on every side, so the stroke, centered on the oval
        // edge, is not cut off at the canvas bounds.
        int arcStrokeSpace = Helper.dp2px(getContext(), ArcStrokeWidth);
        RectF rectF = new RectF(0 + arcStrokeSpace,
                0 + arcStrokeSpace,
                canvas.getWidth() - arcStrokeSpace,
                canvas.getHeight() - arcStrokeSpace);
        if (isStart) {
            long deltaTime = SystemClock.elapsedRealtime() - mStartTime;
            if (deltaTime >= Duration) {
                // 绘制完成
                canvas.drawArc(rectF, -10, 110, false, mPaint);
                isStart = false;
                return;
            }
            // After 100 ms of 200, the sweep is 0.5 × 110 = 55 degrees.
            mCurrentAngle = (float) (deltaTime * 1.0 / Duration) * 110; // 已绘制的角度
            canvas.drawArc(rectF, -10, mCurrentAngle, false, mPaint);
            invalidate(); // 下一次绘制
        } else {
            canvas.drawArc(rectF, -10, 110, false, mPaint);
        }
    }

    // 显示圆弧
    public void show() {
        mCurrentAngle = 0;
        mStartTime = SystemClock.elapsedRealtime();
        isStart = true;
        setVisibility(View.VISIBLE);
        invalidate();
    }

    // 隐藏圆弧
    public void hide() {
        // Clearing isStart makes any later draw show the full arc at once.
        isStart = false;
        setVisibility(View.INVISIBLE);
    }

}
