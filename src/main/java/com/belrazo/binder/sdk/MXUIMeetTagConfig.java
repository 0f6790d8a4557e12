/*
 * Turns meeting settings into three-state integers per feature: enabled, disabled or not set.
 * While a meeting is in progress, getRemoteMeetTagFlags reads each named tag's string value from
 * LiveMeetManager through getMeetSettingsByTag. When no meeting is in progress it falls back to
 * getLocalMeetTagFlags, which maps booleans from the current meeting session controller's config.
 * The remote path refills one cached MeetTagsFlags object on every call, while the local path
 * builds a new one each time. cleanup drops the shared instance, so the next getInstance starts
 * with no cache.
 */
package com.belrazo.binder.sdk;

import android.text.TextUtils;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

public class MXUIMeetTagConfig {
    private static MXUIMeetTagConfig instance;
    private MeetTagsFlags remoteMeetTagFlags;
    public static final String HIDE_AUDIO = "MEET_WITHOUT_AUDIO";
    public static final String HIDE_VIDEO = "MEET_WITHOUT_VIDEO";
    public static final String HIDE_SHARING = "MEET_WITHOUT_SHARING";
    public static final String HIDE_SHARING_FILE = "MEET_WITHOUT_SHARE_FILE";

    public static final String HIDE_INVITE = "MEET_WITHOUT_INVITE";
    public static final String HIDE_ATTENDEE_INVITE = "MEET_ATTENDEE_WITHOUT_INVITE";

    public static final String DISABLE_ATTENDEE_ANNOTATE = "MEET_ATTENDEE_WITHOUT_ANNOTATE";

    public static final String HIDE_PARTICIPANT = "MEET_WITHOUT_PARTICIPANT";
    public static final String AUTO_JOIN_MEET = "MEET_AUTO_JOIN_AUDIO";
    public static final String HAS_UNMUTE_FOR_ATTENDEE = "MEET_ATTENDEE_AUDIO_WITHOUT_UNMUTE";
    public static final String MUTED_WHEN_JOIN_AUDIO = "MEET_ATTENDEE_AUDIO_MUTEONENTRY";
    public static final String DISABLE_VIDEO_FOR_ATTENDEE = "MEET_ATTENDEE_WITHOUT_VIDEO";
    public static final String UNMUTE_ATTENDEE_FOR_HOST = "MEET_HOST_ENABLE_UNMUTE_ALL";
    public static final String UNMUTE_ATTENDEE_FOR_PRESENTER = "MEET_PRESENTER_ENABLE_UNMUTE_ALL";
    /**
     * Tag values are compared with these strings: a value equal to the chosen one counts as
     * TAG_ENABLE. Most tags use "0", and a few listed in getRemoteMeetTagFlags use "1".
     */
    public static final String TAG_DEFAULT_VALUE_ONE = "1";
    public static final String TAG_DEFAULT_VALUE_ZERO = "0";

    public class MeetTagsFlags {
        /**
         * Each field starts at TAG_NOT_SET, so a field no source filled still reads 2 and can be
         * told apart from a real enable (0) or disable (1).
         */
        public static final int TAG_NOT_SET = 2;
        public static final int TAG_DISABLE = 1;
        public static final int TAG_ENABLE = 0;
        public int hasAudio = TAG_NOT_SET;
        public int hasVideo = TAG_NOT_SET;
        public int hasSharing = TAG_NOT_SET;
        public int hasSharingFiles = TAG_NOT_SET;
        public int hasInviteParticipants = TAG_NOT_SET;
        public int hasInviteForAttendee = TAG_NOT_SET;
        public int enableAttendeeAnnotate = TAG_NOT_SET;
        public int participantPanelDisabled = TAG_NOT_SET;
        public int hasAutoJoinMeet = TAG_NOT_SET;
        public int attendeeJoinMeetMuted = TAG_NOT_SET; // whether an attendee joins the Meet muted
        public int hasUnmuteForAttendee = TAG_NOT_SET; //The unmute button is visible or not for attendee;UnmuteByAttendee
        public int hasVideoForAttendee = TAG_NOT_SET; //The video button is visible or not for attendee
        public int unMuteAttendeeForHost = TAG_NOT_SET; //The “Mute all” is visible or not for Host;UnmuteByHost
        public int unMuteAttendeeForPresenter = TAG_NOT_SET; //The “Mute all” is visible or not for Presenter;UnmuteByPresenter
    }

    public MeetTagsFlags getLocalMeetTagFlags() {
        MeetTagsFlags meetTagsFlags = new MeetTagsFlags();
        // The controller is looked up by the current meeting id under the key
        // "MeetSessionController".
        MeetSessionControllerImpl meetController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        // With no controller or no config, every field is returned as TAG_NOT_SET.
        if (meetController == null || meetController.getMeetSessionConfig() == null)
            return meetTagsFlags;
        MeetSessionConfig config = meetController.getMeetSessionConfig();
        // Audio counts as enabled when either telephony or VoIP is on; for example, telephony off
        // and VoIP on gives TAG_ENABLE.
        meetTagsFlags.hasAudio = config.isTelephonyEnabled() || config.isVoIPEnabled() ? MeetTagsFlags.TAG_ENABLE : MeetTagsFlags.TAG_DISABLE;
        meetTagsFlags.hasVideo = config.isVideoEnabled() ? MeetTagsFlags.TAG_ENABLE : MeetTagsFlags.TAG_DISABLE;
        // Fields this method never sets, such as hasSharing, hasSharingFiles,
        // enableAttendeeAnnotate, participantPanelDisabled and hasVideoForAttendee, stay
        // TAG_NOT_SET on the local path.
        meetTagsFlags.hasInviteParticipants = config.isInviteParticipantEnabled() ? MeetTagsFlags.TAG_ENABLE : MeetTagsFlags.TAG_DISABLE;
        meetTagsFlags.hasAutoJoinMeet = config.isAutoJoinVoIPEnabled() ? MeetTagsFlags.TAG_ENABLE : MeetTagsFlags.TAG_DISABLE;
        meetTagsFlags.hasUnmuteForAttendee = config.isUnmuteByAttendeeEnabled() ? MeetTagsFlags.TAG_ENABLE : MeetTagsFlags.TAG_DISABLE;
        meetTagsFlags.attendeeJoinMeetMuted = config.isAttendeeJoinVoIPMutedEnabled() ? MeetTagsFlags.TAG_ENABLE : MeetTagsFlags.TAG_DISABLE;
        meetTagsFlags.unMuteAttendeeForHost = config.isUnmuteByHostEnabled() ? MeetTagsFlags.TAG_ENABLE : MeetTagsFlags.TAG_DISABLE;
        meetTagsFlags.unMuteAttendeeForPresenter = config.isUnmuteByPresenterEnabled() ? MeetTagsFlags.TAG_ENABLE : MeetTagsFlags.TAG_DISABLE;
        return meetTagsFlags;
    }

    public MeetTagsFlags getRemoteMeetTagFlags() {
        // Outside a live meeting the tags are not read, and the session config is used instead.
        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            return getLocalMeetTagFlags();
        }
        // One cached object is reused, so a caller holding an earlier result will see its fields
        // overwritten by the next call.
        if (remoteMeetTagFlags == null)
            remoteMeetTagFlags = new MeetTagsFlags();
        // These tags compare against "0". For HIDE_AUDIO, a value of "0" gives TAG_ENABLE, any
        // other non-empty value gives TAG_DISABLE, and a missing or empty value gives TAG_NOT_SET.
        remoteMeetTagFlags.hasAudio = getMeetSettingsByTag(HIDE_AUDIO);
        remoteMeetTagFlags.hasVideo = getMeetSettingsByTag(HIDE_VIDEO);
        remoteMeetTagFlags.hasSharing = getMeetSettingsByTag(HIDE_SHARING);
        remoteMeetTagFlags.hasSharingFiles = getMeetSettingsByTag(HIDE_SHARING_FILE);
        remoteMeetTagFlags.hasInviteParticipants = getMeetSettingsByTag(HIDE_INVITE);
        remoteMeetTagFlags.enableAttendeeAnnotate = getMeetSettingsByTag(DISABLE_ATTENDEE_ANNOTATE);
        remoteMeetTagFlags.hasInviteForAttendee = getMeetSettingsByTag(HIDE_ATTENDEE_INVITE);
        // These tags compare against "1" instead. For example, AUTO_JOIN_MEET set to "1" gives
        // TAG_ENABLE, and set to "0" gives TAG_DISABLE.
        remoteMeetTagFlags.participantPanelDisabled = getMeetSettingsByTag(HIDE_PARTICIPANT, TAG_DEFAULT_VALUE_ONE);
        remoteMeetTagFlags.hasAutoJoinMeet = getMeetSettingsByTag(AUTO_JOIN_MEET, TAG_DEFAULT_VALUE_ONE);
        remoteMeetTagFlags.hasUnmuteForAttendee = getMeetSettingsByTag(HAS_UNMUTE_FOR_ATTENDEE);
        remoteMeetTagFlags.attendeeJoinMeetMuted = getMeetSettingsByTag(MUTED_WHEN_JOIN_AUDIO, TAG_DEFAULT_VALUE_ONE);
        remoteMeetTagFlags.hasVideoForAttendee = getMeetSettingsByTag(DISABLE_VIDEO_FOR_ATTENDEE);
        remoteMeetTagFlags.unMuteAttendeeForHost = getMeetSettingsByTag(UNMUTE_ATTENDEE_FOR_HOST, TAG_DEFAULT_VALUE_ONE);
        remoteMeetTagFlags.unMuteAttendeeForPresenter = getMeetSettingsByTag(UNMUTE_ATTENDEE_FOR_PRESENTER, TAG_DEFAULT_VALUE_ONE);
        return remoteMeetTagFlags;
    }

    /**
     * Clears only the static reference. An object already held by a caller, along with its cached
     * remote flags, keeps working, and getInstance then creates a new one.
     */
    public void cleanup() {
        instance = null;
    }

    public static MXUIMeetTagConfig getInstance() {
        if (instance == null)
            instance = new MXUIMeetTagConfig();
        return instance;
    }

    /**
     * Uses "0" as the value that means enabled.
     */
    public int getMeetSettingsByTag(String tag) {
        return getMeetSettingsByTag(tag, TAG_DEFAULT_VALUE_ZERO);
    }

    public int getMeetSettingsByTag(String tag, String tagDefault) {
        // Asks for the tag with a null fallback; both null and an empty string count as not set.
        String value = LiveMeetManager.getInst().getTagValue(tag, null);
        boolean noSet = TextUtils.isEmpty(value);
        // Any non-empty value other than tagDefault, such as "2" or "true", maps to TAG_DISABLE.
        // tagDefault must not be null, because equals is called on it.
        return noSet ? MeetTagsFlags.TAG_NOT_SET : (tagDefault.equals(value) ? MeetTagsFlags.TAG_ENABLE : MeetTagsFlags.TAG_DISABLE);
    }
}
