/*
 * A sliding switch built from an inflated layout containing a circle view. The checked state lives
 * only in the inflated view's tag as a Boolean. A click flips the tag, recolours the track and
 * runs a 200 ms animation that slides the circle toward the new side, then notifies the listener.
 * setChecked instead stores the tag and requests layout, and onLayout recolours the track and
 * jumps the circle without animation or a callback.
 */
package com.welranex.widget.checkbox;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welranex.widget.R;

public class WelranexSwitcher extends FrameLayout implements ICheckBox {

    private ViewGroup mCheckBoxView;
    private int mCheckBoxCirclePadding;
    private OnSwitchListener mOnSwitchListener;
    private ValueAnimator mValueAnimator;
    private View mCircle;

    public WelranexSwitcher(Context context) {
        this(context, null);
    }

    public WelranexSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WelranexSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCheckBoxView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ui_component_welranex_switcher, this, false);
        addView(mCheckBoxView);
        init();
    }

    private void init() {
        // Left padding is taken as the inset on both sides of the track.
        mCheckBoxCirclePadding = mCheckBoxView.getPaddingLeft();
        mValueAnimator = ValueAnimator.ofFloat(0f, 1f);
        mCircle = mCheckBoxView.findViewById(R.id.circle);
        mValueAnimator.setDuration(200);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Snapshot filled on the first frame of each run and read by its later frames.
            float startX;
            boolean checked;
            float padding = 0;
            float parentWidth = 0;
            int width = 0;
            float routeLength = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                //拉起动画
                if (animation.getCurrentPlayTime() == 0) {
                    // On the frame at play time zero this captures the start x, the direction from
                    // the tag and the travel length, and moves nothing; later frames depend on
                    // these values being set.
                    startX = mCircle.getX();
                    checked = (boolean) mCheckBoxView.getTag();
                    padding = mCheckBoxCirclePadding * 1.0f;
                    parentWidth = mCheckBoxView.getWidth() - padding * 2f;
                    width = mCircle.getWidth();
                    routeLength = parentWidth - width;
                    return;
                }

                // Travel grows with the animated fraction: with padding 4, track width 60 and
                // circle width 24, the length is 60 - 8 - 24 = 28, so at 0.5 a rightward move from
                // x 4 puts the circle at 18.
                float move = value * routeLength;
                if (checked) {
                    //滑块向右边移动
                    if (startX + move > padding + routeLength) {
                        // Clamp at the right end and stop the run early, since a start x partway
                        // along would otherwise overshoot.
                        mCircle.setX(padding + routeLength);
                        mValueAnimator.cancel();
                    } else {
                        mCircle.setX(startX + move);
                    }
                } else {
                    //滑块向左边移动
                    if (startX - move < padding) {
                        // Same clamp at the left end, at x equal to padding.
                        mCircle.setX(padding);
                        mValueAnimator.cancel();
                    } else {
                        mCircle.setX(startX - move);
                    }
                }
            }
        });
        mCheckBoxView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told only after the animation has started, and only for clicks.
                boolean checked = !(boolean) mCheckBoxView.getTag();
                setCheckedWithAnimation(checked);
                if (mOnSwitchListener != null) {
                    mOnSwitchListener.onSwitch(checked);
                }
            }
        });
        // Every tag read casts to boolean, so the tag must be a Boolean before any click, layout
        // or isChecked call.
        mCheckBoxView.setTag(false);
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
    public void setChecked(boolean isChecked) {
        // No animation and no listener call here; the requested layout makes onLayout recolour the
        // track and move the circle.
        mCheckBoxView.setTag(isChecked);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        boolean checked = isChecked();
        if (checked) {
            mCheckBoxView.setBackgroundResource(R.drawable.ui_component_welranex_switcher_selected);
        } else {
            mCheckBoxView.setBackgroundResource(R.drawable.ui_component_welranex_switcher_checkbox);
        }
        // Stops a running slide so its next frame cannot overwrite the position set below.
        mValueAnimator.cancel();

        float padding = mCheckBoxView.getPaddingLeft() * 1f;
        // With padding 4, width 60 and circle 24 this is 28; checked from x 4 gives 4 + 28 = 32,
        // and a circle already at 32 is clamped to 32.
        float routeLenght = mCheckBoxView.getWidth() - padding * 2f - mCircle.getWidth();
        if (checked) {
            //滑块向右边移动
            if (mCircle.getX() + routeLenght > padding + routeLenght) {
                mCircle.setX(padding + routeLenght);
                mValueAnimator.cancel();
            } else {
                mCircle.setX(mCircle.getX() + routeLenght);
            }
        } else {
            //滑块向左边移动
            if (mCircle.getX() - routeLenght < padding) {
                mCircle.setX(padding);
                mValueAnimator.cancel();
            } else {
                mCircle.setX(mCircle.getX() - routeLenght);
            }
        }
    }

    /**
     * 打钩+动画
     */
    public void setCheckedWithAnimation(boolean checked) {
        // The tag is written before the restart because the first animation frame reads it to pick
        // the direction; no listener call here, the click handler does that.
        mCheckBoxView.setTag(checked);
        if (checked) {
            mCheckBoxView.setBackgroundResource(R.drawable.ui_component_welranex_switcher_selected);
        } else {
            mCheckBoxView.setBackgroundResource(R.drawable.ui_component_welranex_switcher_checkbox);
        }
        mValueAnimator.cancel();
        mValueAnimator.start();
    }

    @Override
    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.mOnSwitchListener = onSwitchListener;
    }
}
