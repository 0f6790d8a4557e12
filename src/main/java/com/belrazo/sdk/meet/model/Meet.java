package com.belrazo.sdk.meet.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.model.User;

import java.util.List;

/**
 * The Meet for handle the Meet parameters.
 */
public interface Meet extends Parcelable {

    /**
     * The user case to identify this Meet.
     *
     * @return id of Meet
     */
    String getID();

    /**
     * User case to show the topic of this Meet. Maybe this field will be as the title of Meet in
     * App.
     *
     * @return Meet topic String or {@code null} if not available
     */
    String getTopic();

    /**
     * User case to show the agenda in the profile of the Meet.
     *
     * @return Meet agenda or {@code null} if not available
     */
    String getAgenda();

    /**
     * The URL of the Meet.
     *
     * @return Meet url or {@code null} if not available
     */
    String getMeetUrl();

    /**
     * User case to show the recording file name of the Meet.
     *
     * @return Recording file name or {@code null} if not available
     */
    String getMeetRecordingName();

    /**
     * User case to show or download the recording file.
     *
     * @return Recording url or {@code null} if not available
     */
    String getMeetRecordingUrl();

    /**
     * User case to show the Meet's start time in local device.
     * @return start time in milliseconds, which could be converted to a {@link java.util.Date} object.
     */
    long getStartTime();

    /**
     * User case to show the Meet's scheduled start time in local device. {@link #getStartTime()} return the real time of meet start.
     * @return start time in milliseconds, which could be converted to a {@link java.util.Date} object.
     */
    long getScheduleStartTime();

    /**
     * User case to show the Meet's end time in local device.
     * @return end time in milliseconds, which could be converted to a {@link java.util.Date} object.
     */
    long getEndTime();

    /**
     * User case to show the Meet's scheduled end time in local device. {@link #getEndTime()} return the real time of meet end.
     * @return end time in milliseconds, which could be converted to a {@link java.util.Date} object.
     */
    long getScheduleEndTime();

    /**
     * User case to get the host of the Meet.
     *
     * @return the host User or {@code null} if not available
     */
    User getHost();

    /**
     * User case to get the meet member list.
     *
     * @return the meet user list.
     */
    List<User> getMembers();

    /**
     * User case to find out if the current Meet is in progress.
     * @return {@code true} if this Meet is in progress, {@code false} otherwise.
     */
    boolean isInProgress();

    /**
     * The use case is used the recurrent meet.
     * @return {@code true} if this Meet is a recurrent meet, {@code false} otherwise.
     */
    boolean isRecurrentMeet();

    /**
     * User case to find out if the current Meet is the unified collaboration meet.
     *
     * @return {@code true} if this Meet is the unified collaboration meet, {@code false} otherwise.
     */
    boolean isUCMeet();

    /**
     * User case to check if the Meet has been accepted or not.
     * @return true if this Meet has been accepted.
     */
    boolean isAccepted();

    /**
     * User case to get the Meet detail.
     * @return the {@link com.belrazo.sdk.meet.model.MeetDetail}.
     */
    MeetDetail getMeetDetail();
}
