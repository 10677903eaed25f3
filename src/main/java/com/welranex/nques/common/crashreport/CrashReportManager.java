/*
 * Starts the Bugly crash reporter with the application context taken from ProxyApplication, and
 * posts caught throwables to it.
 */
package com.welranex.nques.common.crashreport;

import com.welranex.core.ProxyApplication;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 捕捉、上报错误日志
 */
public class CrashReportManager {

    public static void initCrashReport(boolean isDebug) {
        CrashReport.initCrashReport(ProxyApplication.get(), "YOUR_BUGLY_APP_ID", isDebug);
    }

    public static void reportException(Throwable throwable) {
        // A null throwable is dropped here and never reaches Bugly.
        if (throwable == null) {
            return;
        }
        CrashReport.postCatchedException(throwable);
    }

}
