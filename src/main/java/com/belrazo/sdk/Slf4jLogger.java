/*
 * Implements the SDK Logger by forwarding each call to an SLF4J logger named after the tag, with
 * v, d, i, w and e mapping to trace, debug, info, warn and error.
 */
package com.belrazo.sdk;

import org.slf4j.LoggerFactory;

final class Slf4jLogger implements Logger {

    @Override
    public void v(String tag, String msg) {
        // LoggerFactory is queried on every call instead of caching loggers, so any tag string is
        // accepted.
        LoggerFactory.getLogger(tag).trace(msg);
    }

    @Override
    public void v(String tag, String msg, Throwable tr) {
        LoggerFactory.getLogger(tag).trace(msg, tr);
    }

    @Override
    public void d(String tag, String msg) {
        LoggerFactory.getLogger(tag).debug(msg);
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
        LoggerFactory.getLogger(tag).debug(msg, tr);
    }

    @Override
    public void i(String tag, String msg) {
        LoggerFactory.getLogger(tag).info(msg);
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
        LoggerFactory.getLogger(tag).info(msg, tr);
    }

    @Override
    public void w(String tag, String msg) {
        LoggerFactory.getLogger(tag).warn(msg);
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        LoggerFactory.getLogger(tag).warn(msg, tr);
    }

    @Override
    public void e(String tag, String msg) {
        LoggerFactory.getLogger(tag).error(msg);
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        LoggerFactory.getLogger(tag).error(msg, tr);
    }
}
