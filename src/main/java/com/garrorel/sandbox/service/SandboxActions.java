/*
 * Action codes that SandboxAppService turns into string keys for its handlers.
 */
package com.garrorel.sandbox.service;

public class SandboxActions {
    public static final int ACTION_REMOVE_GARBAGE   = 4;
    public static final int ACTION_REMOVE_DATA      = 5;
    public static final int ACTION_STOP_SERVICE     = 6;
}
