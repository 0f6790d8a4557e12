package com.belrazo.sdk.common;

/**
 * Implementations forward cleanup to the SDK controller they wrap.
 */
public interface BaseController {
    void cleanup();
}
