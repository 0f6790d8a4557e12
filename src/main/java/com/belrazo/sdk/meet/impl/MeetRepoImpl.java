/*
 * Maps the SDK's meet API onto binder interactors and LiveMeetManager. Calls that take a meet id
 * first resolve it to a UserBinder with UserBinderUtils.queryMeetByMeetId and then act on that
 * binder. Start and join go through LiveMeetManager, and once it reports a meet id, sessionOf
 * resolves that id again and wraps a MeetSessionImpl. Interactor and manager errors go through
 * onFailed, which logs them and maps them to an SDK code and message, while lookup errors reach
 * the caller unchanged. Only setOnChangedListener keeps state: one subscribed interactor, replaced
 * on each call and released by cleanup.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The user's meets (the meet binders), and starting or joining one through LiveMeetManager.
 */
public class MeetRepoImpl implements MeetRepo {
    private static final String TAG = MeetRepoImpl.class.getSimpleName();

    /**
     * The single interactor subscribed for change events, null while no listener is set. Every
     * other method makes its own interactor and does not keep it.
     */
    private UserBindersInteractor userBindersInteractor;

    @Override
    public void fetchMeets(final ApiCallback<List<Meet>> callback) {
        // Each fetch builds a new interactor and neither unsubscribes nor stores it. toMeets drops
        // null and non-meet binders, so the result may be empty but is never null.
        InteractorFactory.getInstance().makeUserBindersInteractor().retrieveBinders(true,
                new Interactor.Callback<Collection<UserBinder>>() {
                    @Override
                    public void onCompleted(Collection<UserBinder> result) {
                        callback.onCompleted(toMeets(result));
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        onFailed(callback, errorCode, message);
                    }
                });
    }

    @Override
    public void acceptMeet(String meetId, final ApiCallback<Meet> callback) {
        UserBinderUtils.queryMeetByMeetId(meetId, new ApiCallback<UserBinder>() {
            @Override
            public void onCompleted(final UserBinder binder) {
                InteractorFactory.getInstance().makeUserBindersInteractor().acceptBinder(binder,
                        new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void result) {
                                // The returned meet wraps the binder found before accepting, and
                                // that binder is not re-read after the accept.
                                callback.onCompleted(new MeetImpl(binder));
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                onFailed(callback, errorCode, message);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Lookup failures are passed on as they are, without logging or code mapping,
                // unlike the interactor failure above.
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void declineMeet(String meetId, final ApiCallback<Void> callback) {
        UserBinderUtils.queryMeetByMeetId(meetId, new ApiCallback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                InteractorFactory.getInstance().makeUserBindersInteractor().declineBinder(binder, voidCallback(callback));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void deleteMeet(Meet meet, ApiCallback<Void> callback) {
        // Casts to MeetImpl, so a Meet not built by this package throws ClassCastException before
        // any request is made.
        InteractorFactory.getInstance().makeUserBindersInteractor()
                .deleteBinder(((MeetImpl) meet).getUserBinder(), voidCallback(callback));
    }

    @Override
    public void joinMeet(String meetId, final ApiCallback<MeetSession> callback) {
        LiveMeetManager.getInst().joinMeet(meetId, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String id) {
                // The joined id is looked up again to build the session, so if that lookup fails
                // the caller gets its error even though the join itself succeeded.
                sessionOf(id, callback);
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String message) {
                onFailed(callback, errorCode, message);
            }
        }, null);
    }

    @Override
    public void startMeetWithTopic(String topic, final ApiCallback<MeetSession> callback) {
        LiveMeetManager.getInst().startMeet(topic, null, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                sessionOf(meetId, callback);
            }

            @Override
            public void onMeetStartFailed(int errorCode, String message) {
                onFailed(callback, errorCode, message);
            }
        });
    }

    @Override
    public void startMeetWithMeetID(String meetId, final ApiCallback<MeetSession> callback) {
        UserBinderUtils.queryMeetByMeetId(meetId, new ApiCallback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                // Starts the binder resolved from meetId, so an unknown id fails in the lookup
                // before LiveMeetManager is called.
                LiveMeetManager.getInst().startScheduledMeet(binder, new LiveMeetManager.OnMeetStartCallback() {
                    @Override
                    public void onMeetStarted(String id) {
                        sessionOf(id, callback);
                    }

                    @Override
                    public void onMeetStartFailed(int errorCode, String message) {
                        onFailed(callback, errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<Meet> listener) {
        // Any earlier subscription is dropped first, so at most one listener gets events, and
        // passing null only unsubscribes.
        if (userBindersInteractor != null) {
            userBindersInteractor.unsubscribe();
            userBindersInteractor = null;
        }
        if (listener == null) {
            return;
        }
        userBindersInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
        userBindersInteractor.setOnUserBinderCallback(new UserBindersInteractor.OnUserBinderCallback() {
            @Override
            public void onUserBindersCreated(List<UserBinder> binders) {
                List<Meet> meets = toMeets(binders);
                // Non-meet binders are filtered out, and a batch with no meets sends nothing, so
                // listener methods are never called with an empty list.
                if (!meets.isEmpty()) listener.onCreated(meets);
            }

            @Override
            public void onUserBindersUpdated(List<UserBinder> binders) {
                List<Meet> meets = toMeets(binders);
                if (!meets.isEmpty()) listener.onUpdated(meets);
            }

            @Override
            public void onUserBindersDeleted(List<UserBinder> binders) {
                List<Meet> meets = toMeets(binders);
                if (!meets.isEmpty()) listener.onDeleted(meets);
            }
        });
        // Subscribes only after the callback is set, so the first events already have a receiver.
        userBindersInteractor.subscribe(true, null);
    }

    @Override
    public List<Meet> getList() {
        // Filters every user binder down to the meets, building a new list and new MeetImpl
        // wrappers on each call.
        return toMeets(UserBinderUtils.getAllUserBinders());
    }

    @Override
    public void cleanup() {
        // The same teardown as setOnChangedListener(null); calling it twice is harmless because
        // the field is cleared.
        if (userBindersInteractor != null) {
            userBindersInteractor.unsubscribe();
            userBindersInteractor = null;
        }
    }

    /**
     * Shared by join and both start paths: turns the id LiveMeetManager reports into a
     * MeetSessionImpl around the freshly looked-up binder.
     */
    private static void sessionOf(String meetId, final ApiCallback<MeetSession> callback) {
        UserBinderUtils.queryMeetByMeetId(meetId, new ApiCallback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                callback.onCompleted(new MeetSessionImpl(binder));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    private static List<Meet> toMeets(Collection<UserBinder> binders) {
        List<Meet> meets = new ArrayList<>();
        if (binders != null) {
            for (UserBinder binder : binders) {
                // A binder counts as a meet only when isMeet() is true, and null entries are
                // skipped.
                if (binder != null && binder.isMeet()) {
                    meets.add(new MeetImpl(binder));
                }
            }
        }
        return meets;
    }

    private static Interactor.Callback<Void> voidCallback(final ApiCallback<Void> callback) {
        return new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // A Void success is forwarded as null.
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                onFailed(callback, errorCode, message);
            }
        };
    }

    private static void onFailed(ApiCallback<?> callback, int errorCode, String message) {
        // The raw code and message are only logged. The caller receives the mapped SDK code and
        // the message derived from it, never the original text.
        Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, message);
        int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        callback.onError(code, ErrorCodeUtils.convertToSDKErrorMessage(code));
    }
}
