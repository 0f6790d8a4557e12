package com.belrazo.mxtracer;

/** Stand-in (native log tracer library): receives the log lines meant for the server. */
public interface OnServerLogListener {
    void onOutputServerLog(int level, String logContent);
}
