package com.belrazo.binder.ui.provider;

/**
 * A host's own push service, told when the user's device is registered with the chat server and
 * when it no longer is.
 */
public interface PushNotificationProvider {

    void registered();

    void unregistered();
}
