package com.belrazo.meetsdk;

/**
 * A participant of a meet and the state of the participant's voice, phone and video.
 */
public interface Participant {
    String getParticipantId();
    boolean isMyself();
    String getOrgId();
    int getTag();
    boolean isPureCallinUser();
    Participant.VoipStatus getVoipStatus();
    Participant.CallInStatus getCallInStatus();
    Participant.VideoStatus getVideoStatus();
    boolean isOnline();
    String getFirstName();
    String getLastName();
    String getName();
    String getEmail();
    String getIdentifyId();

    enum VoipStatus { None, Mute, Unmute }

    enum CallInStatus { None, Mute, Unmute }

    enum VideoStatus { NotIn, InCameraOff, InCameraOn }
}
