/*
 * Declares the signed-in user's contact list: init supplies the SDK and the callback for created,
 * updated and deleted contacts, subscribe starts delivery with its own result callback, and
 * addContact adds one contact.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.vo.UserContactVO;
import com.belrazo.isdk.MxBinderSdk;

import java.util.Collection;
import java.util.List;

/**
 * The signed-in user's contacts.
 */
public interface UserContactsInteractor {

    /**
     * Must come first, since the implementation builds its subscription here.
     */
    void init(MxBinderSdk sdk, OnUserContactCallback callback);

    void cleanup();

    void subscribe(Interactor.Callback<Collection<UserContact>> callback);

    void addContact(UserContactVO contact, Interactor.Callback<UserContact> callback);

    interface OnUserContactCallback {
        void onContactsCreated(List<UserContact> contacts);

        void onContactsUpdated(List<UserContact> contacts);

        void onContactsDeleted(List<UserContact> contacts);
    }
}
