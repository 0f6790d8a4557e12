package com.belrazo.binder.sdk;

/**
 * Told by the chat screens when sharing a file's link failed, in place of their own message.
 */
public interface ShareResourceCallback {

    void shareResourceFailed(int errorCode, String message);
}
