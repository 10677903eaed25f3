/*
 * Reports whether the calling thread is the main Looper's thread, returning false when no main
 * looper exists.
 */
package com.welranex.core.ant;

import android.content.Context;
import android.os.Looper;

public class ActivityMainThread {
    public static boolean isMainThread(Context context) {
        Looper looper = Looper.getMainLooper();
        Thread currentThread = Thread.currentThread();
        return looper != null && currentThread.equals(looper.getThread());
    }
}
