package com.belrazo.sdk.call.model;

import android.os.Parcelable;

import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.MeetSession;

import java.util.List;

/**
 * A live call handle, also Parcelable. Hang up only while getCall().getCallState().isFinished() is
 * false. Once a final state arrives through the state listener, the call has already ended.
 */
public interface CallSession extends Parcelable {
    /**
     * Get the call information
     *
     * @return The call information
     */
    Call getCall();

    /**
     * Set the event listener for call state changing.
     * <p>The CallState API {@link CallState#isFinished()} can be used to judge if the call was ended.
     * </p>
     * For the call which hasn't reached the final state(like connecting or ringing), you can
     * hang off it with API {@link #hangup(ApiCallback)}
     *
     * @param listener The event listener.
     *                 The {@link EventListener#onEvent(Object)} method will pass out the CallState Object.
     */
    void setOnCallStateChangedListener(EventListener<CallState> listener);

    /**
     * Mute or unmute call.
     *
     * @param mute     True for mute self, false for unmute self.
     * @param callback The callback to report the result.
     */
    void mute(boolean mute, ApiCallback<Void> callback);

    /**
     * Switch the call to speaker or earpiece.
     *
     * @param speaker True for switching to speaker, false for switching to earpiece.
     */
    void switchToSpeaker(boolean speaker);

    /**
     * Send DTMF(Dual Tone Multi Frequency) numbers
     *
     * @param dtmf The dtmf number
     */
    void sendDTMF(char dtmf);

    /**
     * Hang off the call.
     * <p>A call session can only be hang off when the call state is not final
     *
     * @param callback The callback to report the result. The {@link ApiCallback#onCompleted(Object)} method will pass out the session id.
     */
    void hangup(ApiCallback<String> callback);

    /**
     * Start screen sharing.
     * <p>The CallSession API {@link #startVideo(CameraCapture.VideoCaptureSource, ApiCallback)} and CallSession API
     * {@link #startFileSharing(String, ApiCallback)} are screen sharing API, so if you start the screen sharing with this API,
     * the peer user will be informed with corresponding media data to start with.
     * </p>
     *
     * @param callback The callback to report the result. The {@link ApiCallback#onCompleted(Object)} apt will pass out the MeetSession object.
     */
    void startScreenSharing(ApiCallback<MeetSession> callback);

    /**
     * Start video
     *
     * @param callback The callback to report the result. The {@link ApiCallback#onCompleted(Object)} apt will pass out the MeetSession object.
     */
    void startVideo(CameraCapture.VideoCaptureSource src, ApiCallback<MeetSession> callback);

    /**
     * Start whiteboard
     *
     * @param callback The callback to report the result. The {@link ApiCallback#onCompleted(Object)} apt will pass out the MeetSession object.
     */
    void startWhiteBoardSharing(ApiCallback<MeetSession> callback);

    /**
     * Start file share.
     * <p>The CallSession API {@link #startVideo(CameraCapture.VideoCaptureSource, ApiCallback)} and CallSession API
     * {@link #startScreenSharing(ApiCallback)} are screen sharing API, so if you start the screen sharing with this API,
     * the peer user will be informed with corresponding media data to start with.
     * </p>
     *
     * @param path     The file path to the file need to be shared
     * @param callback The callback to report the result. The {@link ApiCallback#onCompleted(Object)} apt will pass out the MeetSession object.
     */
    void startFileSharing(String path, ApiCallback<MeetSession> callback);

    /**
     * Invite more members direct video call
     *
     * @param users    the users to be invited
     * @param callback The callback to report the result. The {@link ApiCallback#onCompleted(Object)} apt will pass out the MeetSession object.
     */
    void inviteMember(List<User> users, ApiCallback<MeetSession> callback);

    /**
     * Call this API make the call session available on SDK.
     * Any disposable resource maybe used by this call session will be cleared.
     */
    void cleanup();
}
