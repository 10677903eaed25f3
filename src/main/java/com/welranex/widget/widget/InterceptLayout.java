/*
 * Blocks touches from reaching its children while intercept is true, which is the default. With
 * intercept false, it behaves as a plain FrameLayout.
 */
package com.welranex.widget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class InterceptLayout extends FrameLayout {

    private boolean intercept = true;

    public InterceptLayout(@NonNull Context context) {
        super(context);
    }

    public InterceptLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While intercepting, returning true consumes the whole gesture, so it neither reaches the
        // children nor passes up to the parent.
        return super.onTouchEvent(event) || intercept;
    }
}
