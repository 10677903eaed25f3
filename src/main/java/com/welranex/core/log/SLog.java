/*
 * Sets up logback on Android so each event goes both to logcat and to a daily, size-limited
 * rolling file under the app's log directory, and offers static v/d/i/w/e helpers that write
 * through that setup. configure must run first: it resets the logger context, builds and starts
 * the encoders, appenders and rolling policy, then attaches both appenders to the root logger at
 * level ALL. Each helper maps to a level, formats the message with String.format when arguments
 * are given, and logs through a logger named after the tag, unless enable() turns logging off.
 */
package com.welranex.core.log;

import android.app.Application;
import android.util.Log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;
import ch.qos.logback.core.util.FileSize;

import com.welranex.core.Constants;
import com.welranex.core.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.LoggerFactory;
import org.slf4j.spi.LocationAwareLogger;

/**
 * logback 日志输出，方便分析线上问题，如果需要修改日志格式和大小，修改这个类就可以。
 */
public class SLog {
    private static final String DEFAULT_TAG = "Soc-lab";
    private static final String FQCN = SLog.class.getName();

    public static void configure(Application application) {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // reset drops appenders and levels set earlier, so calling configure again rebuilds the
        // setup instead of stacking duplicate appenders.
        loggerContext.reset();

        // 控制台输出日志配置
        PatternLayoutEncoder logcatEncoder = new PatternLayoutEncoder();
        // Logcat gets only the thread and the message; the file pattern below adds date, level,
        // logger name and a line break.
        logcatEncoder.setPattern("[%thread thread]%msg");
        logcatEncoder.setContext(loggerContext);
        logcatEncoder.start();

        LogcatAppender logcatAppender = new LogcatAppender();
        logcatAppender.setEncoder(logcatEncoder);
        logcatAppender.setContext(loggerContext);
        logcatAppender.start();

        // 文件目录输出日志配置
        PatternLayoutEncoder fileEncoder = new PatternLayoutEncoder();
        // %logger{36} prints the logger name, which is the tag given to SLog, abbreviated to about
        // 36 characters; %-5level pads the level to five characters.
        fileEncoder.setPattern("%date %-5level/%logger{36}: %msg%n");
        fileEncoder.setContext(loggerContext);
        fileEncoder.start();

        RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<>();
        rollingFileAppender.setContext(loggerContext);
        File logFileDir = FileUtils.getLogFileDir(application);
        // The active file is <logdir>/yyyyMMdd/base.roll.yyyyMMdd.log, with both parts set to the
        // day configure runs.
        String logName = getFormatLogName(logFileDir.getAbsolutePath());
        File file = new File(logName);
        rollingFileAppender.setFile(file.getAbsolutePath());
        rollingFileAppender.setAppend(true);
        rollingFileAppender.setEncoder(fileEncoder);

        // 滚动记录 .log
        SizeAndTimeBasedRollingPolicy rollingPolicy = new SizeAndTimeBasedRollingPolicy();
        // The policy must know its parent appender and be started before the appender is started
        // below, because RollingFileAppender needs a ready policy.
        rollingPolicy.setParent(rollingFileAppender);
        // Keeps 5 periods of history, one per day given the %d token. Each file rolls at 50 MiB
        // (52,428,800 bytes), and all archives together are capped at 512 MiB (536,870,912 bytes,
        // still within int range).
        rollingPolicy.setMaxHistory(5);
        rollingPolicy.setMaxFileSize(new FileSize(50 * 1024 * 1024));
        rollingPolicy.setTotalSizeCap(new FileSize(512 * 1024 * 1024));
        // %i numbers the files rolled within one day when the 50 MiB limit is reached.
        rollingPolicy.setFileNamePattern(logFileDir.getAbsolutePath() + "/%d{yyyyMMdd}/base.roll.%d{yyyy-MM-dd}" + ".%i" + ".log");
        rollingPolicy.setContext(loggerContext);
        rollingPolicy.start();

        rollingFileAppender.setRollingPolicy(rollingPolicy);
        rollingFileAppender.setContext(loggerContext);
        rollingFileAppender.start();

        Logger logger = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        // ALL lets every level reach both appenders; any filtering happens earlier, in enable().
        logger.setLevel(Level.ALL);
        logger.addAppender(logcatAppender);
        logger.addAppender(rollingFileAppender);

        // Written straight to android Log rather than through logback; it reports whether SLog
        // calls will be kept and where the files go.
        Log.d(SLog.class.getSimpleName(),
                "SLog configure() enable= " + (enable() + " and log file dir:" + logFileDir.getAbsolutePath()));
    }

    /**
     * Uses the device clock and a US locale so the digits stay ASCII; the name is fixed once, when
     * configure runs.
     */
    private static String getFormatLogName(String logDirPath) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String TIME = formatter.format(new Date());
        return String.format("%s/%s/base.roll." + "%s.log", logDirPath, TIME, TIME);
    }

    /**
     * Each level has three overloads: no tag uses DEFAULT_TAG, a Class uses its simple name, and a
     * String is used as the tag. All of them end in output with the matching slf4j level constant.
     */
    public static void v(String msg, Object... args) {
        v(DEFAULT_TAG, msg, args);
    }

    public static void v(Class<?> clazz, String msg, Object... args) {
        v(clazz.getSimpleName(), msg, args);
    }

    public static void v(String tag, String msg, Object... args) {
        output(LocationAwareLogger.TRACE_INT, tag, msg, args);
    }

    public static void d(String msg, Object... args) {
        d(DEFAULT_TAG, msg, args);
    }

    public static void d(Class<?> clazz, String msg, Object... args) {
        d(clazz.getSimpleName(), msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        output(LocationAwareLogger.DEBUG_INT, tag, msg, args);
    }

    public static void i(String msg, Object... args) {
        i(DEFAULT_TAG, msg, args);
    }

    public static void i(Class<?> clazz, String msg, Object... args) {
        i(clazz.getSimpleName(), msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        output(LocationAwareLogger.INFO_INT, tag, msg, args);
    }

    public static void w(String msg, Object... args) {
        w(DEFAULT_TAG, msg, args);
    }

    public static void w(Class<?> clazz, String msg, Object... args) {
        w(clazz.getSimpleName(), msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        output(LocationAwareLogger.WARN_INT, tag, msg, args);
    }

    public static void e(String msg, Object... args) {
        e(DEFAULT_TAG, msg, args);
    }

    public static void e(Class<?> clazz, String msg, Object... args) {
        e(clazz.getSimpleName(), msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        output(LocationAwareLogger.ERROR_INT, tag, msg, args);
    }

    private static boolean enable() {
        // False only when RUNNING_ENVIRONMENT is PROD_ENV and IS_DEBUG is off; then every SLog call
        // is dropped.
        return Constants.RUNNING_ENVIRONMENT != Constants.PROD_ENV || Constants.IS_DEBUG;
    }

    /**
     * When enable() is false the call returns before any formatting, so nothing reaches logcat or
     * the file.
     */
    private static void output(int level, String tag, String msg, Object... args) {
        if (!enable()) {
            return;
        }

        // With no args, msg is logged as it is, so a literal % is harmless. If String.format
        // throws, for example because a %d is given a String, the stack trace is printed and the
        // unformatted msg is logged instead.
        if (args != null && args.length > 0) {
            try {
                msg = String.format(msg, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The tag becomes the logger name, which the file line shows after the level. The cast
        // relies on logback's Logger implementing LocationAwareLogger.
        LocationAwareLogger logger = (LocationAwareLogger) LoggerFactory.getLogger(tag);
        // FQCN tells logback which stack frames belong to SLog, so caller location points at the
        // code that called SLog. Marker, arguments and throwable are null because msg is already
        // formatted.
        logger.log(null, FQCN, level, msg, null, null);
    }
}
