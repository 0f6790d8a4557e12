/*
 * Drives an audio call's state from the live meet. The constructor picks the starting state,
 * registers with the meet bus and, for a peer, sends the invite. Roster events, self events and a
 * failed invite all go through setState, the one place where the state changes and listeners are
 * told. The call and media operations delegate to the live meet manager's singleton and turn its
 * SessionError callbacks into the SDK's ApiCallback answers. Ending the call only asks the meet to
 * end, and the state follows from the bus event.
 */
package com.belrazo.sdk2.meet.impl;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.call.model.CallState;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.MeetCallSession;
import com.belrazo.sdk2.meet.MeetSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An audio call run as a meet of which this user is a participant. Placed to a peer, the call
 * rings (the peer is invited to the meet) until another participant joins (connected); joined
 * without a peer, it is connected. It ends with the meet (ended) or, before anyone answered,
 * when the caller ends it (canceled). Its state is read from the meet's bus.
 */
public class CallSessionImpl implements MeetCallSession {

    private static final String TAG = CallSessionImpl.class.getSimpleName();

    private final User peer;
    private final Meet meet;
    /**
     * Not final: setState clears it when the call finishes, so getMeetSession and later share
     * answers give null.
     */
    private MeetSession meetSession;
    /**
     * Starts as RINGING or CONNECTED and changes only in setState; once finished it stays as it
     * is.
     */
    private CallState state;
    private Listener listener;
    private OnCallSessionListener onCallSessionListener;

    public CallSessionImpl(User peer, Meet meet, MeetSession meetSession) {
        this.peer = peer;
        this.meet = meet;
        this.meetSession = meetSession;
        this.state = peer == null ? CallState.CONNECTED : CallState.RINGING;
        // Registration comes before the invite, so roster events posted while the invite is
        // pending already reach this session.
        MxMeetBusProvider.register(this);
        if (peer != null) {
            // The peer must be a UserImpl, because its user object's id is read through a cast.
            // That id is the only invitee, and the other invitee arguments are null.
            LiveMeetManager.getInst().invite(null, Collections.singletonList(((UserImpl) peer).getUserObject().getUserId()), null, null, null, null,
                    new com.belrazo.meetsdk.ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            Log.i(TAG, "invite: the peer is called");
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            Log.e(TAG, "invite: {}", error);
                            // A failed invite finishes the call as FAILED, which unregisters it
                            // and tells both listeners it ended.
                            setState(CallState.FAILED);
                        }
                    });
        }
    }

    private void setState(CallState newState) {
        // Repeats and any change after a final state are ignored, so the end is reported at most
        // once. For example, a roster event arriving after CANCELED does not bring the call back
        // to CONNECTED.
        if (state == newState || (state != null && state.isFinished())) {
            return;
        }
        state = newState;
        // The state listener gets the final state before the end callbacks run.
        if (listener != null) {
            listener.onCallStateChanged(newState);
        }
        if (newState.isFinished()) {
            // Unregistering stops further bus events, and meetSession is cleared before the
            // listeners run, so they already see it as null.
            MxMeetBusProvider.unregister(this);
            meetSession = null;
            if (listener != null) {
                listener.onCallSessionEnded(this);
            }
            if (onCallSessionListener != null) {
                onCallSessionListener.onCallSessionEnded(this);
            }
        }
    }

    @Subscribe
    public void onRosterEvent(MxMeetBusProvider.MeetRosterEvent evt) {
        // Only a roster event with id 1025 about a participant other than this user connects the
        // call; one without a roster, or about this user, is ignored.
        if (evt.getId() == 1025 && evt.roster != null && !evt.roster.isMyself()) {
            setState(CallState.CONNECTED);
        }
    }

    @Subscribe
    public void onMeetEvent(MxMeetBusProvider.MeetSelfEvent evt) {
        if (evt.getId() == 257) {
            // A self event with id 257 finishes the call: arriving while RINGING it gives
            // CANCELED, and while CONNECTED it gives ENDED.
            setState(state == CallState.CONNECTED ? CallState.ENDED : CallState.CANCELED);
        }
    }

    @Override
    public boolean isActive() {
        return state != null && !state.isFinished();
    }

    @Override
    public boolean isLive() {
        return state == CallState.CONNECTED;
    }

    @Override
    public boolean isInCall() {
        return isActive();
    }

    @Override
    public Call getCall() {
        // Always null: this session's state comes from the meet, not from a Call.
        return null;
    }

    @Override
    public Meet getMeet() {
        return meet;
    }

    @Override
    public User getPeer() {
        return peer;
    }

    @Override
    public MeetSession getMeetSession() {
        return meetSession;
    }

    /**
     * A newly set listener is told the current state.
     */
    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
        if (listener != null && state != null) {
            listener.onCallStateChanged(state);
        }
    }

    @Override
    public void setOnCallSessionListener(OnCallSessionListener listener) {
        this.onCallSessionListener = listener;
    }

    @Override
    public void endCall(final ApiCallback<String> callback) {
        LiveMeetManager.getInst().leaveOrEndMeet(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    // On success the callback gets the meet's id, or null when the session has no
                    // meet.
                    callback.onCompleted(meet == null ? null : meet.getID());
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void mute(boolean mute, final ApiCallback<Void> callback) {
        // Both muting and unmuting go through the meet's VoIP provider and answer through the
        // adapted callback.
        com.belrazo.meetsdk.ApiCallback<Void> cb = voidCallback(callback);
        if (mute) {
            LiveMeetManager.getInst().getVoipProvider().muteSelf(cb);
        } else {
            LiveMeetManager.getInst().getVoipProvider().unmuteSelf(cb);
        }
    }

    /**
     * Adapts the meet SDK's callback to the SDK's ApiCallback, passing the SessionError's code and
     * message on failure; with a null callback both outcomes do nothing.
     */
    private static com.belrazo.meetsdk.ApiCallback<Void> voidCallback(final ApiCallback<Void> callback) {
        return new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        };
    }

    /**
     * Unlike voidCallback, it answers with the meet session as read when the operation completes,
     * which is null if the call finished meanwhile.
     */
    private com.belrazo.meetsdk.ApiCallback<Void> meetCallback(final ApiCallback<MeetSession> callback) {
        return new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        };
    }

    @Override
    public void startVideo(CameraCapture.VideoCaptureSource source, ApiCallback<MeetSession> callback) {
        // Video, whiteboard and every share below use meetCallback, so each answers with the
        // current meet session.
        LiveMeetManager.getInst().turnOnMyVideo(source, meetCallback(callback));
    }

    @Override
    public void startWhiteBoard(ApiCallback<MeetSession> callback) {
        LiveMeetManager.getInst().startShareWhiteBoard(null, meetCallback(callback));
    }

    @Override
    public void startScreenShare(ApiCallback<MeetSession> callback) {
        LiveMeetManager.getInst().startScreenShare(meetCallback(callback));
    }

    @Override
    public void shareFile(String path, ApiCallback<MeetSession> callback) {
        LiveMeetManager.getInst().startShareWithFile(path, meetCallback(callback));
    }

    @Override
    public void shareWebNote(String path, String fileName, ApiCallback<MeetSession> callback) {
        LiveMeetManager.getInst().startShareWebNote(path, fileName, meetCallback(callback));
    }

    @Override
    public void shareUrlFile(String url, String fileName, ApiCallback<MeetSession> callback) {
        LiveMeetManager.getInst().startShareUrlFile(url, fileName, meetCallback(callback));
    }

    @Override
    public void shareVideoFile(String path, String fileName, long width, long height, String backgroundPath,
                               String thumbnailPath, long length, ApiCallback<MeetSession> callback) {
        LiveMeetManager.getInst().startShareVideoFile(path, fileName, width, height, backgroundPath, thumbnailPath,
                length, meetCallback(callback));
    }

    @Override
    public void shareGeoLocation(String path, String fileName, long width, long height, String thumbnailPath,
                                 Map<String, String> tags, ApiCallback<MeetSession> callback) {
        LiveMeetManager.getInst().startShareGeoLocation(path, fileName, width, height, thumbnailPath, tags,
                meetCallback(callback));
    }

    @Override
    public void shareBinderFiles(String binderId, List<BinderFile> files, ApiCallback<MeetSession> callback) {
        LiveMeetManager.getInst().startShareBinderFiles(binderId, files, meetCallback(callback));
    }

    @Override
    public void shareAgentFiles(XeAgent agent, Entry entry, UserBinder userBinder, ApiCallback<MeetSession> callback) {
        LiveMeetManager.getInst().startShareAgentFiles(agent, entry, userBinder, meetCallback(callback));
    }

    @Override
    public void invite(List<String> emails, List<String> userIds, List<String> teamIds, ApiCallback<MeetSession> callback) {
        LiveMeetManager.getInst().invite(emails, userIds, null, teamIds, null, null, meetCallback(callback));
    }
}
