package com.belrazo.mxtracer;

/**
 * Stand-in for the native log tracer (the tracer library can't be had): keeps the level and the
 * listener that a native library's log lines go to, and hands each line at or above the level on.
 */
public class MXNativeLogTracer {
    private MXLogLevel level = MXLogLevel.Info;
    private OnNativeLogListener listener;

    public void setLogLevel(MXLogLevel level) {
        this.level = level;
    }

    public void setOnLogListener(OnNativeLogListener listener) {
        this.listener = listener;
    }

    public void log(MXLogLevel lineLevel, String line) {
        if (listener != null && lineLevel != MXLogLevel.None && lineLevel.ordinal() <= level.ordinal()) {
            listener.onOutputLocalLog(lineLevel, line);
        }
    }
}
