/*
 * Holds the host app's hooks for the chat screens in static fields, one per hook, which the
 * screens read through static getters. Being static, each value is shared by the whole process and
 * by every screen that reads it. setResourceUploader stores the binder and folder for uploads, and
 * isClipForceInvisible returns a fixed false.
 */
package com.belrazo.binder.sdk;

import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;

/**
 * The host program's hooks into the chat screens. Each callback is null until the host sets it, and
 * the screens then keep their own behaviour.
 */
public class MXUICustomizer {

    /**
     * Limits reached: chat history at a time stamp, one file's size against the maximum, and
     * storage.
     */
    public interface UserActionExceededCallback {
        void onChatHistoryExceeded(long timeStamp);

        void onSizeOfFileExceeded(String fileName, long maxSize);

        void onStorageExceeded();
    }

    /**
     * Told when a meet tab is shown, with its fragment, and when it is hidden, with only the
     * binder id.
     */
    public interface MeetTabSelectedCallback {
        void onMeetTabSelectedCallback(String binderId, Fragment fragment);

        void onMeetTabUnSelectedCallback(String binderId);
    }

    public interface OnBinderSettingsClickedCallback {
        void OnBinderSettingsClicked(String binderId);
    }

    public interface OnHeaderBarHeightChangedCallback {
        void onHeightChanged(int top, int screenTop);
    }

    /**
     * The location arrives as an Object, so the receiver must know its type.
     */
    public interface OnLocationClickedCallback {
        void onLocationClicked(String binderId, Object location);
    }

    public interface OnVideoStatusChangeListener {
        void onVideoJoined();

        void onVideoLeft();
    }

    public interface OnVoipStatusChangeListener {
        void onVoipJoined();

        void onVoipLeft();
    }

    /**
     * Ending a meet reports either the meet id or an error code and message.
     */
    public interface OnEndMeetListener {
        void onMeetEnded(String meetId);

        void onMeetEndFailed(int errorCode, String message);
    }

    /**
     * Lets the host handle a request to open a binder, with any extra data in the Bundle.
     */
    public interface OpenChatEventListener {
        void intentToOpenBinder(String binderId, android.os.Bundle extras);
    }

    /**
     * Each field below starts null, so callers must check a getter's result before using it.
     */
    private static OpenChatEventListener openChatEventListener;
    private static UserActionExceededCallback userActionExceededCallback;
    private static MeetTabSelectedCallback meetTabSelectedCallback;
    private static OnBinderSettingsClickedCallback onBinderSettingsClickedCallback;
    private static OnHeaderBarHeightChangedCallback onHeaderBarHeightChangedCallback;
    private static OnLocationClickedCallback onLocationClickedCallback;
    private static OnVideoStatusChangeListener onVideoStatusChangeListener;
    private static OnVoipStatusChangeListener onVoipStatusChangeListener;
    private static ShareResourceCallback shareResourceCallback;
    private static View.OnClickListener onChatExpandButtonListener;
    private static OnEndMeetListener onEndMeetListener;

    private static BinderObject uploadBinder;
    private static BinderFolder uploadFolder;

    public static OpenChatEventListener getOpenChatEventListener() {
        return openChatEventListener;
    }

    public static UserActionExceededCallback getUserActionExceededCallback() {
        return userActionExceededCallback;
    }

    public static MeetTabSelectedCallback getMeetTabSelectedCallback() {
        return meetTabSelectedCallback;
    }

    public static OnBinderSettingsClickedCallback getOnBinderSettingsClickedCallback() {
        return onBinderSettingsClickedCallback;
    }

    public static OnHeaderBarHeightChangedCallback getOnHeaderBarHeightChangedCallback() {
        return onHeaderBarHeightChangedCallback;
    }

    public static OnLocationClickedCallback getOnLocationClickedCallback() {
        return onLocationClickedCallback;
    }

    public static OnVideoStatusChangeListener getOnVideoStatusChangeListener() {
        return onVideoStatusChangeListener;
    }

    public static OnVoipStatusChangeListener getOnVoipStatusChangeListener() {
        return onVoipStatusChangeListener;
    }

    public static ShareResourceCallback getShareResourceCallback() {
        return shareResourceCallback;
    }

    public static View.OnClickListener getOnChatExpandButtonListener() {
        return onChatExpandButtonListener;
    }

    public static OnEndMeetListener getOnEndMeetListener() {
        return onEndMeetListener;
    }

    /**
     * Where the host's own add-files action uploads to: the binder and folder on screen (null for
     * the binder's root).
     */
    public static void setResourceUploader(BinderObject binder, BinderFolder folder) {
        // Both targets are replaced together, so passing only a binder also resets the folder to
        // null.
        uploadBinder = binder;
        uploadFolder = folder;
    }

    /** Whether the host turns the page recording (clips) off; this program's host leaves it on. */
    public static boolean isClipForceInvisible() {
        return false;
    }

    /**
     * Starts null like the fields above, so getUserProfileCallback returns null until it is set.
     */
    private static UserProfileCallback userProfileCallback;

    public static UserProfileCallback getUserProfileCallback() {
        return userProfileCallback;
    }
}
