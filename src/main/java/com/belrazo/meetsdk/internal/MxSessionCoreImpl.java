/*
 * Implements a live meeting session on top of a LiveSessionInteractor and an MxBinderSdk. It
 * starts or joins a meeting, then lets the caller attach chat, VoIP audio, video, screen share and
 * file presenting, each held in its own provider field with at most one instance per kind. Muting,
 * recording and roster-tag changes are sent as JsonRequest messages through the SDK, while the
 * interactor handles starting, joining, leaving and ending the meeting and host changes.
 * Interactor events come back through the listener methods and are passed on to the registered
 * listeners and to every provider in the components list. Most operations check sessionValid,
 * which only setSessionValid and cleanup change; component joins must run off the main thread and
 * control requests on it.
 */
package com.belrazo.meetsdk.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.LiveSessionInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.AudioProviderImpl;
import com.belrazo.meetsdk.audio.MxVoipProvider;
import com.belrazo.meetsdk.chat.ChatProviderImpl;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.FilePresentingProviderImpl;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.meetsdk.screenshare.ScreenShareProviderImpl;
import com.belrazo.meetsdk.video.MxVideoProvider;
import com.belrazo.meetsdk.video.MxVideoProviderImp;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as the interactor's component-started, live-session and roster listener at once, so every
 * interactor event arrives on this object and is passed on from here.
 */
public class MxSessionCoreImpl extends MxSession implements LiveSessionInteractor.OnComponentStartedListener,
        LiveSessionInteractor.OnLiveSessionEventListener, LiveSessionInteractor.OnSessionRosterEventsListener,
        MxSessionProvider {
    private static final String logTag = MxSessionCoreImpl.class.getSimpleName();
    /**
     * Listener given to joinSession. It receives participant, recording, reconnect and
     * component-started events, is replaced on every joinSession call and is cleared by cleanup.
     */
    private MxSession.OnSessionEventListener sessionEventListener;
    /**
     * Receives end and end-failure notices from quitSession, endSession, the reconnect timeout and
     * onSessionEnded. It is set through setOnLifeCycleEventListener.
     */
    private MxSessionProvider.OnLifeCycleEventListener lifeCycleEventListener;
    private MxSessionProvider.OnRosterRoleChangedListener rosterRoleChangedListener;
    /**
     * Receives the elapsed-time, up-to-date and expiry events that come from the interactor.
     */
    private MxSessionProvider.MxSessionEventListener mxSessionEventListener;

    /**
     * Each provider field holds at most one instance of its kind. A non-null value means a join is
     * pending or active, so the matching join method fails a second attempt with its own error
     * code until a reset or quit sets the field back to null.
     */
    private ChatProviderImpl chatProvider;
    private AudioProviderImpl audioProvider;
    private MxVideoProviderImp videoProvider;
    private ScreenShareProviderImpl screenShareProvider;
    private FilePresentingProviderImpl filePresentingProvider;

    /**
     * Created in init and set to null by cleanup. Many methods below check it for null because
     * cleanup may run while requests are still pending.
     */
    private LiveSessionInteractor liveSessionInteractor;

    /**
     * Set to null by cleanup. The request-sending methods use it without a null check and rely on
     * the sessionValid gate, which cleanup clears first.
     */
    private MxBinderSdk binderSdk;
    private String domainUrl;
    /**
     * Gate for the join, mute, recording and quit operations. It is false until
     * setSessionValid(true) is called, and cleanup sets it back to false.
     */
    private boolean sessionValid = false;
    /**
     * Limits onSessionUpToDate to a single call per instance. Only init resets it.
     */
    private boolean isMeetInfoUpdated;
    private Context context;
    // keep the session components, only to notify them when the session connection state changed.
    private ArrayList<MxComponent> components = new ArrayList<>();
    /**
     * Set to true just before leaveMeet or endMeet is called, so a later onSessionEnded event is
     * not passed on to listeners. The leave and end callbacks report the end themselves.
     */
    private boolean isSessionEnding = false;

    /**
     * Keeps the context for the media providers that are created later, then wires up the
     * interactor through init.
     */
    public MxSessionCoreImpl(Context context, MxBinderSdk sdk, String domainUrl) {
        Log.i(logTag, "MxSessionCoreImpl context=" + context);
        this.context = context;
        this.domainUrl = domainUrl;
        init(sdk);
    }

    /**
     * Builds a fresh LiveSessionInteractorImpl and registers this object on it, so events can
     * arrive as soon as init returns. It also clears the meeting-info flag so the first session
     * update after setup is reported.
     */
    private void init(MxBinderSdk sdk) {
        Log.w(logTag, "init sdk=" + sdk);
        binderSdk = sdk;
        liveSessionInteractor = new LiveSessionInteractorImpl();
        liveSessionInteractor.init(sdk, this, this);
        liveSessionInteractor.setOnComponentStatusListener(this);
        isMeetInfoUpdated = false;
    }

    /**
     * Tears the session down. It first marks the session invalid so gated calls fail at once, then
     * releases the interactor, then cleans up and drops every provider. Every step checks for null
     * first, so a second call finds nothing left to release.
     */
    @Override
    public void cleanup() {
        logAtLevel(500, "cleanup");
        sessionValid = false;
        if (liveSessionInteractor != null) {
            liveSessionInteractor.cleanup();
            liveSessionInteractor = null;
        }
        // Each reset calls cleanup on its provider and removes it from components before the list
        // is emptied below.
        clearProviders();
        components.clear();
        sessionEventListener = null;
        lifeCycleEventListener = null;
        binderSdk = null;
    }

    /**
     * Sends one DTMF tone through the joined VoIP provider. The outcome is only logged. Without an
     * audio provider nothing is sent and a warning is logged.
     */
    public void sendDtmfCode(char code) {
        Log.i(logTag, "sendDtmfCode: code={}", code);
        if (audioProvider != null) {
            audioProvider.sendDTMF(code, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean response) {
                    Log.i(logTag, "sendDTMF: completed");
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(logTag, "sendDTMF: error={}", error);
                }
            });
        } else {
            Log.w(logTag, "sendDtmfCode: audio provider is invalid");
        }
    }

    // join a Session
    @Override
    public void joinSession(MxSessionProvider.SessionConfig sessionConfig, @NonNull ApiCallback<String> callback,
            @NonNull OnSessionEventListener eventsListener) {
        // Wraps the public SessionConfig in an MxSessionConfig and delegates to the overload
        // below, so both entry points follow one code path.
        Log.w(logTag, "joinSession with SessionConfig");
        MxSessionProvider.MxSessionConfig mxSessionConfig = new MxSessionProvider.MxSessionConfig(sessionConfig);
        joinSession(mxSessionConfig, callback, eventsListener);
    }

    @Override
    public void setSessionValid(boolean valid) {
        sessionValid = valid;
    }

    /**
     * Uses config.sessionId to choose between starting a new meeting and joining an existing one.
     * An empty id calls startMeet with the whole config, while a non-empty id calls joinMeet with
     * only that id and config.username. Either way the caller gets back the session key, or a
     * SessionError built from the interactor's code and message. The events listener is stored
     * before the request is made. sessionValid is not set here.
     */
    @Override
    public void joinSession(MxSessionProvider.MxSessionConfig config, ApiCallback<String> callback,
            OnSessionEventListener eventsListener) {
        logAtLevel(500, "joinSession config=" + config + " callback=" + callback);
        sessionEventListener = eventsListener;
        if (TextUtils.isEmpty(config.sessionId)) {
            Log.i(logTag, "joinSession(), start Meet");
            liveSessionInteractor.startMeet(config, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String sessionKey) {
                    // The callback may be null; in that case success is only logged.
                    if (callback != null) {
                        callback.onCompleted(sessionKey);
                    }
                    logAtLevel(500, "Session is started sessionKey=" + sessionKey);
                }

                @Override
                public void onError(int code, String message) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(code, message));
                    } else {
                        Log.e(logTag, "Session failed to start code" + code + " message=" + message);
                    }
                }
            });
        } else {
            Log.i(logTag, "joinSession(), an existed session, sessionId=" + config.sessionId);
            liveSessionInteractor.joinMeet(config.sessionId, config.username, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String sessionKey) {
                    if (callback != null) {
                        callback.onCompleted(sessionKey);
                    }
                    logAtLevel(500, "Session is joined sessionKey=" + sessionKey);
                }

                @Override
                public void onError(int code, String message) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(code, message));
                    } else {
                        Log.w(logTag, "joinMeet failed code=" + code + " message=" + message);
                    }
                }
            });
        }
    }

    /**
     * Follows the sequence used by every join method here. It must run off the main thread and
     * throws if the callback or listener is null. It fails with 259 when the session is not valid,
     * and with 1537 when a chat provider already exists. Otherwise it creates the provider,
     * registers it and starts the join. On success the callback receives the provider itself.
     */
    @Override
    public void joinChat(ChatProvider.OnChatEventListener listener, ApiCallback<ChatProvider> callback)
            throws Exception {
        postServerLog(logTag, "joinChat mSessionValid=" + sessionValid);
        MxSessionManager.assertNonMainThread();
        if (callback == null || listener == null) {
            postServerLog(logTag, "joinChat Callback and listen can not be null while join component!");
            throw new Exception("Callback and listen can not be null while join component!");
        }
        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(logTag, "Join chat failed because of invalid session");
            return;
        }
        if (chatProvider != null) {
            callback.onFailed(SessionErrorImp.getError(1537));
            logAtLevel(200, "joinChat chat_already_in_progress");
            return;
        }

        logAtLevel(500, "joinChat start");
        // The provider goes into components before the join starts, so reconnect notices reach it
        // even while the join is still pending.
        chatProvider = new ChatProviderImpl(binderSdk, liveSessionInteractor);
        components.add(chatProvider);
        // When the chat is left later, the reset frees the slot so a new joinChat can create a
        // fresh provider.
        chatProvider.setChatLeftListener(new ChatProviderImpl.OnChatLeftListener() {
            @Override
            public void onChatLeft() {
                resetChatProvider();
            }
        });
        chatProvider.joinChat(listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                callback.onCompleted(chatProvider);
                logAtLevel(500, "joinChat completed");
            }

            @Override
            public void onFailed(SessionError error) {
                // The slot is freed before the failure is reported, so a caller that retries from
                // inside onFailed does not hit the already-in-progress check.
                resetChatProvider();
                callback.onFailed(error);
                logAtLevel(200, "joinChat failed");
            }
        });
    }

    // join audio with VoIP
    @Override
    public void joinAudioWithVoip(boolean isMuted, VoipProvider.OnVoipEventListener listener,
            ApiCallback<VoipProvider> callback) throws Exception {
        // Uses the same join sequence as joinChat, failing with 1026 when an audio provider
        // already exists. isMuted reaches the provider through a VoipConfig. On success it is also
        // written to the local roster's VoIP status.
        postServerLog(logTag, "joinAudioWithVoip isMuted=" + isMuted);
        MxSessionManager.assertNonMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }
        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(logTag, "Join audio with voip failed because of invalid session");
            return;
        }
        if (audioProvider != null) {
            callback.onFailed(SessionErrorImp.getError(1026));
            return;
        }
        logAtLevel(500, "joinAudioWithVoip start");
        // initWith gives the provider the SDK and interactor before joinVoip runs. The left
        // listener is set before the join, so a later drop frees the slot through
        // resetVoipProvider.
        audioProvider = new AudioProviderImpl(context);
        components.add(audioProvider);
        audioProvider.initWith(binderSdk, liveSessionInteractor);
        audioProvider.setOnLeftListener(new MxVoipProvider.OnVoipLeftListener() {
            @Override
            public void onVoipLeft(VoipProvider provider) {
                postServerLog(logTag, "onVoipLeft");
                resetVoipProvider();
            }
        });
        AudioProviderImpl.VoipConfig config = new AudioProviderImpl.VoipConfig();
        config.isMuted = isMuted;
        audioProvider.joinVoip(config, listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                // Guarded because cleanup may have set the interactor to null while the join was
                // pending. The cast expects getMyRoster to return a SessionRoster.
                if (liveSessionInteractor != null) {
                    SessionRoster myself = (SessionRoster) liveSessionInteractor.getMyRoster();
                    myself.setSelfVoipStatus(isMuted ? Participant.VoipStatus.Mute : Participant.VoipStatus.Unmute);
                }
                callback.onCompleted(audioProvider);
                logAtLevel(500, "Join audio with voip successfully");
            }

            @Override
            public void onFailed(SessionError error) {
                resetVoipProvider();
                callback.onFailed(error);
                logAtLevel(200,
                        "Join audio failed and error code is " + error.getErrorCode() + ", error message is "
                                + error.getErrorMessage());
            }
        });
    }

    /**
     * Uses the same join sequence for video, failing with 1282 when a video provider already
     * exists. On success the callback receives the MxVideoProvider instance.
     */
    @Override
    public void joinVideo(VideoProvider.OnVideoEventListener listener, ApiCallback<VideoProvider> callback)
            throws Exception {
        postServerLog(logTag, "joinAudioWithVoip mSessionValid=" + sessionValid);
        MxSessionManager.assertNonMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }
        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(logTag, "Join video failed because of invalid session");
            return;
        }
        if (videoProvider != null) {
            callback.onFailed(SessionErrorImp.getError(1282));
            return;
        }
        logAtLevel(500, "joinVideo start");
        videoProvider = new MxVideoProviderImp(context);
        components.add(videoProvider);
        videoProvider.initWith(binderSdk, liveSessionInteractor);
        // When video is left later, resetVideoProvider cleans the provider up and frees the slot.
        videoProvider.setOnLeftListener(new MxVideoProvider.OnVideoLeftListener() {
            @Override
            public void onVideoLeft(@NonNull VideoProvider provider) {
                postServerLog(logTag, "onVideoLeft");
                resetVideoProvider();
            }
        });
        videoProvider.joinVideo(listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                callback.onCompleted(videoProvider);
                logAtLevel(500, "joinVideo successfully");
            }

            @Override
            public void onFailed(SessionError error) {
                resetVideoProvider();
                callback.onFailed(error);
                logAtLevel(200,
                        "Failed to joinVideo and error code is " + error.getErrorCode() + ", error message is "
                                + error.getErrorMessage());
            }
        });
    }

    // start Screen Share
    @Override
    public void startScreenShare(ScreenShareProvider.OnScreenShareEventListener listener,
            ApiCallback<ScreenShareProvider> callback) throws Exception {
        // Starts this user's own screen share. It shares the screenShareProvider field with
        // joinScreenShare, so while either one is pending or active the other also fails with 514.
        postServerLog(logTag, "startScreenShare mSessionValid=" + sessionValid);
        MxSessionManager.assertNonMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while start component!");
        }
        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(logTag, "Start screen share failed because of invalid session");
            return;
        }
        if (null != screenShareProvider) {
            callback.onFailed(SessionErrorImp.getError(514));
            return;
        }
        postServerLog(logTag, "startScreenShare create Provider");
        screenShareProvider = new ScreenShareProviderImpl(context, binderSdk, liveSessionInteractor);
        components.add(screenShareProvider);
        screenShareProvider.setOnLifeCycleEventListener(new MxScreenShareProvider.OnLifeCycleEventListener() {
            @Override
            public void onScreenShareStopped() {
                Log.w(logTag, "onScreenShareStopped");
                postServerLog(logTag, "onScreenShareStopped");
                resetScreenShareProvider();
            }
        });
        // init runs after the stop listener is set and before startScreenShare is called.
        screenShareProvider.init();
        screenShareProvider.startScreenShare(listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                callback.onCompleted(screenShareProvider);
                postServerLog(logTag, "Start screen share successfully");
                Log.i(logTag, "StartScreenShare successfully");
            }

            @Override
            public void onFailed(SessionError error) {
                // The slot is freed before the failure is reported, so the caller can try again at
                // once.
                resetScreenShareProvider();
                callback.onFailed(error);
                postServerLog(logTag, "Failed to start screen share and error code is " + error.getErrorCode()
                        + ", error message is " + error.getErrorMessage());
                Log.e(logTag, "Failed to start screen share and error code is " + error.getErrorCode()
                        + ", error message is " + error.getErrorMessage());
            }
        });
    }

    // join Screen Share
    @Override
    public void joinScreenShare(ScreenShareProvider.OnScreenShareEventListener listener,
            ApiCallback<ScreenShareProvider> callback) throws Exception {
        // Joins an existing screen share. Apart from calling joinScreenShare on the provider, it
        // matches startScreenShare step for step, including the 514 check on the shared field.
        postServerLog(logTag, "joinScreenShare mSessionValid=" + sessionValid);
        MxSessionManager.assertNonMainThread();
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }
        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(logTag, "Join screen share failed because of invalid session");
            return;
        }
        if (null != screenShareProvider) {
            callback.onFailed(SessionErrorImp.getError(514));
            return;
        }
        postServerLog(logTag, "joinScreenShare create Provider");
        screenShareProvider = new ScreenShareProviderImpl(context, binderSdk, liveSessionInteractor);
        components.add(screenShareProvider);
        screenShareProvider.setOnLifeCycleEventListener(new MxScreenShareProvider.OnLifeCycleEventListener() {
            @Override
            public void onScreenShareStopped() {
                Log.w(logTag, "onScreenShareStopped");
                postServerLog(logTag, "onScreenShareStopped");
                resetScreenShareProvider();
            }
        });
        screenShareProvider.init();
        screenShareProvider.joinScreenShare(listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                callback.onCompleted(screenShareProvider);
                postServerLog(logTag, "Join screen share successfully");
                Log.i(logTag, "JoinScreenShare successfully");
            }

            @Override
            public void onFailed(SessionError error) {
                resetScreenShareProvider();
                callback.onFailed(error);
                postServerLog(logTag, "Failed to join screen share and error code is " + error.getErrorCode()
                        + ", error message is " + error.getErrorMessage());
                Log.e(logTag, "Failed to join screen share and error code is " + error.getErrorCode()
                        + ", error message is " + error.getErrorMessage());
            }
        });

    }

    // join file presenting
    @Override
    public void joinFilePresenting(FilePresentingProvider.OnFilePresentingEventListener listener,
            ApiCallback<FilePresentingProvider> callback) throws Exception {
        // Uses the same join sequence for file presenting, failing with 769 when a provider
        // already exists. The lifecycle listener frees the slot once presenting stops.
        postServerLog(logTag, "joinFilePresenting mSessionValid=" + sessionValid);
        MxSessionManager.assertNonMainThread();
        Log.i(logTag, "joinFilePresenting listener=" + listener);
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }
        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            Log.e(logTag, "Join file presenting failed because of invalid session");
            return;
        }
        if (null != filePresentingProvider) {
            callback.onFailed(SessionErrorImp.getError(769));
            return;
        }
        filePresentingProvider = new FilePresentingProviderImpl(context, binderSdk, liveSessionInteractor);
        components.add(filePresentingProvider);
        filePresentingProvider.setLifecycleListener(new MxFilePresentingProvider.OnLifecycleEventListener() {
            @Override
            public void onFilePresentingStopped() {
                Log.w(logTag, "onFilePresentingStopped");
                resetFileShareProvider();
            }
        });
        filePresentingProvider.init();
        filePresentingProvider.joinShare(listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                callback.onCompleted(filePresentingProvider);
                Log.i(logTag, "JoinFilePresenting successfully");
                postServerLog(logTag, "JoinFilePresenting successfully");
            }

            @Override
            public void onFailed(SessionError error) {
                resetFileShareProvider();
                callback.onFailed(error);
                postServerLog(logTag, "Failed to join File presenting and error code is " + error.getErrorCode()
                        + ", error message is " + error.getErrorMessage());
                Log.e(logTag, "Failed to join File presenting and error code is " + error.getErrorCode()
                        + ", error message is " + error.getErrorMessage());
            }
        });
    }

    // Mute Others
    @Override
    public void mutePeers(List<Participant> participants, final ApiCallback<Void> callback) {
        // Control requests such as this one must come from the main thread; otherwise the callback
        // gets error 5 and nothing is sent.
        if (rejectIfNotMainThread("Mute peers failed because of not in main thread", callback)) {
            return;
        }
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(logTag, "Mute peers failed because of invalid session");
            return;
        }
        // A null or empty list fails with error 2 before any request is built.
        if (participants == null || participants.size() == 0) {
            Log.e(logTag, "Mute peers failed because of participant list is empty");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2));
            }
            return;
        }

        // Builds a MUTE request addressed to the meeting's binder, with a fresh random request id
        // and the roster ids of the given participants. Each participant must be a SessionRoster,
        // as the cast below expects. For participants with ids r1 and r2, roster_ids carries [r1,
        // r2].
        JsonRequest request = new JsonRequest("MUTE");
        request.setObjectId(liveSessionInteractor.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        List<String> rosters = new ArrayList<>();
        for (Participant participant : participants) {
            rosters.add(((SessionRoster) participant).getId());
        }
        request.addDataItem("roster_ids", rosters);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // A successful response completes the callback with null. A finished but
                // unsuccessful response becomes a SessionError with the server's code and
                // description. Responses that are neither are ignored.
                if (response.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    } else {
                        Log.i(logTag, "Mute peers successfully");
                    }
                } else if (response.isRequestDone()) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(response.getErrorCode(),
                                response.getErrorDescription()));
                    } else {
                        Log.e(logTag, "Failed to mute peers and error code is" + response.getErrorCode()
                                + ", error message is " + response.getErrorDescription());
                    }
                }
            }
        });
    }

    // unmute others.
    @Override
    public void unmutePeers(List<Participant> participants, final ApiCallback<Void> callback) {
        // Mirrors mutePeers but sends UNMUTE, with the same roster_ids payload, the same checks
        // and the same response handling.
        if (rejectIfNotMainThread("unmute peers failed because of not in main thread", callback)) {
            return;
        }
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(logTag, "unmute peers failed because of invalid session");
            return;
        }
        if (participants == null || participants.size() == 0) {
            Log.e(logTag, "Unmute peers failed because of invalid participant list");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2));
            }
            return;
        }

        JsonRequest request = new JsonRequest("UNMUTE");
        request.setObjectId(liveSessionInteractor.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        List<String> rosters = new ArrayList<>();
        for (Participant participant : participants) {
            rosters.add(((SessionRoster) participant).getId());
        }
        request.addDataItem("roster_ids", rosters);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    } else {
                        Log.i(logTag, "unmutePeers successfully");
                    }
                } else if (response.isRequestDone()) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(response.getErrorCode(),
                                response.getErrorDescription()));
                    } else {
                        Log.e(logTag, "Failed to unmute peers and error code is " + response.getErrorCode()
                                + ", error message is " + response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends MUTE_ALL for the whole meeting binder, so no participant list is needed. Its checks
     * and response handling match mutePeers.
     */
    @Override
    public void muteAllPeers(final ApiCallback<Void> callback) {
        if (rejectIfNotMainThread("mute all peers failed because of not in main thread", callback)) {
            return;
        }
        Log.i(logTag, "muteOthers()");
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(logTag, "Mute all failed because of invalid session");
            return;
        }
        JsonRequest request = new JsonRequest("MUTE_ALL");
        request.setObjectId(liveSessionInteractor.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    Log.i(logTag, "muteOthers muteAllPeers successfully!");
                    if (callback != null) {
                        callback.onCompleted(null);
                    } else {
                        Log.i(logTag, "Mute all peers successfully");
                    }
                } else if (response.isRequestDone()) {// got error response
                    Log.e(logTag, "onResponse, fail to muteAllPeers...");
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(response.getErrorCode(),
                                response.getErrorDescription()));
                    } else {
                        Log.e(logTag, "Failed to mute all peers and error code is " + response.getErrorCode()
                                + ", error message is " + response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends ROSTER_SET_TAG to the participant's own object and roster item, with the tag as a
     * decimal string, so a tag of 3 is sent as "3". The thread, session and null checks report
     * through the callback.
     */
    @Override
    public void setParticipantTag(Participant participant, int tag, ApiCallback<Void> callback) {
        if (rejectIfNotMainThread("setParticipantTag failed because of not in main thread", callback)) {
            return;
        }
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(logTag, "set participant tag failed because of invalid session");
            return;
        }
        if (participant == null) {
            Log.e(logTag, "set participant tag failed because of null participant");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2));
            }
            return;
        }
        JsonRequest req = new JsonRequest("ROSTER_SET_TAG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(((SessionRoster) participant).getObjectId());
        req.setItemId(((SessionRoster) participant).getId());
        req.addDataItem("tag", String.valueOf(tag));
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
            }
        });
    }

    // Start Recording
    @Override
    public void startRecording(final ApiCallback<String> callback) {
        // Recording can only start from STOPPED; any other current state fails with 1793. Once the
        // server accepts STARTED, the callback receives the recording URL rather than null.
        postServerLog(logTag, "startRecording mSessionValid=" + sessionValid);
        // The thread is checked here instead of through rejectIfNotMainThread, whose callback
        // parameter is typed ApiCallback<Void> and cannot accept this method's
        // ApiCallback<String>.
        if (!MxSessionManager.isInMainThread()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(5));
            }
            Log.e(logTag, "startRecording failed not in main thread");
            return;
        }
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(logTag, "Start recording failed because of invalid session");
            return;
        }
        Log.w(logTag, "startRecording callback=" + callback);
        // The interactor stores the recording state as a raw int; valueOf turns it into the enum
        // so it can be compared with STOPPED.
        if (MxRecordingStatus.valueOf(liveSessionInteractor.getRecordingState()) != MxRecordingStatus.STOPPED) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1793));
            }
            return;
        }
        setRecordingState(MxRecordingStatus.STARTED, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(logTag, "Start recording successfully!");
                // At this point the server has already accepted STARTED. A failure to fetch the
                // URL is reported as 1794 with the server message, but recording stays started.
                // cleanup may have nulled the interactor while the request was pending.
                if (liveSessionInteractor == null) {
                    return;
                }
                liveSessionInteractor.fetchRecordingUrl(new Interactor.Callback<String>() {
                    @Override
                    public void onCompleted(String response) {
                        Log.i(logTag, "Get recording url successfully and url is " + response);
                        if (callback != null) {
                            callback.onCompleted(response);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(logTag, "Fail to get the recording url and error code is " + errorCode
                                + ", error message is " + message);
                        if (callback != null) {
                            callback.onFailed(SessionErrorImp.getError(1794, message));
                        }
                    }
                });
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(logTag, "Fail to start recording and error code is " + error.getErrorCode() + ", error message is "
                        + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    // Pause Recording
    @Override
    public void pauseRecording(final ApiCallback<Void> callback) {
        // Asks for PAUSED without checking the current state here; whether the change is allowed
        // is decided by the server's response in setRecordingState.
        postServerLog(logTag, "pauseRecording mSessionValid=" + sessionValid);
        if (rejectIfNotMainThread("pauseRecording failed because of not in main thread", callback)) {
            return;
        }
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(logTag, "Pause recording failed because of invalid session");
            return;
        }
        Log.w(logTag, "pauseRecording callback=" + callback);
        setRecordingState(MxRecordingStatus.PAUSED, callback);
    }

    // Resume Recording
    @Override
    public void resumeRecording(final ApiCallback<Void> callback) {
        // Asks for RESUMED, with the same checks as pauseRecording. toSessionRecordingStatus
        // reports this state to callers as Started.
        postServerLog(logTag, "resumeRecording mSessionValid=" + sessionValid);
        if (rejectIfNotMainThread("resumeRecording failed because of not in main thread", callback)) {
            return;
        }
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(logTag, "Resume recording failed because of invalid session");
            return;
        }
        Log.w(logTag, "resumeRecording callback=" + callback);
        setRecordingState(MxRecordingStatus.RESUMED, callback);
    }

    // Stop Recording
    public void stopRecording(ApiCallback<Void> callback) {
        // Asks for STOPPED. Once the interactor reports that state, startRecording's STOPPED check
        // can pass again.
        postServerLog(logTag, "stopRecording mSessionValid=" + sessionValid);
        if (rejectIfNotMainThread("stopRecording failed because of not in main thread", callback)) {
            return;
        }
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(logTag, "Stop recording failed because of invalid session");
            return;
        }
        Log.w(logTag, "stopRecording callback=" + callback);
        setRecordingState(MxRecordingStatus.STOPPED, callback);
    }

    /**
     * Shared by every recording change. It sends SET_RECORDING_STATE with the enum's wire value to
     * the meeting binder. A refused change is always reported as 1795 and carries only the
     * server's description, so callers see one code whatever the server's own error code was. It
     * relies on the callers' sessionValid checks for a live interactor and SDK.
     */
    private void setRecordingState(MxRecordingStatus recState, final ApiCallback<Void> callback) {
        JsonRequest request = new JsonRequest("SET_RECORDING_STATE");
        request.setObjectId(liveSessionInteractor.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("state", recState.value());
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (response.isRequestDone()) {
                    postServerLog(logTag, "setRecordingState failed with response=" + response);
                    Log.e(logTag, "Failed to set recording status and error code is " + response.getErrorCode()
                            + ", error message is " + response.getErrorDescription());
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(1795,
                                response.getErrorDescription()));
                    } else {
                        Log.e(logTag, "setRecordingState failed. response=" + response);
                    }
                }
            }
        });
    }

    /**
     * Asks every existing provider to quit without a callback, then sets every provider field to
     * null and empties components. Unlike the reset methods, it does not call cleanup on the
     * providers.
     */
    private void quitAllProviders() {
        if (null != chatProvider) {
            chatProvider.quitChat(null);
            chatProvider = null;
        }
        if (null != audioProvider) {
            audioProvider.quitVoip(null);
            audioProvider = null;
        }
        if (null != videoProvider) {
            videoProvider.quitVideo(null);
            videoProvider = null;
        }
        if (null != screenShareProvider) {
            screenShareProvider.quitShare(null);
            screenShareProvider = null;
        }
        if (null != filePresentingProvider) {
            filePresentingProvider.quitShare(null);
            filePresentingProvider = null;
        }
        components.clear();
        chatProvider = null;
        audioProvider = null;
        videoProvider = null;
        screenShareProvider = null;
        filePresentingProvider = null;
    }

    // Leave Session
    @Override
    public void quitSession(ApiCallback<Void> callback) {
        // Leaves the meeting for this user. All providers are quit first, then leaveMeet runs with
        // isSessionEnding set. The caller's callback completes in every outcome, including a leave
        // error. That error goes only to the lifecycle listener, as a GhostSession built with
        // false, the current time and the session key. With no interactor, the end is reported at
        // once.
        if (rejectIfNotMainThread("quitSession failed because of not in main thread", callback)) {
            return;
        }
        postServerLog(logTag, "quitSession mSessionValid=" + sessionValid);
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(logTag, "Quit session failed because of invalid session");
            return;
        }
        Log.w(logTag, "quitSession callback=" + callback);
        // Providers are quit before leaveMeet is called, so the leave request is the last step.
        quitAllProviders();

        if (liveSessionInteractor != null) {
            postServerLog(logTag, "quitSession callback=" + callback);
            isSessionEnding = true;
            liveSessionInteractor.leaveMeet(new Interactor.Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean response) {
                    if (null != lifeCycleEventListener) {
                        lifeCycleEventListener.onSessionEnded();
                    }
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    Log.e(logTag, "onSessionLeaveFailed, code=" + code + " message=" + message);
                    if (null != lifeCycleEventListener) {
                        GhostSession session = new GhostSession(false, System.currentTimeMillis(),
                                liveSessionInteractor.getSessionKey());
                        lifeCycleEventListener.onSessionEndFailed(session, code, message);
                    }
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                }
            });
        } else {
            if (null != lifeCycleEventListener) {
                lifeCycleEventListener.onSessionEnded();
            }
            if (null != callback) {
                callback.onCompleted(null);
            }
            Log.w(logTag, "quitSession, session isn't in progress, don't leave session!");
        }

    }

    @Override
    public void forceEndSession(@NonNull final ApiCallback<Void> callback) {
        // Ends the meeting through endMeet instead of leaving it. Unlike quitSession, it does not
        // quit the local providers first, and it reports an end failure to the callback as well as
        // to the lifecycle listener.
        if (rejectIfNotMainThread("forceEndSession failed because of not in main thread", callback)) {
            return;
        }
        postServerLog(logTag, "forceEndSession mSessionValid=" + sessionValid);
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            Log.e(logTag, "Force end session failed because of invalid session");
            return;
        }
        Log.i(logTag, "forceEndSession start");
        endSession(callback);
    }

    @Override
    public String getVersion() {
        // Formats the three fixed parts as "3.0.3".
        return String.format("%d.%d.%d", 3, 0, 3);
    }

    /**
     * The GhostSession is built with true here and with false in quitSession, which tells the
     * lifecycle listener whether ending or leaving failed.
     */
    private void endSession(ApiCallback<Void> callback) {
        if (liveSessionInteractor != null) {
            postServerLog(logTag, "endSession callback=" + callback);
            isSessionEnding = true;
            liveSessionInteractor.endMeet(new Interactor.Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean response) {
                    if (null != lifeCycleEventListener) {
                        lifeCycleEventListener.onSessionEnded();
                    }
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    Log.e(logTag, "onSessionLeaveFailed, code=" + code + " message=" + message);
                    if (null != lifeCycleEventListener) {
                        GhostSession session = new GhostSession(true, System.currentTimeMillis(),
                                liveSessionInteractor.getSessionKey());
                        lifeCycleEventListener.onSessionEndFailed(session, code, message);
                    }
                    if (null != callback) {
                        callback.onFailed(SessionErrorImp.getError(code, message));
                    }
                }
            });
        } else {
            if (null != lifeCycleEventListener) {
                lifeCycleEventListener.onSessionEnded();
            }
            if (null != callback) {
                callback.onCompleted(null);
            }
            Log.w(logTag, "endSession, session isn't in progress!");
        }
    }

    @Override
    public String getSessionTopic() {
        // Returns an empty string, not null, once cleanup has released the interactor.
        return liveSessionInteractor != null ? liveSessionInteractor.getSessionTopic() : "";
    }

    @Override
    public void setOnLifeCycleEventListener(MxSessionProvider.OnLifeCycleEventListener listener) {
        lifeCycleEventListener = listener;
    }

    @Override
    public void setOnRosterRoleChangedListener(MxSessionProvider.OnRosterRoleChangedListener listener) {
        rosterRoleChangedListener = listener;
    }

    @Override
    public void setMxSessionEventListener(MxSessionProvider.MxSessionEventListener listener) {
        mxSessionEventListener = listener;
    }

    /**
     * Returns an empty string when the session is not valid, but null when it is valid and the
     * interactor has already been released.
     */
    @Override
    public String getSessionId() {
        String sessionId;
        if (!sessionValid) {
            Log.e(logTag, "Get Session Id failed because of invalid session");
            sessionId = new String();
        } else {
            sessionId = liveSessionInteractor != null ? liveSessionInteractor.getSessionKey() : null;
        }
        return sessionId;
    }

    /**
     * Off the main thread it returns null, passing no callback to the thread check. An invalid
     * session gives an empty list, and a released interactor gives null again.
     */
    @Override
    public List<Participant> getParticipants() {
        List<Participant> list = null;
        if (rejectIfNotMainThread("forceEndSession failed because of not in main thread", null)) {
            return list;
        }
        if (!sessionValid) {
            Log.e(logTag, "Get participants failed because of invalid session");
            list = new ArrayList<>();
        } else {
            list = liveSessionInteractor != null ? liveSessionInteractor.getParticipants() : null;
        }
        return list;
    }

    /**
     * This and the next two readiness checks return false instead of failing once the interactor
     * has been released.
     */
    @Override
    public boolean isAudioConfReady() {
        return liveSessionInteractor != null ? liveSessionInteractor.isAudioConfReady() : false;
    }

    @Override
    public boolean isVideoConfReady() {
        return liveSessionInteractor == null ? false : liveSessionInteractor.isVideoConfReady();
    }

    @Override
    public boolean isScreenShareConfReady() {
        return liveSessionInteractor == null ? false : liveSessionInteractor.isScreenShareConfReady();
    }


    /**
     * Returns null when the session is not valid or the interactor is gone.
     */
    @Override
    public Participant getMyself() {
        Participant participant = null;
        if (!sessionValid) {
            Log.e(logTag, "Get myself failed because of invalid session");
        } else {
            if (liveSessionInteractor != null) {
                participant = liveSessionInteractor.getMyRoster();
            }
        }
        return participant;
    }

    /**
     * Asks the interactor for the started flags instead of looking at this object's provider
     * fields; onComponentStarted checks the provider fields instead. Returns false for an invalid
     * session, a released interactor or a type not listed in the switch.
     */
    @Override
    public boolean isComponentStarted(MxSession.ComponentType type) {
        boolean isStarted = false;
        if (!sessionValid) {
            Log.e(logTag, "Get component status because of invalid session");
        } else {
            if (liveSessionInteractor != null) {
                isStarted = false;
                switch (type) {
                    case Audio:
                        isStarted = liveSessionInteractor.isAudioStarted();
                        break;
                    case Video:
                        isStarted = liveSessionInteractor.isVideoStarted();
                        break;
                    case ScreenShare:
                        isStarted = liveSessionInteractor.isScreenShareStarted();
                        break;
                    case FilePresenting:
                        isStarted = liveSessionInteractor.isFileShareStarted();
                        break;
                    case Chat:
                        isStarted = liveSessionInteractor.isChatStarted();
                        break;
                    default:
                        break;
                }
                postServerLog(logTag, "isComponentStarted type=" + type + "\uff0c isStarted=" + isStarted);
            }
        }
        return isStarted;
    }

    /**
     * Converts the interactor's raw state with toSessionRecordingStatus and falls back to None.
     * getMxRecordingStatus below returns the finer enum and falls back to STOPPED.
     */
    @Override
    public MxSession.RecordingStatus getRecordingStatus() {
        MxSession.RecordingStatus status;
        if (!sessionValid) {
            Log.e(logTag, "Get recording status failed because of invalid session");
            status = MxSession.RecordingStatus.None;
        } else {
            if (liveSessionInteractor == null) {
                status = MxSession.RecordingStatus.None;
            } else {
                int state = liveSessionInteractor.getRecordingState();
                status = toSessionRecordingStatus(state);
            }
        }
        return status;
    }

    @Override
    public MxRecordingStatus getMxRecordingStatus() {
        MxRecordingStatus status;
        if (!sessionValid) {
            Log.e(logTag, "Get recording status failed because of invalid session");
            status = MxRecordingStatus.STOPPED;
        } else {
            status = liveSessionInteractor == null ? MxRecordingStatus.STOPPED : MxRecordingStatus
                    .valueOf(liveSessionInteractor.getRecordingState());
        }
        return status;
    }

    /**
     * Reads the meeting binder's telephone_numbers property, which should be a JSON array holding
     * two parallel arrays: numbers first, locations second. For [["n1","n2"],["l1","l2"]] it
     * returns two entries, n1 with l1 and n2 with l2. Fewer than two outer items or unequal inner
     * lengths give an empty list. A JSONException stops parsing and returns whatever entries were
     * already added.
     */
    @Override
    public List<PhoneNumberInfo> getTelephonyCallinNumbers() {
        postServerLog(logTag, "getTelephonyCallinNumbers mSessionValid=" + sessionValid);
        List<MxSession.PhoneNumberInfo> lstNumbersInfo;
        if (!sessionValid) {
            Log.e(logTag, "Get phone number info failed because of invalid session");
            lstNumbersInfo = new ArrayList<>();
        } else {
            lstNumbersInfo = new ArrayList<>();
            if (liveSessionInteractor == null) {
                Log.e(logTag, "getNumbersInfo: the mLiveSession is invalid!");
                return lstNumbersInfo;
            }
            String jsonStringPhoneNumbers = binderSdk.getPropertyStringValue(liveSessionInteractor.getBinderId(),
                    null, "telephone_numbers");
            Log.i(logTag, "jsonStringPhoneNumbers = " + jsonStringPhoneNumbers);
            postServerLog(logTag, "getTelephonyCallinNumbers jsonStringPhoneNumbers=" + jsonStringPhoneNumbers);
            // An empty property string skips parsing and returns the empty list.
            if (jsonStringPhoneNumbers.length() > 0) {
                try {
                    JSONArray jsonNumbers = new JSONArray(jsonStringPhoneNumbers);
                    if (jsonNumbers.length() > 1) {
                        JSONArray jsonArrNumbers = (JSONArray) jsonNumbers.get(0);
                        JSONArray jsonArrLocations = (JSONArray) jsonNumbers.get(1);
                        if (jsonArrNumbers.length() == jsonArrLocations.length()) {
                            for (int i = 0; i < jsonArrNumbers.length(); i++) {
                                MxSession.PhoneNumberInfo info = new MxSession.PhoneNumberInfo();
                                info.number = jsonArrNumbers.getString(i);
                                info.location = jsonArrLocations.getString(i);
                                lstNumbersInfo.add(info);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(logTag, "getNumbersInfo: the mLiveSession is invalid!");
                }
            }
        }
        return lstNumbersInfo;
    }

    /**
     * Returns null whenever no screen share is pending or active.
     */
    public ScreenShareProviderImpl getScreenShareProvider() {
        Log.i(logTag, "getScreenShareProvider mSShareProvider=" + screenShareProvider);
        return screenShareProvider;
    }

    // get File Share Provider
    public FilePresentingProviderImpl getFilePresentingProvider() {
        return filePresentingProvider;
    }

    // is File Share in progress
    @Override
    public boolean isFilePresenting() {
        return (liveSessionInteractor != null ? liveSessionInteractor.isFileShareStarted() : false);
    }

    // is Screen Share in progress
    @Override
    public boolean isScreenSharing() {
        return (liveSessionInteractor != null ? liveSessionInteractor.isScreenShareStarted() : false);
    }

    /**
     * Returns true when the meeting has pages other than a lone screen-share page. A single page
     * counts only if it is not a screen-share page, and two or more pages always count. So no
     * pages gives false, [screen share] gives false, [document] gives true and [screen share,
     * document] gives true.
     */
    @Override
    public boolean hasFilesToSave() {
        return liveSessionInteractor != null
                ? (liveSessionInteractor.getAllPages().size() == 1
                ? !((BinderPage) liveSessionInteractor.getAllPages().get(0)).isScreenShare()
                : liveSessionInteractor.getAllPages().size() > 0)
                : false;
    }

    @Override
    public List<EntityBase> getAllPages() {
        return liveSessionInteractor != null ? liveSessionInteractor.getAllPages() : null;
    }

    @Override
    public BinderObject getBinderObject() {
        return liveSessionInteractor != null ? liveSessionInteractor.getBinderObject() : null;
    }

    @Override
    public UserBinder getUserBinder() {
        return liveSessionInteractor != null ? liveSessionInteractor.getUserBinder() : null;
    }

    /**
     * Passes the elapsed time in seconds to the MxSession event listener, if one is set.
     */
    @Override
    public void onSessionTimeElapsed(long timeInSeconds) {
        postServerLog(logTag, "onSessionTimeElapsed timeInSeconds=" + timeInSeconds);
        if (mxSessionEventListener != null) {
            mxSessionEventListener.onSessionTimeElapsed(this, timeInSeconds);
        }
    }

    /**
     * Reports onSessionUpToDate only for the first update seen while a listener is set. If no
     * listener is registered yet, the flag stays false, so a later update is still reported.
     */
    @Override
    public void onSessionUpdated() {
        postServerLog(logTag, "onSessionUpdated mIsMeetInfoUpdated=" + isMeetInfoUpdated);
        Log.w(logTag, "onSessionUpdated");
        if (mxSessionEventListener != null && !this.isMeetInfoUpdated) {
            mxSessionEventListener.onSessionUpToDate(this);
            this.isMeetInfoUpdated = true;
        }
    }

    /**
     * Ignored once quitSession or endSession has begun, since their callbacks report the end.
     * Otherwise both the session listener and the lifecycle listener are told.
     */
    @Override
    public void onSessionEnded() {
        Log.w(logTag, "onSessionEnded");
        postServerLog(logTag, "onSessionEnded ");
        if (isSessionEnding) {
            // do nothing
        } else {
            if (sessionEventListener != null) {
                sessionEventListener.onSessionEnded(this);
            }

            if (lifeCycleEventListener != null) {
                lifeCycleEventListener.onSessionEnded();
            }
        }
    }

    /**
     * Expiry goes only to the MxSession event listener; the lifecycle listener is not told here.
     */
    @Override
    public void onSessionExpired() {
        Log.w(logTag, "onSessionExpired");
        postServerLog(logTag, "onSessionExpired ");
        if (mxSessionEventListener != null) {
            mxSessionEventListener.onSessionExpired(this);
        }
    }

    /**
     * The session listener is told first, then every component in components, in the order the
     * components were added.
     */
    @Override
    public void onSessionDisconnected() {
        postServerLog(logTag, "onSessionDisconnected ");
        if (sessionEventListener != null) {
            sessionEventListener.onSessionStartReconnecting(this);
        }
        // notify session components
        for (MxComponent component : components) {
            component.onSessionReconnecting();
        }
    }

    @Override
    public void onSessionReconnected() {
        postServerLog(logTag, "onSessionReconnected ");
        if (sessionEventListener != null) {
            sessionEventListener.onSessionReconnected(this);
        }
        // notify session components
        for (MxComponent component : components) {
            component.onSessionReconnected();
        }
    }

    /**
     * A reconnect timeout is treated as the end of the session for the lifecycle listener. This
     * happens after the session listener and every component have been told of the timeout.
     */
    @Override
    public void onSessionReconnectingTimeout() {
        postServerLog(logTag, "onSessionReconnectingTimeout ");
        if (sessionEventListener != null) {
            sessionEventListener.onSessionReconnectTimeout(this);
        }
        // notify session components
        for (MxComponent component : components) {
            component.onSessionReconnectingTimeout();
        }
        if (lifeCycleEventListener != null) {
            lifeCycleEventListener.onSessionEnded();
        }
    }

    /**
     * The raw state is converted to the public RecordingStatus before it reaches the listener.
     */
    @Override
    public void onSessionRecordStateChanged(int recordState) {
        postServerLog(logTag, "onSessionRecordStateChanged state=" + recordState);
        if (sessionEventListener != null) {
            sessionEventListener.onRecordingStatusChanged(this, toSessionRecordingStatus(recordState));
        }
    }

    /**
     * STOPPED maps to None, STARTED and RESUMED both map to Started, PAUSED maps to Paused, and
     * any other value maps to None. For example, a RESUMED state is shown to callers as Started.
     */
    private MxSession.RecordingStatus toSessionRecordingStatus(int state) {
        return MxRecordingStatus.valueOf(state) == MxRecordingStatus.STOPPED
                ? MxSession.RecordingStatus.None
                : ((MxRecordingStatus.valueOf(state) == MxRecordingStatus.RESUMED
                || MxRecordingStatus.valueOf(state) == MxRecordingStatus.STARTED)
                ? MxSession.RecordingStatus.Started
                : (MxRecordingStatus.valueOf(state) == MxRecordingStatus.PAUSED ? MxSession.RecordingStatus.Paused
                : MxSession.RecordingStatus.None));
    }
    /**
     * After the role listener, the change also goes to the file presenting provider if one exists.
     */
    @Override
    public void onPresenterChanged() {
        postServerLog(logTag, "onPresenterChanged ");
        if (rosterRoleChangedListener != null) {
            rosterRoleChangedListener.onPresenterChanged();
        }
        if (filePresentingProvider != null ) {
            filePresentingProvider.onPresenterChanged();
        }
    }

    @Override
    public void onHostChanged() {
        postServerLog(logTag, "onPresenterChanged ");
        if (rosterRoleChangedListener != null) {
            rosterRoleChangedListener.onHostChanged();
        }
    }

    /**
     * Resets every provider kind. Each reset does nothing for an empty slot, so repeating the call
     * has no further effect.
     */
    private void clearProviders() {
        Log.w(logTag, "clearComponentsBeforeFinish");
        postServerLog(logTag, "clearComponentsBeforeFinish ");
        resetVideoProvider();
        resetChatProvider();
        resetVoipProvider();
        resetScreenShareProvider();
        resetFileShareProvider();
    }

    /**
     * The roster events below are passed on only when joinSession has stored a session listener.
     */
    @Override
    public void onRosterEnter(Participant participant) {
        if (sessionEventListener != null) {
            sessionEventListener.onParticipantJoined(this, participant);
        }
    }

    @Override
    public void onRosterUpdate(Participant participant) {
        if (sessionEventListener != null) {
            sessionEventListener.onParticipantUpdated(this, participant);
        }
    }

    @Override
    public void onRosterLeft(Participant participant) {
        if (sessionEventListener != null) {
            sessionEventListener.onParticipantLeft(this, participant);
        }
    }

    @Override
    public boolean isHost() {
        return liveSessionInteractor == null ? false : liveSessionInteractor.isHost();
    }

    @Override
    public boolean isPresenter() {
        return liveSessionInteractor == null ? false : liveSessionInteractor.isPresenter();
    }

    /**
     * Defined as not being host, so it also returns true once the interactor is released and
     * isHost falls back to false.
     */
    @Override
    public boolean isAttendee() {
        return !isHost();
    }

    @Override
    public boolean isFlexible() {
        return liveSessionInteractor == null ? false : liveSessionInteractor.isFlexible();
    }

    /**
     * The cast expects the interactor's presenter to be a SessionRoster. Returns null after
     * cleanup.
     */
    @Override
    public SessionRoster getPresenter() {
        return liveSessionInteractor == null ? null : (SessionRoster) liveSessionInteractor.getPresenter();
    }

    @Override
    public boolean isOtherVideoStarted() {
        return liveSessionInteractor == null ? false : liveSessionInteractor.isOtherVideoStarted();
    }

    /**
     * get Live Session Interactor
     *
     * @return Live Session Interactor
     */
    @Override
    public LiveSessionInteractor getLiveSessionInteractor() {
        // Returns null once cleanup has run.
        return liveSessionInteractor;
    }

    /**
     * post log to server
     *
     * @param module  module name: Video/Audio/Chat...
     * @param message log message
     */
    @Override
    public void postServerLog(String module, String message) {
        // After cleanup the message is not sent; only a local error line is written.
        if (liveSessionInteractor != null) {
            liveSessionInteractor.postServerLog(module, message);
        } else {
            Log.e(logTag, "postServerLog fail to post server log because of mLiveSessionInteractor is null!");
        }
    }

    /**
     * Passes the host change to the interactor. Both result callbacks are empty, so this method
     * reports no result. It needs the interactor, which cleanup sets to null.
     */
    @Override
    public void setHostTo(Participant hostParticipant) {
        postServerLog(logTag, "setHostTo participant=" + hostParticipant);
        liveSessionInteractor.setHostTo(hostParticipant, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean response) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Same pattern as setHostTo, for the presenter role.
     */
    @Override
    public void setPresenterTo(Participant presenterParticipant) {
        postServerLog(logTag, "setPresenterTo participant=" + presenterParticipant);
        liveSessionInteractor.setPresenterTo(presenterParticipant, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean response) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Unlike setHostTo, the outcome reaches the caller: null on success, or a SessionError built
     * from the interactor's code and message on failure.
     */
    @Override
    public void reclaimHost(final ApiCallback<Void> callback) {
        postServerLog(logTag, "reclaimHost ");
        liveSessionInteractor.reclaimHost(new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean response) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(code, message));
                } else {
                    Log.e(logTag, "reclaimHost onError code=" + code + " message=" + message);
                }

            }
        });
    }

    /**
     * Once the interactor is released, the request is dropped and the callback is not called.
     */
    @Override
    public void IsSameUser(SessionRoster roster1, SessionRoster roster2, Interactor.Callback<Void> callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.sameUser(roster1, roster2, callback);
        }
    }

    /**
     * Also does nothing once the interactor is released, without calling the callback.
     */
    @Override
    public void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.fetchMeetRecordingPublicViewUrl(callback);
        }
    }

    @Override
    public BinderPage getSharingPage() {
        return liveSessionInteractor == null ? null : liveSessionInteractor.getSharingPage();
    }

    /**
     * Passes all recipient lists and the message to the interactor unchanged, adapting its
     * callback to ApiCallback. With no interactor nothing is sent and the callback is not invoked.
     */
    @Override
    public void inviteToMeet(List<String> emails, List<String> userIds,
                             List<String> uniqueIds, List<String> teamIds,
                             Map<String, List<String>> orgIds, String message,
                             final ApiCallback<Void> callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.inviteToMeet(emails, userIds, uniqueIds, teamIds, orgIds, message, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(errorCode, message));
                    }
                }
            });
        }
    }

    /**
     * Each reset removes the provider from components so connection notices stop reaching it, then
     * calls cleanup and frees the slot for a new join. With an empty slot it does nothing.
     */
    private void resetVoipProvider() {
        Log.w(logTag, "resetVoipProvider mAudioProvider=" + audioProvider);
        if (null != audioProvider) {
            components.remove(audioProvider);
            audioProvider.cleanup();
            audioProvider = null;
        }
    }

    private void resetChatProvider() {
        if (null != chatProvider) {
            components.remove(chatProvider);
            chatProvider.cleanup();
            chatProvider = null;
        }
    }

    private void resetVideoProvider() {
        Log.i(logTag, "resetVideoProvider mVideoProvider=" + videoProvider);
        if (null != videoProvider) {
            components.remove(videoProvider);
            videoProvider.cleanup();
            videoProvider = null;
        }
    }

    private void resetScreenShareProvider() {
        Log.i(logTag, "resetScreenShareProvider mSShareProvider=" + screenShareProvider);
        if (null != screenShareProvider) {
            components.remove(screenShareProvider);
            screenShareProvider.cleanup();
            screenShareProvider = null;
        }
    }

    private void resetFileShareProvider() {
        Log.i(logTag, "resetFileShareProvider mFilePresentingProvider=" + filePresentingProvider);
        if (null != filePresentingProvider) {
            components.remove(filePresentingProvider);
            filePresentingProvider.cleanup();
            filePresentingProvider = null;
        }
    }

    /**
     * Returns null when no screen share provider exists.
     */
    @Override
    public Bitmap getMonitorBitmap() {
        return screenShareProvider != null ? screenShareProvider.getMonitorBitmap() : null;
    }

    /**
     * Passes a component start to the session listener only when this object holds no provider of
     * that kind, that is, when the component was not joined through this object. For example, a
     * Video start while videoProvider is null is reported, but while joinVideo's provider exists
     * it is not.
     */
    @Override
    public void onComponentStarted(ComponentType type) {
        boolean needNotify = false;
        switch (type) {
            case Audio:
                if (audioProvider == null) {
                    needNotify = true;
                }
                break;
            case Video:
                if (videoProvider == null) {
                    needNotify = true;
                }
                break;
            case ScreenShare:
                if (screenShareProvider == null) {
                    needNotify = true;
                }
                break;
            case FilePresenting:
                if (filePresentingProvider == null) {
                    needNotify = true;
                }
                break;
            case Chat:
                if (chatProvider == null) {
                    needNotify = true;
                }
                break;
            default:
                break;
        }

        if (sessionEventListener != null && needNotify) {
            sessionEventListener.onComponentStarted(this, type);
        }
    }

    /**
     * When called off the main thread, it fails the callback with error 5, logs errorLog and
     * returns true; callers return at once on true. A null callback is allowed and only skips the
     * failure report.
     */
    private boolean rejectIfNotMainThread(String errorLog, ApiCallback<Void> callback) {
        if (!MxSessionManager.isInMainThread()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(5));
            }
            Log.e(logTag, errorLog);
            return true;
        } else {
            return false;
        }
    }

    // level: 200 error, 300 warning, 400 info, 500 debug
    private void logAtLevel(int level, String message) {
        // Every message goes to the server log first. The level only chooses the local log call,
        // and any level not listed is sent only to the server.
        postServerLog(logTag, message);
        switch (level) {
            case 500:
                Log.d(logTag, message);
                break;
            case 400:
                Log.i(logTag, message);
                break;
            case 300:
                Log.w(logTag, message);
                break;
            case 200:
                Log.e(logTag, message);
                break;
            default:
                break;
        }
    }
}
