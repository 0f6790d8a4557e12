/*
 * A static logging front that sends each message to a built-in logcat logger and to every ILogger
 * added through addLogger. Each public v/d/i/w/e call checks LOGV first. It then reads the
 * caller's frame from a new Throwable and builds a prefix "Class::line::method-->>". That prefix
 * and a level go to printLoger, which emits only while NSMeapLoggerConfig.DEBUG is true. Every
 * sink receives TAG as its tag and the prefix joined to the message. The logger map is a shared
 * static HashMap with no synchronization.
 */
package com.alritro.meap.core.util;

import com.alritro.meap.core.util.log.ILogger;
import com.alritro.meap.core.util.log.NSMeapLoggerConfig;
import com.alritro.meap.core.util.log.NSMeapPrintToLogCatLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 统一输出接口类
 * 
 */
public class NSMeapLogger {
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;

    /**
     * Checked before the stack walk, so setting it false also skips creating the Throwable;
     * NSMeapLoggerConfig.DEBUG is only checked after the prefix is built.
     */
    public static boolean LOGV = true; // 是否开启了log的输出(动态开启)

    // 统一标识 注意没有将logger对外开放
    private static String TAG = "NSMEAP";
    private static String INN = "-->>";
    private static String INIO = "::";

    /**
     * Keyed by logger class name, so it holds at most one instance per class.
     */
    private static HashMap<String, ILogger> loggerHashMap = new HashMap<String, ILogger>();

    /**
     * Not stored in the map; it receives every message whenever NSMeapLoggerConfig.DEBUG is true.
     */
    private static final ILogger defaultLogger = new NSMeapPrintToLogCatLogger();

    /**
     * 添加Log输出的处理类.
     * 
     * @param iLogger iLogger
     */
    public static void addLogger(ILogger iLogger) {
        // A logger is rejected if its class is already registered or matches the default logger's
        // class name, ignoring case. open() runs only on acceptance, so a second instance of an
        // already added class is dropped and never opened.
        String classContainsName = iLogger.getClass().getName();
        String defaultClassContainsName = defaultLogger.getClass().getName();
        if (!loggerHashMap.containsKey(classContainsName)
                && !defaultClassContainsName.equalsIgnoreCase(classContainsName)) {
            iLogger.open();
            loggerHashMap.put(classContainsName, iLogger);
        }
    }

    /**
     * 去除自定义处理类.
     * 
     * @param iLogger iLogger
     */
    public static void removeLogger(ILogger iLogger) {
        // Lookup is by class name, so any instance of a registered class removes the entry;
        // close() is invoked on the instance passed in.
        String classContainsName = iLogger.getClass().getName();
        if (loggerHashMap.containsKey(classContainsName)) {
            iLogger.close();
            loggerHashMap.remove(classContainsName);
        }
    }

    /**
     * 默认TAG
     * 
     * @param msg msg
     */
    public static void v(String msg) {

        if (LOGV) {
            final StackTraceElement stack = (new Throwable())
                    .getStackTrace()[1];
            final String message = stack.getClassName() + INIO
                    + stack.getLineNumber() + INIO + stack.getMethodName()
                    + INN;
            printLoger(VERBOSE, message, msg);
        }
    }

    /**
     * 默认TAG
     * 
     * @param msg msg
     */
    public static void d(String msg) {
        if (LOGV) {
            final StackTraceElement stack = (new Throwable())
                    .getStackTrace()[1];
            final String message = stack.getClassName() + INIO
                    + stack.getLineNumber() + INIO + stack.getMethodName()
                    + INN;
            printLoger(DEBUG, message, msg);
        }
    }

    /**
     * 默认TAG
     * 
     * @param msg msg
     */
    public static void i(String msg) {
        if (LOGV) {
            final StackTraceElement stack = (new Throwable())
                    .getStackTrace()[1];
            final String message = stack.getClassName() + INIO
                    + stack.getLineNumber() + INIO + stack.getMethodName()
                    + INN;
            printLoger(INFO, message, msg);
        }
    }

    /**
     * 默认TAG
     * 
     * @param msg msg
     */
    public static void w(String msg) {
        if (LOGV) {
            final StackTraceElement stack = (new Throwable())
                    .getStackTrace()[1];
            final String message = stack.getClassName() + INIO
                    + stack.getLineNumber() + INIO + stack.getMethodName()
                    + INN;
            printLoger(WARN, message, msg);
        }
    }

    /**
     * 默认TAG
     * 
     * @param msg msg
     */
    public static void e(String msg) {
        if (LOGV) {
            final StackTraceElement stack = (new Throwable())
                    .getStackTrace()[1];
            final String message = stack.getClassName() + INIO
                    + stack.getLineNumber() + INIO + stack.getMethodName()
                    + INN;
            printLoger(ERROR, message, msg);
        }
    }

    public static void v(String tag, String msg) {

        if (LOGV) {
            final StackTraceElement stack = (new Throwable())
                    .getStackTrace()[1];
            final String message = stack.getClassName() + INIO
                    + stack.getLineNumber() + INIO + stack.getMethodName()
                    + INN;
            printLoger(VERBOSE, message, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (LOGV) {
            final StackTraceElement stack = (new Throwable())
                    .getStackTrace()[1];
            final String message = stack.getClassName() + INIO
                    + stack.getLineNumber() + INIO + stack.getMethodName()
                    + INN;
            printLoger(DEBUG, message, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LOGV) {
            final StackTraceElement stack = (new Throwable())
                    .getStackTrace()[1];
            final String message = stack.getClassName() + INIO
                    + stack.getLineNumber() + INIO + stack.getMethodName()
                    + INN;
            printLoger(INFO, message, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (LOGV) {
            final StackTraceElement stack = (new Throwable())
                    .getStackTrace()[1];
            final String message = stack.getClassName() + INIO
                    + stack.getLineNumber() + INIO + stack.getMethodName()
                    + INN;
            printLoger(WARN, message, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOGV) {
            final StackTraceElement stack = (new Throwable())
                    .getStackTrace()[1];
            final String message = stack.getClassName() + INIO
                    + stack.getLineNumber() + INIO + stack.getMethodName()
                    + INN;
            printLoger(ERROR, message, msg);
        }
    }

    /**
     * The tag parameter here carries the caller prefix built above, not a log tag. Custom loggers
     * are visited in HashMap order, which is unspecified, and null entries are skipped.
     */
    private static void printLoger(int level, String tag, String msg) {
        if (NSMeapLoggerConfig.DEBUG) {
            printLoger(defaultLogger, level, tag, msg);
            Iterator<Map.Entry<String, ILogger>> iter = loggerHashMap.entrySet()
                .iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ILogger> entry = iter.next();
                ILogger iloger = entry.getValue();
                if (iloger != null) {
                    printLoger(iloger, level, tag, msg);
                }
            }
        }
    }

    private static void printLoger(ILogger iLogger, int level, String tag,
            String msg) {
        // ASSERT and any unknown level fall to default and print nothing.
        switch (level) {
            case VERBOSE:
                // Each sink gets the fixed TAG, with the caller prefix placed directly before the
                // message text.
                iLogger.v(TAG, tag + msg);
                break;
            case DEBUG:
                iLogger.d(TAG, tag + msg);
                break;
            case INFO:
                iLogger.i(TAG, tag + msg);
                break;
            case WARN:
                iLogger.w(TAG, tag + msg);
                break;
            case ERROR:
                iLogger.e(TAG, tag + msg);
                break;
            default:
                break;
        }
    }

}
