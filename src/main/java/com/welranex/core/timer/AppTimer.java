/*
 * Measures how long the app has run since init and, once start is called, ticks once a second on a
 * Timer thread. Each tick logs the elapsed time and heap figures on whole minutes. It then hands
 * the whole elapsed seconds to every registered listener on a single background executor. init
 * must come before start and before listeners are added, because it sets the launch time and
 * creates the listener list.
 */
package com.welranex.core.timer;

import android.os.SystemClock;

import com.welranex.core.log.SLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppTimer {


    /** APP计时器，用于计算APP的运行时间 **/
    private static AppTimer INSTANCE = new AppTimer();


    public static AppTimer getInstance() {
        return INSTANCE;
    }

    /**
     * Stays -1 until init, so elapsed values only mean something after init has run.
     */
    private long mLauncherTime = -1;
    /**
     * Copy-on-write, so the executor can iterate it while other threads add or remove listeners.
     * It is null until init, and add and remove are ignored until then.
     */
    private List<TimerListener> mListeners;
    /**
     * One worker thread, so listener callbacks for successive ticks run one after another in tick
     * order, off the Timer thread.
     */
    private final ExecutorService mExecutorService;
    {
        mExecutorService = Executors.newSingleThreadExecutor();
    }
    private Timer mTimer;
    private static final int DELAY = 0;
    private static final int PERIOD = 1000;
    private static final String TIMER_NAME = "app-timer";

    public void init() {
        mLauncherTime = SystemClock.elapsedRealtime();
        mListeners = new CopyOnWriteArrayList<>();
    }

    public void start() {
        SLog.d("App timer start.");
        mTimer = new Timer(TIMER_NAME);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Logs when the whole elapsed seconds divide by 60, so it fires at 0 s, 60 s, 120
                // s and so on. For example, 120400 ms gives 120 s, and 120 % 60 == 0.
                if((SystemClock.elapsedRealtime() - mLauncherTime) / 1000 % 60 == 0) {
                    SLog.d("AppTimer:" + (SystemClock.elapsedRealtime() - mLauncherTime) / 1000 + "s");
                    SLog.d(String.format("最大内存:%s, 已占用:%s, 未使用%s", getStringFormatByByte(Runtime.getRuntime().maxMemory()), getStringFormatByByte(Runtime.getRuntime().totalMemory()), getStringFormatByByte(Runtime.getRuntime().freeMemory())));
                }
                // Read from the clock again, so it can differ from the value logged above if a
                // second boundary passes in between.
                final int seconds = (int) ((SystemClock.elapsedRealtime() - mLauncherTime) / 1000);
                if(mListeners != null && mListeners.size() > 0) {
                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Each listener has its own try, so an exception from one listener is
                            // logged and the rest still get that tick.
                            for(TimerListener listener : mListeners) {
                                try {
                                    listener.onTimer(seconds);
                                } catch (Exception e) {
                                    SLog.d("AppTimer listener error: " + e);
                                }
                            }
                        }
                    });
                }
            }
        }, DELAY, PERIOD);
    }

    public void stop() {
        SLog.d("App timer stop.");
        mTimer.cancel();
        mTimer = null;
    }

    /**
     * 注册计时器监听
     * @param listener 监听器
     */
    public void addListener(TimerListener listener) {
        if(mListeners != null) {
            mListeners.add(listener);
        }
    }

    /**
     * 注销计时器监听
     * @param listener 监听器
     */
    public void removeListener(TimerListener listener) {
        if(mListeners != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * 是否存在此监听器
     * @param listener 监听器
     * @return 是否存在
     */
    public boolean isExistListener(TimerListener listener) {
        if(listener == null) {
            return false;
        } else if(mListeners == null) {
            return false;
        }

        return mListeners.contains(listener);
    }


    /**
     * 获取APP的运行时间
     * @return APP运行时间
     */
    public long getRunningTime() {
        return (SystemClock.elapsedRealtime() - mLauncherTime);
    }


    /**
     * 计时器监听
     */
    public interface  TimerListener {

        /**
         * <p>Every one second user callback</p>
         * @param seconds APP运行到目前为止总计时间
         */
        void onTimer(long seconds);
    }


    /**
     * 获取格式化后的容量
     * @param value
     *            容量
     * @return 格式化后的容量
     */
    public String getStringFormatByByte(long value) {
        // The thresholds are 1 MB and 1 GB in bytes. For example, 1536 gives 1.50 KB and 5242880
        // gives 5.00 MB.
        if (value < 1024 * 1024) {
            return String.format("%.2f KB", value * 1.0f / 1024);
        } else if (value < 1024 * 1024 * 1024) {
            return String.format("%.2f MB", value * 1.0f / 1024 / 1024);
        } else {
            return String.format("%.2f GB", value * 1.0f / 1024 / 1024 / 1024);
        }
    }


}
