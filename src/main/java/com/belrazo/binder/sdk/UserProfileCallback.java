package com.belrazo.binder.sdk;

/**
 * Opens a user's profile in the host app, in place of the chat screens' own profile pages.
 */
public interface UserProfileCallback {

    void openUserProfile(String uniqueId, android.os.Bundle extras);
}
