/*
 * Joins, mutes and leaves a live session's audio conference through a native RTC media model, and
 * reports state both to local listeners and to the session server. initWith subscribes to the
 * session's voice events and must run before joinVoip, because a join reads the conference
 * address, token, ports and edge servers from binder properties through the sdk and session
 * interactor. A join made before the server address exists is parked as one pending retry, which
 * the conference-start event replays, and a 15-second timer fails the caller if that event never
 * arrives. The media model callback marks the component valid once the stream joins, and until
 * then the mute and DTMF methods report failure and isMuted returns a default. Reconnecting
 * releases the model and rejoins with the last self-mute state, while cleanup releases everything
 * and drops the sdk references.
 */
package com.belrazo.meetsdk.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.util.ErrorConverter;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.mxtp.MXNetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.moxtra.MXAudioConfConfig;
import org.webrtc.moxtra.MXEdgeServerInfo;
import org.webrtc.moxtra.MXRTCMediaModel;
import org.webrtc.moxtra.MXRTCMediaModelCallback;
import org.webrtc.moxtra.MXRosterNetwork;

public class AudioProviderImpl implements MxVoipProvider, MxComponent {

    private static final String LOG_TAG = AudioProviderImpl.class.getSimpleName();

    /**
     * False until the media model reports the stream joined, and reset by cleanup; muteSelf,
     * unmuteSelf, sendDTMF and isMuted check it before they touch the model.
     */
    private boolean componentValid = false;

    private Context context;
    private MXRTCMediaModel rtcMediaModel;
    /**
     * One config object is reused across joins; loadAudioConfig overwrites its server fields and
     * joinVoip sets its mute flag before each join.
     */
    private MXAudioConfConfig audioConfig = new MXAudioConfConfig();
    private OnVoipEventListener eventListener;
    private OnVoipLeftListener leftListener;
    /**
     * Set by joinVoip and cleared once the media callback delivers the joined or error outcome, so
     * a later error goes to the disconnect path instead of this callback.
     */
    private ApiCallback<Void> joinCallback;
    private LiveSessionEvents liveSessionEvents;
    private MxBinderSdk sdk;
    private LiveSessionInteractor sessionInteractor;
    /**
     * Records that the stream has joined at least once; onSessionReconnected uses it to decide
     * whether to rejoin, and only cleanup resets it.
     */
    private boolean audioJoined;
    /**
     * Holds at most one parked join. It is set when the server address is missing, consumed by the
     * conference-start event, or dropped by the 15-second timer.
     */
    private PendingJoin pendingJoin;
    /**
     * Last mute state set locally or by the host, reused as the initial mute flag when rejoining
     * after a reconnect.
     */
    private boolean selfMuted;

    /**
     * Deferred join that captures the original arguments so it can be replayed once the conference
     * exists.
     */
    private interface PendingJoin{

        void retryJoin();
    }


    @Override
    public boolean isComponentValid() {
        return componentValid;
    }

    @Override
    public void onSessionReconnecting() {
        // The media connection does not survive a reconnect, so the model is released here and
        // rebuilt in onSessionReconnected.
        releaseMediaModel();
    }

    @Override
    public void onSessionReconnected() {
        // Rejoins only if audio had joined before the drop; the rebuilt config carries the
        // previous self-mute state and passes no callback, so no caller is told the rejoin
        // outcome.
        if (audioJoined) {
            VoipConfig cfg = new VoipConfig();
            cfg.isMuted = selfMuted;

            joinVoip(cfg, eventListener, null);
        }
    }

    @Override
    public void onSessionReconnectingTimeout() {

    }

    @Override
    public void initWith(MxBinderSdk sdk, LiveSessionInteractor sessionInteractor) {
        Log.i(LOG_TAG, "initWith sessionInteractor=" + sessionInteractor);
        this.sdk = sdk;
        this.sessionInteractor = sessionInteractor;

        //monitor the event for the audio conference
        liveSessionEvents = new LiveSessionEvents(this.sdk, this.sessionInteractor.getBinderId());
        // Each voice event drives the provider: conference start replays a parked join, an update
        // or end raises the left notification, and host mute changes reuse the local mute paths.
        liveSessionEvents.setOnVoiceEventCallback(new LiveSessionEvents.OnVoiceEventListener() {
            @Override
            public void onAudioConfStarted() {
                // The parked join is replayed and then cleared; clearing it also turns the pending
                // 15-second timer into a no-op.
                if (pendingJoin != null) {
                    pendingJoin.retryJoin();
                    pendingJoin = null;
                }
            }

            @Override
            public void onAudioConfUpdated() {
                // quitVoip only raises the left notification; the media model is not released
                // here.
                quitVoip(null);
            }

            @Override
            public void onAudioConfEnded() {
                Log.w(LOG_TAG, "onAudioConfEnded");

                // Fires the one-shot left listener; the media model stays until cleanup or a
                // reconnect releases it.
                notifyVoipLeft();
            }

            @Override
            public void onAudioMutedByHost() {
                Log.i(LOG_TAG, "onAudioMutedByHost audio muted by host!");
                // Uses the same path as a user mute, so nothing happens while the component is not
                // yet valid. Passing null means no caller hears the result.
                muteSelf(null);
            }

            @Override
            public void onAudioUnmutedByHost() {
                Log.i(LOG_TAG, "onAudioMutedByHost audio unmuted by host!");
                // Same path as a user unmute; it is ignored until the stream has joined.
                unmuteSelf(null);
            }
        });
        liveSessionEvents.subscribeEvents();
    }

    @Override
    public void cleanup() {
        Log.i(LOG_TAG, "cleanup");
        // The component is marked invalid first, so later mute and DTMF calls fail instead of
        // reaching a released model.
        componentValid = false;
        // Must run while sessionInteractor and sdk are still set, because releasing sends the
        // leave request and resets the roster status through them.
        releaseMediaModel();
        if (liveSessionEvents != null) {
            liveSessionEvents.cleanup();
            liveSessionEvents = null;
        }

        // With audioJoined cleared, a later onSessionReconnected no longer rejoins.
        audioJoined = false;
        selfMuted = false;

        sessionInteractor = null;
        sdk = null;
    }

    @Override
    public void postLogToServer(String log) {
        // Falls back to the local log once cleanup has dropped the interactor.
        if (sessionInteractor != null) {
            sessionInteractor.postServerLog("AudioProviderImpl", log);
        } else {
            Log.w("AudioProviderImpl", log);
        }
    }

    @Override
    public void setOnLeftListener(OnVoipLeftListener l) {
        // The listener is one-shot: notifyVoipLeft clears it after the first call, so it must be
        // set again for each join that should report leaving.
        leftListener = l;
    }

    public AudioProviderImpl(Context context) {
        this.context = context;
    }

    /**
     * Join options; the initial mute state is the only one.
     */
    public static class VoipConfig {
        public boolean isMuted;


        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("isMute=").append(isMuted);
            return sb.toString();
        }
    }

    /**
     * Works in two phases. If the conference address is not yet published, the call is parked and
     * returns. Otherwise it loads the config, creates the media model if needed and starts the
     * join, whose result arrives later through the media callback rather than on return.
     */
    public void joinVoip(VoipConfig cfg, OnVoipEventListener l, ApiCallback<Void> cb) {
        Log.i(LOG_TAG, "joinVoip cfg=" + cfg + " callback=" + cb);
        postLogToServer("joinVoip cfg=" + cfg.toString());
        // An empty audio_conf_address property is taken to mean the conference has not started
        // yet.
        if (isServerInfoNotReady()) {
            //retry the join once the audio conference has started, or fail after a timeout
            final ApiCallback<Void> callback = cb;
            // Timer on the main looper: after 15 s, if a join is still parked, this call's
            // callback gets error 1025 and the parked join is dropped.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pendingJoin != null) {
                        if (callback != null)
                            callback.onFailed(SessionErrorImp.getError(1025));
                        pendingJoin = null;
                    }
                }
            }, 15 * 1000);

            final VoipConfig cfg2 = cfg;
            final OnVoipEventListener l2 = l;
            // Only the first parked join is kept; a second call while one is pending keeps the
            // earlier config and listener, though each call still starts its own timer.
            if (pendingJoin == null) {
                pendingJoin = new PendingJoin() {
                    @Override
                    public void retryJoin() {
                        joinVoip(cfg2, l2, callback);
                    }
                };
            }
            return;
        }

        // Read on every join so the config reflects the binder properties as they are now.
        loadAudioConfig();
        audioConfig.isMute = cfg.isMuted;
        // Stored for the media callback, which completes or fails it exactly once before clearing
        // it.
        joinCallback = cb;
        eventListener = l;

        // The model is a shared instance created once and reused by later joins until
        // releaseMediaModel sets it back to null.
        if ( rtcMediaModel == null ) {
            try {
                if ( MXRTCMediaModel.createInst(context) ) {
                    rtcMediaModel = MXRTCMediaModel.getInst();
                    // The callback is attached before any join on this model, so the joined and
                    // error events reach this provider.
                    setupMediaCallback();

                    //for receiving the native log
                    rtcMediaModel.setOnServerLogListener(new OnServerLogListener() {
                        @Override
                        public void onOutputServerLog(int level, String logContent) {
                            postLogToServer(logContent);
                        }
                    });

                    rtcMediaModel.setNativeLogLevel(MXLogLevel.Info);
                    // Native local log lines are mapped onto Android log levels; Info goes out at
                    // debug level, and levels other than Error, Warn and Info are dropped.
                    rtcMediaModel.setOnNativeLogListener(new OnNativeLogListener() {
                        @Override
                        public void onOutputLocalLog(MXLogLevel logLevel, String logContent) {
                            switch (logLevel) {
                                case Error:
                                    Log.e("MXAudio_JNI", logContent);
                                    break;
                                case Warn:
                                    Log.w("MXAudio_JNI", logContent);
                                    break;
                                case Info:
                                    Log.d("MXAudio_JNI", logContent);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            } catch (MXRTCMediaModel.MXRTCExcpetion e) {
                // A creation exception is only printed; the null check below turns it into a join
                // failure.
                e.printStackTrace();
            }
        }
        // Reached when createInst returned false or threw. The stored callback is cleared so no
        // later media event completes it, and the caller gets error 261.
        if (rtcMediaModel == null) {
            Log.e(LOG_TAG, "joinVoip failed because the media model could not be created");
            joinCallback = null;
            if (cb != null) {
                cb.onFailed(SessionErrorImp.getError(261));
            }
            return;
        }

        //prepare proxy information
        MXNetworkProxy mxnetworkProxy = null ;
        // A proxy is built only when one is configured with a non-empty host, by copying each
        // field; otherwise null is passed to the join.
        if ( MXProxyInfoUtil.getInstance().getProxy() != null &&
                !TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().proxy) ){
            mxnetworkProxy = new MXNetworkProxy();
            mxnetworkProxy.proxy = MXProxyInfoUtil.getInstance().getProxy().proxy;
            mxnetworkProxy.port = MXProxyInfoUtil.getInstance().getProxy().port ;
            mxnetworkProxy.authorization = MXProxyInfoUtil.getInstance().getProxy().authorization ;
            mxnetworkProxy.name = MXProxyInfoUtil.getInstance().getProxy().name ;
            mxnetworkProxy.pass = MXProxyInfoUtil.getInstance().getProxy().pass ;
            mxnetworkProxy.httpEnabled = MXProxyInfoUtil.getInstance().getProxy().httpEnabled ;
            mxnetworkProxy.httpsEnabled = MXProxyInfoUtil.getInstance().getProxy().httpsEnabled ;
            mxnetworkProxy.socket5Enabled = MXProxyInfoUtil.getInstance().getProxy().socket5Enabled ;
        }
        // Asynchronous: success or failure is reported later through the callback set in
        // setupMediaCallback.
        rtcMediaModel.joinAudioConference(audioConfig, mxnetworkProxy);
    }

    /**
     * Quit the Audio Conference
     *
     * @param l the callback notified on completion, may be null
     */
    @Override
    public void quitVoip(ApiCallback<Void> l) {
        // Leaving here only notifies the left listener and completes the callback. It goes ahead
        // even when the component is invalid, and the media model is left for cleanup or a
        // reconnect to release.
        Log.i(LOG_TAG, "quitVoip mRtcMode=" + rtcMediaModel);
        if (!componentValid) {
            Log.w(LOG_TAG, "quitVoip failed because of invalid component");
        }
        notifyVoipLeft();
        if (l != null) {
            l.onCompleted(null);
        }
    }

    /**
     * Tells the server first while the SSRC is still readable, then leaves the conference,
     * detaches the callback so no events arrive after release, and frees the shared instance. The
     * roster status is reset to None even when no model existed.
     */
    private void releaseMediaModel() {
        if (rtcMediaModel != null) {
            sendJoinStateRequest(rtcMediaModel.getSSRC(), false, false);
            rtcMediaModel.leaveAudioConference();
            rtcMediaModel.setCallback(null);
            MXRTCMediaModel.releaseInst();
            rtcMediaModel = null;
        }

        if (sessionInteractor != null)
            ((SessionRoster) sessionInteractor.getMyRoster()).setSelfVoipStatus(Participant.VoipStatus.None);
    }

    @Override
    public void muteSelf(ApiCallback<Void> l) {
        // Fails with error 260 before the stream has joined. Otherwise it mutes locally only while
        // the session interactor is set, but reports completion in both cases.
        Log.w(LOG_TAG, "muteSelf callback=" + l);
        postLogToServer("muteSelf");
        if (!componentValid) {
            if (l != null) {
                l.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(LOG_TAG, "muteSelf failed because of invalid component");
        } else {
            if (sessionInteractor != null) {
                muteLocal();
            }
            if (l != null) {
                l.onCompleted(null);
            }
        }
    }

    @Override
    public void unmuteSelf(ApiCallback<Void> l) {
        // Mirrors muteSelf: error 260 before joining, otherwise a local unmute and completion.
        Log.w(LOG_TAG, "unmuteSelf");
        postLogToServer("unmuteSelf");
        if (!componentValid) {
            if (l != null) {
                l.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(LOG_TAG, "unmuteSelf failed because of invalid component");
        } else {
            if (sessionInteractor != null) {
                unmuteLocal();
            }
            if (l != null) {
                l.onCompleted(null);
            }
        }
    }

    @Override
    public void sendDTMF(char tone, ApiCallback<Boolean> l) {
        // Fails with error 260 before joining, reports false when no model exists, and otherwise
        // passes on the model's own result.
        Log.w(LOG_TAG, "sendDTMF " + tone);
        postLogToServer("sendDTMF " + tone);
        if (!componentValid) {
            if (l != null) {
                l.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(LOG_TAG, "sendDTMF failed because of invalid component");
        } else {
            boolean res;
            if (rtcMediaModel == null) {
                if (l != null) {
                    Log.w(LOG_TAG, "sendDTMF but mRtcMode == null");
                    l.onCompleted(false);
                }
            } else {
                res = rtcMediaModel.sendDTMF(tone);
                if (l != null) {
                    l.onCompleted(res);
                }
            }
        }
    }

    @Override
    public boolean isMuted() {
        // Returns true while the component is invalid, false when it is valid but has no model,
        // and otherwise the model's own state.
        boolean res = true;
        if (!componentValid) {
            Log.e(LOG_TAG, "isMuted failed because of invalid component");
        } else {
            res = rtcMediaModel == null ? false : rtcMediaModel.isMuted();
        }
        return res;
    }

    //Inner
    private void muteLocal() {
        // Order: native mute, then roster status, then the local flag and a MUTE request. The flag
        // and the request happen even without a model, so a rejoin after reconnect still starts
        // muted. A failed request is only logged.
        if (rtcMediaModel != null) {
            rtcMediaModel.muteAudio();

            if (sessionInteractor != null)
                ((SessionRoster) sessionInteractor.getMyRoster()).setSelfVoipStatus(Participant.VoipStatus.Mute);
        }
        selfMuted = true;

        //Notify my mute state to the server
        sendMuteStateRequest(true, null, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(LOG_TAG, "Self mute status notify biz error and error message is " + error.getErrorMessage());
            }
        });
    }

    private void unmuteLocal() {
        // Same order as muteLocal with the opposite state; the local flag clears even without a
        // model, and an UNMUTE request is sent.
        if (rtcMediaModel != null) {
            rtcMediaModel.unmuteAudio();

            if (sessionInteractor != null)
                ((SessionRoster) sessionInteractor.getMyRoster()).setSelfVoipStatus(Participant.VoipStatus.Unmute);

        }
        selfMuted = false;
        sendMuteStateRequest(false, null, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(LOG_TAG, "Notify self unmute to biz server error and error is " + error.getErrorMessage());
            }
        });
    }

    private void loadAudioConfig() {
        // Requires sdk and sessionInteractor to be set, which holds between initWith and cleanup.
        // Each value is a binder property, and the ports are read as longs and narrowed to int.
        audioConfig.meetId = sdk.getPropertyStringValue(sessionInteractor.getBinderId(), "", "audio_conf_id");
        audioConfig.token = sdk.getPropertyStringValue(sessionInteractor.getBinderId(), "", "audio_conf_token");
        String serverUrl = sdk.getPropertyStringValue(sessionInteractor.getBinderId(), "", "audio_conf_server_url");
        postLogToServer("Audio server url: " + serverUrl);
        audioConfig.serverUrl = serverUrl;
        audioConfig.serverAddr = sdk.getPropertyStringValue(sessionInteractor.getBinderId(), "", "audio_conf_address");
        audioConfig.rosterId = sessionInteractor.getMyRoster().getParticipantId();

        audioConfig.udpPort = (int) sdk.getPropertyLongValue(sessionInteractor.getBinderId(), "", "audio_udp_port");
        audioConfig.tcpPort = (int) sdk.getPropertyLongValue(sessionInteractor.getBinderId(), "", "audio_tcp_port");
        // A JSON array whose items give availability zone, address, UDP port under "port" and TCP
        // port under "tcp_port".
        String jsonString = sdk.getPropertyStringValue(sessionInteractor.getBinderId(), "", "audio_edge_servers");
        audioConfig.zone = sdk.getPropertyStringValue(sessionInteractor.getBinderId(), "", "user_zone");
        Log.i(LOG_TAG, "QueryAudioConfInfo and zone is " + audioConfig.zone);
        MXEdgeServerInfo edgeServerInfo = new MXEdgeServerInfo();
        try {
            // A missing or malformed array throws JSONException, which is only printed; entries
            // added before the failure stay, and the join goes ahead.
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                edgeServerInfo.avaiabilityZone = object.getString("availability_Zone");
                edgeServerInfo.serverAddr = object.getString("server_addr");
                edgeServerInfo.udpPort = object.getInt("port");
                edgeServerInfo.tcpPort = object.getInt("tcp_port");
                audioConfig.addEdgeServer(edgeServerInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // the conference token is masked so it does not end up in the logs
        String maskedToken = TextUtils.isEmpty(audioConfig.token) ? audioConfig.token : "***";
        String msg = String.format("queryAudioConfInfo meetId=%s, token=%s, serverAddr=%s, zone=%s, rosterId=%s edgeServer=%s", audioConfig.meetId,
                maskedToken, audioConfig.serverAddr, audioConfig.zone, audioConfig.rosterId, edgeServerInfo);
        Log.i(LOG_TAG, msg);
        postLogToServer(msg);
    }

    /**
     * Also logs each check to the server, so every parked attempt leaves a trace.
     */
    private boolean isServerInfoNotReady() {
        String serverAddr = sdk.getPropertyStringValue(sessionInteractor.getBinderId(), "", "audio_conf_address");
        postLogToServer("serverInfoNotReady and serverAddress is " + serverAddr);
        Log.i(LOG_TAG, "serverInfoNotReady and serverAddress is " + serverAddr);
        return TextUtils.isEmpty(serverAddr);
    }

    /**
     * Registers the single callback through which stream state, active speakers, network quality
     * and errors come back; with no model it does nothing.
     */
    private void setupMediaCallback() {

        if (rtcMediaModel == null) {
            Log.w(LOG_TAG, "<mRtcMode> cannot be null!");
            return;
        }

        rtcMediaModel.setCallback(new MXRTCMediaModelCallback() {

            @Override
            public void onACStreamActivedSpeakers(long[] ssrcs) {
                Log.i(LOG_TAG, "");
                postLogToServer("onACStreamActivedSpeakers speakers=" + ssrcs.toString());
                // Nothing is delivered for an empty speaker list or when no event listener is
                // registered.
                if (ssrcs == null || ssrcs.length == 0 || eventListener == null) {
                    return;
                }
                ArrayList<Participant> speakers = new ArrayList<>();
                // Each SSRC is resolved to a participant through the interactor, and the order the
                // model reported is kept.
                for (int i = 0; i < ssrcs.length; i++) {
                    speakers.add(sessionInteractor.getParticipantBySSRC(ssrcs[i]));
                }
                eventListener.onActiveSpeakers(AudioProviderImpl.this, speakers);
            }

            @Override
            public void onACStreamStatusJoined() {
                Log.w(LOG_TAG, "onACStreamStatusJoined mAudioConfCfg=" + audioConfig);
                postLogToServer("onACStreamStatusJoined mAudioConfCfg=" + audioConfig);

                // The only place that makes the component valid, so mute and DTMF calls before
                // this point fail.
                audioJoined = true;
                componentValid = true;

                // The join caller learns of success here, once.
                if (joinCallback != null) {
                    joinCallback.onCompleted(null);
                    joinCallback = null;
                }

                // Announces the join to the server with this stream's SSRC and its initial mute
                // state, then mirrors that state into the local roster.
                sendJoinStateRequest(rtcMediaModel.getSSRC(), true, rtcMediaModel.isMuted());

                if (sessionInteractor != null)
                    ((SessionRoster) sessionInteractor.getMyRoster()).setSelfVoipStatus(rtcMediaModel.isMuted() ? Participant.VoipStatus.Mute : Participant.VoipStatus.Unmute);

                Log.i(LOG_TAG, "onACStreamStatusJoined");

            }

            @Override
            public void onACStreamStatusJoining() {
                Log.i(LOG_TAG, "onACStreamStatusJoining");
            }

            @Override
            public void onACStreamStatusLeft() {
                Log.i(LOG_TAG, "onACStreamStatusLeft");
                postLogToServer("onACStreamStatusLeft");
                // Stream loss reaches the one-shot left listener, the same as a conference end.
                notifyVoipLeft();
            }

            @Override
            public void onACStreamStatusError(int statusCode, int codeType) {
                Log.e(LOG_TAG, "onACStreamStatusError code=" + statusCode + " codeType=" + codeType);
                postLogToServer("onACStreamStatusError code=" + statusCode + " codeType=" + codeType);
                SessionError error = ErrorConverter.convert(MxSession.ComponentType.Audio, codeType, statusCode);

                // An error during a join fails only that join. After joining, only error code 3
                // counts as a drop, which fires the left notification and onVoipDisconnected;
                // other codes are only logged.
                if (joinCallback != null) { //for sdk consumers callback
                    joinCallback.onFailed(error);
                    joinCallback = null;
                } else {
                    if (error.getErrorCode() == 3) {
                        notifyVoipLeft();
                        if (eventListener != null)
                            eventListener.onVoipDisconnected(AudioProviderImpl.this, error);
                    }
                }
            }

            @Override
            public void onACNetworkIndication(int connType, int latency, int lossRate) {
                Log.i(LOG_TAG, "onACNetworkIndication connType= " + connType + " latency=" + latency + " lossRate=" + lossRate);
                postLogToServer("onACNetworkIndication connType=" + connType + " latency=" + latency + " lossRate=" + lossRate);
            }

            @Override
            public void onACDeviceVolumeLevel(long speakerLevel, long micphoneLevel) {
                Log.i(LOG_TAG, "onACDeviceVolumeLevel speaker= " + speakerLevel + " micphone=" + micphoneLevel);
            }

            @Override
            public void onACRostersNetwork(MXRosterNetwork[] mxRosterNetworks) {
                Log.i(LOG_TAG, "onACNetworkIndication mxRosterNetworks size= " + mxRosterNetworks.length);

                // Each SSRC is mapped to a participant and its native quality value to
                // VoipQuality. Unknown SSRCs are logged and skipped, and the listener gets the
                // list even if every entry was skipped.
                if (mxRosterNetworks != null && mxRosterNetworks.length > 0) {
                    ArrayList<VoipQualityData> lstParticipantsAudioQoS = new ArrayList<>();

                    for (int i = 0; i < mxRosterNetworks.length; i++) {
                        VoipQualityData voipQualityData = new VoipQualityData();
                        Participant r = sessionInteractor.getParticipantBySSRC(mxRosterNetworks[i].ssrc);

                        if (r != null) {
                            voipQualityData.participant = r;
                            voipQualityData.quality = VoipQuality.valueOf(mxRosterNetworks[i].quality.getValue());
                            lstParticipantsAudioQoS.add(voipQualityData);
                        } else {
                            Log.e(LOG_TAG, "onACRostersNetwork can't find the participant! ssrc=" + mxRosterNetworks[i].ssrc);
                        }
                    }

                    if (eventListener != null)
                        eventListener.onVoipQualityUpdated(AudioProviderImpl.this, lstParticipantsAudioQoS);
                }
            }
        });
    }

    /**
     * Sends MUTE or UNMUTE for the session binder. roster_id is added only for a non-null
     * rosterId, and every caller here passes null. When sdk or interactor is gone it returns
     * quietly and never calls the callback.
     */
    private void sendMuteStateRequest(final boolean isMuted, String rosterId, final ApiCallback<Void> callback) {
        if (sdk == null || sessionInteractor == null) {
            Log.w(LOG_TAG, "updateVoipMuteState(), <mSdk> or <mLiveSessionInteractor> cannot be null!");
            return;
        }

        JsonRequest request = new JsonRequest("UNMUTE");
        if (isMuted) {
            request.setType("MUTE");
        }

        request.setObjectId(sessionInteractor.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        if (rosterId != null) {
            request.addDataItem("roster_id", rosterId);
        }

        Log.i(LOG_TAG, "updateVoipMuteState(), request=" + request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                // Success completes the callback; a done but unsuccessful response fails it with
                // the server's code and description; any other response is ignored.
                if (response.isRequestSuccess()) {
                    Log.i(LOG_TAG, "onResponse updateWithEmail myVoipStatue isMuted=" + isMuted);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (response.isRequestDone()) {
                    Log.e(LOG_TAG, "onResponse, fail to updateWithEmail my Voip state");
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                    }
                }
            }
        });
    }

    /**
     * JOIN_AUDIO carries the mute flag and SSRC, while LEAVE_AUDIO sends only the binder id; the
     * response is only logged.
     */
    private void sendJoinStateRequest(long ssrc, boolean isJoin, final boolean isMuted) {
        postLogToServer("updateVoipConfState ssrc=" + ssrc + " isJoin=" + isJoin + " isMuted=" + isMuted);

        if (sdk == null || sessionInteractor == null) {
            Log.w(LOG_TAG, "updateVoipConfState(), <mSdk> or <mLiveSessionInteractor> cannot be null!");
            return;
        }

        JsonRequest request = new JsonRequest("JOIN_AUDIO");
        if (!isJoin) {
            request.setType("LEAVE_AUDIO");
        }

        request.setObjectId(sessionInteractor.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());

        if (isJoin) {
            request.addDataItem("mute", isMuted);
            request.addDataItem("ssrc", ssrc);
        }

        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String s) {
                if (response.isRequestSuccess()) {
                    Log.i(LOG_TAG, "onResponse updateWithEmail myVoipStatue isMuted=" + isMuted);
                } else if (response.isRequestDone()) {
                    Log.e(LOG_TAG, "onResponse, fail to updateWithEmail my Voip state");
                }
            }
        });
    }

    /**
     * One-shot: the listener is cleared after it is called, so the several leave paths (quit,
     * conference end, stream left, drop error) report at most once per registration.
     */
    private void notifyVoipLeft() {

        if (leftListener != null) {
            leftListener.onVoipLeft(this);
            leftListener = null;
        }
    }

}
