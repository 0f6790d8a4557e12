/*
 * Subscribes to the user object's "groups" list, bound to the user id the SDK reports at
 * construction, and hands the list result to the caller as a Collection. The listener passed is
 * null, and the class has no change callback of its own. cleanup unsubscribes.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.isdk.MxBinderSdk;

import java.util.Collection;
import java.util.List;

/**
 * The list "groups" (teams) of the user object.
 */
public class UserTeamsInteractorImpl implements UserTeamsInteractor {
    private final ListSubscription<UserTeam> teams;

    public UserTeamsInteractorImpl() {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        teams = new ListSubscription<>(sdk, sdk.getUserId(), null, "groups",
                new ListSubscription.Factory<UserTeam>() {
                    @Override
                    public UserTeam create() {
                        return new UserTeam();
                    }
                });
    }

    @Override
    public void subscribe(final Interactor.Callback<Collection<UserTeam>> cb) {
        // The wrapper widens List to Collection and skips a null cb.
        teams.subscribe(new Interactor.Callback<List<UserTeam>>() {
            @Override
            public void onCompleted(List<UserTeam> result) {
                if (cb != null) {
                    cb.onCompleted(result);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (cb != null) {
                    cb.onError(errorCode, message);
                }
            }
        }, null);
    }

    @Override
    public void cleanup() {
        teams.unsubscribe();
    }
}
