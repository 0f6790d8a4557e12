package com.belrazo.sdk2.call.impl;

import android.content.Context;
import android.media.AudioManager;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.sdk.call.model.CallState;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.MeetSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallConverter;

import java.util.UUID;

/**
 * A phone (SIP) call placed through the call server. Its call log is the call's record: the log's
 * status is the call's state (the call server keeps the two ends' logs in step), and each change
 * of the log reaches the session from the call provider. Ending it writes the log's final state:
 * ended when connected, canceled before. A phone call has no meet to share into.
 */
public class UCCallSessionImpl implements CallSession {

    private final Call call;
    private final User peer;
    /**
     * The call logs' interactor that the call's log was made with: the provider drops its own when
     * its listener is cleared, and the call must still end.
     */
    private final UserCallLogsInteractor logs = CallProviderImpl.getInstance().getCallLogs();
    private CallState state;
    private Listener listener;
    private OnCallSessionListener onCallSessionListener;

    UCCallSessionImpl(Call call, User peer) {
        this.call = call;
        this.peer = peer;
        this.state = call.getState();
    }

    /**
     * The call's log changed: the listeners are told the new state, and a final state ends the
     * session.
     */
    void onCallUpdated() {
        CallState now = call.getState();
        if (now == state || (state != null && state.isFinished())) {
            return;
        }
        state = now;
        if (listener != null) {
            listener.onCallStateChanged(now);
        }
        if (now.isFinished()) {
            if (listener != null) {
                listener.onCallSessionEnded(this);
            }
            if (onCallSessionListener != null) {
                onCallSessionListener.onCallSessionEnded(this);
            }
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
        return call;
    }

    @Override
    public Meet getMeet() {
        return null;
    }

    @Override
    public User getPeer() {
        return peer != null ? peer : call.getPeerUser();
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
        CallState end = isLive() ? CallState.ENDED : CallState.CANCELED;
        logs.updateCallLog(CallConverter.toCallLog(call), end.getValue(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(CallConverter.toCallLog(call).getId());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * The microphone is muted for the call's voice.
     */
    @Override
    public void mute(boolean mute, ApiCallback<Void> callback) {
        AudioManager audio = (AudioManager) ApplicationDelegate.getContext().getSystemService(Context.AUDIO_SERVICE);
        audio.setMicrophoneMute(mute);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /**
     * Sends the keypad's tones (DTMF) to the other end through the call server.
     */
    public void sendDtmf(String digits, final ApiCallback<Void> callback) {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        JsonRequest req = new JsonRequest("SIP_SEND_DTMF");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.setItemId(CallConverter.toCallLog(call).getId());
        req.addDataItem("dtmf", digits);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (callback == null) {
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    private static void noMeet(ApiCallback<MeetSession> callback) {
        if (callback != null) {
            callback.onError(-3001, "A phone call has no meet");
        }
    }

    @Override
    public void startVideo(CameraCapture.VideoCaptureSource source, ApiCallback<MeetSession> callback) {
        noMeet(callback);
    }

    @Override
    public void startWhiteBoard(ApiCallback<MeetSession> callback) {
        noMeet(callback);
    }

    @Override
    public void startScreenShare(ApiCallback<MeetSession> callback) {
        noMeet(callback);
    }

    @Override
    public void shareFile(String path, ApiCallback<MeetSession> callback) {
        noMeet(callback);
    }
}
