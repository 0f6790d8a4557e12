/*
 * Serves the SDK's user and team lists by subscribing to a contacts interactor and a teams
 * interactor created when the repository is built. Each delivered collection is turned into SDK
 * model objects. Both subscriptions report through an ApiCallback, with interactor error codes
 * converted by ErrorCodeUtils before delivery. cleanup releases both interactors and nulls the
 * fields, so the list methods may only be called before it.
 */
package com.belrazo.sdk.common.impl;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.Team;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.common.repo.UserRepo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @brief Class {@link UserRepoImpl} implements {@link UserRepo}
 */
public class UserRepoImpl implements UserRepo {
    private static final String TAG = UserRepoImpl.class.getSimpleName();

    /**
     * Both interactors live as long as the repository and are set to null by cleanup.
     */
    private UserContactsInteractor contactsInteractor;
    private UserTeamsInteractor teamsInteractor;

    public UserRepoImpl() {
        this.contactsInteractor = InteractorFactory.getInstance().makeUserContactsInteractor();
        // Only the contacts interactor is initialized here, with the binder SDK and a null second
        // argument.
        this.contactsInteractor.init(SdkFactory.getBinderSdk(), null);
        this.teamsInteractor = InteractorFactory.getInstance().makeUserTeamsInteractor();
    }

    @Override
    public void getUserList(@NonNull final ApiCallback<List<User>> apiCallback) {
        Log.i(TAG, "getUserList() called with: apiCallback = {}", apiCallback);
        // Each delivery to this callback builds a new list, so repeated deliveries never share
        // state.
        this.contactsInteractor.subscribe(new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleUserContacts((Collection<UserContact>) response);
            }

            public void handleUserContacts(Collection<UserContact> userContacts) {
                Log.i(TAG, "getUserList: onCompleted with User size = {}", userContacts.size());
                List<User> users = new ArrayList<>();
                for (UserContact userContact : userContacts) {
                    // Each UserContact is passed straight to the UserImpl constructor without
                    // filtering, so a null entry would throw there.
                    users.add(new UserImpl(userContact));
                }
                apiCallback.onCompleted(users);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "getUserList: onError() called with: errCode = {}, errMsg = {}", errorCode, errorMessage);
                int errCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                apiCallback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public void getTeamList(@NonNull final ApiCallback<List<Team>> apiCallback) {
        Log.i(TAG, "getTeamList() called with: apiCallback = {}", apiCallback);
        this.teamsInteractor.subscribe(new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleUserTeams((Collection<UserTeam>) response);
            }

            public void handleUserTeams(Collection<UserTeam> userTeams) {
                Log.i(TAG, "getTeamList: onCompleted with User size = {}", userTeams.size());
                List<Team> teams = new ArrayList<>();
                for (UserTeam userTeam : userTeams) {
                    // Each team becomes a TeamImpl, in the same order as the delivered collection.
                    teams.add(new TeamImpl(userTeam));
                }
                apiCallback.onCompleted(teams);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "getUserList: onError() called with: errCode = {}, errMsg = {}", errorCode, errorMessage);
                // The raw code is mapped to an SDK code, and the message is looked up from that
                // mapped code. errorMessage is only logged.
                int errCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                apiCallback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public void cleanup() {
        // The null checks make a second cleanup call do nothing.
        if (contactsInteractor != null) {
            contactsInteractor.cleanup();
            contactsInteractor = null;
        }
        if (teamsInteractor != null) {
            teamsInteractor.cleanup();
            teamsInteractor = null;
        }
    }
}
