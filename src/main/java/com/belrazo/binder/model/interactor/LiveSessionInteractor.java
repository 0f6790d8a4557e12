/*
 * Declares what callers can do with one live meet. Lifecycle calls report their results through
 * Interactor.Callback, and synchronous getters return the meet's current state. Role and sharing
 * requests change the meet, and four listener interfaces carry session, roster, component and file
 * or page events. Session and roster listeners are given once through init, the component listener
 * through its setter, and file-page listeners are added and removed as a set.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;

import java.util.List;
import java.util.Map;

/**
 * A live meet: starting, joining, leaving or ending it, its participants (rosters) and roles, its
 * conferences, recording and shared pages.
 */
public interface LiveSessionInteractor {

    /**
     * Must come before any other call; the implementation sends every request through this sdk.
     */
    void init(MxBinderSdk sdk, OnLiveSessionEventListener sessionListener, OnSessionRosterEventsListener rosterListener);

    void setOnComponentStatusListener(OnComponentStartedListener listener);

    /**
     * Ends roster following and drops the cached rosters and file-page listeners.
     */
    void cleanup();

    /**
     * Completes with the session key read from the answer; in the implementation, success also
     * records the meet binder id and starts following rosters.
     */
    void startMeet(MxSessionProvider.MxSessionConfig config, Interactor.Callback<String> callback);

    void joinMeet(String sessionKey, String username, Interactor.Callback<String> callback);

    void switchToMeet(Interactor.Callback<Void> callback);

    /**
     * The Boolean result is true on every successful answer.
     */
    void leaveMeet(Interactor.Callback<Boolean> callback);

    void endMeet(Interactor.Callback<Boolean> callback);

    String getBinderId();

    BinderObject getBinderObject();

    UserBinder getUserBinder();

    String getSessionKey();

    String getSessionTopic();

    SessionRoster getMyRoster();

    SessionRoster getPresenter();

    List<Participant> getParticipants();

    /**
     * Returns null when no known participant has that ssrc.
     */
    Participant getParticipantBySSRC(long ssrc);

    Participant getParticipantByRosterId(String rosterId);

    boolean isHost();

    boolean isPresenter();

    boolean isFlexible();

    boolean isAudioConfReady();

    boolean isVideoConfReady();

    boolean isScreenShareConfReady();

    boolean isAudioStarted();

    boolean isVideoStarted();

    boolean isOtherVideoStarted();

    boolean isScreenShareStarted();

    boolean isFileShareStarted();

    boolean isChatStarted();

    /**
     * The raw recording state as the core reports it; changes are also pushed through
     * onSessionRecordStateChanged.
     */
    int getRecordingState();

    void fetchRecordingUrl(Interactor.Callback<String> callback);

    void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback);

    void postServerLog(String module, String message);

    void setHostTo(Participant participant, Interactor.Callback<Boolean> callback);

    void setPresenterTo(Participant participant, Interactor.Callback<Boolean> callback);

    /**
     * With self true and a known own roster, this makes the caller presenter; otherwise it clears
     * the presenter.
     */
    void setPresenterToSelf(boolean self, Interactor.Callback<Boolean> callback);

    void reclaimHost(Interactor.Callback<Boolean> callback);

    /**
     * Answered at once, without a request, by comparing the two rosters' user ids.
     */
    void sameUser(SessionRoster roster1, SessionRoster roster2, Interactor.Callback<Void> callback);

    void inviteToMeet(List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> teamIds,
                      Map<String, List<String>> orgIds, String message, Interactor.Callback<Void> callback);

    BinderPage getSharingPage();

    BinderPage getPageById(String pageId);

    /**
     * Built from the binder's pages property; in the implementation, an empty id in it yields a
     * null entry.
     */
    List<EntityBase> getAllPages();

    List<BinderFile> getAllFiles();

    void switchToPage(String pageId, Interactor.Callback<Void> callback);

    void deleteAllFiles(Interactor.Callback<Void> callback);

    void stopPageSharing(Interactor.Callback<Void> callback);

    void stopScreenSharing(Interactor.Callback<Void> callback);

    void setDesktopShareStatus(MxScreenShareProvider.ScreenShareStatus status, Interactor.Callback<Void> callback);

    /**
     * Adding the same listener twice keeps one entry.
     */
    void addOnFilePageEventListener(OnFilePageEventListener listener);

    void removeOnFilePageEventListener(OnFilePageEventListener listener);

    interface OnComponentStartedListener {
        void onComponentStarted(MxSession.ComponentType type);
    }

    interface OnLiveSessionEventListener {
        void onSessionTimeElapsed(long timeInSeconds);

        void onSessionUpdated();

        void onSessionEnded();

        void onSessionExpired();

        void onSessionDisconnected();

        void onSessionReconnected();

        void onSessionReconnectingTimeout();

        void onSessionRecordStateChanged(int recordState);

        void onPresenterChanged();

        void onHostChanged();
    }

    interface OnSessionRosterEventsListener {
        void onRosterEnter(Participant participant);

        void onRosterUpdate(Participant participant);

        void onRosterLeft(Participant participant);
    }

    interface OnFilePageEventListener {
        void onFileCreated(BinderFile file);

        void onFileDeleted(BinderFile file);

        void onFileConvertFailed(BinderFile file);

        void onPageCreated(BinderPage page);

        void onPageDeleted(BinderPage page);

        void onLaserPointerMoved(String pageId, long x, long y);

        void onLaserPointerCleared(String pageId);
    }

    void deletePage(BinderPage page, Interactor.Callback<Void> callback);
}
