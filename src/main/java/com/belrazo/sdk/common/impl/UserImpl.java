/*
 * Wraps a UserObject as an SDK User and copies its profile fields once at construction, so the
 * getters return that snapshot. Equality, hashing, avatar lookup and shared-chat queries go back
 * to the wrapped object instead. fetchAvatar and getSharedChats answer through an ApiCallback.
 * getSharedChats uses a short-lived MemberProfileInteractor that is cleaned up on both its success
 * and error paths. As a Parcelable it carries only the object's id and object id, so an instance
 * rebuilt from a parcel wraps a fresh UserObject holding just those two values.
 */
package com.belrazo.sdk.common.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MemberProfileInteractor;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Class {@link UserImpl} implements {@link User}.
 */
public class UserImpl implements User {
    private static final String TAG = UserImpl.class.getSimpleName();

    private final String uniqueId;
    private final String orgId;
    private final String firstName;
    private final String lastName;
    private final String picture;
    private final boolean myself;
    private final String email;
    private final String jobTitle;
    private final boolean online;

    /**
     * Kept so that equals, hashCode, parceling and server lookups can use identifiers that are not
     * copied into the fields above.
     */
    private final UserObject userObject;

    /**
     * Constructor.
     */
    public UserImpl(UserObject userObject) {
        // userObject must be non-null because every field is read from it here. Later changes to
        // it are not reflected in these copied fields.
        this.userObject = userObject;

        this.uniqueId = userObject.getUniqueId();
        this.orgId = userObject.getOrgId();
        this.firstName = userObject.getFirstName();
        this.lastName = userObject.getLastName();
        this.picture = userObject.getPicture();
        this.myself = userObject.isMyself();
        this.email = userObject.getEmail();
        this.jobTitle = userObject.getJobTitle();
        this.online = userObject.isOnline();
    }

    @Override
    public String getOrgId() {
        return this.orgId;
    }

    @Override
    public String getUniqueId() {
        return this.uniqueId;
    }

    @Override
    public String getFirstName() {
        return this.firstName;
    }

    @Override
    public String getLastName() {
        return this.lastName;
    }

    @Override
    public String getEmail() {
        return this.email;
    }

    @Override
    public String getTitle() {
        return this.jobTitle;
    }

    public boolean isOnline() {
        return this.online;
    }

    @Override
    public boolean isMyself() {
        return this.myself;
    }

    @Override
    public void fetchAvatar(ApiCallback<String> apiCallback) {
        // A non-empty cached picture is returned synchronously on the caller's thread. A null or
        // empty picture falls back to a server fetch keyed by object id and id.
        if (!TextUtils.isEmpty(this.picture)) {
            Log.i(TAG, "fetchAvatar(), fetch avatar directly.");
            apiCallback.onCompleted(this.picture);
        } else {
            Log.i(TAG, "fetchAvatar(), fetch avatar from server.");
            MethodWrapper.fetchAvatar(userObject.getObjectId(), userObject.getId(), apiCallback);
        }
    }

    @Override
    public void getSharedChats(@NonNull final ApiCallback<List<Chat>> apiCallback) {
        Log.i(TAG, "getSharedChats() called with callback = {}", apiCallback);
        // A new interactor is created per call and initialized with the wrapped UserObject, so the
        // query concerns this user.
        final MemberProfileInteractor memberProfileInteractor = InteractorFactory.getInstance().makeMemberProfileInteractor();
        memberProfileInteractor.init(SdkFactory.getBinderSdk(), getUserObject());
        memberProfileInteractor.retrieveSharedBinders(new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleSharedBinders((List<UserBinder>) response);
            }

            public void handleSharedBinders(List<UserBinder> response) {
                Log.i(TAG, "getSharedChats() done with result size = {}", response.size());
                // The interactor is released before the result is delivered, and onError does the
                // same.
                memberProfileInteractor.cleanup();
                List<Chat> chatList = new ArrayList<>();
                for (UserBinder userBinder : response) {
                    // Null entries and meet binders are skipped. For example, three shared
                    // binders, one of them a meet, yield two chats.
                    if (userBinder != null && !userBinder.isMeet()) {
                        chatList.add(new ChatImpl(userBinder));
                    }
                }
                apiCallback.onCompleted(chatList);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "getSharedChats() called failed with errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                memberProfileInteractor.cleanup();
                int errorCodeResponse = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String message = ErrorCodeUtils.convertToSDKErrorMessage(errorCodeResponse);
                apiCallback.onError(errorCodeResponse, message);
            }
        });
    }

    public UserObject getUserObject() {
        return this.userObject;
    }

    @Override
    public boolean equals(Object o) {
        // Equality delegates to the wrapped UserObject, so wrappers of equal objects are equal
        // even if their copied fields differ. getClass makes a subclass instance never equal to a
        // UserImpl.
        if (this == o) {
            return true;
        }

        if (null == o || getClass() != o.getClass()) {
            return false;
        }

        UserImpl user = (UserImpl) o;

        return userObject.equals(user.userObject);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both depend only on userObject.
        return userObject.hashCode();
    }

    @Override
    public String toString() {
        return "User{" +
                "mUniqueID='" + uniqueId + '\'' +
                ", mOrgID='" + orgId + '\'' +
                ", mFirstName='" + firstName + '\'' +
                ", mLastName='" + lastName + '\'' +
                ", mEmail='" + email + '\'' +
                ", mTitle='" + jobTitle + '\'' +
                ", mLastName='" + lastName + '\'' +
                ", mIsOnline='" + online + '\'' +
                ", isMyself='" + myself + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these two identifiers are written, and the order must match readUser, which reads
        // id first and then object id.
        dest.writeString(userObject.getId());
        dest.writeString(userObject.getObjectId());
    }

    public static final Parcelable.Creator<UserImpl> CREATOR = new Creator<UserImpl>() {
        @Override
        public UserImpl createFromParcel(Parcel source) {
            return readUser(source);
        }

        @Override
        public UserImpl[] newArray(int size) {
            return createUserArray(size);
        }

        public UserImpl readUser(Parcel source) {
            String id = source.readString();
            String objectId = source.readString();
            // The other profile fields are left as the no-argument UserObject constructor sets
            // them, and the rebuilt UserImpl copies those values.
            UserObject userObject = new UserObject();
            userObject.setId(id);
            userObject.setObjectId(objectId);
            return new UserImpl(userObject);
        }

        public UserImpl[] createUserArray(int size) {
            return new UserImpl[size];
        }
    };
}
