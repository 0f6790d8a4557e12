package com.belrazo.sdk2.meet;

import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.sdk.call.model.CallState;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

/**
 * A call between two users that may turn into a meet: whether it is active or live, its meet,
 * and the listeners told when the meet starts, the call ends or reconnects.
 */
public interface CallSession extends Session, UCCallSession, AudioCallSession {

    boolean isActive();

    boolean isLive();

    Meet getMeet();

    User getPeer();

    void setListener(Listener listener);

    void setOnCallSessionListener(OnCallSessionListener listener);

    void endCall(ApiCallback<String> callback);

    void mute(boolean mute, ApiCallback<Void> callback);

    void startVideo(CameraCapture.VideoCaptureSource source, ApiCallback<MeetSession> callback);

    void startWhiteBoard(ApiCallback<MeetSession> callback);

    void startScreenShare(ApiCallback<MeetSession> callback);

    void shareFile(String path, ApiCallback<MeetSession> callback);

    interface Listener {
        void onMeetStarted(CallSession session, MeetSession meetSession);

        void onCallStateChanged(CallState newState);

        void onCallSessionEnded(CallSession session);
    }

    interface OnCallSessionListener {
        void onMeetStarted(CallSession session, MeetSession meetSession);

        void onCallSessionEnded(CallSession session);

        void onCallSessionReconnecting(CallSession session);

        void onCallSessionReconnected(CallSession session);

        void onCallSessionReconnectFailed(CallSession session);
    }
}
