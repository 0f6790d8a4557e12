/*
 * The sink the SDK's log calls are routed to, with a pair of methods for each level from verbose
 * to error.
 */
package com.belrazo.sdk;

/**
 * Where the SDK's log lines go (see com.belrazo.util.Log.setLogger).
 */
public interface Logger {
    void v(String tag, String msg);

    /**
     * Each level's second variant carries a throwable along with the line.
     */
    void v(String tag, String msg, Throwable th);

    void d(String tag, String msg);

    void d(String tag, String msg, Throwable th);

    void i(String tag, String msg);

    void i(String tag, String msg, Throwable th);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable th);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable th);
}
