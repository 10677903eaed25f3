/*
 * Runs repeatedly on a timer to animate a WheelView fling. Each run moves the wheel by a step
 * taken from the velocity, slows the velocity by 20, and posts a redraw to the view's handler.
 * Once speed is 20 or less, it cancels the timer and asks the view to settle with a smooth scroll.
 */
package com.welranex.widget.wheel.timer;

import com.welranex.widget.wheel.view.WheelView;

import java.util.TimerTask;

public final class InertiaTimerTask extends TimerTask {

    private final float mFirstVelocityY;
    private final WheelView mWheelView;
    private float mCurrentVelocityY;

    public InertiaTimerTask(WheelView wheelView, float velocityY) {
        super();
        this.mWheelView = wheelView;
        this.mFirstVelocityY = velocityY;
        // Integer.MAX_VALUE marks that run has not yet taken the first velocity.
        this.mCurrentVelocityY = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (mCurrentVelocityY == Integer.MAX_VALUE) {
            // A fling of 5000 is capped at 2000, which gives a first step of 20, then 19 from a
            // velocity of 1980, and so on.
            if (Math.abs(mFirstVelocityY) > 2000.0F) {
                mCurrentVelocityY = mFirstVelocityY > 0.0F ? 2000.0F : -2000.0F;
            } else {
                mCurrentVelocityY = mFirstVelocityY;
            }
        }
        if (Math.abs(mCurrentVelocityY) >= 0.0F && Math.abs(mCurrentVelocityY) <= 20.0F) {
            mWheelView.cancelFuture();
            // smooth scroll message
            mWheelView.getHandler().sendEmptyMessage(2000);
            return;
        }
        int dy = (int) (mCurrentVelocityY / 100.0F);
        mWheelView.setTotalScrollY(mWheelView.getTotalScrollY() - dy);
        if (!mWheelView.isLoop()) {
            float itemHeight = mWheelView.getItemHeight();
            // Scroll is measured from the initial item, so 10 items with initPosition 3 and height
            // 50 give limits of -150 and 300.
            float top = -mWheelView.getInitPosition() * itemHeight;
            float bottom = (mWheelView.getItemsCount() - 1 - mWheelView.getInitPosition()) * itemHeight;
            // Within a quarter item of an edge, the limit becomes the previous scroll value, so a
            // step toward that edge is undone. The velocity then becomes 40 or -40, which the
            // decay turns into 20 or -20, so the next run ends the fling.
            if (mWheelView.getTotalScrollY() - itemHeight * 0.25 < top) {
                top = mWheelView.getTotalScrollY() + dy;
            } else if (mWheelView.getTotalScrollY() + itemHeight * 0.25 > bottom) {
                bottom = mWheelView.getTotalScrollY() + dy;
            }
            if (mWheelView.getTotalScrollY() <= top) {
                mCurrentVelocityY = 40.0F;
                mWheelView.setTotalScrollY((int) top);
            } else if (mWheelView.getTotalScrollY() >= bottom) {
                mWheelView.setTotalScrollY((int) bottom);
                mCurrentVelocityY = -40.0F;
            }
        }
        if (mCurrentVelocityY < 0.0F) {
            mCurrentVelocityY += 20.0F;
        } else {
            mCurrentVelocityY -= 20.0F;
        }
        // invalidate message
        mWheelView.getHandler().sendEmptyMessage(1000);
    }
}
