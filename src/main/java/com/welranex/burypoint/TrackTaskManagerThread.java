/*
 * Dispatcher loop: run blocks on TrackTaskManager for the next task and hands it to a one-thread
 * pool, so tasks run in queue order off the taking thread. After stop sets the flag, run drains
 * what remains without blocking and shuts the pool down.
 */
package com.welranex.burypoint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 事件(task)管理器的线程管理类
 */
public class TrackTaskManagerThread implements Runnable {

    private TrackTaskManager mTrackTaskManager;
    private boolean isStop = false;
    /**
     * One worker thread keeps tasks running in the order they were taken.
     */
    private static final int POOL_SIZE = 1;
    private ExecutorService mPool;

    TrackTaskManagerThread() {
        try {
            mTrackTaskManager = TrackTaskManager.getInstance();
            //单线程模式
            mPool = Executors.newFixedThreadPool(POOL_SIZE);
        } catch (Exception e) {
            DALog.printStackTrace(e);
        }
    }

    @Override
    public void run() {
        try {
            Runnable r;
            while (!isStop) {
                //当队列为空,则会堵塞住
                r = mTrackTaskManager.takeTrackEventTask();
                mPool.execute(r);
            }

            // Tasks queued after the flag is set still run here, until poll returns null.
            while ((r = mTrackTaskManager.pollTrackEventTask()) != null) {
                mPool.execute(r);
            }

            //关闭线程
            mPool.shutdown();
        } catch (Exception e) {
            DALog.printStackTrace(e);
        }
    }

    /**
     * 取消
     */
    void stop() {
        isStop = true;
        //当队列是空的时候,线程处于等待状态,加入一个空任务将其唤醒,使run方法跳出循环
        if (mTrackTaskManager.isEmpty()) {
            mTrackTaskManager.addTrackEventTask(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    boolean isStopped() {
        return isStop;
    }
}
