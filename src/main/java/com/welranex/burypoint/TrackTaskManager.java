package com.welranex.burypoint;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 埋点事件(task)队列，由 TrackTaskManagerThread 依次取出执行。
 */
public class TrackTaskManager {

    private static volatile TrackTaskManager INSTANCE;

    private final LinkedBlockingQueue<Runnable> mTrackEventTasks = new LinkedBlockingQueue<>();

    private TrackTaskManager() {
    }

    public static TrackTaskManager getInstance() {
        if (INSTANCE == null) {
            synchronized (TrackTaskManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TrackTaskManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Queues the task; returns false if it could not be queued.
     */
    public boolean addTrackEventTask(Runnable trackEventTask) {
        return mTrackEventTasks.offer(trackEventTask);
    }

    /**
     * Waits until a task is queued and removes it.
     */
    public Runnable takeTrackEventTask() throws InterruptedException {
        return mTrackEventTasks.take();
    }

    /**
     * Removes the next task, or returns null at once when the queue is empty.
     */
    public Runnable pollTrackEventTask() {
        return mTrackEventTasks.poll();
    }

    public boolean isEmpty() {
        return mTrackEventTasks.isEmpty();
    }
}
