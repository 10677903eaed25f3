/*
 * Forwards each fling's vertical velocity to the wheel's scrollBy and consumes the event; both
 * motion events and the horizontal velocity are ignored.
 */
package com.welranex.widget.pickerview.welranex;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 手势监听器
 */
public final class WelranexLoopViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final WelranexWheelView wheelView;

    public WelranexLoopViewGestureListener(WelranexWheelView wheelView) {
        super();
        this.wheelView = wheelView;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        wheelView.scrollBy(velocityY);
        return true;
    }
}
