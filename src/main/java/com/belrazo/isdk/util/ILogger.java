package com.belrazo.isdk.util;

/**
 * Receives the core's log lines.
 */
public interface ILogger {
    void log(int level, String tag, String message);
}
