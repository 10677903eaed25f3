/*
 * Drives inertial scrolling of a WelranexWheelView after a fling, one step per timer run. Each run
 * moves the wheel's total scroll by a hundredth of the current velocity and slows the velocity by
 * 20 toward zero. It then posts message 1000 to the wheel's handler. Once the speed is 20 or less,
 * it cancels the future and posts 2000 instead.
 */
package com.welranex.widget.pickerview.welranex;

import java.util.TimerTask;

/**
 * 速度执行器
 */
public final class WelranexInertiaTimerTask extends TimerTask {
	private final WelranexWheelView mWheelView;
	private final float mFirstVelocityY;
	private float mCurrentVelocityY;

	public WelranexInertiaTimerTask(WelranexWheelView wheelView, float velocityY) {
        super();
        this.mWheelView = wheelView;
        this.mFirstVelocityY = velocityY;
        // Integer.MAX_VALUE marks that run has not yet taken the first velocity.
        this.mCurrentVelocityY = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
		if (mCurrentVelocityY == Integer.MAX_VALUE) {
        	if(Math.abs(mFirstVelocityY) > 2000F) {
        		// Caps the starting speed at 2000 in either direction; from 2000 it takes 99 steps
        		// to fall to 20.
        		mCurrentVelocityY = mFirstVelocityY > 0 ? 2000F : -2000F;
        	}else {
        	    mCurrentVelocityY = mFirstVelocityY;
        	}
		}
		// 速度足够小时停止惯性滚动
		if (Math.abs(mCurrentVelocityY) >= 0F && Math.abs(mCurrentVelocityY) <= 20F) {
			mWheelView.cancelFuture();
			mWheelView.getHandler().sendEmptyMessage(2000);
			return;
		}
        // The cast truncates toward zero, e.g. 1980 gives a 19-pixel step. A positive velocity
        // lowers totalScrollY.
        int velocityY = (int) (mCurrentVelocityY / 100F);
        mWheelView.setTotalScrollY(mWheelView.getTotalScrollY() - velocityY);

        if (!mWheelView.isLoop()) {
            final float itemHeight = mWheelView.getItemHeight();
            float top = (-mWheelView.getInitPosition()) * itemHeight;
            float bottom = (mWheelView.getItemsCount() - 1 - mWheelView.getInitPosition()) * itemHeight;
            double totalScrollY = mWheelView.getTotalScrollY();
            double amplitude = itemHeight * 0.25F;
            // Within a quarter item of an end, the bound moves to where the scroll was before this
            // step, so this step counts as crossing it.
            if (totalScrollY - amplitude < top) {
                top = (float) ((double) mWheelView.getTotalScrollY() + (double) velocityY);
            } else if (mWheelView.getTotalScrollY() + amplitude > bottom) {
                bottom = (float) ((double) mWheelView.getTotalScrollY() + (double) velocityY);
            }

            int initPositionY;
            if (mWheelView.getTotalScrollY() <= top) {
                // At an end, the scroll snaps to the bound and the speed is set to 40. The
                // decrease below cuts that to 20, so the next run stops.
                mCurrentVelocityY = 40F;
                initPositionY = (int) top;
                mWheelView.setTotalScrollY(initPositionY);
            } else if (mWheelView.getTotalScrollY() >= bottom) {
                initPositionY = (int) bottom;
                mWheelView.setTotalScrollY(initPositionY);
                mCurrentVelocityY = -40F;
            }
        }

        if (mCurrentVelocityY < 0F) {
            mCurrentVelocityY += 20F;
        } else {
            mCurrentVelocityY -= 20F;
        }
        mWheelView.getHandler().sendEmptyMessage(1000);
	}
}
