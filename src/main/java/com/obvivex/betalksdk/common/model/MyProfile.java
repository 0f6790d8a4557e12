/*
 * Extends User with avatar and name editing. Every method forwards to the wrapped com.belrazo.sdk
 * profile, and ApiAdapters converts each callback. Getters and fetches override the User versions,
 * but they reach the same object, so they return the same values.
 */
package com.obvivex.betalksdk.common.model;

import android.graphics.Bitmap;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.chat.model.Chat;
import com.obvivex.betalksdk.common.ApiCallback;

import java.util.List;

public class MyProfile extends User {
    /**
     * This is the same object handed to super. It is kept again here with the profile type because
     * User's field is private and typed only as a user; the update methods need this reference.
     */
    private com.belrazo.sdk.common.model.MyProfile moxProfile;

    public MyProfile(com.belrazo.sdk.common.model.MyProfile mxMyProfile) {
        super(mxMyProfile);
        this.moxProfile = mxMyProfile;
    }

    /**
     * The bitmap is passed through unchanged; only the callback is adapted, so cb hears completion
     * or error from the underlying update.
     */
    public void updateMyAvatar(final Bitmap avatar, final ApiCallback<Void> cb) {
        this.moxProfile.updateMyAvatar(avatar, ApiAdapters.toVoidCallback(cb));
    }

    public void updateMyProfile(final String firstName, final String lastName, final ApiCallback<Void> cb) {
        this.moxProfile.updateMyProfile(firstName, lastName, ApiAdapters.toVoidCallback(cb));
    }

    /**
     * Like every override below, this reads moxProfile instead of the superclass field. Both point
     * to one object after construction, so the results match.
     */
    @Override
    public void fetchAvatar(ApiCallback<String> cb) {
        this.moxProfile.fetchAvatar(ApiAdapters.toStringCallback(cb));
    }

    @Override
    public String getEmail() {
        return this.moxProfile.getEmail();
    }

    @Override
    public String getFirstName() {
        return this.moxProfile.getFirstName();
    }

    @Override
    public String getLastName() {
        return this.moxProfile.getLastName();
    }

    @Override
    public String getOrgId() {
        return this.moxProfile.getOrgId();
    }

    @Override
    public void getSharedChats(final ApiCallback<List<Chat>> cb) {
        this.moxProfile.getSharedChats(ApiAdapters.toChatListCallback(cb));
    }

    @Override
    public String getTitle() {
        return this.moxProfile.getTitle();
    }

    @Override
    public String getUniqueId() {
        return this.moxProfile.getUniqueId();
    }

    @Override
    public boolean isMyself() {
        return this.moxProfile.isMyself();
    }
}
