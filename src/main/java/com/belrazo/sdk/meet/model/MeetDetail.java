/*
 * Applies an edit to the meet's binder in two steps: withBinder loads the binder into a lazily
 * created BinderInteractor, and only on success runs the edit, which calls renameBinder or
 * updateDescription on it. Edit results go through toMeetCallback, which answers with a new
 * MeetImpl over the original UserBinder and maps interactor errors to SDK codes; load errors pass
 * through unmapped. Every callback may be null. The interactor lives until cleanup.
 */
package com.belrazo.sdk.meet.model;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.meet.impl.MeetImpl;

/**
 * Edits a scheduled meet: its topic (the meet binder's name) and its agenda (its description).
 */
public class MeetDetail {
    private final UserBinder userBinder;
    private BinderInteractor interactor;

    public MeetDetail(UserBinder userBinder) {
        this.userBinder = userBinder;
    }

    /**
     * Loads the meet's binder into the interactor, then runs the edit.
     */
    private void withBinder(final Runnable edit, final ApiCallback<Meet> callback) {
        // Created and initialised once, then reused by later edits. cleanup clears it, so the next
        // edit builds and initialises a new one.
        if (interactor == null) {
            interactor = InteractorFactory.getInstance().makeBinderInteractor();
            interactor.init(null);
        }
        // Loads by binder id, not by the session key MeetImpl reports as the meet id.
        UserBinderUtils.loadBinder(interactor, userBinder.getBinderId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binder) {
                // The loaded BinderObject is unused: the edit relies on the interactor now holding
                // that binder, since renameBinder and updateDescription take no binder argument.
                edit.run();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    public void updateMeetTopic(final String topic, final ApiCallback<Meet> callback) {
        withBinder(new Runnable() {
            @Override
            public void run() {
                interactor.renameBinder(topic, toMeetCallback(callback));
            }
        }, callback);
    }

    public void updateMeetAgenda(final String agenda, final ApiCallback<Meet> callback) {
        withBinder(new Runnable() {
            @Override
            public void run() {
                interactor.updateDescription(agenda, toMeetCallback(callback));
            }
        }, callback);
    }

    private Interactor.Callback<Void> toMeetCallback(final ApiCallback<Meet> callback) {
        return new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    // Answers with a new MeetImpl over the UserBinder given at construction, which
                    // is not reloaded here.
                    callback.onCompleted(new MeetImpl(userBinder));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    callback.onError(code, ErrorCodeUtils.convertToSDKErrorMessage(code));
                }
            }
        };
    }

    public void cleanup() {
        if (interactor != null) {
            // Releases the interactor and clears the field, so a later edit rebuilds it instead of
            // using a cleaned-up one.
            interactor.cleanup();
            interactor = null;
        }
    }
}
