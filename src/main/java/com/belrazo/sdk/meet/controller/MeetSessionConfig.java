/*
 * Holds the options for one meet as plain mutable fields behind getter and setter pairs, and no
 * method validates, derives or combines anything. MeetSessionControllerImpl keeps one instance and
 * replaces a null config with a new default one. The map type and the extra add-file entries reuse
 * ChatConfig's nested types, so chat and meet share those definitions.
 */
package com.belrazo.sdk.meet.controller;

import com.belrazo.sdk.chat.controller.ChatConfig;

import java.util.ArrayList;

/**
 * The options of a meet started or joined through the SDK: what the meet screen offers (features on
 * by default) and what it does by itself (off by default).
 */
public class MeetSessionConfig {
    /**
     * A plain int with no initializer, so it is 0 until set. It is stored and returned unchanged,
     * with no range or format check.
     */
    private int meetBackgroundColor;
    /**
     * Each flag below keeps the initial value shown until its setter runs. The setters accept any
     * value, and this class never reconciles one flag with another, so for example
     * autoRecordingEnabled may be true while recordingEnabled is false.
     */
    private boolean activateCameraByAttendeeEnabled = true;
    private boolean attendeeJoinVoIPMutedEnabled = false;
    private boolean autoJoinVoIPEnabled = false;
    private boolean autoRecordingEnabled = false;
    private boolean autoStartVideoEnabled = false;
    private boolean clipMeetScreenEnabled = false;
    private boolean inviteParticipantEnabled = true;
    private boolean meetIDEnabled = true;
    private boolean minimizeViewEnabled = true;
    private boolean proximityMonitoringEnabled = true;
    private boolean recordingEnabled = true;
    private boolean saveMeetFilesEnabled = true;
    private boolean telephonyEnabled = true;
    private boolean unmuteByAttendeeEnabled = true;
    private boolean unmuteByHostEnabled = true;
    private boolean unmuteByPresenterEnabled = true;
    private boolean videoEnabled = true;
    private boolean voIPEnabled = true;
    private boolean autoShareHostLocation = false;
    private boolean locationEnabled = true;
    private boolean meetLinkEnabled = true;
    /**
     * Null until setMapType is called, because nothing here picks a default type, so readers must
     * handle null.
     */
    private ChatConfig.MapType mapType;
    /**
     * Starts as an empty list, so getExtraAddFileEntries returns a non-null list unless
     * setExtraAddFileEntries was given null.
     */
    private ArrayList<ChatConfig.AddFileEntry> extraAddFileEntries = new ArrayList<>();

    public int getMeetBackgroundColor() {
        return meetBackgroundColor;
    }

    public void setMeetBackgroundColor(int value) {
        this.meetBackgroundColor = value;
    }

    public boolean isActivateCameraByAttendeeEnabled() {
        return activateCameraByAttendeeEnabled;
    }

    public void setActivateCameraByAttendeeEnabled(boolean value) {
        this.activateCameraByAttendeeEnabled = value;
    }

    public boolean isAttendeeJoinVoIPMutedEnabled() {
        return attendeeJoinVoIPMutedEnabled;
    }

    public void setAttendeeJoinVoIPMutedEnabled(boolean value) {
        this.attendeeJoinVoIPMutedEnabled = value;
    }

    public boolean isAutoJoinVoIPEnabled() {
        return autoJoinVoIPEnabled;
    }

    public void setAutoJoinVoIPEnabled(boolean value) {
        this.autoJoinVoIPEnabled = value;
    }

    public boolean isAutoRecordingEnabled() {
        return autoRecordingEnabled;
    }

    public void setAutoRecordingEnabled(boolean value) {
        this.autoRecordingEnabled = value;
    }

    public boolean isAutoStartVideoEnabled() {
        return autoStartVideoEnabled;
    }

    public void setAutoStartVideoEnabled(boolean value) {
        this.autoStartVideoEnabled = value;
    }

    public boolean isClipMeetScreenEnabled() {
        return clipMeetScreenEnabled;
    }

    public void setClipMeetScreenEnabled(boolean value) {
        this.clipMeetScreenEnabled = value;
    }

    public boolean isInviteParticipantEnabled() {
        return inviteParticipantEnabled;
    }

    public void setInviteParticipantEnabled(boolean value) {
        this.inviteParticipantEnabled = value;
    }

    public boolean isMeetIDEnabled() {
        return meetIDEnabled;
    }

    public void setMeetIDEnabled(boolean value) {
        this.meetIDEnabled = value;
    }

    public boolean isMinimizeViewEnabled() {
        return minimizeViewEnabled;
    }

    public void setMinimizeViewEnabled(boolean value) {
        this.minimizeViewEnabled = value;
    }

    public boolean isProximityMonitoringEnabled() {
        return proximityMonitoringEnabled;
    }

    public void setProximityMonitoringEnabled(boolean value) {
        this.proximityMonitoringEnabled = value;
    }

    public boolean isRecordingEnabled() {
        return recordingEnabled;
    }

    public void setRecordingEnabled(boolean value) {
        this.recordingEnabled = value;
    }

    public boolean isSaveMeetFilesEnabled() {
        return saveMeetFilesEnabled;
    }

    public void setSaveMeetFilesEnabled(boolean value) {
        this.saveMeetFilesEnabled = value;
    }

    public boolean isTelephonyEnabled() {
        return telephonyEnabled;
    }

    public void setTelephonyEnabled(boolean value) {
        this.telephonyEnabled = value;
    }

    public boolean isUnmuteByAttendeeEnabled() {
        return unmuteByAttendeeEnabled;
    }

    public void setUnmuteByAttendeeEnabled(boolean value) {
        this.unmuteByAttendeeEnabled = value;
    }

    public boolean isUnmuteByHostEnabled() {
        return unmuteByHostEnabled;
    }

    public void setUnmuteByHostEnabled(boolean value) {
        this.unmuteByHostEnabled = value;
    }

    public boolean isUnmuteByPresenterEnabled() {
        return unmuteByPresenterEnabled;
    }

    public void setUnmuteByPresenterEnabled(boolean value) {
        this.unmuteByPresenterEnabled = value;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean value) {
        this.videoEnabled = value;
    }

    public boolean isVoIPEnabled() {
        return voIPEnabled;
    }

    public void setVoIPEnabled(boolean value) {
        this.voIPEnabled = value;
    }

    public boolean isAutoShareHostLocation() {
        return autoShareHostLocation;
    }

    public void setAutoShareHostLocation(boolean value) {
        this.autoShareHostLocation = value;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public void setLocationEnabled(boolean value) {
        this.locationEnabled = value;
    }

    public boolean isMeetLinkEnabled() {
        return meetLinkEnabled;
    }

    public void setMeetLinkEnabled(boolean value) {
        this.meetLinkEnabled = value;
    }

    public ChatConfig.MapType getMapType() {
        return mapType;
    }

    public void setMapType(ChatConfig.MapType mapType) {
        this.mapType = mapType;
    }

    /**
     * Returns the held list itself rather than a copy, so entries a caller adds or removes change
     * this config directly.
     */
    public ArrayList<ChatConfig.AddFileEntry> getExtraAddFileEntries() {
        return extraAddFileEntries;
    }

    /**
     * Stores the caller's list reference: later changes made through that reference show up here,
     * and null is kept as null.
     */
    public void setExtraAddFileEntries(ArrayList<ChatConfig.AddFileEntry> entries) {
        this.extraAddFileEntries = entries;
    }
}
