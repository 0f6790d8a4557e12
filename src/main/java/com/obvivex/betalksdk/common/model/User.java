/*
 * Parcelable facade over a com.belrazo.sdk user. Getters and fetches forward to the wrapped
 * object, and ApiAdapters converts callbacks so results arrive in this package's types. Parceling
 * is delegated in both directions: writes go to the wrapped user, and reads rebuild it through
 * UserImpl.CREATOR before wrapping it again.
 */
package com.obvivex.betalksdk.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.sdk.common.impl.UserImpl;
import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.chat.model.Chat;
import com.obvivex.betalksdk.common.ApiCallback;

import java.util.List;

public class User implements Parcelable {
    /**
     * Unparceling always produces a base User wrapper. A MyProfile written to a parcel comes back
     * as a plain User, because no subclass creator is shown.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(UserImpl.CREATOR.createFromParcel(source));
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
    /**
     * Assigned only in the constructor. If null is passed there, every instance method throws
     * NullPointerException.
     */
    private com.belrazo.sdk.common.model.User moxUser;

    public User(com.belrazo.sdk.common.model.User moxUser) {
        this.moxUser = moxUser;
    }

    /**
     * Static unwrap that lets other wrappers pass the underlying user back to com.belrazo.sdk;
     * null in gives null out.
     */
    public static com.belrazo.sdk.common.model.User getUser(User user) {
        return user == null ? null : user.moxUser;
    }

    /**
     * The avatar result arrives only through cb, as a String, after ApiAdapters adapts the
     * callback.
     */
    public void fetchAvatar(ApiCallback<String> cb) {
        this.moxUser.fetchAvatar(ApiAdapters.toStringCallback(cb));
    }

    public String getEmail() {
        return this.moxUser.getEmail();
    }

    public String getFirstName() {
        return this.moxUser.getFirstName();
    }

    public String getLastName() {
        return this.moxUser.getLastName();
    }

    public String getOrgId() {
        return this.moxUser.getOrgId();
    }

    /**
     * Shared chats come back through cb as this package's Chat list, converted by ApiAdapters.
     */
    public void getSharedChats(final ApiCallback<List<Chat>> cb) {
        this.moxUser.getSharedChats(ApiAdapters.toChatListCallback(cb));
    }

    public String getTitle() {
        return this.moxUser.getTitle();
    }

    public String getUniqueId() {
        return this.moxUser.getUniqueId();
    }

    public boolean isMyself() {
        return this.moxUser.isMyself();
    }

    /**
     * The parcel's content description comes from the wrapped user, matching what writeToParcel
     * emits.
     */
    @Override
    public int describeContents() {
        return this.moxUser.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        this.moxUser.writeToParcel(dest, flags);
    }
}
