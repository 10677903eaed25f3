/*
 * Draws its whole look from mProgress, which runs from 0 to 1: a filled circle with a ring, then,
 * above 0, a theme-coloured disc and a partial tick whose size and length follow progress.
 * setChecked changes mChecked at once and moves mProgress either straight to its end value or
 * through a ValueAnimator. onSizeChanged builds the tick path, and onDraw only cuts segments from
 * it.
 */
package com.welranex.widget.checkbox;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.welranex.widget.Helper;
import com.welranex.widget.R;

/**
 * Round check box: unchecked it is a ring filled with the unchecked colour, checked it fills with
 * the theme colour and draws a white tick. A tap toggles it with an animation; a click listener set
 * by the caller replaces that.
 */
public class SmoothCheckBox extends View implements Checkable {
    private static final int ANIMATION_DURATION = 250;
    private static final float DEFAULT_SIZE_DP = 20f;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTickPath = new Path();
    private final Path mTickSegment = new Path();
    /**
     * Set from mTickPath in onSizeChanged, so the tick length is known before the first draw.
     */
    private final PathMeasure mTickMeasure = new PathMeasure();

    private int mCheckedColor;
    private int mUncheckedColor = Color.WHITE;
    private int mRingColor;
    private boolean mChecked;
    /** 0 shows the unchecked state, 1 the checked one. */
    private float mProgress;
    /**
     * Held so that setChecked can cancel a running animation.
     */
    private ValueAnimator mAnimator;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCheckedColor = context.getColor(R.color.ui_component_welranex_theme_color);
        mRingColor = context.getColor(R.color.ui_component_normal_line_color);
        mFillPaint.setStyle(Paint.Style.FILL);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(Helper.dp2px(context, 1.5f));
        mTickPaint.setStyle(Paint.Style.STROKE);
        mTickPaint.setStrokeCap(Paint.Cap.ROUND);
        mTickPaint.setStrokeJoin(Paint.Join.ROUND);
        mTickPaint.setColor(Color.WHITE);
        mTickPaint.setStrokeWidth(Helper.dp2px(context, 2f));
        // A tap animates; toggle and setChecked(boolean) jump straight to the end state.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!mChecked, true);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize gives 20dp when unconstrained, the smaller of 20dp and the limit under
        // AT_MOST, and the exact size under EXACTLY.
        int size = Helper.dp2px(getContext(), DEFAULT_SIZE_DP);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The tick sits in the largest centred square: a 60x40 view gives size 40, left 10, top 0,
        // and the points (20.8, 20.8), (27.6, 27.2), (39.6, 14.4).
        float size = Math.min(w, h);
        float left = (w - size) / 2f;
        float top = (h - size) / 2f;
        mTickPath.reset();
        mTickPath.moveTo(left + size * 0.27f, top + size * 0.52f);
        mTickPath.lineTo(left + size * 0.44f, top + size * 0.68f);
        mTickPath.lineTo(left + size * 0.74f, top + size * 0.36f);
        mTickMeasure.setPath(mTickPath, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the stroke is taken off so the ring stays inside the view: at 40px with a 3px
        // stroke, the radius is 18.5.
        float radius = Math.min(getWidth(), getHeight()) / 2f - mRingPaint.getStrokeWidth() / 2f;
        if (radius <= 0) {
            return;
        }
        mFillPaint.setColor(mUncheckedColor);
        canvas.drawCircle(cx, cy, radius, mFillPaint);
        // The ring turns theme-coloured only at full progress, so it keeps the line colour while
        // an animation runs.
        mRingPaint.setColor(mProgress >= 1f ? mCheckedColor : mRingColor);
        canvas.drawCircle(cx, cy, radius, mRingPaint);
        if (mProgress > 0f) {
            // The checked fill grows from the centre, the tick is drawn along its length.
            mFillPaint.setColor(mCheckedColor);
            // Grows to radius plus half the stroke, covering the ring's outer edge: 18.5 + 1.5 =
            // 20 at progress 1, and 10 at 0.5.
            canvas.drawCircle(cx, cy, radius * mProgress + mRingPaint.getStrokeWidth() / 2f * mProgress, mFillPaint);
            // getSegment adds to the destination path, so the old segment is cleared first.
            mTickSegment.reset();
            mTickMeasure.getSegment(0, mTickMeasure.getLength() * mProgress, mTickSegment, true);
            canvas.drawPath(mTickSegment, mTickPaint);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    /**
     * @param animate true animates from the current look to the new state
     */
    public void setChecked(boolean checked, boolean animate) {
        // isChecked reports the new state at once, before any animation finishes.
        mChecked = checked;
        // Cancelling first stops an older animation from writing mProgress after the new state is
        // set.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        float target = checked ? 1f : 0f;
        if (animate) {
            // Starts from the current progress, so reversing partway is smooth: tapping at 0.4
            // runs from 0.4 to 0 over the full 250 ms.
            mAnimator = ValueAnimator.ofFloat(mProgress, target);
            mAnimator.setDuration(ANIMATION_DURATION);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mProgress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.start();
        } else {
            mProgress = target;
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    /**
     * Fill colour of the unchecked box (white by default).
     */
    public void setUncheckedColor(int color) {
        // Painted first in onDraw, so it shows only where the checked disc has not yet spread.
        mUncheckedColor = color;
        invalidate();
    }
}
