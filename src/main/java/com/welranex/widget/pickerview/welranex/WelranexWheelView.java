/*
 * Changes only how a WheelView reacts to touch: both constructors go straight to the base class,
 * and the two overrides hand gestures and flings to the Welranex helper classes, each built with
 * this wheel.
 */
package com.welranex.widget.pickerview.welranex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;

import com.welranex.widget.wheel.view.WheelView;

/**
 * 自定义滚轮: the wheel of WelranexTimePickerView, flung through WelranexLoopViewGestureListener and
 * WelranexInertiaTimerTask.
 */
public class WelranexWheelView extends WheelView {

    public WelranexWheelView(Context context) {
        this(context, null);
    }

    public WelranexWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GestureDetector.OnGestureListener createGestureListener() {
        return new WelranexLoopViewGestureListener(this);
    }

    @Override
    public void scrollBy(float velocityY) {
        // Each fling schedules a fresh inertia task carrying its velocity.
        schedule(new WelranexInertiaTimerTask(this, velocityY), 5);
    }
}
