package com.belrazo.sdk2.meet.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.sdk.common.impl.InteractorFactory;

import java.util.Collections;
import java.util.List;

/**
 * Finds the one-on-one conversation of the current user with another user: the first one the
 * core retrieves for that user, or null when there is none.
 */
public class PrivateChatChecker {

    public static void checkPrivateChatExisting(String userId, final Interactor.Callback<UserBinder> callback) {
        InviteesVO invitees = new InviteesVO();
        invitees.setUserIds(Collections.singletonList(userId));
        InteractorFactory.getInstance().makeUserBindersInteractor().retrieveConversations(invitees,
                new Interactor.Callback<List<UserBinder>>() {
                    @Override
                    public void onCompleted(List<UserBinder> binders) {
                        callback.onCompleted(binders == null || binders.isEmpty() ? null : binders.get(0));
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        callback.onError(errorCode, message);
                    }
                });
    }
}
