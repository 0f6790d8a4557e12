package com.belrazo.mxtracer;

/**
 * Stand-in for the native log tracer's level (the tracer library can't be had): the levels by
 * number, 0 none to 3 info.
 */
public enum MXLogLevel {
    None, Error, Warn, Info;

    public static MXLogLevel valueOf(int level) {
        return level >= 0 && level < values().length ? values()[level] : None;
    }
}
