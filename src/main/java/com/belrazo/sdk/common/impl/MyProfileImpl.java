/*
 * Adds profile editing on top of UserImpl: changing the first and last name, and replacing the
 * avatar picture. Both operations go through a MyProfileInteractor and run asynchronously. They
 * report through an ApiCallback that receives null on success, or an SDK error code and message
 * converted through ErrorCodeUtils.
 */
package com.belrazo.sdk.common.impl;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.MyProfile;
import com.belrazo.util.Log;

public class MyProfileImpl extends UserImpl implements MyProfile {
    private static final String logTag = MyProfileImpl.class.getSimpleName();
    /**
     * Obtained from the factory once, when the object is built, and reused by both update calls.
     */
    private final MyProfileInteractor interactor = InteractorFactory.getInstance().makeMyProfileInteractor();

    public MyProfileImpl(UserObject userObject) {
        super(userObject);
    }

    @Override
    public void updateMyProfile(String first_name, String last_name, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "updateMyProfile() called with: firstName = {}, lastName = {}, apiCallback = {}", first_name, last_name, apiCallback);
        // Null names become empty strings before the request, so the interactor never receives
        // null for either name.
        if (first_name == null) {
            first_name = "";
        }
        if (last_name == null) {
            last_name = "";
        }
        // The third argument is always null here, since avatars are changed only through
        // updateMyAvatar.
        interactor.updateUserInfo(first_name, last_name, null, new Interactor.Callback() {
            @Override
            public void onCompleted(Object o) {
                handleProfileUpdated((Void) o);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "updateMyProfile: onError() called with: errorCode = {}, message = {}", errorCode, message);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);
            }

            public void handleProfileUpdated(Void response) {
                Log.i(logTag, "updateMyProfile: success without avatar");
                apiCallback.onCompleted(null);
            }
        });
    }

    @Override
    public void updateMyAvatar(Bitmap avatar, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(logTag, "updateMyAvatar() called with: avatar = {}, apiCallback = {}", avatar, apiCallback);
        if (avatar != null) {
            // The three helper calls return paths that are uploaded together in one request; they
            // run on the calling thread before the request starts.
            String avatar1xPath = BitmapHelper.create1xAvatar(avatar);
            String avatar2xPath = BitmapHelper.create2xAvatar(avatar);
            String avatar4xPath = BitmapHelper.create4xAvatar(avatar);

            interactor.updateUserProfilePicture(avatar1xPath, avatar2xPath, avatar4xPath, new Interactor.Callback() {
                @Override
                public void onCompleted(Object o) {
                    handleAvatarUpdated((Void) o);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(logTag, "updateMyAvatar: onError() called with: errorCode = {}, message = {}", errorCode, message);
                    errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    apiCallback.onError(errorCode, message);
                }

                public void handleAvatarUpdated(Void response) {
                    Log.i(logTag, "updateMyAvatar: success");
                    apiCallback.onCompleted(null);
                }
            });
        } else {
            Log.e(logTag, "updateMyAvatar: avatar is null!");
            // A null avatar fails at once, on the calling thread, with SDK code 7. Since 7 is
            // already an SDK code, only the message lookup is needed.
            int errorCode = 7;
            String message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
            apiCallback.onError(errorCode, message);
        }
    }
}
