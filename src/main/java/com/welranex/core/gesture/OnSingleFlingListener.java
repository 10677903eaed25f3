package com.welranex.core.gesture;

import android.view.MotionEvent;

public interface OnSingleFlingListener {
    /**
     * Notified of a fling event when it occurs with the initial on down
     * {@link MotionEvent} and the matching up {@link MotionEvent}. The calculated
     * velocity is supplied along the x and y axis in pixels per second.
     *
     * @param e1        the initial down motion event that started the fling
     * @param e2        the move motion event that triggered the current onFling
     * @param velocityX the velocity of this fling measured in pixels per second
     *                  along the x axis
     * @param velocityY the velocity of this fling measured in pixels per second
     *                  along the y axis
     * @return true if the event is consumed, else false
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
