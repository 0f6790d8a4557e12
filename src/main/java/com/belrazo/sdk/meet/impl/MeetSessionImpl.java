/*
 * Wraps the live meeting held by LiveMeetManager as an SDK-facing session object. The constructor
 * builds a Meet from a UserBinder, takes a one-time snapshot of joined participants, stores itself
 * in ActionListenerManager keyed by the meet ID, and registers on the meet event bus. Caller
 * requests (invites, leaving, audio, sharing, video) are forwarded to LiveMeetManager, and each
 * result is passed back through an ApiCallback, mostly after mapping error codes with
 * ErrorCodeUtils. Bus events arrive through the @Subscribe methods and are turned into calls on
 * whichever listeners the caller set. cleanup undoes the registrations, and the meet-ended event
 * runs it by itself.
 */
package com.belrazo.sdk.meet.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetExpiredData;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The implementation of the interface {@link MeetSession}, it shows the detail information
 * of the current meet session.
 */
public class MeetSessionImpl implements MeetSession {
    private static final String TAG = MeetSessionImpl.class.getSimpleName();
    /**
     * Android finds a Parcelable's factory through a public static field named CREATOR; this one
     * rebuilds sessions through Creator.readFromParcel below.
     */
    public static final Parcelable.Creator<MeetSession> CREATOR = new MeetSessionImpl.Creator();

    /**
     * Built once from the binder given to the constructor; writeToParcel casts it to MeetImpl to
     * reach that binder again.
     */
    private final Meet meet;
    /**
     * Snapshot of joined participants taken at construction. The class never reassigns or adds to
     * it, so later joins and leaves do not appear here; it is null when LiveMeetManager returns no
     * participant list.
     */
    private final List<MeetParticipant> participants;

    /**
     * Each listener field is set by its setter, may be null at any time, and is reset to null by
     * cleanup; every handler that fires one checks for null first.
     */
    private EventListener<ReconnectState> reconnectListener;
    private EventListener<String> recordingUrlReadyListener;
    private EventListener<MeetExpiredData> meetWillExpiredListener;
    private EventListener<Integer> meetExpiredListener;
    private EventListener<Void> meetEndedListener;
    private EventListener<MeetSession.VideoState> videoStateListener;
    private EventListener<MeetSession.VoIPState> voIPStateListener;
    private EventListener<MeetSession.ScreenShareState> screenShareStateListener;
    private EventListener<List<User>> usersInvitedListener;
    public MeetSessionImpl(UserBinder userBinder) {
        this.meet = new MeetImpl(userBinder);
        participants = toMeetParticipants(LiveMeetManager.getInst().getAllParticipants());
        ActionListenerManager.getInstance().putObject(meet.getID(), "MeetSession", this);
        MxMeetBusProvider.register(this);
    }

    @Override
    public Meet getMeet() {
        return meet;
    }

    @Override
    public List<MeetParticipant> getParticipants() {
        return participants;
    }

    /**
     * Invites users by unique ID into a single organization. The owner's capacity is fetched
     * first, and the limit check and invite run inside that fetch's completion, so apiCallback is
     * reached asynchronously on one of four paths: limit exceeded, invite success, invite failure,
     * or fetch failure.
     */
    @Override
    public void inviteParticipants(final String orgId, @NonNull final List<String> uniqueIDs,
                                   @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "inviteParticipants() called with: orgId = {}, uniqueIDs = {}, apiCallback = {}",
                orgId, uniqueIDs, apiCallback);
        final LiveMeetManager liveMeetManager = LiveMeetManager.getInst();
        String sessionId = liveMeetManager.getMeetId();
        InteractorFactory.getInstance().makeUserCapInteractor().fetchSessionOwnerCap(sessionId, new com.belrazo.binder.model.interactor.Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                // totalAttendee is the number of IDs to invite plus every SessionRoster already in
                // JOINED state; null entries and non-roster participants are skipped. Example: a
                // limit of 10 with 7 joined and 4 invitees gives 11 and fails, while a limit of 0
                // or less skips the check. Duplicate IDs each count.
                long maxAttendee = UserCapUtil.getSessionUserMaxValue();
                int totalAttendee = uniqueIDs.size();
                for (Participant part : liveMeetManager.getAllParticipants()) {
                    if (part != null && part instanceof SessionRoster) {
                        SessionRoster roster = (SessionRoster) part;
                        if (roster.getInvitedState() == SessionRoster.InviteState.JOINED) {
                            totalAttendee++;
                        }
                    }
                }
                if ((maxAttendee > 0) && (totalAttendee > maxAttendee)) {
                    Log.e(TAG, "inviteParticipants: number of meet members exceeded.");
                    if (apiCallback != null) {
                        // The limit failure uses the fixed SDK code 4 with its mapped message, and
                        // no invite request is sent.
                        int errorCode = 4;
                        String message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, message);
                    }
                    return;
                }

                Map<String, List<String>> inviteesMap = new HashMap<>();
                // A null or empty orgId falls back to the organization of the current user's own
                // roster, so all IDs go into one map entry.
                String inviteOrgId =  TextUtils.isEmpty(orgId) ? liveMeetManager.getMyRoster().getOrgId() : orgId;
                inviteesMap.put(inviteOrgId, uniqueIDs);
                // Only the org map argument carries invitees here; the other invitee arguments are
                // null and the trailing string is empty.
                LiveMeetManager.getInst().invite(null, null, null, null, inviteesMap, "", new com.belrazo.meetsdk.ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "inviteParticipants: success");
                        if (apiCallback != null) {
                            apiCallback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "inviteParticipants: onFailed() called with: error = {}", error);
                        if (apiCallback != null) {
                            // The SessionError is mapped to an SDK code, and the message is
                            // derived from that code rather than taken from the error itself.
                            int errorCode = ErrorCodeUtils.convertToSDKErrorCode(error);
                            String message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                            apiCallback.onError(errorCode, message);
                        }
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "inviteParticipants: onError() called with: errorCode = {}, message = {}", i, s);
                if (apiCallback != null) {
                    // The capacity fetch's own integer code is mapped the same way, so callers
                    // only ever see SDK codes on this path.
                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(i);
                    String message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    apiCallback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * Same capacity gate as the ID-based overload, counting users.size() invitees, but the users
     * may belong to different organizations and are grouped before a single invite call. users
     * must not be null, since its size is read for the log before anything else.
     */
    @Override
    public void inviteParticipants(final List<User> users, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "inviteParticipants() called with: users。size = {}, apiCallback = {}", users.size(), apiCallback);
        final LiveMeetManager liveMeetManager = LiveMeetManager.getInst();
        String sessionId = liveMeetManager.getMeetId();
        InteractorFactory.getInstance().makeUserCapInteractor().fetchSessionOwnerCap(sessionId, new com.belrazo.binder.model.interactor.Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                long maxAttendee = UserCapUtil.getSessionUserMaxValue();
                int totalAttendee = users.size();
                for (Participant part : liveMeetManager.getAllParticipants()) {
                    if (part != null && part instanceof SessionRoster) {
                        SessionRoster roster = (SessionRoster) part;
                        if (roster.getInvitedState() == SessionRoster.InviteState.JOINED) {
                            totalAttendee++;
                        }
                    }
                }
                if ((maxAttendee > 0) && (totalAttendee > maxAttendee)) {
                    Log.e(TAG, "inviteParticipants: number of meet members exceeded.");
                    if (apiCallback != null) {
                        int errorCode = 4;
                        String message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, message);
                    }
                    return;
                }

                // Grouping example: users A and B in org1 and C with a null or empty org give
                // orgMap {org1: [A, B]} and inviteesInNoOrg [C]. An ID is appended to the list
                // already stored for its org, or a new one-element list is created the first time
                // that org is seen.
                Map<String, List<String>> orgMap = new HashMap<>();
                List<String> inviteesInNoOrg = new ArrayList<>();
                for (User user : users) {
                    if (orgMap.keySet().contains(user.getOrgId())) {
                        List<String> uniqueIDs = orgMap.get(user.getOrgId());
                        uniqueIDs.add(user.getUniqueId());
                    } else {
                        // Users without an org never become a map key; they go into the separate
                        // list passed as the fourth invite argument.
                        if (StringUtils.isEmpty(user.getOrgId())) {
                            inviteesInNoOrg.add(user.getUniqueId());
                        } else {
                            List<String> uniqueIDs = new ArrayList<>();
                            uniqueIDs.add(user.getUniqueId());

                            orgMap.put(user.getOrgId(), uniqueIDs);
                        }
                    }
                }

                // Both the no-org list and the org map go in one request; either may be empty.
                LiveMeetManager.getInst().invite(null, null, null, inviteesInNoOrg, orgMap, "", new com.belrazo.meetsdk.ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void v) {
                        Log.i(TAG, "inviteParticipants: success");
                        if (apiCallback != null) {
                            apiCallback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "inviteParticipants: onFailed() called with: error = {}", error);
                        if (apiCallback != null) {
                            int errorCode = ErrorCodeUtils.convertToSDKErrorCode(error);
                            String message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                            apiCallback.onError(errorCode, message);
                        }
                    }
                });
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "inviteParticipants: onError() called with: errorCode = {}, message = {}", i, s);
                if (apiCallback != null) {
                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(i);
                    String message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    apiCallback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * The meet ID is read before leaving so the success callback can report the ID of the meet
     * that was left or ended.
     */
    @Override
    public void endOrLeaveMeet(@NonNull final ApiCallback<String> apiCallback) {
        Log.i(TAG, "endOrLeaveMeet() called with: apiCallback = {}", apiCallback);
        final String meetId = LiveMeetManager.getInst().getMeetId();
        LiveMeetManager.getInst().leaveOrEndMeet(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "endOrLeaveMeet: success with meetId = {}", meetId);
                if (apiCallback != null) {
                    apiCallback.onCompleted(meetId);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "endOrLeaveMeet: onFailed() called with: error = {}", error);
                if (apiCallback != null) {
                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(error);
                    String message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    apiCallback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * muted is passed to joinAudio unchanged. Unlike most methods here, the failure code and
     * detail text reach apiCallback without ErrorCodeUtils mapping, and apiCallback is called
     * without a null check.
     */
    @Override
    public void joinVoIP(boolean muted, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "joinVoIP() called with: status = {}, apiCallback = {}", muted, apiCallback);
        LiveMeetManager.getInst().joinAudio(muted, new LiveMeetManager.OnAudioAutoJoinCallback() {
            @Override
            public void onAudioAutoJoined() {
                Log.i(TAG, "joinVoIP() called success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onAudioAutoJoinFailed(int errorCode, String detailInfo) {
                Log.e(TAG, "joinVoIP(): onError() called with: errorCode = {}, message = {}", errorCode, detailInfo);
                apiCallback.onError(errorCode, detailInfo);
            }
        });
    }

    /**
     * No result is reported; the method returns right after handing off to leaveAudio.
     */
    @Override
    public void leaveVoIP() {
        Log.i(TAG, "leaveVoIP() called.");
        LiveMeetManager.getInst().leaveAudio();
    }

    /**
     * The sharing and video start methods share one pattern: forward to LiveMeetManager, log, and
     * then complete or fail apiCallback. The completion value is dropped, and null is passed on.
     */
    @Override
    public void startFileSharing(final String filePath, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "startFileSharing() called with filePath = {}, callback = {}.", filePath, apiCallback);
        LiveMeetManager.getInst().startShareWithFile(filePath, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void videoInfo) {
                Log.i(TAG, "startFileSharing() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "startFileSharing(): onError() called with: errorCode = {}, message = {}",
                        error.getErrorCode(), error.getErrorMessage());
                int errorCode = ErrorCodeUtils.convertToSDKErrorCode(error);
                String message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void startScreenSharing(@NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "startScreenSharing() called with callback = {}.", apiCallback);
        LiveMeetManager.getInst().startScreenShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void videoInfo) {
                Log.i(TAG, "startScreenSharing() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "startScreenSharing(): onError() called with: errorCode = {}, message = {}",
                        error.getErrorCode(), error.getErrorMessage());
                int errorCode = ErrorCodeUtils.convertToSDKErrorCode(error);
                String message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    /**
     * Whiteboard failures pass the raw SessionError code and message through, while file and
     * screen sharing map them with ErrorCodeUtils.
     */
    @Override
    public void startWhiteBoardSharing(final String filename, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "startWhiteBoardSharing() called with filename = {}, callback = {}.", filename, apiCallback);
        LiveMeetManager.getInst().startShareWhiteBoard(filename, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void videoInfo) {
                Log.i(TAG, "startWhiteBoardSharing() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "startWhiteBoardSharing(): onError() called with: errorCode = {}, message = {}",
                        error.getErrorCode(), error.getErrorMessage());
                apiCallback.onError(error.getErrorCode(), error.getErrorMessage());
            }
        });
    }

    /**
     * cameraId is forwarded as given. Failures are mapped to SDK codes like the sharing calls.
     */
    @Override
    public void startVideo(int cameraId, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "startVideo() called with cameraId = {}, callback = {}.", cameraId, apiCallback);
        LiveMeetManager.getInst().startVideo(cameraId, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void videoInfo) {
                Log.i(TAG, "startVideo() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "startVideo(): onError() called with: errorCode = {}, message = {}",
                        error.getErrorCode(), error.getErrorMessage());
                int errorCode = ErrorCodeUtils.convertToSDKErrorCode(error);
                String message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    /**
     * Each setter replaces the previous listener, and passing null detaches it, which cleanup
     * relies on.
     */
    @Override
    public void setOnReconnectEventListener(EventListener<ReconnectState> onReconnectEventListener) {
        this.reconnectListener = onReconnectEventListener;
    }

    @Override
    public void setOnRecordingUrlReadyEventListener(EventListener<String> onRecordingUrlReady) {
        this.recordingUrlReadyListener = onRecordingUrlReady;
    }

    @Override
    public void setOnMeetWillExpiredEventListener(EventListener<MeetExpiredData> onMeetWillExpiredEventListener) {
        meetWillExpiredListener = onMeetWillExpiredEventListener;
    }

    @Override
    public void setOnMeetExpiredEventListener(EventListener<Integer> onMeetExpiredEventListener) {
        meetExpiredListener = onMeetExpiredEventListener;
    }

    @Override
    public void setOnMeetEndedEventListener(EventListener<Void> onMeetEndedEventListener) {
        meetEndedListener = onMeetEndedEventListener;
    }

    @Override
    public void setOnVideoStateEventListener(EventListener<VideoState> onVideoStatusEventListener) {
        this.videoStateListener = onVideoStatusEventListener;
    }

    @Override
    public void setOnVoIPStateEventListener(EventListener<VoIPState> onVoIPStatusEventListener) {
        this.voIPStateListener = onVoIPStatusEventListener;
    }

    @Override
    public void setOnScreenShareStateEventListener(EventListener<ScreenShareState> onScreenShareStateEventListener) {
        this.screenShareStateListener = onScreenShareStateEventListener;
    }

    @Override
    public void setOnUsersInvitedEventListener(EventListener<List<User>> onUsersInvitedEventListener) {
        this.usersInvitedListener = onUsersInvitedEventListener;
    }

    @Override
    public void cleanup() {
        setOnMeetEndedEventListener(null);
        setOnMeetExpiredEventListener(null);
        setOnMeetWillExpiredEventListener(null);
        setOnReconnectEventListener(null);
        setOnRecordingUrlReadyEventListener(null);
        setOnScreenShareStateEventListener(null);
        setOnVideoStateEventListener(null);
        setOnVoIPStateEventListener(null);
        setOnUsersInvitedEventListener(null);
        MxMeetBusProvider.unregister(this);
        ActionListenerManager.getInstance().removeObject(meet.getID(), "MeetSession");
    }

    /**
     * The recording, will-expire, expired and users-invited listeners are not fired by any handler
     * in this class; these getters hand them out as set, or null when unset or after cleanup.
     */
    public EventListener<String> getOnRecordingUrlReady() {
        return recordingUrlReadyListener;
    }

    public EventListener<MeetExpiredData> getOnMeetWillExpiredEventListener() {
        return meetWillExpiredListener;
    }

    public EventListener<Integer> getOnMeetExpiredEventListener() {
        return meetExpiredListener;
    }

    public EventListener<List<User>> getOnUsersInvitedEventListener() {
        return usersInvitedListener;
    }

    /**
     * Returns null for a null input. Otherwise it returns a list with a MeetParticipantImpl for
     * each roster in JOINED state, in input order, and an empty input gives an empty list. Every
     * element is cast to SessionRoster before its state is read.
     */
    private List<MeetParticipant> toMeetParticipants(List<Participant> participants) {
        List<MeetParticipant> meetParticipants = null;
        if (participants != null) {
            meetParticipants = new ArrayList<>();
            for (Participant p : participants) {
                SessionRoster sr = (SessionRoster) p;
                MeetParticipant mp = new MeetParticipantImpl(sr);
                if (sr.getInvitedState() == SessionRoster.InviteState.JOINED) {
                    meetParticipants.add(mp);
                }
            }
        }

        return meetParticipants;
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the binder's ID and object ID are written, in that order, and readFromParcel reads them
     * back in the same order. Listeners and the participant snapshot are not parcelled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(((MeetImpl) meet).getUserBinder().getId());
        dest.writeString(((MeetImpl) meet).getUserBinder().getObjectId());
    }

    /**
     * Rebuilds sessions from the two strings written by writeToParcel.
     */
    private static class Creator implements Parcelable.Creator<MeetSession> {

        @Override
        public MeetSession createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public MeetSession[] newArray(int size) {
            return newMeetSessionArray(size);
        }

        /**
         * Builds a bare UserBinder with only the two IDs and resolves it through
         * getOrCreateSession. When a stored session is found, the caller gets that existing
         * object, with its listeners, instead of a new one.
         */
        public MeetSession readFromParcel(Parcel in) {
            String id = in.readString();
            String objectId = in.readString();

            UserBinder ub = new UserBinder();
            ub.setId(id);
            ub.setObjectId(objectId);
            return MeetSessionImpl.getOrCreateSession(ub);
        }

        public MeetSession[] newMeetSessionArray(int size) {
            return new MeetSession[size];
        }
    }

    /**
     * Meet-level bus events mapped by ID. 257 reports the end and then runs cleanup; 263 to 266
     * map to the four reconnect states. Other IDs are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent evt) {
        switch (evt.getId()) {
            case 257:
                if (meetEndedListener != null){
                    meetEndedListener.onEvent(null);
                }
                // cleanup comes after the ended listener so that listener is still set when it is
                // called; after cleanup, this session gets no further bus events.
                cleanup();
                break;
            case 263:
                if (reconnectListener != null) {
                    reconnectListener.onEvent(ReconnectState.RECONNECT_FAILED);
                }
                break;
            case 264:
                if (reconnectListener != null) {
                    reconnectListener.onEvent(ReconnectState.RECONNECTED);
                }
                break;
            case 265:
                if (reconnectListener != null) {
                    reconnectListener.onEvent(ReconnectState.RECONNECTING);
                }
                break;
            case 266:
                if (reconnectListener != null) {
                    reconnectListener.onEvent(ReconnectState.RECONNECT_TIMEOUT);
                }
                break;
        }
    }

    /**
     * Audio bus events 1794 and 1795 become VoIP_JOINED and VoIP_LEFT; other IDs are ignored.
     */
    @Subscribe
    public void onAudioEvent(MxMeetBusProvider.AudioEvent event) {
        switch (event.getId()) {
            case 1794:
                if (voIPStateListener != null) {
                    voIPStateListener.onEvent(VoIPState.VoIP_JOINED);
                }
                break;
            case 1795:
                if (voIPStateListener != null) {
                    voIPStateListener.onEvent(VoIPState.VoIP_LEFT);
                }
                break;
        }
    }

    /**
     * Share bus events 519 and 520 become screen share started and stopped; other IDs are ignored.
     */
    @Subscribe
    public void onShareEvent(MxMeetBusProvider.MeetShareEvent event) {
        switch (event.getId()) {
            case 519:
                if (screenShareStateListener != null) {
                    screenShareStateListener.onEvent(ScreenShareState.SCREEN_SHARE_STARTED);
                }
                break;
            case 520:
                if (screenShareStateListener != null) {
                    screenShareStateListener.onEvent(ScreenShareState.SCREEN_SHARE_STOPPED);
                }
                break;
        }
    }

    /**
     * Only event 1033 is handled. VIDEO_STARTED is sent only when param1 is the same object as
     * Boolean.TRUE; any other value, null included, gives VIDEO_STOPPED.
     */
    @Subscribe
    public void onRosterEvent(MxMeetBusProvider.MeetRosterEvent event) {
        switch (event.getId()) {
            case 1033:
                if (videoStateListener != null) {
                    videoStateListener.onEvent((event.param1 == Boolean.TRUE) ? VideoState.VIDEO_STARTED : VideoState.VIDEO_STOPPED);
                }
                break;
        }
    }

    /**
     * Returns null for a null binder. Otherwise it looks up a stored session under the binder's
     * session key, and if none is found it constructs a new one, which registers itself with
     * ActionListenerManager and the bus as the constructor does.
     */
    private static MeetSessionImpl getOrCreateSession(UserBinder ub) {
        MeetSessionImpl session = null;
        if (ub == null) {
            session = null;
        } else {
            session = (MeetSessionImpl) ActionListenerManager.getInstance().getObject(ub.getSessionKey(), "MeetSession");
            if (session == null) {
                session = new MeetSessionImpl(ub);
            }
        }

        return session;
    }
}
