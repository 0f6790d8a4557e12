package com.belrazo.sdk.meet.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.model.User;

import java.util.List;

/**
 * User case to MeetSession in App.
 */
public interface MeetSession extends Parcelable {
    /**
     * User case to get One Meet.
     * @return the Meet which was invited.
     */
    Meet getMeet();

    /**
     * User case to end Meet when the user is host. Leave Meet when the user is non-host.
     * @param callback {@link com.belrazo.sdk.common.ApiCallback}.
     */
    void endOrLeaveMeet(ApiCallback<String> callback);

    /**
     * User case to share one file to Meet End user.
     * @param scFileId  the file id which was want to share.
     * @param callback {@link ApiCallback} the callback of operation.
     */
    void startFileSharing(String scFileId, ApiCallback<Void> callback);

    /**
     * User case to share the whiteboard to Meet end user.
     * @param bbID  the bbID which was want to share.
     * @param callback {@link ApiCallback} the callback of operation.
     */
    void startWhiteBoardSharing(String bbID, ApiCallback<Void> callback);

    /**
     * User case to share the Android screen.
     * @param callback {@link ApiCallback} the callback of operation.
     */
    void startScreenSharing(ApiCallback<Void> callback);

    /**
     * User case to join VoIP.
     * @param enableVideo indicate enable video after joined VoIP or not.
     * @param callback {@link ApiCallback} the callback of operation.
     */
    void joinVoIP(boolean enableVideo, ApiCallback<Void> callback);

    /**
     * User case to leave VoIP.
     */
    void leaveVoIP();

    /**
     * User case to start video.
     * @param factor indicate start video width and height scale factor.
     *               For example, 1 means start at the origin image size,
     *                            2 means start at double image size.
     * @param callback {@link ApiCallback} the callback of operation.
     */
    void startVideo(int factor, ApiCallback<Void> callback);

    /**
     * Use case to invite participant in the Meet
     * @param email participating by the mail of user's
     * @param txtList participating by the phone number
     * @param callback {@link ApiCallback} the callback of operation.
     */
    void inviteParticipants(String email, List<String> txtList, ApiCallback<Void> callback);

    /**
     * User case to invite participant in the Meet
     * @param participants participating by the Users
     * @param callback {@link ApiCallback} the callback of operation.
     */
    void inviteParticipants(List<User> participants, ApiCallback<Void> callback);

    /**
     * The sequence of meet reconnect state.
     */
    enum ReconnectState {
        /**
         * The state of meet is reconnecting
         */
        RECONNECTING,
        /**
         * The state of meet reconnected
         */
        RECONNECTED,
        /**
         * The state of meet reconnect failed
         */
        RECONNECT_FAILED,
        /**
         * The state of meet reconnect timeout
         */
        RECONNECT_TIMEOUT
    }

    /**
     * The callback to notify the reconnect state of the meet.
     *
     * @param listener {@link EventListener}, which will be invoked when the EventData is notified.
     *                 The EventData only include {@link ReconnectState}.
     */
    void setOnReconnectEventListener(EventListener<ReconnectState> listener);

    /**
     * The callback to be called when the meet will expire.
     * @param listener {@link EventListener}, which will be invoked when the EventData is notified.
     *                 The EventData is the MeetExpiredData.
     */
    void setOnMeetWillExpiredEventListener(EventListener<MeetExpiredData> listener);

    /**
     * The callback to be called when the meet expires.
     * @param listener {@link EventListener}, which will be invoked when the EventData is notified.
     *                 The EventData is an Integer.
     */
    void setOnMeetExpiredEventListener(EventListener<Integer> listener);

    /**
     * The callback to notify when the screen sharing view state was changed.
     * @param listener {@link EventListener}, which will be invoked when the EventData is notified.
     *                 The EventData include {@link ScreenShareState}.
     */
    void setOnScreenShareStateEventListener(EventListener<ScreenShareState> listener);

    /**
     * The callback to notify when a meet has ended
     * @param listener {@link EventListener}, which will be invoked when the EventData is notified.
     *                 The EventData can be null and not used
     */
    void setOnMeetEndedEventListener(EventListener<Void> listener);

    /**
     * The callback to notify when got the meet recording url.
     * @param listener {@link EventListener}, which will be invoked when the EventData is notified.
     *                 The EventData include the recording url string.
     */
    void setOnRecordingUrlReadyEventListener(EventListener<String> listener);

    /**
     * The callback to notify when had a user invited to the current meet
     * @param listener {@link EventListener}, which will be invoked when the EventData is notified.
     *                 The EventData include the Users.
     */
    void setOnUsersInvitedEventListener(EventListener<List<User>> listener);

    /**
     * The callback to notify when the local device VoIP state changed
     * @param listener {@link EventListener}, which will be invoked when the EventData is notified.
     *                 The EventData include the {@link VoIPState}.
     */
    void setOnVoIPStateEventListener(EventListener<VoIPState> listener);

    /**
     * The callback to notify when the local device video state changed
     * @param listener {@link EventListener}, which will be invoked when the EventData is notified.
     *                 The EventData include the {@link VideoState}.
     */
    void setOnVideoStateEventListener(EventListener<VideoState> listener);

    /**
     * User case to get participants list.
     * @return the participants list.
     */
     List<MeetParticipant> getParticipants();

    /**
     * The current meet session is end for the current user.
     */
    void cleanup();

    /**
     * Event data for the listener set with setOnScreenShareStateEventListener, which fires when
     * the screen sharing view state changes. With only two values, a listener can treat anything
     * other than SCREEN_SHARE_STARTED as stopped. The constant names are public API, so renaming
     * one breaks callers that switch on it or look it up with valueOf(String).
     */
    enum ScreenShareState {
        SCREEN_SHARE_STARTED,
        /**
         * The trailing comma after the last constant is legal Java and has no effect.
         */
        SCREEN_SHARE_STOPPED,
    }

    /**
     * Event data for the listener set with setOnVideoStateEventListener. It reports only the local
     * device's video, not remote participants, and is how the outcome of startVideo is observed.
     * Renaming a constant breaks callers that switch on it or look it up by name.
     */
    enum VideoState {
        VIDEO_STARTED,
        VIDEO_STOPPED,
    }

    /**
     * Event data for the listener set with setOnVoIPStateEventListener, reporting the local
     * device's VoIP connection that joinVoIP and leaveVoIP request. valueOf(String) and any
     * name-based storage match the names exactly as written, including the mixed case of
     * VoIP_JOINED, so they must not be recased.
     */
    enum VoIPState {
        VoIP_JOINED,
        VoIP_LEFT
    }
}
