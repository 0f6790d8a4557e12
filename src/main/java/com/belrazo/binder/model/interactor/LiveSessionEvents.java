/*
 * Subscribes to the session_events list of one meet binder and turns each pushed item into a call
 * on whichever of four optional listeners handles its event name. subscribeEvents registers a
 * subscribe listener under a fresh id, then sends a long RETRIEVE_LIST request with that same id.
 * Each successful push is walked item by item through dispatch. The listener fields are read at
 * dispatch time, so they can be set or replaced before or after subscribing, and cleanup
 * unregisters the subscription.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.UUID;

/**
 * The events of a meet's conferences (voice, video, screen share, document share), from the list
 * "session_events" of the meet binder; each item names its event ("event") and, for a screen
 * share, the shared page ("page_id").
 */
public class LiveSessionEvents {
    private static final String TAG = LiveSessionEvents.class.getSimpleName();

    public interface OnVoiceEventListener {
        void onAudioConfStarted();

        void onAudioConfUpdated();

        void onAudioConfEnded();

        void onAudioMutedByHost();

        void onAudioUnmutedByHost();
    }

    public interface OnVideoEventListener {
        void onVideoConfStarted();

        void onVideoConfUpdated();

        void onVideoConfEnded();
    }

    public interface OnScreenShareEventListener {
        void onScreenShareConfStarted();

        void onScreenShareConfUpdated();

        void onScreenShareConfEnded();

        void onScreenShareStarted(String pageItemId);

        void onScreenSharePaused();

        void onScreenShareResumed();

        void onScreenShareStopped(String pageItemId);
    }

    public interface OnDocumentShareEventListener {
        void onPageSharingSwitched();

        void onPageSharingStopped();

        void onLaserPointerCleared(String pageId);

        void onLaserPointerMoved(String pageId, long px, long py);
    }

    private final MxBinderSdk sdk;
    private final String binderId;
    /**
     * Null when not subscribed; cleanup checks it, so a second cleanup does nothing.
     */
    private String subscribeId;
    /**
     * Each listener is optional; a null one simply gets no events.
     */
    private OnVoiceEventListener voiceListener;
    private OnVideoEventListener videoListener;
    private OnScreenShareEventListener screenShareListener;
    private OnDocumentShareEventListener documentShareListener;

    public LiveSessionEvents(MxBinderSdk sdk, String binderId) {
        this.sdk = sdk;
        this.binderId = binderId;
    }

    /**
     * Takes effect from the next dispatched event, even while subscribed.
     */
    public void setOnVoiceEventCallback(OnVoiceEventListener listener) {
        voiceListener = listener;
    }

    public void setOnVideoEventCallback(OnVideoEventListener listener) {
        videoListener = listener;
    }

    public void setOnScreenShareEventCallback(OnScreenShareEventListener listener) {
        screenShareListener = listener;
    }

    public void setOnDocumentShareEventCallback(OnDocumentShareEventListener listener) {
        documentShareListener = listener;
    }

    public void subscribeEvents() {
        // The old registration is dropped first, so only one subscription of this instance stays
        // registered and events reach the listeners once.
        cleanup();
        subscribeId = UUID.randomUUID().toString();
        sdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            // onExecute is left empty, so only items delivered through onResponse are dispatched.
            @Override
            public void onExecute(JsonResponse response, String requestId) {
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Unsuccessful responses are dropped without a report.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    for (JsonResponseData d : response.getDatas().datasWithKey("session_events")) {
                        dispatch(d);
                    }
                }
            }
        });
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        // The request reuses the id the listener was registered under.
        req.setRequestId(subscribeId);
        req.setObjectId(binderId);
        req.setSubscribe(true);
        req.addDataItem("property", "session_events");
        Log.i(TAG, "subscribeEvents(), req={}", req);
        sdk.sendLongRequest(req);
    }

    /**
     * Event names differ across the four switches, so each event reaches at most one listener
     * method; unknown names fall to default and are ignored.
     */
    private void dispatch(JsonResponseData d) {
        String event = d.stringValueWithKey("event");
        // page_id is passed on only by the screen share start and stop events and the two laser
        // pointer events.
        String pageId = d.stringValueWithKey("page_id");
        // Items without an event name are skipped before any listener is consulted.
        if (event == null) {
            return;
        }
        // Worked case: the item {event: "DS_STARTED", page_id: "p1"} matches no voice or video
        // case and calls onScreenShareStarted("p1") when a screen share listener is set.
        if (voiceListener != null) {
            switch (event) {
                case "AUDIO_CONF_STARTED": voiceListener.onAudioConfStarted(); break;
                case "AUDIO_CONF_UPDATED": voiceListener.onAudioConfUpdated(); break;
                case "AUDIO_CONF_ENDED": voiceListener.onAudioConfEnded(); break;
                case "AUDIO_MUTED_BY_HOST": voiceListener.onAudioMutedByHost(); break;
                case "AUDIO_UNMUTED_BY_HOST": voiceListener.onAudioUnmutedByHost(); break;
                default: break;
            }
        }
        if (videoListener != null) {
            switch (event) {
                case "VIDEO_CONF_STARTED": videoListener.onVideoConfStarted(); break;
                case "VIDEO_CONF_UPDATED": videoListener.onVideoConfUpdated(); break;
                case "VIDEO_CONF_ENDED": videoListener.onVideoConfEnded(); break;
                default: break;
            }
        }
        if (screenShareListener != null) {
            switch (event) {
                case "DS_CONF_STARTED": screenShareListener.onScreenShareConfStarted(); break;
                case "DS_CONF_UPDATED": screenShareListener.onScreenShareConfUpdated(); break;
                case "DS_CONF_ENDED": screenShareListener.onScreenShareConfEnded(); break;
                case "DS_STARTED": screenShareListener.onScreenShareStarted(pageId); break;
                case "DS_PAUSED": screenShareListener.onScreenSharePaused(); break;
                case "DS_RESUMED": screenShareListener.onScreenShareResumed(); break;
                case "DS_STOPPED": screenShareListener.onScreenShareStopped(pageId); break;
                default: break;
            }
        }
        if (documentShareListener != null) {
            switch (event) {
                case "PAGE_SWITCHED": documentShareListener.onPageSharingSwitched(); break;
                case "PAGE_SHARING_STOPPED": documentShareListener.onPageSharingStopped(); break;
                case "LASER_POINTER_CLEARED": documentShareListener.onLaserPointerCleared(pageId); break;
                case "LASER_POINTER_MOVED":
                    // Pointer coordinates come from the item's "x" and "y" values, read as longs.
                    documentShareListener.onLaserPointerMoved(pageId, d.longValueWithKey("x"), d.longValueWithKey("y"));
                    break;
                default: break;
            }
        }
    }

    /**
     * Unregisters the subscription but keeps the listeners, so a later subscribeEvents resumes
     * delivery to them.
     */
    public void cleanup() {
        if (subscribeId != null) {
            sdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }
}
