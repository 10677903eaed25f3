/*
 * Consumes every touch event that reaches its own onTouchEvent, so touches its children leave
 * unhandled do not fall through to views behind it or to its parent. Children still receive events
 * first, because interception is left unchanged.
 */
package com.welranex.widget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Intercept2Layout extends FrameLayout {

    public Intercept2Layout(@NonNull Context context) {
        super(context);
    }

    public Intercept2Layout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public Intercept2Layout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
