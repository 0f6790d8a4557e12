package com.belrazo.meetsdk;

import android.app.Application;

import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.sdk.Logger;
import com.belrazo.util.Log;

import java.util.List;

public abstract class MxSession {

    /**
     * Set only after the manager's initialize returns without throwing, so a failed initialize
     * leaves it false and every join method keeps refusing to run.
     */
    private static boolean initialized = false;

    /**
     * This is a non-static inner class, so creating an instance needs an enclosing MxSession
     * object.
     */
    public class PhoneNumberInfo {
        public String number;
        public String location; // the country or cities, as USA, Hong Kong
    }

    /**
     * Component type enum definition.
     */
    public enum ComponentType {
        Chat,
        Audio,
        Video,
        ScreenShare,
        FilePresenting
    }

    public enum RecordingStatus {
        None,
        Started,
        Paused,
    }

    /**
     * Interface used by SDK to notify session status changes and more.
     */
    public interface OnSessionEventListener {
        /**
         * Session got ended by server or user quits.
         *
         * @param mxSession The {@link MxSession} got ended.
         */
        void onSessionEnded(MxSession mxSession);

        /**
         * Session is disconnected, it will be in reconnecting status, please don't end current meet.
         *
         * @param mxSession The {@link MxSession} is currently reconnecting
         */
        void onSessionStartReconnecting(MxSession mxSession);

        /**
         * Session reconnecting timeout.Please end current meet.
         *
         * @param mxSession The {@link MxSession} reconnecting
         */
        void onSessionReconnectTimeout(MxSession mxSession);

        /**
         * Session is reconnected successfully.
         *
         * @param mxSession The {@link MxSession} had been reconnected.
         */
        void onSessionReconnected(MxSession mxSession);

        /**
         * The status is one of None, Started or Paused.
         */
        void onRecordingStatusChanged(MxSession mxSession, RecordingStatus status);

        /**
         * A new participant joined the session.
         *
         * @param mxSession The {@link MxSession} the participant joined.
         * @param participant The newly joined participant.
         */
        void onParticipantJoined(MxSession mxSession, Participant participant);

        /**
         * A participant had left the session.
         *
         * @param mxSession The {@link MxSession} the participant left.
         * @param participant The participant who just left the session.
         */
        void onParticipantLeft(MxSession mxSession, Participant participant);

        /**
         * A participant's information updated.
         *
         * @param mxSession The {@link MxSession} that participant belongs to.
         * @param participant The participant with updated information.
         */
        void onParticipantUpdated(MxSession mxSession, Participant participant);

        /**
         * Session's component started.
         *
         * @param mxSession The {@link MxSession} that component belongs to.
         * @param type The component type that just started.
         */
        void onComponentStarted(MxSession mxSession, ComponentType type);
    }

    /**
     * Initialize the Meet SDK.
     *
     * @param context Android application context.
     * @throws Exception Will throw exceptions with failure messages when there are errors.
     */
    public static void initialize(Application context) throws Exception {
        // Initialization must run off the main thread; the assertion runs first so that nothing is
        // initialized when it is called from the wrong thread.
        MxSessionManager.assertNonMainThread();
        MxSessionManager.getInstance().initialize(context);
        // Keep this after the manager call: if it were set first, a throwing initialize would
        // still unlock the join methods.
        initialized = true;
    }

    public static void setLoggerListener(LoggerListener listener) {
        // A null listener clears the SDK logger, the same as calling setLogger(null).
        if (null == listener) {
            Log.setLogger(null);
            return;
        }
        // Only the plain d, i, w and e calls reach the listener; verbose output and every variant
        // that carries a Throwable are dropped without being forwarded.
        Log.setLogger(new Logger() {
            @Override
            public void v(String tag, String msg) {

            }

            @Override
            public void v(String tag, String msg, Throwable th) {

            }

            @Override
            public void d(String tag, String msg) {
                listener.d(tag, msg);
            }

            @Override
            public void d(String tag, String msg, Throwable th) {

            }

            @Override
            public void i(String tag, String msg) {
                listener.i(tag, msg);
            }

            @Override
            public void i(String tag, String msg, Throwable th) {

            }

            @Override
            public void w(String tag, String msg) {
                listener.w(tag, msg);
            }

            @Override
            public void w(String tag, String msg, Throwable th) {

            }

            @Override
            public void e(String tag, String msg) {
                listener.e(tag, msg);
            }

            @Override
            public void e(String tag, String msg, Throwable th) {

            }
        });
    }

    /**
     * Set the Logger that you want to output MeetSDK debug info to.
     *
     * @param logger An implementation of {@link Logger}
     *               Set it to null to not receive SDK logs.
     */
    public static void setLogger(Logger logger) {
        // The logger is passed straight through, and null means no SDK logs are delivered.
        Log.setLogger(logger);
    }

    /**
     * A queued session record with public, mutable fields; mSessionId holds the meetId passed to
     * the constructor.
     */
    public static class GhostSession {
        public boolean mIsHost;
        public long mEnqueueTime;
        public String mSessionId;

        public GhostSession(boolean isHost, long enqueueTime, String meetId) {
            mIsHost = isHost;
            mEnqueueTime = enqueueTime;
            mSessionId = meetId;
        }

        @Override
        public boolean equals(Object o) {
            // Two records match on the host flag and the session id; a null id matches only
            // another null id.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GhostSession that = (GhostSession) o;

            if (mIsHost != that.mIsHost) return false;
            return mSessionId != null ? mSessionId.equals(that.mSessionId) : that.mSessionId == null;

        }

        @Override
        public int hashCode() {
            int result = (mIsHost ? 1 : 0);
            result = 31 * result + (mSessionId != null ? mSessionId.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "GhostSession{" +
                    "mIsHost=" + mIsHost +
                    ", mEnqueueTime=" + mEnqueueTime +
                    ", mSessionId='" + mSessionId + '\'' +
                    '}';
        }
    }

    /**
     * Join or start a meeting session by sessionId.
     *
     * @param sessionId     The session to join.
     * @param clientId      The Client Id which was obtained from the developer console project settings.
     * @param clientSecret  The Client Secret which was obtained from the developer console project settings.
     * @param orgId         the org id of user belong to.
     * @param uniqueId      unique id of user.
     * @param domainUrl     the domain url of the server.
     * @param eventListener The listener to get session status, etc.
     * @param callback      Callback used to return the joined {@link MxSession}.
     * @throws Exception Will throw exceptions with failure messages.
     */
    public static void joinSessionWithUniqueId(String sessionId, String clientId, String clientSecret, String orgId,
                                   String uniqueId, String domainUrl, OnSessionEventListener eventListener,
                                               ApiCallback<MxSession> callback)
            throws Exception {
        // An uninitialized SDK is reported before a missing listener or callback, so one plain
        // Exception names the first failed precondition. The remaining string arguments are not
        // checked here.
        if (null == eventListener || !initialized || null == callback) {
            if (!initialized) {
                throw new Exception("MxSession.Initialize must be called firstly");
            }
            throw new Exception("listener/callback is required!");
        }
        // The argument checks come before the thread assertion, so bad arguments raise the same
        // error on any thread.
        MxSessionManager.assertNonMainThread();
        MxSessionManager.getInstance().joinWithUniqueId(sessionId, clientId, clientSecret, orgId, uniqueId, domainUrl, eventListener, callback);
    }

    public static void joinSessionWithAccessToken(String sessionId, String accessToken, String domainUrl, OnSessionEventListener eventListener,
                                                  ApiCallback<MxSession> callback) throws Exception {
        // This uses the same precondition order as joinSessionWithUniqueId: the initialization
        // error comes first, then the listener/callback error.
        if (!initialized || null == eventListener || null == callback) {
            if (!initialized) {
                throw new Exception("MxSession.Initialize must be called firstly");
            }
            throw new Exception("listener/callback is required!");
        }
        // The join is handed to the manager only from a background thread, after the arguments
        // pass.
        MxSessionManager.assertNonMainThread();
        MxSessionManager.getInstance().joinSessionWithAccessToken(sessionId, accessToken, domainUrl, eventListener, callback);
    }

    public static void joinSessionAsAnonymousUser(String sessionId, String domainUrl, OnSessionEventListener eventListener,
                                                  ApiCallback<MxSession> callback)
            throws Exception {
        // This uses the same precondition order as the other join methods; sessionId and domainUrl
        // are not validated here.
        if (!initialized || null == eventListener || null == callback) {
            if (!initialized) {
                throw new Exception("MxSession.Initialize must be called firstly");
            }
            throw new Exception("listener/callback is required!");
        }
        // The thread check runs after validation, so argument errors surface even on the main
        // thread.
        MxSessionManager.assertNonMainThread();
        MxSessionManager.getInstance().joinSessionAsAnonymousUser(sessionId, domainUrl, eventListener, callback);
    }

    /**
     * Quit the current session.
     */
    public abstract void quitSession(ApiCallback<Void> callback);

    /**
     * Start the recording for current session.
     */
    public abstract void startRecording(ApiCallback<String> callback);

    /**
     * This is the counterpart of resumeRecording; the resulting state is read through
     * getRecordingStatus and reported through onRecordingStatusChanged.
     */
    public abstract void pauseRecording(ApiCallback<Void> callback);

    public abstract void resumeRecording(ApiCallback<Void> callback);

    public abstract void setParticipantTag(Participant participant,int groupId,ApiCallback<Void> callback);

    /**
     * Mute all peers in current session.
     */
    public abstract void muteAllPeers(ApiCallback<Void> callback);

    /**
     * Mute one or more peers in current session.
     *
     * @param participants The participants who will be muted.
     */
    public abstract void mutePeers(List<Participant> participants, ApiCallback<Void> callback);

    /**
     * Unmute one or more peers in current session.
     *
     * @param participants The participants who will be unmuted.
     */
    public abstract void unmutePeers(List<Participant> participants, ApiCallback<Void> callback);

    /**
     * Start session component: Video.
     * After componnent is started, the video button should be shown.
     *
     * @param callback Callback used to return an instance of {@link VideoProvider} when it
     * succeeds initializing video component.
     * @throws Exception Will throw exceptions with failure messages.
     */
    public abstract void joinVideo(VideoProvider.OnVideoEventListener listener, ApiCallback<VideoProvider> callback) throws Exception;

    /**
     * Start session component: screen Sharing.
     * After componnent is started, the screen sharing button should be shown.
     *
     * @param callback Callback used to return an instance of {@link ScreenShareProvider} when it
     * succeeds initializing screenSharing component.
     * @throws Exception Will throw exceptions with failure messages.
     */
    public abstract void startScreenShare(ScreenShareProvider.OnScreenShareEventListener listener,
                                          ApiCallback<ScreenShareProvider> callback) throws Exception;

    /**
     * This takes the same listener and callback types as startScreenShare, so both paths hand back
     * a ScreenShareProvider.
     */
    public abstract void joinScreenShare(ScreenShareProvider.OnScreenShareEventListener listener,
                                         ApiCallback<ScreenShareProvider> callback) throws Exception;

    /**
     * Start session component: file presenting.
     * After componnent is started, the file preset button should be shown.
     *
     * @param callback      Callback used to return an instance of {@link FilePresentingProvider} when it
     *                      succeeds initializing file presenting component.
     * @throws Exception Will throw exceptions with failure messages.
     */
    public abstract void joinFilePresenting(FilePresentingProvider.OnFilePresentingEventListener listener,
                                            ApiCallback<FilePresentingProvider> callback) throws Exception;

    /**
     * Each entry pairs a dial-in number with its location text.
     */
    public abstract List<PhoneNumberInfo> getTelephonyCallinNumbers();

    /**
     * Start component: Voip conference.
     * After componnent is started, the voip button should be shown.
     *
     * @param enableMute    Whether mute local sending automatically after join audio success.
     * @param callback      Callback used to return an instance of {@link VoipProvider} when it
     *                      succeeds initializing voip component.
     * @throws Exception Will throw exceptions with failure messages.
     */
    public abstract void
    joinAudioWithVoip(boolean enableMute, VoipProvider.OnVoipEventListener listener,
                      ApiCallback<VoipProvider> callback) throws Exception;

    /**
     * Start component: Chat.
     * After componnent is started, the chat button should be shown.
     *
     * @throws Exception Will throw exceptions with failure messages.
     */
    public abstract void joinChat(ChatProvider.OnChatEventListener listener, ApiCallback<ChatProvider> callback) throws Exception;

    /**
     * Get the current session's session id.
     */
    public abstract String getSessionId();

    /**
     * Get the current all participants in this session.
     */
    public abstract List<Participant> getParticipants();

    /**
     * Get myself as participant in this session.
     */
    public abstract Participant getMyself();

    /**
     * Get whether given component is started or not.
     */
    public abstract boolean isComponentStarted(ComponentType type);

    /**
     * Get current MeetSDK version
     *
     * @return MeetSDK version string
     */
    public abstract String getVersion();

    /**
     * The value is one of None, Started or Paused.
     */
    public abstract RecordingStatus getRecordingStatus();

    /**
     * End current meet in this session. All participants will automatically be removed from this
     * meeting. This is a dangerous interface.
     */
    public abstract void forceEndSession(ApiCallback<Void> callback);
}
