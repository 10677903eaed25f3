/*
 * Reads details of the running app. The version name and app name come straight from core
 * AppUtils. The process name comes from the platform on API 28 and later; on older releases this
 * process's pid is matched against the running app processes, with the package name as the
 * fallback.
 */
package com.welranex.burypoint.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.welranex.core.utils.AppUtils;

import java.util.List;

/**
 * 应用信息
 */
public class AppInfoUtils {

    public static String getAppVersionName(Context context) {
        return AppUtils.getVersionName(context);
    }

    public static String getAppName(Context context) {
        return AppUtils.getAppName(context);
    }

    /**
     * The name of the process this code runs in, e.g. "com.example.app" or "com.example.app:push";
     * the package name when it cannot be found.
     */
    public static String getProcessName(Context context) {
        // Application.getProcessName exists only from API 28, so older releases take the
        // ActivityManager path below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            if (processes != null) {
                // Matching on pid picks this process out of all the processes the app runs, e.g. a
                // main process and one named ":push".
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        // Reached when the service, its process list or a matching entry is missing.
        return context.getPackageName();
    }
}
