/*
 * Writes the full stack trace of a caught exception as one error entry under the DataAnalytics
 * tag; a null exception writes nothing.
 */
package com.welranex.burypoint;

import android.util.Log;

import com.welranex.core.log.SLog;

/**
 * 埋点日志：埋点的异常只写日志，不影响业务。
 */
public class DALog {

    private static final String TAG = "DataAnalytics";

    public static void printStackTrace(Exception e) {
        if (e != null) {
            SLog.e(TAG, Log.getStackTraceString(e));
        }
    }
}
