/*
 * Registers a Logger adapter for HTTP logs tagged "http-log" and prints messages through it. print
 * only reaches this adapter after init has added it. The adapter logs only while
 * Constants.IS_DEBUG is true, and its strategy hands each formatted line to SLog.d instead of the
 * default output.
 */
package com.welranex.core.http.retrofit.interceptor;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.LogStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.welranex.core.Constants;
import com.welranex.core.log.SLog;

/**
 * 日志输出
 *
 */
public class HttpLogger {

    public static void init() {
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(0)
                .methodOffset(7)
                .tag("http-log")   // (Optional) Global tag for every log. Default PRETTY_LOGGER
                .logStrategy(new LogStrategy() {
                    @Override
                    public void log(int priority, String tag, String message) {
                        SLog.d(tag, message);
                    }
                }) // (Optional) Changes the log strategy to print out. Default LogCat
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // Checked on every log call, so all priorities are dropped outside debug.
                return Constants.IS_DEBUG;
            }
        });
    }

    public static void print(String message) {
        Logger.d(message);
    }


}
