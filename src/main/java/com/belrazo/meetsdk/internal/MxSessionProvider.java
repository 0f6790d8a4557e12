/*
 * The session's inner face for the SDK's components. They read its state through it (roles, which
 * conferences are ready, what is shared, recording), change host or presenter, invite, join, and
 * register listeners for role changes, the session's end and session events. Joining takes either
 * the plain SessionConfig or the fuller MxSessionConfig. The nested types carry those configs, the
 * recording state and the listener contracts.
 */
package com.belrazo.meetsdk.internal;

import android.graphics.Bitmap;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import java.util.List;
import java.util.Map;

/**
 * The meet session as the SDK's own classes see it, beyond the public MxSession.
 */
public interface MxSessionProvider {
    BinderObject getBinderObject();
    BinderPage getSharingPage();
    Bitmap getMonitorBitmap();
    List<EntityBase> getAllPages();
    LiveSessionInteractor getLiveSessionInteractor();
    MxRecordingStatus getMxRecordingStatus();
    SessionRoster getPresenter();
    String getSessionTopic();
    UserBinder getUserBinder();
    boolean hasFilesToSave();
    boolean isAttendee();
    boolean isAudioConfReady();
    boolean isFilePresenting();
    boolean isFlexible();
    boolean isHost();
    boolean isOtherVideoStarted();
    boolean isPresenter();
    boolean isScreenShareConfReady();
    boolean isScreenSharing();
    boolean isVideoConfReady();
    void IsSameUser(SessionRoster roster1, SessionRoster roster2, Interactor.Callback<Void> callback);
    void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback);
    void inviteToMeet(List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> teamIds, Map<String, List<String>> orgIds, String message, ApiCallback<Void> callback);
    /**
     * Overloads are chosen by static type, so an MxSessionConfig held in a SessionConfig variable
     * goes to the other overload.
     */
    void joinSession(MxSessionProvider.MxSessionConfig config, ApiCallback<String> callback, MxSession.OnSessionEventListener eventsListener);
    void joinSession(MxSessionProvider.SessionConfig sessionConfig, ApiCallback<String> callback, MxSession.OnSessionEventListener eventsListener);
    void postServerLog(String module, String message);
    void reclaimHost(ApiCallback<Void> callback);
    void setHostTo(Participant hostParticipant);
    void setMxSessionEventListener(MxSessionProvider.MxSessionEventListener listener);
    void setOnLifeCycleEventListener(MxSessionProvider.OnLifeCycleEventListener listener);
    void setOnRosterRoleChangedListener(MxSessionProvider.OnRosterRoleChangedListener listener);
    void setPresenterTo(Participant presenterParticipant);
    void setSessionValid(boolean valid);
    void cleanup();

    boolean isComponentStarted(MxSession.ComponentType type);

    List<Participant> getParticipants();

    Participant getMyself();

    String getSessionId();

    enum MxRecordingStatus {
        STOPPED, STARTED, PAUSED, RESUMED;

        /**
         * The core's recording state: 0 stopped, 1 started, 2 paused, 3 resumed.
         */
        public static MxRecordingStatus valueOf(int state) {
            // Indexes the declared order, and anything out of range falls back to STOPPED: 2 gives
            // PAUSED, while -1 or 7 give STOPPED. Reordering the constants would change this
            // mapping.
            return state >= 0 && state < values().length ? values()[state] : STOPPED;
        }

        public int value() {
            // The inverse of valueOf(int), being the ordinal, so STARTED gives 1 and valueOf(1)
            // gives STARTED back.
            return ordinal();
        }
    }

    /**
     * Plain public fields with no constructor of their own, so the id and name start null and
     * muted starts false.
     */
    class SessionConfig {
        public String sessionId;
        public String username;
        public boolean isMuted;
    }

    class MxSessionConfig extends SessionConfig {
        public String topic;
        public boolean autoRecordEnabled;
        public String meetBinderId;
        public String originalBinderId;
        public boolean isAudioCall;

        public MxSessionConfig() {
        }

        /**
         * Copies only the three base fields; the topic, both binder ids, auto-record and the
         * audio-call flag keep their defaults of null or false.
         */
        public MxSessionConfig(SessionConfig config) {
            sessionId = config.sessionId;
            username = config.username;
            isMuted = config.isMuted;
        }
    }

    interface OnLifeCycleEventListener {
        void onSessionEnded();

        void onSessionEndFailed(MxSession.GhostSession session, int code, String message);
    }

    interface OnRosterRoleChangedListener {
        void onPresenterChanged();

        void onHostChanged();
    }

    interface MxSessionEventListener {
        void onSessionUpToDate(MxSession session);

        void onSessionTimeElapsed(MxSession session, long duration);

        void onSessionExpired(MxSession session);
    }
}
