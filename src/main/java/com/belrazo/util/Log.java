/*
 * Routes SDK log lines to the Logger set by setLogger or, when none is set, to android.util.Log at
 * the same level. Each level method builds the text with format and picks the Throwable with
 * throwable. Both helpers count "{}" the same way, so an argument written into the text is never
 * also logged as the stack trace.
 */
package com.belrazo.util;

import com.belrazo.sdk.Logger;

/**
 * The SDK's log, written to the platform log. Messages take "{}" placeholders, filled in order
 * with the arguments; a Throwable left over after the placeholders is logged with its stack trace.
 */
public class Log {
    /**
     * Each level method reads this once into a local, so its null check and its call see the same
     * value even if setLogger runs meanwhile.
     */
    private static Logger sLogger;

    /**
     * Sends the log lines to the logger instead of the platform log; null goes back to the
     * platform log.
     */
    public static void setLogger(Logger logger) {
        sLogger = logger;
    }

    public static void v(String tag, String msg, Object... args) {
        Logger logger = sLogger;
        if (logger != null) {
            logger.v(tag, format(msg, args), throwable(msg, args));
        } else {
            android.util.Log.v(tag, format(msg, args), throwable(msg, args));
        }
    }

    public static void d(String tag, String msg, Object... args) {
        Logger logger = sLogger;
        if (logger != null) {
            logger.d(tag, format(msg, args), throwable(msg, args));
        } else {
            android.util.Log.d(tag, format(msg, args), throwable(msg, args));
        }
    }

    public static void i(String tag, String msg, Object... args) {
        Logger logger = sLogger;
        if (logger != null) {
            logger.i(tag, format(msg, args), throwable(msg, args));
        } else {
            android.util.Log.i(tag, format(msg, args), throwable(msg, args));
        }
    }

    public static void w(String tag, String msg, Object... args) {
        Logger logger = sLogger;
        if (logger != null) {
            logger.w(tag, format(msg, args), throwable(msg, args));
        } else {
            android.util.Log.w(tag, format(msg, args), throwable(msg, args));
        }
    }

    public static void e(String tag, String msg, Object... args) {
        Logger logger = sLogger;
        if (logger != null) {
            logger.e(tag, format(msg, args), throwable(msg, args));
        } else {
            android.util.Log.e(tag, format(msg, args), throwable(msg, args));
        }
    }

    /**
     * Fills placeholders left to right with the String.valueOf text of each argument; leftover
     * placeholders stay literal and extra arguments are left out of the text: ("a {} b {}", 1)
     * gives "a 1 b {}", and ("x {}", 1, 2) gives "x 1".
     */
    static String format(String msg, Object... args) {
        if (msg == null || args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int arg = 0;
        int at;
        while (arg < args.length && (at = msg.indexOf("{}", from)) >= 0) {
            sb.append(msg, from, at).append(args[arg++]);
            from = at + 2;
        }
        sb.append(msg.substring(from));
        return sb.toString();
    }

    /**
     * ("failed {}", id, ex) returns ex, but ("failed {}", ex) returns null because ex filled the
     * placeholder.
     */
    private static Throwable throwable(String msg, Object... args) {
        if (args == null || args.length == 0 || !(args[args.length - 1] instanceof Throwable)) {
            return null;
        }
        int placeholders = 0;
        for (int at = msg == null ? -1 : msg.indexOf("{}"); at >= 0; at = msg.indexOf("{}", at + 2)) {
            placeholders++;
        }
        return placeholders < args.length ? (Throwable) args[args.length - 1] : null;
    }
}
