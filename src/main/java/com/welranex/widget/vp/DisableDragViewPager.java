/*
 * Wraps ViewPager so that swiping can be turned off: while disabled it neither intercepts nor
 * handles touches, so events reach its children or go back up to its parent.
 */
package com.welranex.widget.vp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class DisableDragViewPager extends ViewPager {

    private boolean isDisabled;

    public DisableDragViewPager(@NonNull Context context) {
        super(context);
    }

    public DisableDragViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setDisabled(boolean disabled) {
        isDisabled = disabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only touch handling is gated, so changing pages from code still works while disabled.
        if (isDisabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isDisabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
