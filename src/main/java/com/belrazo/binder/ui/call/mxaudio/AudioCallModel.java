/*
 * Implements the call model on top of LiveMeetManager. An outgoing call looks up an existing
 * one-on-one chat with the peer, then starts an audio-only meet attached to that chat's binder
 * when one is found. It waits for audio to join automatically, queries the meet by id and hands a
 * new CallSession to the callback. Joining skips the lookup and builds the session straight from
 * the given meet. Cancellation is asynchronous: cancelCall records a hash, and each later step
 * checks it through tryCancelCall, which leaves or ends the meet and drops the record instead of
 * going on.
 */
package com.belrazo.binder.ui.call.mxaudio;

import android.util.SparseBooleanArray;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.MeetSession;
import com.belrazo.sdk2.meet.impl.CallSessionImpl;
import com.belrazo.sdk2.meet.impl.MeetSessionImpl;
import com.belrazo.sdk2.meet.impl.PrivateChatChecker;
import com.belrazo.util.Log;

public class AudioCallModel implements CallModel {

    private static final String TAG = AudioCallModel.class.getSimpleName();

    /**
     * A set of callbacks that should be canceled!
     */
    private SparseBooleanArray canceledCallbacks = new SparseBooleanArray();

    @Override
    public void startCall(final User user, final ApiCallback<CallSession> apiCallback) {
        Log.i(TAG, "startCall() called with: user = {}, apiCallback = {}", user, apiCallback);
        final MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        // The meet topic is built from a formatted string using the current user's first name.
        String topic = ApplicationDelegate.getString(R.string._Meet, UserNameUtil.getFirstName(MyProfileInteractorImpl.getInstance().getCurrentUser()));
        config.topic = topic;
        config.isAudioCall = true; // Audio call

        LiveMeetManager.getInst().setMeetFlags(true, false);

        final UserObject peer;
        if (user != null) {
            // The user must be a UserImpl or the cast throws; its user object may still be null,
            // which leads to the missing-peer error below.
            peer = ((UserImpl)user).getUserObject();
        } else {
            peer = null;
        }

        if (peer != null) {
            Log.i(TAG, "startCall: check existing 1 on 1 binder");
            PrivateChatChecker.checkPrivateChatExisting(peer.getUserId(), new Interactor.Callback<UserBinder>() {
                @Override
                public void onCompleted(UserBinder userBinder) {
                    Log.i(TAG, "checkPrivateChatExisting: completed");
                    // Checked before any meet exists: a cancel during the lookup drops the record
                    // and stops quietly, with no error passed to apiCallback.
                    if (isCallCanceled(apiCallback)) {
                        Log.w(TAG, "checkPrivateChatExisting: canceled");
                        removeCanceledCallback(apiCallback);
                    } else {
                        if (userBinder != null) {
                            Log.i(TAG, "startCall: 1 on 1 binder existing");
                            // Attaches the new meet to the existing one-on-one binder; without one
                            // the config keeps no original binder id.
                            config.originalBinderId = userBinder.getBinderId();
                        } else {
                            Log.w(TAG, "startCall: 1 on 1 binder not existing");
                        }

                        Log.i(TAG, "checkPrivateChatExisting: completed");
                        LiveMeetManager.getInst().startMeet(config, null, false, new LiveMeetManager.OnMeetStartCallback() {
                            @Override
                            public void onMeetStarted(String id) {
                                Log.i(TAG, "onMeetStarted: completed");
                                // A started meet only triggers a cancel check; the session is
                                // built later, once audio has joined.
                                tryCancelCall(apiCallback);
                            }

                            @Override
                            public void onMeetStartFailed(int errCode, String errMsg) {
                                Log.e(TAG, "onMeetStartFailed: errCode={}, errMsg={}", errCode, errMsg);
                                if (apiCallback != null) {
                                    apiCallback.onError(errCode, errMsg);
                                }
                            }
                        }, new LiveMeetManager.OnAudioAutoJoinCallback() {
                            @Override
                            public void onAudioAutoJoined() {
                                Log.i(TAG, "onAudioAutoJoined: completed");

                                // Second cancel point: if the call was canceled meanwhile, the
                                // meet is left or ended and no session is queried.
                                if (!tryCancelCall(apiCallback)) {
                                    queryMeetSession(user, LiveMeetManager.getInst().getMeetId(), apiCallback);
                                }
                            }

                            @Override
                            public void onAudioAutoJoinFailed(int errorCode, String errorMessage) {
                                Log.e(TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}", errorCode, errorMessage);

                                if (apiCallback != null) {
                                    apiCallback.onError(errorCode, errorMessage);
                                }

                                // After reporting the failure, the started meet is left or ended
                                // so no meet stays running without audio.
                                LiveMeetManager.getInst().leaveOrEndMeet(null);
                            }
                        });
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.i(TAG, "checkPrivateChatExisting: error, errorCode={}, message={}", errorCode, message);
                    if (apiCallback != null) {
                        apiCallback.onError(errorCode, message);
                    }
                }
            });
        } else {
            if (apiCallback != null) {
                // -3000 reports that no peer could be taken from the user, whether the user was
                // null or had no user object.
                apiCallback.onError(-3000, "No peer user info.");
            }
        }
    }

    /**
     * Returns true only for a recorded cancel, and in that case ends the meet and deletes the
     * record, so each cancel takes effect once.
     */
    private boolean tryCancelCall(ApiCallback<CallSession> apiCallback) {
        boolean cancel = isCallCanceled(apiCallback);
        if (cancel) {
            LiveMeetManager.getInst().leaveOrEndMeet(null);
            Log.i(TAG, "tryCancelCall: cancel -> apiCallback={}", apiCallback);
            removeCanceledCallback(apiCallback);
        }

        return cancel;
    }

    /**
     * Fetches the meet's binder by id and wraps it as Meet, MeetSession and CallSession with the
     * given peer; a last cancel check runs before the callback receives it.
     */
    private void queryMeetSession(final User peer, String meetId, final ApiCallback<CallSession> apiCallback) {
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder ub) {
                Log.i(TAG, "queryMeet: success.");
                if (!tryCancelCall(apiCallback)) {
                    Meet meet = new MeetImpl(ub);
                    MeetSession meetSession = new MeetSessionImpl(meet);
                    final CallSession callSession = new CallSessionImpl(peer, meet, meetSession);
                    apiCallback.onCompleted(callSession);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.i(TAG, "queryMeet: error with errorCode = {}, errorMessage = {}.", errorCode, message);
                // A failed query is reported and the already running meet is then left or ended.
                apiCallback.onError(errorCode, message);
                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        });
    }

    @Override
    public void joinCall(final Meet meet, final ApiCallback<CallSession> apiCallback) {
        LiveMeetManager.getInst().setMeetFlags(true, false);
        LiveMeetManager.OnMeetJoinCallback meetJoinCallback = new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String id) {
                Log.i(TAG, "joinCall() success.");
                tryCancelCall(apiCallback);
            }

            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                Log.e(TAG, "joinCall: errCode={}, errMsg={}", errCode, errMsg);

                if (apiCallback != null) {
                    apiCallback.onError(errCode, errMsg);
                }
            }
        };

        LiveMeetManager.OnAudioAutoJoinCallback audioAutoJoinCallback = new LiveMeetManager.OnAudioAutoJoinCallback() {
            @Override
            public void onAudioAutoJoined() {
                Log.i(TAG, "onAudioAutoJoined");

                if (!tryCancelCall(apiCallback)) {
                    MeetSession meetSession = new MeetSessionImpl(meet);
                    // Joining provides no peer here, so the session is built with a null peer.
                    final CallSession callSession = new CallSessionImpl(null, meet, meetSession);
                    apiCallback.onCompleted(callSession);
                }
            }

            @Override
            public void onAudioAutoJoinFailed(int errorCode, String errorMessage) {
                Log.e(TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}", errorCode, errorMessage);

                if (apiCallback != null) {
                    apiCallback.onError(errorCode, errorMessage);
                }

                LiveMeetManager.getInst().leaveOrEndMeet(null);
            }
        };
        LiveMeetManager.getInst().joinMeet(meet.getID(), false, meetJoinCallback, audioAutoJoinCallback);
    }

    @Override
    public void rejectCall(Meet meet, ApiCallback<Void> apiCallback) {

    }

    @Override
    public void cancelCall(int callbackHash) {
        // A meet already in progress is ended at once. The hash is recorded in both cases because
        // a cancel during the chat lookup finds no meet yet. Example: cancelCall during the lookup
        // only records the hash, and the lookup's onCompleted then sees it, deletes it and never
        // starts a meet.
        if(LiveMeetManager.isMeetInProgress()){
            Log.i(TAG, "cancelCall: meet existing, end directly!");
            LiveMeetManager.getInst().leaveOrEndMeet(null);
        }
        Log.i(TAG, "cancelCall: callbackHash={}", callbackHash);
        canceledCallbacks.put(callbackHash, true);
    }

    private boolean isCallCanceled(ApiCallback<CallSession> apiCallback) {
        // A null callback is never treated as canceled.
        return (apiCallback != null && canceledCallbacks.get(apiCallback.hashCode()));
    }

    private void removeCanceledCallback(ApiCallback<CallSession> apiCallback) {
        if (apiCallback != null) {
            Log.i(TAG, "removeCanceledCallback: apiCallback={}", apiCallback);
            canceledCallbacks.delete(apiCallback.hashCode());
        }
    }
}
