package com.welranex.core.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * 限流：短时间内连续投递的消息只执行最后一个。Each postMessage restarts the wait, and when
 * DELAY_MILLIS pass without a new message, the last value is executed on the main thread, unless
 * the activity is already finishing.
 * For example, tapping upvote on-off-on quickly sends a single request with "on".
 */
public class FlowLimiter<T> {

    public interface Task<T> {
        void exec(T value);
    }

    private static final long DELAY_MILLIS = 500;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final WeakReference<Activity> mActivity;
    private final Task<T> mTask;
    private T mLastValue;

    private final Runnable mExecRunnable = new Runnable() {
        @Override
        public void run() {
            Activity activity = mActivity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            mTask.exec(mLastValue);
        }
    };

    public FlowLimiter(Activity activity, Task<T> task) {
        mActivity = new WeakReference<>(activity);
        mTask = task;
    }

    public void postMessage(T value) {
        mLastValue = value;
        mHandler.removeCallbacks(mExecRunnable);
        mHandler.postDelayed(mExecRunnable, DELAY_MILLIS);
    }
}
