package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;

import java.util.List;

/**
 * Another user's profile: the binders shared with the signed-in user.
 */
public interface MemberProfileInteractor {

    void init(MxBinderSdk sdk, UserObject user);

    void cleanup();

    void retrieveSharedBinders(Interactor.Callback<List<UserBinder>> callback);

    /** Removes the user from the signed-in user's contacts; the result is the user. */
    void removeContact(Interactor.Callback<UserObject> callback);

    /** Looks up the user's e-mail address: 300 when it is a verified account's. */
    void lookupEmailStatus(Interactor.Callback<Integer> callback);
}
