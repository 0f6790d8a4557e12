/*
 * Static helpers that connect the binder interactors to SDK results. getAllUserBinders and
 * getUserBinder collect the interactor's callback into a local list and read that list right after
 * the request call. They therefore return data only when the callback runs before that call
 * returns. loadBinder and queryMeetByMeetId instead forward results asynchronously to an
 * ApiCallback. On error they convert the code with ErrorCodeUtils and look up the message from the
 * converted code.
 */
package com.belrazo.sdk.common.impl;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.ApiCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserBinderUtils {

    /**
     * Returns whatever binders the callback added by the time retrieveBinders returns. An error or
     * a null response leaves the list empty, so callers get an empty list rather than null.
     */
    public static List<UserBinder> getAllUserBinders()
    {
        final List<UserBinder> bindersList = new ArrayList<>();
        InteractorFactory.getInstance().makeUserBindersInteractor().retrieveBinders(false, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                addBinders((Collection<UserBinder>) response);
            }

            public void addBinders(Collection<UserBinder> binders) {
                // Null guard needed because ArrayList.addAll throws on a null collection.
                if (binders != null) {
                    bindersList.addAll(binders);
                }
            }

            // Errors are dropped here, so the caller cannot tell a failure from having no binders.
            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });

        return bindersList;
    }

    /**
     * Returns null when the query failed or no response arrived before queryBinder returned. A
     * null response also yields null, because the list then holds null at index 0.
     */
    public static UserBinder getUserBinder(String binderId) {
        final List<UserBinder> userBinderList = new ArrayList<>();
        InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(binderId, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                addBinder((UserBinder) response);
            }

            public void addBinder(UserBinder response) {
                userBinderList.add(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });

        return userBinderList.isEmpty() ? null : userBinderList.get(0);
    }

    /**
     * init registers the callback before load is called, so the handler is in place when load
     * reports. Only load success and load failure reach apiCallback; every other binder event is
     * ignored.
     */
    public static void loadBinder(final BinderInteractor interactor, String binderId, final ApiCallback<BinderObject> apiCallback) {
        interactor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean upToDate) {
                // apiCallback may be null here, in which case the result is simply dropped.
                if (apiCallback != null) {
                    // The binder is read from the interactor itself rather than from the event,
                    // and upToDate is not used.
                    apiCallback.onCompleted(interactor.getBinder());
                }
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String errorMessage) {
                if (apiCallback != null) {
                    // The interactor's code is mapped to an SDK code first, and the message comes
                    // from that SDK code, not from errorMessage.
                    int errCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                    apiCallback.onError(errCode, errMsg);
                }
            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long typingTimestamp) {

            }

            @Override
            public void onBinderLoadError(int errorCode, String errorMessage) {

            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String errorMessage) {

            }
        });

        // The second argument is null, and results arrive only through the callback registered
        // above.
        interactor.load(binderId, null);
    }

    /**
     * Unlike loadBinder, apiCallback is required to be non-null and is called on both paths
     * without a check. The response is cast to UserBinder unchecked, so a null response is passed
     * on as null.
     */
    public static void queryMeetByMeetId(@NonNull String meetId, @NonNull final ApiCallback<UserBinder> apiCallback) {
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleMeet((UserBinder)response);
            }

            public void handleMeet(UserBinder userBinder) {
                apiCallback.onCompleted(userBinder);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                int errorCodeResponse = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String message = ErrorCodeUtils.convertToSDKErrorMessage(errorCodeResponse);
                apiCallback.onError(errorCodeResponse, message);
            }
        });
    }
}
