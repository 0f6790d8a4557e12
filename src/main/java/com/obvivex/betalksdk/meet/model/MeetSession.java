/*
 * Wraps a live meet session obtained from MeetRepo's join and start methods. Actions such as
 * ending the meet, inviting, joining VoIP, starting video and sharing are forwarded to the wrapped
 * session with the caller's ApiCallback adapted by ApiAdapters. Each listener setter wraps an
 * EventListener the same way, so events arrive as this package's types: the nested state enums,
 * MeetExpiredData, User lists, strings or integers. Parceling delegates to the wrapped session,
 * and CREATOR returns null rather than a wrapper when the underlying creator yields none.
 */
package com.obvivex.betalksdk.meet.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.common.ApiCallback;
import com.obvivex.betalksdk.common.EventListener;
import com.obvivex.betalksdk.common.model.User;

import java.util.List;

public class MeetSession implements Parcelable {

    /**
     * Shared by every method; a MeetSession built around null throws on its first call.
     */
    private com.belrazo.sdk.meet.model.MeetSession mxMeetSession;

    /**
     * Null-safe unwrap, mirroring Meet.getMeet, for code that passes a session back to the
     * underlying API.
     */
    public static com.belrazo.sdk.meet.model.MeetSession getMeetSession(MeetSession meetSession) {
        return meetSession == null ? null : meetSession.mxMeetSession;
    }

    public MeetSession(com.belrazo.sdk.meet.model.MeetSession mxMeetSession) {
        this.mxMeetSession = mxMeetSession;
    }

    public void cleanup() {
        mxMeetSession.cleanup();
    }

    public void endOrLeaveMeet(ApiCallback<String> apiCallback) {
        mxMeetSession.endOrLeaveMeet(ApiAdapters.toMoxStringCallback(apiCallback));
    }

    /**
     * Builds a new Meet wrapper on each call rather than caching one.
     */
    public Meet getMeet() {
        return new Meet(mxMeetSession.getMeet());
    }

    /**
     * The participant list is converted by ApiAdapters on each call, so each MeetParticipant in it
     * is a new wrapper.
     */
    public List<MeetParticipant> getParticipants() {
        return ApiAdapters.toParticipants(mxMeetSession.getParticipants());
    }

    public void inviteParticipants(List<User> users, ApiCallback<Void> apiCallback) {
        // The User wrappers are converted back into underlying users before the call; the
        // alternative overload below takes raw ids instead.
        mxMeetSession.inviteParticipants(ApiAdapters.toMoxUsers(users), ApiAdapters.toMoxVoidCallback(apiCallback));
    }

    public void inviteParticipants(String orgId, List<String> uniqueIDs, ApiCallback<Void> apiCallback) {
        // The org id and unique ids pass through unconverted; only the callback is adapted.
        mxMeetSession.inviteParticipants(orgId, uniqueIDs, ApiAdapters.toMoxVoidCallback(apiCallback));
    }

    public void joinVoIP(boolean muted, ApiCallback<Void> apiCallback) {
        // The muted flag passes through unchanged; success or failure is reported only through the
        // adapted callback.
        mxMeetSession.joinVoIP(muted, ApiAdapters.toMoxVoidCallback(apiCallback));
    }

    public void leaveVoIP() {
        mxMeetSession.leaveVoIP();
    }

    public void setOnMeetEndedEventListener(EventListener<Void> onMeetEndedEventListener) {
        // The listener is adapted before it is handed over, so a later call passes a new adapter
        // object to the wrapped session each time.
        mxMeetSession.setOnMeetEndedEventListener(ApiAdapters.toMoxVoidListener(onMeetEndedEventListener));
    }

    public void setOnMeetExpiredEventListener(EventListener<Integer> onMeetExpiredEventListener) {
        // The expired event carries an Integer payload, while the will-expire event below carries
        // a MeetExpiredData.
        mxMeetSession.setOnMeetExpiredEventListener(ApiAdapters.toMoxIntegerListener(onMeetExpiredEventListener));
    }

    public void setOnMeetWillExpiredEventListener(EventListener<MeetExpiredData> onMeetWillExpiredEventListener) {
        mxMeetSession.setOnMeetWillExpiredEventListener(ApiAdapters.toMoxMeetExpiredListener(onMeetWillExpiredEventListener));
    }

    public void setOnReconnectEventListener(EventListener<ReconnectState> onReconnectEventListener) {
        // Reconnect events arrive as the nested ReconnectState enum after conversion by the
        // adapter.
        mxMeetSession.setOnReconnectEventListener(ApiAdapters.toMoxReconnectListener(onReconnectEventListener));
    }

    public void setOnRecordingUrlReadyEventListener(EventListener<String> onRecordingUrlReady) {
        // The recording URL arrives as a plain string, which can be compared with
        // Meet.getMeetRecordingUrl.
        mxMeetSession.setOnRecordingUrlReadyEventListener(ApiAdapters.toMoxStringListener(onRecordingUrlReady));
    }

    public void setOnScreenShareStateEventListener(EventListener<ScreenShareState> onScreenShareStateEventListener) {
        mxMeetSession.setOnScreenShareStateEventListener(ApiAdapters.toMoxScreenShareListener(onScreenShareStateEventListener));
    }

    public void setOnUsersInvitedEventListener(EventListener<List<User>> onUsersInvitedEventListener) {
        mxMeetSession.setOnUsersInvitedEventListener(ApiAdapters.toMoxUsersListener(onUsersInvitedEventListener));
    }

    public void setOnVideoStateEventListener(EventListener<VideoState> onVideoStatusEventListener) {
        mxMeetSession.setOnVideoStateEventListener(ApiAdapters.toMoxVideoListener(onVideoStatusEventListener));
    }

    public void setOnVoIPStateEventListener(EventListener<VoIPState> onVoIPStatusEventListener) {
        mxMeetSession.setOnVoIPStateEventListener(ApiAdapters.toMoxVoIPListener(onVoIPStatusEventListener));
    }

    public void startFileSharing(String filePath, ApiCallback<Void> apiCallback) {
        mxMeetSession.startFileSharing(filePath, ApiAdapters.toMoxVoidCallback(apiCallback));
    }

    public void startScreenSharing(ApiCallback<Void> apiCallback) {
        mxMeetSession.startScreenSharing(ApiAdapters.toMoxVoidCallback(apiCallback));
    }

    public void startVideo(int cameraId, ApiCallback<Void> apiCallback) {
        mxMeetSession.startVideo(cameraId, ApiAdapters.toMoxVoidCallback(apiCallback));
    }

    public void startWhiteBoardSharing(String filename, ApiCallback<Void> apiCallback) {
        mxMeetSession.startWhiteBoardSharing(filename, ApiAdapters.toMoxVoidCallback(apiCallback));
    }

    @Override
    public int describeContents() {
        return mxMeetSession.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        mxMeetSession.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<MeetSession> CREATOR = new Parcelable.Creator<MeetSession>() {
        @Override
        public MeetSession createFromParcel(Parcel source) {
            // The creator's result is cast to MeetSessionImpl; a null result passes the cast and
            // is handled on the next line.
            MeetSessionImpl meetSession = (MeetSessionImpl) MeetSessionImpl.CREATOR.createFromParcel(source);
            // Returns null instead of a wrapper whose every call would dereference null.
            return meetSession == null ? null : new MeetSession(meetSession);
        }

        @Override
        public MeetSession[] newArray(int size) {
            return new MeetSession[size];
        }
    };

    /**
     * Delivered to the reconnect listener once ApiAdapters has converted the underlying value.
     */
    public enum ReconnectState {
        RECONNECTING,
        RECONNECTED,
        RECONNECT_FAILED,
        RECONNECT_TIMEOUT
    }

    public enum VoIPState {
        VoIP_JOINED,
        VoIP_LEFT
    }

    public enum VideoState {
        VIDEO_STARTED,
        VIDEO_STOPPED
    }

    public enum ScreenShareState {
        SCREEN_SHARE_STARTED,
        SCREEN_SHARE_STOPPED
    }

}
