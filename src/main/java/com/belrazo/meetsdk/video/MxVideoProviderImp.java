/*
 * Bridges a native audio/video provider into session-level video tracks. joinVideo waits until the
 * session has a video conference address, then creates the singleton provider once, fills a
 * conference config from binder properties and starts the join. The provider reports back through
 * the sink callbacks. These build, update and remove VideoTrackImp entries in a map keyed by
 * roster id and pass each change to the registered event listener. A joined status marks the
 * component valid and completes the join callback, while an error before that releases the
 * provider and fails the callback. quitVideo and cleanup share releaseSession, which tears down
 * events, tracks, camera capture and the provider and tells the server; initWith must run before
 * any join, since the join path reads what it stores.
 */
package com.belrazo.meetsdk.video;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.util.ErrorConverter;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.mxtp.MXNetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;
import com.belrazo.mxvideo.IAVProvider;
import com.belrazo.mxvideo.IAVProviderSink;
import com.belrazo.mxvideo.IMXAVConfig;
import com.belrazo.mxvideo.MXAVProvider;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as component, public video provider and provider sink at once, so one instance both sends
 * commands to avProvider and receives its notifications.
 */
public class MxVideoProviderImp implements MxComponent, MxVideoProvider, IAVProviderSink {
    private static final String LOG_TAG = MxVideoProviderImp.class.getSimpleName();

    private Context context = null;
    /**
     * Becomes true only when the provider reports the joined status and goes false again in
     * releaseSession; the getters, quitVideo and setSpotlightVideoTrack gate on it.
     */
    private boolean componentValid = false;
    private LiveSessionInteractor liveSession;
    private MxBinderSdk binderSdk;
    private LiveSessionEvents sessionEvents;
    private MxVideoProvider.OnVideoLeftListener videoLeftListener;

    /**
     * Created in initWith and keyed by the sender's participant (roster) id; being a
     * ConcurrentHashMap lets removeAllTracks remove entries while iterating its key set.
     */
    private ConcurrentHashMap<String, VideoTrack> videoTracks;
    private CameraCaptureImp cameraCapture;
    private VideoTrackImp spotlightTrack;
    /**
     * Reused across joins: fillVideoConfConfig overwrites most fields before each provider join,
     * and quality keeps whatever value the object already holds.
     */
    private IMXAVConfig.MXAVVideoConfConfig videoConfConfig = new IMXAVConfig.MXAVVideoConfConfig();

    private IAVProvider avProvider;
    /**
     * Non-null only while a join is in flight; clearing it on completion or failure is also how
     * onAVStatusErrorNotification tells join errors from later ones.
     */
    private ApiCallback<Void> joinCallback;
    private VideoProvider.OnVideoEventListener videoEventListener;

    /**
     * Deferred join, set when the conference address is missing and run by the conference-started
     * event.
     */
    private PendingAction pendingAction;

    public MxVideoProviderImp(Context context) {
        this.context = context;
    }

    /**
     * Must precede joinVideo: stores the SDK and session, builds the camera capture and track map,
     * and subscribes to session events so a conference start can resume a deferred join.
     */
    public void initWith(MxBinderSdk binderSdk, LiveSessionInteractor liveModel) {
        this.binderSdk = binderSdk;
        this.liveSession = liveModel;
        cameraCapture = new CameraCaptureImp(this);
        videoTracks = new ConcurrentHashMap<>();

        sessionEvents = new LiveSessionEvents(this.binderSdk, liveSession.getBinderId());
        sessionEvents.setOnVideoEventCallback(new LiveSessionEvents.OnVideoEventListener() {
            @Override
            public void onVideoConfStarted() {
                // Runs the deferred join once and then drops it; if the address is still missing,
                // doJoinVideo sees this action still set and does not store a new one, so after
                // the clearing here no retry is pending.
                if (pendingAction != null) {
                    pendingAction.execute();
                    pendingAction = null;
                }
            }

            @Override
            public void onVideoConfUpdated() {

            }

            @Override
            public void onVideoConfEnded() {

            }
        });
        sessionEvents.subscribeEvents();
    }

    @Override
    public CameraCapture getCameraCapture() {
        // Only available after the joined status; before that, or after release, callers get null.
        if (!componentValid) {
            Log.e(LOG_TAG, "Component invalid return null cameracapture!");
            return null;
        }
        return cameraCapture;
    }

    @Override
    public VideoTrack getSpotlightVideoTrack() {
        if (!componentValid) {
            Log.e(LOG_TAG, "Component invalid return null spotlight video track!");
            return null;
        }
        return spotlightTrack;
    }

    @Override
    public List<VideoTrack> getVideoTracks() {
        if (!componentValid) {
            Log.e(LOG_TAG, "Component invalid return empty track list!");
            return new ArrayList<>();
        } else {
            // Returns a copy, so callers can keep the list while tracks are added or removed.
            return new ArrayList<>(videoTracks.values());
        }
    }

    /**
     * A non-null provider means an earlier join already created the instance, so a second call
     * fails with error 1282 and leaves the first join's callback in place; otherwise the callback
     * is stored and completed later by the status callbacks.
     */
    public void joinVideo(VideoProvider.OnVideoEventListener listener,
                          ApiCallback<Void> callback) {
        Log.w(LOG_TAG, "joinVideo");

        if (avProvider != null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1282));
            }
            Log.e(LOG_TAG, "Already joined video");
            return;
        }

        this.joinCallback = callback;
        this.videoEventListener = listener;
        doJoinVideo();
    }

    @Override
    public void quitVideo(ApiCallback<Void> callback) {
        Log.w(LOG_TAG, "leaveVideo");
        // Fails with error 260 unless the joined status has been received.
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }
        // Teardown runs before the left listener and the callback are told, so both observe an
        // already released provider.
        releaseSession();

        if (videoLeftListener != null) {
            videoLeftListener.onVideoLeft(this);
        }

        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void setSpotlightVideoTrack(VideoTrack track, ApiCallback<Void> callback) {
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }

            Log.e(LOG_TAG, "Set spotlight track failed because of invalid component");
            return;
        }

        // A null track clears the spotlight; a non-null one is cast to VideoTrackImp and must have
        // its sender id present as a key of videoTracks.
        if (track != null) {
            VideoTrackImp videoTrack = (VideoTrackImp) track;
            // An unknown track still completes the callback, without changing the spotlight.
            if (!videoTracks.containsKey(videoTrack.getSender().getParticipantId())) {
                // there is no such track!
                Log.e(LOG_TAG, "setSpotlight, Can not find such track");
                if (callback != null) {
                    callback.onCompleted(null);
                }
                return;
            }

            // The provider is addressed by participant id; spotlightTrack is set here and may be
            // set again when onAVVideoSpotlightChanged arrives.
            avProvider.setSpotlight(videoTrack.getSender().getParticipantId());
            Log.i(LOG_TAG, "setSpotlight, Set spotlight to rosterID " + videoTrack.getSender().getParticipantId());
            spotlightTrack = videoTrack;
        } else {
            // remove
            avProvider.setSpotlight(null);
            Log.i(LOG_TAG, "setSpotlight, Cancle the spotlight");
            spotlightTrack = null;
        }

        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    // implement Video AV Provider sink
    @Override
    public void onAVStatusNotification(IMXAVConfig.MXAVVideoStatus status,
                                       boolean joinedAudioBefore) {
        Log.i(LOG_TAG, "onAVStatusNotification, status=" + status);
        // Only the joined status is acted on, other statuses are just logged; joined validates the
        // component, completes the join callback once and reports the join to the server.
        if (IMXAVConfig.MXAVVideoStatus.kAVVideoStatusJoined == status) {
            componentValid = true;
            if (joinCallback != null) {
                joinCallback.onCompleted(null);
                joinCallback = null;
            }
            notifyVideoJoined(joinedAudioBefore);
        }
    }

    @Override
    public void onAVStatusErrorNotification(int code, int codeType) {
        Log.i(LOG_TAG, "onAVStatusErrorNotification, code=" + code + " codeType="+ codeType);

        // The native code and its code type are mapped to a session error whose error code selects
        // the handling below.
        SessionError error = ErrorConverter.convert(MxSession.ComponentType.Video, codeType, code);
        // While a join is pending, any error ends it: the provider instance is released and the
        // reference cleared, so a later joinVideo passes the already-joined check and creates a
        // fresh one.
        if (joinCallback != null) {
            if (avProvider != null) {
                MXAVProvider.releaseInst();
                avProvider = null;
            }
            joinCallback.onFailed(error);
            joinCallback = null;
        } else {

            // After joining, only converted codes 1283 and 3 are acted on: 1283 goes to the camera
            // capture, 3 reports the video as left and disconnected; other codes are only logged.
            if(error.getErrorCode() == 1283) {
                if (cameraCapture != null){
                    cameraCapture.onCameraError(code, codeType);
                }
            } else if (error.getErrorCode() == 3) {
                if (videoLeftListener != null) {
                    videoLeftListener.onVideoLeft(this);
                }

                if (videoEventListener != null) {
                    videoEventListener.onVideoDisconnected(this, error);
                }
            }
        }
    }

    @Override
    public void onAVVideoBroadcasted(int broadcasted, String rosterID) {
        Log.i(LOG_TAG, "onAVVideoBroadcasted, rosterID=" + rosterID + " broadcasted=" + broadcasted);

        if (liveSession == null) {
            Log.w(LOG_TAG, "onAVVideoBroadcasted, mLiveSessionModel == null!");
            return;
        }

        // A roster id with no known participant is still handled, as a peer, when a track exists
        // for it, so that track can be removed or reattached.
        Participant participant = liveSession.getParticipantByRosterId(rosterID);
        if(participant == null) {
            Log.w(LOG_TAG, "onAVVideoBroadcasted and participant = null");
            if (!videoTracks.containsKey(rosterID)) {
                // If there is no specific track for such roster, then just ignore it
                return;
            }
        }

        // The own roster gets a boolean where any non-zero value counts as broadcasting; peers
        // keep the raw int because it selects add, remove or reattach.
        if ((participant != null) && participant.isMyself() ) {
            onSelfVideoBroadcasted(broadcasted !=0, rosterID);
        } else {
            onPeerVideoBroadcasted(broadcasted, rosterID);
        }
    }

    @Override
    public void onAVVideoBlockedStatus(boolean isBlocked, String rosterID) {
        Log.i(LOG_TAG, "onAVVideoBlockedStatus, rosterID=" + rosterID + " isBlocked=" + isBlocked);

        // Events for roster ids without a track are dropped, here and in the size and
        // active-speaker callbacks.
        if (!videoTracks.containsKey(rosterID)) {
            Log.w(LOG_TAG, "onAVVideoBlockedStatus, Can not find the track");
            return;
        }

        VideoTrackImp videoTrack = (VideoTrackImp) videoTracks.get(rosterID);
        videoTrack.setVideoBlocked(isBlocked);

        if (videoEventListener != null) {
            videoEventListener.onVideoTrackStuckStatusChanged(this, videoTrack, isBlocked);
        }
    }

    @Override
    public void onAVVideoSizeChanged(int width, int height, String rosterID) {
        Log.i(LOG_TAG, "onAVVideoSizeChanged, rosterID=" + rosterID + " width=" + width
                + " height=" + height);


        if (!videoTracks.containsKey(rosterID)) {
            Log.w(LOG_TAG, "onAVVideoSizeChanged, Can not find the track");
            return;
        }

        VideoTrackImp videoTrack = (VideoTrackImp) videoTracks.get(rosterID);
        // One new dimension object per event; the same instance is stored on the track and handed
        // to the listener.
        VideoTrack.VideoDimension dimension = new VideoTrack.VideoDimension();
        dimension.width = width;
        dimension.height = height;
        videoTrack.setVideoDimension(dimension);

        if (videoEventListener != null) {
            videoEventListener.onVideoTrackDimensionChanged(this, videoTrack, dimension);
        }
    }

    @Override
    public void onAVVideoActiveSpeakerChanged(String rosterID) {
        Log.i(LOG_TAG, "onAVVideoActiveSpeakerChanged, rosterID=" + rosterID);

        if (!videoTracks.containsKey(rosterID)) {
            Log.w(LOG_TAG, "onAVVideoActiveSpeakerChanged, Can not find the track");
            return;
        }

        VideoTrackImp videoTrack = (VideoTrackImp) videoTracks.get(rosterID);
        if (videoEventListener != null) {
            videoEventListener.onActiveSpeakerVideoTrackChanged(this, videoTrack);
        }
    }

    @Override
    public void onAVVideoSpotlightChanged(String rosterID) {
        Log.i(LOG_TAG, "onAVVideoSpotlightChanged, rosterID=" + rosterID);
        VideoTrackImp videoTrack = null;
        // A null roster id clears the spotlight; a non-null id with no track leaves the current
        // spotlight untouched and sends no event.
        if (rosterID != null) {
            if (!videoTracks.containsKey(rosterID)) {
                Log.w(LOG_TAG, "onAVVideoSpotlightChanged, Can not find the track");
                return;
            } else {
                videoTrack = (VideoTrackImp) videoTracks.get(rosterID);
            }
        }

        spotlightTrack = videoTrack;
        if (videoEventListener != null) {
            videoEventListener.onSpotlightVideoTrackChanged(this, videoTrack);
        }
    }

    @Override
    public void onAVVideoSelfVideoEnabled(boolean isEnabled) {
        Log.i(LOG_TAG, "onAVVideoSelfVideoEnabled, isEnabled=" + isEnabled);

        if (liveSession == null) {
            Log.w(LOG_TAG, "onAVVideoSelfVideoEnabled, mLiveSessionModel == null!");
            return;
        }

        // The own participant id is the map key for the local track, as removeAllTracks expects
        // when it checks isMyself.
        Participant participant = liveSession.getMyRoster();
        if (isEnabled) {
            // Reuses the track already attached to the camera capture; only when there is none is
            // a Local track created and stored in the map.
            VideoTrackImp videoTrack = (VideoTrackImp) cameraCapture.getLocalVideoTrack();

            if (videoTrack == null) {
                // create a new one
                videoTrack = new VideoTrackImp(this);
                videoTrack.setVideoTrackType(VideoTrack.VideoTrackType.Local);
                videoTrack.setParticipant(participant);

                // Any entry already under the own id is dropped before the new track is stored.
                if (videoTracks.containsKey(participant.getParticipantId())) {
                    videoTracks.remove(participant.getParticipantId());
                }

                videoTracks.put(participant.getParticipantId(), videoTrack);
            }

            // attach the current track
            cameraCapture.setLocalVideoTrack(videoTrack);

            // The added event fires even when an existing track was reused.
            if (videoEventListener != null) {
                Log.i(LOG_TAG, "onAVVideoSelfVideoEnabled, onVideoTrackAdded rosterID=" + participant.getParticipantId());
                videoEventListener.onVideoTrackAdded(this, videoTrack);
            }

            // notify video stuck - default is true
            videoTrack.setVideoBlocked(true);
            // The blocked flag set just above is lifted by onSelfVideoBroadcasted once the own
            // video is reported as broadcast.
            if (videoEventListener != null) {
                Log.i(LOG_TAG, "onAVVideoSelfVideoEnabled, onVideoBlockStatusChanged - isBlocked=true rosterID=" + participant.getParticipantId());
                videoEventListener.onVideoTrackStuckStatusChanged(this, videoTrack, true);
            }

        } else {
            // Disabling with no local track attached only logs.
            if (cameraCapture.getLocalVideoTrack() == null) {
                Log.e(LOG_TAG, "onAVVideoSelfVideoEnabled, local track is null");
            } else {
                // remove
                VideoTrackImp videoTrack = (VideoTrackImp) cameraCapture.getLocalVideoTrack();
                cameraCapture.setLocalVideoTrack(null);

                // The track is always detached from the camera, but it is reported as removed and
                // cleaned up only if the map still holds an entry for the own id.
                if (videoTracks.containsKey(participant.getParticipantId())) {
                    videoTracks.remove(participant.getParticipantId());

                    if (videoEventListener != null) {
                        Log.i(LOG_TAG, "onAVVideoSelfVideoEnabled, onVideoTrackRemoved rosterID=" + participant.getParticipantId());
                        videoEventListener.onVideoTrackRemoved(this, videoTrack);
                    }

                    videoTrack.cleanup();
                }
            }
        }
    }

    @Override
    public IAVProvider getAvProvider() {
        return avProvider;
    }

    @Override
    public void setOnLeftListener(MxVideoProvider.OnVideoLeftListener listener) {
        videoLeftListener = listener;
    }

    @Override
    public boolean isComponentValid() {
        return componentValid;
    }

    /**
     * Reconnection callbacks take no action in this component.
     */
    @Override
    public void onSessionReconnecting() {

    }

    @Override
    public void onSessionReconnected() {

    }

    @Override
    public void onSessionReconnectingTimeout() {

    }

    @Override
    public void cleanup() {
        Log.i(LOG_TAG, "cleanup");
        // Shares the teardown with quitVideo but tells neither the left listener nor any callback.
        releaseSession();
    }

    @Override
    public void postLogToServer(String log) {
        // Without a live session, messages go to the local log only; releaseSession clears
        // liveSession, so messages after teardown stay local.
        if (liveSession == null) {
            Log.w("ClientToServerLog", log);
        } else {
            liveSession.postServerLog("MxVideoProviderImpl", log);
        }
    }

    /**
     * Three stages, each able to stop the join: wait for the conference address, create and wire
     * the provider once, then fill the config and join. It reads binderSdk and liveSession, so
     * initWith must have run.
     */
    private void doJoinVideo() {
        boolean isServerInfoNotReady = isServerInfoNotReady();
        if (isServerInfoNotReady) {
            // retry once the video conference has started
            if (pendingAction == null) {
                // Only one deferred action is kept; repeated calls before the conference starts
                // reuse it.
                pendingAction = new PendingAction() {
                    @Override
                    public void execute() {
                        doJoinVideo();
                    }
                };
            }
            return;
        }

        // The provider is created only when none exists, for example on the first pass or on a
        // retry through pendingAction.
        if (avProvider == null) {
            // create the instance
            postLogToServer("joinVideoImp need initialize Video Module");
            try {
                // A false return from createInst fails the join with error 261 and leaves
                // avProvider null.
                if (!MXAVProvider.createInst(context, this)) {
                    if (joinCallback != null) {
                        joinCallback.onFailed(SessionErrorImp.getError(261));
                        joinCallback = null;
                    }
                    return;
                }

                avProvider = MXAVProvider.getInst();
                // Provider logs bound for the server go through postLogToServer and follow its
                // live-session rule.
                avProvider.setOnServerLogListener(new OnServerLogListener() {
                    @Override
                    public void onOutputServerLog(int severity, String log) {
                        postLogToServer(log);
                    }
                });
                avProvider.setNativeLogLevel(MXLogLevel.Info);
                avProvider.setOnNativeLogListener(new OnNativeLogListener() {
                    public
                    @Override
                    void onOutputLocalLog(MXLogLevel logLevel, String log) {
                        // Maps native levels to local log levels; any level other than Info, Warn
                        // and Error is dropped.
                        switch (logLevel) {
                            case Info:
                                Log.d("MXVideo_JNI", log);
                                break;
                            case Warn:
                                Log.w("MXVideo_JNI", log);
                                break;
                            case Error:
                                Log.e("MXVideo_JNI", log);
                                break;
                        }
                    }
                });
            } catch (Exception e) {
                // Any exception while creating or wiring the provider clears the reference and
                // fails the join with the same error 261 as a false createInst.
                avProvider = null;
                e.printStackTrace();
                if (joinCallback != null) {
                    joinCallback.onFailed(SessionErrorImp.getError(261));
                    joinCallback = null;
                }
                return;
            }
        }

        postLogToServer("joinVideoImp get configuration");
        // The config is filled from binder properties after the provider exists and right before
        // joining, so it reflects the latest property values.
        this.fillVideoConfConfig();


        postLogToServer("joinVideoImp start joinVideo");
        MXNetworkProxy MXNetworkProxy = null;
        // A proxy is passed only when proxy info exists with a non-empty host, and each field is
        // copied from it; otherwise joinVideo receives null.
        if ((MXProxyInfoUtil.getInstance().getProxy() != null) && !TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy)) {
            MXNetworkProxy = new MXNetworkProxy();
            MXNetworkProxy.proxy = MXProxyInfoUtil.getInstance().getProxy().proxy;
            MXNetworkProxy.port = MXProxyInfoUtil.getInstance().getProxy().port;
            MXNetworkProxy.authorization = MXProxyInfoUtil.getInstance().getProxy().authorization;
            MXNetworkProxy.name = MXProxyInfoUtil.getInstance().getProxy().name;
            MXNetworkProxy.pass = MXProxyInfoUtil.getInstance().getProxy().pass;
            MXNetworkProxy.httpEnabled = MXProxyInfoUtil.getInstance().getProxy().httpEnabled;
            MXNetworkProxy.httpsEnabled = MXProxyInfoUtil.getInstance().getProxy().httpsEnabled;
            MXNetworkProxy.socket5Enabled = MXProxyInfoUtil.getInstance().getProxy().socket5Enabled;
        }
        // The outcome arrives later through onAVStatusNotification or onAVStatusErrorNotification.
        avProvider.joinVideo(videoConfConfig,MXNetworkProxy);
    }

    /**
     * Removes each track from the map while iterating its key set, which the ConcurrentHashMap
     * iterator tolerates; the final clear drops anything added meanwhile.
     */
    private void removeAllTracks() {
        // remove all the tracks
        Set<String> rosterSet = videoTracks.keySet();
        for (String rosterID : rosterSet) {
            VideoTrackImp videoTrack = (VideoTrackImp) videoTracks.get(rosterID);
            videoTracks.remove(rosterID);

            if(videoTrack != null) {
                // For the own track, the camera is also detached and switched off when a local
                // track is still attached.
                if(videoTrack.getSender().isMyself()) {
                    if(cameraCapture.getLocalVideoTrack() != null) {
                        cameraCapture.setLocalVideoTrack(null);
                        cameraCapture.switchOffCamera(null);
                    }
                }
                if (videoEventListener != null) {
                    videoEventListener.onVideoTrackRemoved(this, videoTrack);
                }

                videoTrack.cleanup();
            }
        }
        videoTracks.clear();
    }

    /**
     * Order matters: componentValid drops first so the getters stop serving, tracks are removed
     * while cameraCapture still exists, and notifyVideoLeft runs before liveSession and binderSdk
     * are cleared because it reads both.
     */
    private void releaseSession() {
        postLogToServer("leaveVideoImp");
        componentValid = false;

        // Un-subscribe events
        if (sessionEvents != null) {
            sessionEvents.cleanup();
            sessionEvents = null;
        }

        removeAllTracks();

        if (cameraCapture != null) {
            cameraCapture = null;
        }

        if (spotlightTrack != null) {
            spotlightTrack = null;
        }

        // The server notice, the leave and the instance release happen only when a provider was
        // created, so a join still waiting for the address sends no LEAVE_VIDEO.
        if (avProvider != null) {
            notifyVideoLeft();

            avProvider.leaveVideo();
            MXAVProvider.releaseInst();
            avProvider = null;
        }

        liveSession = null;
        binderSdk = null;
    }

    /**
     * Fire-and-forget: the response only produces log lines, and a response that is neither
     * successful nor done is ignored.
     */
    private void notifyVideoLeft() {
        // notify server
        JsonRequest request = new JsonRequest("LEAVE_VIDEO");
        request.setObjectId(liveSession.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());

        if (binderSdk != null) {
            binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestID) {
                    if (response.isRequestSuccess()) {
                        postLogToServer("notifyVideoLeftStatus successfully");
                        Log.i(LOG_TAG, "notifyVideoLeftStatus, notifyVideoLeftStatus successfully!");
                    } else if (response.isRequestDone()) {
                        postLogToServer("notifyVideoLeftStatus failed");
                        Log.e(LOG_TAG, "notifyVideoLeftStatus, fail to notifyVideoLeftStatus...");
                    }
                }
            });
        }
    }

    /**
     * Called on the joined status with joinedAudioBefore and again from onSelfVideoBroadcasted
     * with the broadcast flag, so the server can receive several JOIN_VIDEO requests in one
     * session.
     */
    private void notifyVideoJoined(boolean joinedAudioBefore) {
        postLogToServer("notifyVideoJoinedStatus broadcasted=" + joinedAudioBefore);

        if (liveSession == null) {
            Log.w(LOG_TAG, "notifyVideoJoinedStatus, mLiveSessionModel == null!");
            return;
        }

        // notify server
        JsonRequest request = new JsonRequest("JOIN_VIDEO");
        request.setObjectId(liveSession.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("broadcast", joinedAudioBefore);

        if (binderSdk != null) {
            binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestID) {
                    if (response.isRequestSuccess()) {
                        Log.i(LOG_TAG, "notifyVideoJoinedStatus, notifyVideoJoinedStatus successfully!");
                    } else if (response.isRequestDone()) {
                        Log.e(LOG_TAG, "notifyVideoJoinedStatus, fail to notifyVideoJoinedStatus...");
                    }
                }
            });
        }
    }

    /**
     * True when the binder's video_conf_address property is null or empty; joining waits on this.
     */
    private boolean isServerInfoNotReady() {
        String serverAddress = binderSdk.getPropertyStringValue(liveSession.getBinderId(), "",
                "video_conf_address");
        postLogToServer("serverInfoNotReady and serverAddress is " + serverAddress);
        Log.i(LOG_TAG, "serverInfoNotReady and serverAddress is " + serverAddress);
        return TextUtils.isEmpty(serverAddress);
    }

    /**
     * All values are read for the session's binder id. Ports come from long properties narrowed to
     * int, and isBroadcast is always false.
     */
    private void fillVideoConfConfig() {
        videoConfConfig.meetId = binderSdk.getPropertyStringValue(liveSession.getBinderId(), "",
                "video_conf_id");
        String serverUrl = binderSdk.getPropertyStringValue(liveSession.getBinderId(),
                "", "video_conf_server_url");
        postLogToServer("Video server url: " + serverUrl);
        videoConfConfig.serverUrl = serverUrl;
        videoConfConfig.serverAddr = binderSdk.getPropertyStringValue(liveSession.getBinderId(), "",
                "video_conf_address");
        videoConfConfig.token = binderSdk.getPropertyStringValue(liveSession.getBinderId(), "",
                "video_conf_token");

        videoConfConfig.rosterId = liveSession.getMyRoster().getParticipantId();
        videoConfConfig.udpPort = (int) binderSdk.getPropertyLongValue(liveSession.getBinderId(),
                "", "video_udp_port");
        videoConfConfig.tcpPort = (int) binderSdk.getPropertyLongValue(liveSession.getBinderId(),
                "", "video_tcp_port");
        videoConfConfig.isBroadcast = false;
        videoConfConfig.isPresenter = binderSdk.getPropertyBoolValue(liveSession.getBinderId(),
                "", "is_presenter");
        postLogToServer("queryVideoConfConfig meetID=" + videoConfConfig.meetId + " serverAddr="
                + videoConfConfig.serverAddr + " quality=" + videoConfConfig.quality + " isBroadCast="
                + videoConfConfig.isBroadcast + " isPresenter=" + videoConfConfig.isPresenter + " rosterId="
                + videoConfConfig.rosterId);
    }

    /**
     * A local track that is attached and broadcast has the blocked flag from
     * onAVVideoSelfVideoEnabled cleared; a false flag leaves it set. The server is told in both
     * cases.
     */
    private void onSelfVideoBroadcasted(boolean broadcasted,String rosterID) {
        postLogToServer("onAVSelfVideoBroadcasted broadcasted=" + broadcasted);
        if (cameraCapture.getLocalVideoTrack() != null) {
            if (broadcasted) {
                // This is only remove the video stuck
                VideoTrackImp videotrack = (VideoTrackImp) cameraCapture.getLocalVideoTrack();
                videotrack.setVideoBlocked(false);

                if (videoEventListener != null) {
                    Log.i(LOG_TAG, "onAVSelfVideoBroadcasted, onVideoBlockStatusChanged isBlocked=false");
                    videoEventListener.onVideoTrackStuckStatusChanged(this, videotrack, false);
                }
            }
        }

        // notify video joined
        notifyVideoJoined(broadcasted);
    }

    private void onPeerVideoBroadcasted(int broadcasted, String rosterID) {
        postLogToServer("onAVPeerVideoBroadcasted broadcasted=" + broadcasted
                + " rosterId=" + rosterID);

        if (liveSession == null) {
            Log.w(LOG_TAG, "onAVPeerVideoBroadcasted, mLiveSessionModel == null!");
            return;
        }

        // 1 ensures a Remote track exists (no event if one already does), 0 ensures it is gone,
        // and 2 asks an existing track to reattach; other values do nothing.
        if (broadcasted == 1) {
            // we make sure the video track is open
            if (!videoTracks.containsKey(rosterID)) {
                // add new one
                VideoTrackImp videoTrack = new VideoTrackImp(this);
                videoTrack.setVideoTrackType(VideoTrack.VideoTrackType.Remote);
                videoTrack.setParticipant(liveSession.getParticipantByRosterId(rosterID));

                videoTracks.put(rosterID, videoTrack);

                if (videoEventListener != null) {
                    Log.i(LOG_TAG, "onAVPeerVideoBroadcasted, onVideoTrackAdded rosterID=" + rosterID);
                    videoEventListener.onVideoTrackAdded(this, videoTrack);
                }
            }
        } else if(broadcasted == 0) {
            // we make sure the video track is removed
            if (videoTracks.containsKey(rosterID)) {
                VideoTrackImp videoTrack = (VideoTrackImp) videoTracks.get(rosterID);
                videoTracks.remove(rosterID);

                if (videoEventListener != null) {
                    Log.i(LOG_TAG, "onAVPeerVideoBroadcasted, onVideoTrackRemoved rosterID=" + rosterID);
                    videoEventListener.onVideoTrackRemoved(this, videoTrack);
                }

                // The listener is notified before cleanup, here and in the other removal paths.
                videoTrack.cleanup();
            }

        } else if(broadcasted == 2) {
            if (videoTracks.containsKey(rosterID)) {
                VideoTrackImp videoTrack = (VideoTrackImp) videoTracks.get(rosterID);
                videoTrack.reattach();
            }
        }

    }

    /**
     * Single-method holder for the deferred doJoinVideo call.
     */
    private interface PendingAction {
        void execute();
    }
}
