/*
 * Draws three filled dots across the padded width and drives their pulse with one repeating
 * ValueAnimator that writes mPhase, the only value shared with onDraw. updateAnimation runs on
 * attach and on every visibility change; it creates an animator only when none exists and the view
 * and its ancestors are shown. Hiding or detaching cancels and drops the animator, so the next
 * showing starts a fresh one.
 */
package com.welranex.widget.load;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.welranex.widget.Helper;
import com.welranex.widget.R;

/**
 * Loading indicator: three dots in the theme colour that pulse one after another. It animates only
 * while it is attached and visible.
 */
public class AVLoadingIndicatorView extends View {
    private static final int DOT_COUNT = 3;
    /**
     * One full pulse in milliseconds; with three dots each one peaks 300 ms after the one before.
     */
    private static final long CYCLE_DURATION = 900;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    /** Position in the pulse cycle, 0..1. */
    private float mPhase;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(context.getColor(R.color.ui_component_welranex_theme_color));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size of 48×16 dp, e.g. 144×48 px at density 3, used unless the layout fixes the
        // size.
        setMeasuredDimension(resolveSize(Helper.dp2px(getContext(), 48), widthMeasureSpec),
                resolveSize(Helper.dp2px(getContext(), 16), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DOT_COUNT;
        // The radius fits the smaller of half a cell and half the padded height, cut to 80% to
        // leave space between dots; at 144×48 px without padding, cells are 48 px wide and the
        // radius peaks at 19.2 px.
        float maxRadius = Math.min(cellWidth / 2f, (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f) * 0.8f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < DOT_COUNT; i++) {
            // Each dot lags the previous one by a third of the cycle; its size follows a sine wave.
            float phase = mPhase - i / (float) DOT_COUNT;
            // Scale runs from 0.4 to 1; abs keeps it positive for the negative phases of later
            // dots, and because |sin(πx)| repeats every 1, the jump of mPhase from 1 back to 0
            // does not show. At mPhase 0.5 the first dot is full size and the other two are at
            // 0.7.
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.sin(Math.PI * phase));
            float cx = getPaddingLeft() + cellWidth * (i + 0.5f);
            canvas.drawCircle(cx, cy, maxRadius * scale, mPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        if (isAttachedToWindow() && isShown()) {
            if (mAnimator == null) {
                mAnimator = ValueAnimator.ofFloat(0f, 1f);
                mAnimator.setDuration(CYCLE_DURATION);
                mAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mAnimator.setInterpolator(new LinearInterpolator());
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mPhase = (float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                mAnimator.start();
            }
        } else {
            stopAnimation();
        }
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }
}
