/*
 * A sliding switch whose checked state is kept in the inflated track view's tag as a Boolean.
 * onSizeChanged records the circle's leftmost and rightmost x. setChecked recolours the track and
 * circle and snaps the circle to one end, while setCheckedWithAnimation recolours and runs a 200
 * ms slide between those ends. When a slide ends, setChecked is called with the tag's state so the
 * final colours and position are reapplied. Clicks use the animated path and are the only source
 * of listener callbacks.
 */
package com.welranex.widget.checkbox;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welranex.widget.R;

public class WelranexSwitcher2 extends FrameLayout implements ICheckBox {
    private ViewGroup mCheckBoxView;
    private OnSwitchListener mOnSwitchListener;
    private ValueAnimator mValueAnimator;
    private View mCircle;
    /**
     * Circle x bounds in the track's coordinates, set in onSizeChanged and 0 before it runs.
     */
    int startX;
    int endX;

    public WelranexSwitcher2(Context context) {
        this(context, null);
    }

    public WelranexSwitcher2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WelranexSwitcher2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCheckBoxView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ui_component_welranex_switcher2, this, false);
        // Set before init and setChecked because the click handler, isChecked and the animator all
        // cast the tag to boolean.
        mCheckBoxView.setTag(false);
        addView(mCheckBoxView);
        init();
        // Applies the unchecked colours; its posted snap reads startX when it runs.
        setChecked(false);
    }

    private void init() {
        mCircle = mCheckBoxView.findViewById(R.id.circle);
        mCheckBoxView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = !(boolean) mCheckBoxView.getTag();
                setCheckedWithAnimation(checked);
                if (mOnSwitchListener != null) {
                    mOnSwitchListener.onSwitch(checked);
                }
            }
        });
        mValueAnimator = ValueAnimator.ofFloat(0f, 1f);
        mValueAnimator.setDuration(200);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                boolean checked = (boolean) mCheckBoxView.getTag();
                float value = (float) animation.getAnimatedValue();
                // Interpolates over the span between the ends: with startX 3 and endX 27, value
                // 0.25 moves 6, giving x 9 when checking and 21 when unchecking.
                float move = value * (endX - startX);
                if (checked) {
                    if (value >= 1) {
                        mCircle.setX(endX);
                        // Cancelling a running ValueAnimator also delivers onAnimationEnd, so this
                        // still ends in setChecked reapplying the final state.
                        mValueAnimator.cancel();
                    }else {
                        mCircle.setX(startX + move);
                    }
                } else {
                    if (value >= 1) {
                        mCircle.setX(startX);
                        mValueAnimator.cancel();
                    }else {
                        mCircle.setX(endX - move);
                    }
                }
            }
        });
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Snaps the circle to the exact end for the tag's state, covering both normal
                // completion and cancellation.
                setChecked((boolean) mCheckBoxView.getTag());
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public boolean isChecked() {
        if (mCheckBoxView == null) {
            return false;
        }
        return (boolean) mCheckBoxView.getTag();
    }

    @Override
    public void checked() {
        setChecked(!(boolean) mCheckBoxView.getTag());
    }

    @Override
    public void setChecked(final boolean checked) {
        // Null while the constructor's init has not yet created the animator.
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        mCheckBoxView.setTag(checked);
        if (checked) {
            mCheckBoxView.setBackgroundResource(R.drawable.ui_component_welranex_switcher_selected2);
            mCircle.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        } else {
            mCheckBoxView.setBackgroundResource(R.drawable.ui_component_welranex_switcher_checkbox2);
            mCircle.setBackgroundTintList(ColorStateList.valueOf(0xFFCCD5DA));
        }
        // The circle position is applied in a posted runnable rather than right away, reading
        // startX and endX at the time it runs.
        post(new Runnable() {
            @Override
            public void run() {
                if (checked) {
                    mCircle.setX(endX);
                } else {
                    mCircle.setX(startX);
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        startX = mCheckBoxView.getPaddingLeft();
        // Uses left padding on both sides: width 50, padding 3 and circle 20 give startX 3 and
        // endX 27.
        endX = mCheckBoxView.getMeasuredWidth() - mCheckBoxView.getPaddingLeft() - mCircle.getMeasuredWidth();

    }

    /**
     * 打钩+动画
     */
    public void setCheckedWithAnimation(boolean checked) {
        // The tag is set first because every animation frame reads it to choose the direction.
        mCheckBoxView.setTag(checked);
        if (checked) {
            mCheckBoxView.setBackgroundResource(R.drawable.ui_component_welranex_switcher_selected2);
            mCircle.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        } else {
            mCheckBoxView.setBackgroundResource(R.drawable.ui_component_welranex_switcher_checkbox2);
            mCircle.setBackgroundTintList(ColorStateList.valueOf(0xFFCCD5DA));
        }
        // Restarting from zero means a reversed click mid-slide begins again from an end rather
        // than from the circle's current x.
        mValueAnimator.cancel();
        mValueAnimator.start();
    }

    @Override
    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.mOnSwitchListener = onSwitchListener;
    }

    /**
     * A view kept square by passing the height spec as the width spec too, so its measured width
     * follows its height.
     */
    public static class CircleView extends View {

        public CircleView(Context context) {
            super(context);
        }

        public CircleView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }


    }
}
