package com.belrazo.mxtracer;

/** Stand-in (native log tracer library): receives a native library's local log lines. */
public interface OnNativeLogListener {
    void onOutputLocalLog(MXLogLevel logLevel, String logContent);
}
