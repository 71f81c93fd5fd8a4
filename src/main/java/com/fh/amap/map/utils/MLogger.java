/*
 * Thin static front for the orhanobut Logger that filters messages by a minimum level and guards
 * use before setup. initLogger sets the level to VERBOSE in debug or WARN otherwise, adds a
 * pretty-printing logcat adapter only in debug, and then ignores further calls. Most logging
 * methods throw IllegalStateException until it has run.
 */
package com.fh.amap.map.utils;

import android.content.Context;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.orhanobut.logger.Printer;

public class MLogger {

    /**
     * These match the android.util.Log priority values, and a message passes when logLevel is at
     * or below its level.
     */
    public static final int ASSERT  = 7;
    public static final int VERBOSE = 2;
    public static final int DEBUG   = 3;
    public static final int INFO    = 4;
    public static final int WARN    = 5;
    public static final int ERROR   = 6;

    private static boolean isInit   = false;
    /**
     * With WARN (5), debug (3) and info (4) calls are dropped while warn and error calls pass.
     */
    private static int     logLevel = VERBOSE;

    private static Context sContext;

    private static final String DEFAULT_TAG = "MLogger";

    public static void init(boolean isDebug, Context context) {
        initLogger(isDebug, false, context);
    }

    public static void initLogger(boolean isDebug, boolean isSaveFile, Context context) {
        // Only the first call takes effect; later calls, even with different flags, change
        // nothing.
        if (isInit) return;

        if (isDebug) {
            logLevel = VERBOSE;
        } else {
            logLevel = WARN;
        }

        sContext = context;

        // Outside debug, this class adds no adapter.
        if (isDebug) {
            log2Logcat();
        }
        isInit = true;
    }

    private static void log2Logcat() {
        // Shows three stack-trace method lines under the tag MLogger.
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .methodCount(3)
                .methodOffset(0)
                .tag(DEFAULT_TAG)
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
    }

    public static Printer t(String tag) {
        checkIsInit();
        return Logger.t(tag);
    }

    /**
     * Filters by level only; it does not call checkIsInit, so it can run before initialization.
     */
    public static void d(String message, Object... args) {
        if (logLevel <= MLogger.DEBUG) Logger.d(message, args);
    }

    public static void d(Object message) {
        checkIsInit();
        if (logLevel <= MLogger.DEBUG) Logger.d(message);
    }

    public static void e(String message, Object... args) {
        checkIsInit();
        // Passes a null throwable, so Logger logs the message alone.
        if (logLevel <= MLogger.ERROR) Logger.e(null, message, args);
    }

    public static void e(Throwable throwable, String message, Object... args) {
        checkIsInit();
        if (logLevel <= MLogger.ERROR) Logger.e(throwable, message, args);
    }

    public static void i(String message, Object... args) {
        checkIsInit();
        if (logLevel <= MLogger.INFO) Logger.i(message, args);
    }

    public static void v(String message, Object... args) {
        checkIsInit();
        if (logLevel <= MLogger.VERBOSE) Logger.v(message, args);
    }

    public static void w(String message, Object... args) {
        checkIsInit();
        if (logLevel <= MLogger.WARN) Logger.w(message, args);
    }

    public static void wtf(String message, Object... args) {
        checkIsInit();
        // wtf is gated by the WARN threshold.
        if (logLevel <= MLogger.WARN) Logger.wtf(message, args);
    }

    public static void json(String json) {
        checkIsInit();
        if (logLevel <= MLogger.DEBUG) Logger.json(json);
    }

    public static void xml(String xml) {
        checkIsInit();
        if (logLevel <= MLogger.DEBUG) Logger.xml(xml);
    }

    public static void log(int priority, String tag, String message, Throwable throwable) {
        checkIsInit();
        // Gated by the DEBUG threshold, whatever priority is passed.
        if (logLevel <= MLogger.DEBUG) Logger.log(priority, tag, message, throwable);
    }

    private static void checkIsInit() {
        if (!isInit) throw new IllegalStateException("MLogger 未初始化，请初始化后使用！");
    }
}
