package com.belrazo.sdk.common.model;

import android.graphics.Bitmap;
import com.belrazo.sdk.common.ApiCallback;

/**
 * The signed-in user of the chat SDK.
 */
public interface MyProfile extends User {
    void updateMyProfile(String first_name, String last_name, ApiCallback<Void> apiCallback);
    void updateMyAvatar(Bitmap avatar, ApiCallback<Void> apiCallback);
}
