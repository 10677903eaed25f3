/*
 * Counts down a fixed duration on the handler's thread, calling onTick at roughly regular
 * intervals and onFinish once the deadline passes. start records a deadline and posts one message.
 * Each handled message recomputes the time left, ticks, and reschedules itself, subtracting the
 * time onTick took. cancel removes pending messages and sets a flag that the handler checks under
 * the same monitor, so a message already being handled does nothing after cancel returns.
 */
package com.welranex.nques.user;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer {

    /**
     * 总的时间，单位ms
     */
    private final long mMillisInFuture;
    /**
     * 计时结束的时间点
     */
    private long mStopTimeInFuture;

    /**
     * 是否已取消
     */
    private boolean mCancelled = false;
    /**
     * 间隔时间,每间隔多少时间执行一次回调的onTictk方法
     */
    private final long mCountdownInterval;
    /**
     * 是否已经开始计时
     */
    private boolean mIsStart = false;

    private static final int MSG = 1;

    /**
     * @param millisInFuture    总的时间，单位ms
     * @param countDownInterval 间隔时间,每间隔多少时间执行一次回调的onTictk方法
     */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public synchronized final void cancel() {
        mIsStart = false;
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    public synchronized final CountDownTimer start() {
        mIsStart = true;
        mCancelled = false;
        // A zero or negative duration finishes at once, on the caller's thread and before start
        // returns, with no tick and no message posted.
        if (mMillisInFuture <= 0) {
            mIsStart = false;
            onFinish();
            return this;
        }
        // Measured from boot with elapsedRealtime, so wall-clock changes do not move the deadline.
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        // Sent without delay, so the first onTick comes straight away rather than after one
        // interval.
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * 返回是否处于计时状态
     *
     * @return true：计时状态，false：非计时状态
     */
    public final boolean isRunning() {
        return mIsStart && !mCancelled;
    }

    /**
     * Created with no Looper, so it binds to the constructing thread's looper; the timer must be
     * built on a thread that has one, and every callback runs there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (CountDownTimer.this) {
                if (mCancelled) {
                    return;
                }

                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    mIsStart = false;
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    //一些由于程序执行而损耗的时间
                    long tickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                    long delay;

                    // In the last partial interval, for example 300 ms left with a 1000 ms
                    // interval, the delay is 300 minus the tick time, floored at 0. The next
                    // message then lands on the deadline and calls onFinish.
                    if (millisLeft < mCountdownInterval) {
                        delay = millisLeft - tickDuration;
                        delay = delay < 0 ? 0 : delay;
                    } else {
                        delay = mCountdownInterval - tickDuration;
                        // If onTick overran, whole intervals are skipped: an interval of 1000 and
                        // a tick of 2500 give -1500, then -500, then a delay of 500.
                        while (delay < 0) {
                            delay += mCountdownInterval;
                        }
                    }

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
