/*
 * Keeps one shared, lazily created set of UI feature switches, grouped by area into public boolean
 * fields on small holder objects: components, chat, adding files, meetings, sharing and binder
 * settings. Callers reach the holders through getInstance and then read or change their fields
 * directly. Each getter hands back the same holder object every time, so a change made through one
 * reference is seen by every later reader of that instance. Only the chat group is created on
 * first request instead of at construction, and it alone can be swapped out whole.
 */
package com.belrazo.binder.sdk;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class MXUIFeatureCustomizeConfigure {
    /**
     * Stays null until the first getInstance call, which creates it; later calls return that same
     * object.
     */
    private static MXUIFeatureCustomizeConfigure instance;
    private ComponentFlags componentFlags = new ComponentFlags();
    /**
     * Has no initializer, unlike the other groups, so it stays null until setChatFlags or
     * getChatFrags assigns it.
     */
    private ChatFlags chatFlags;
    private AddFileFlags addFileFlags = new AddFileFlags();
    private MeetFlags meetFlags = new MeetFlags();
    private ShareFlags shareFlags = new ShareFlags();
    private BinderSettingFlags binderSettingFlags = new BinderSettingFlags();

    /**
     * Protected, so only this package and subclasses can reach the component switches.
     */
    protected ComponentFlags getComponentFlags() {
        return componentFlags;
    }

    public AddFileFlags getAddFileFlags() {
        return addFileFlags;
    }

    public MeetFlags getMeetFlags() {
        return meetFlags;
    }

    public ShareFlags getShareFlags() {
        return shareFlags;
    }

    public BinderSettingFlags getBinderSettingFlags() {
        return binderSettingFlags;
    }

    /**
     * Creates the instance on first use; every holder field is filled then, except chatFlags.
     */
    public static MXUIFeatureCustomizeConfigure getInstance() {
        if (instance == null)
            instance = new MXUIFeatureCustomizeConfigure();
        return instance;
    }

    /**
     * Replaces the whole chat group; passing null makes the next getChatFrags build a fresh
     * default group.
     */
    public void setChatFlags(ChatFlags chatFlags) {
        this.chatFlags = chatFlags;
    }

    /**
     * Builds a default ChatFlags on first call and stores it, so repeated calls return the same
     * object until setChatFlags replaces it.
     */
    public ChatFlags getChatFrags() {
        if (chatFlags == null) {
            chatFlags = new ChatFlags();
        }
        return chatFlags;
    }

    /**
     * Non-static inner class, so a ComponentFlags can only be created with an enclosing
     * MXUIFeatureCustomizeConfigure; the field initializer above does that for each instance.
     */
    public class ComponentFlags {
        /**
         * Private and starts false, while the other component switches are public and mostly start
         * true.
         */
        private boolean binderChatEnabled = false;
        public boolean filesEnabled = true;
        public boolean todoEnabled = true;
        public boolean meetEnabled = true;
        public boolean isTabletEnabled = false;
        public boolean searchInBinderEnabled = true;
        public boolean bindersSettingEnabled = true;
    }

    /**
     * Static nested, so callers can build one themselves without an outer instance and pass it to
     * setChatFlags.
     */
    public static class ChatFlags {
        public boolean binderCreationFeedEnabled = true;
    }

    /**
     * Inner class like ComponentFlags; every switch starts true except the private
     * documentScanEnabled, which starts false.
     */
    public class AddFileFlags {
        public boolean noteEnabled = true;
        public boolean whiteBoardEnabled = true;

        public boolean galleryEnabled = true;
        public boolean cameraEnabled = true;

        public boolean webClipEnabled = true;
        public boolean binderPageEnabled = true;

        public boolean localSDCardEnabled = true;
        public boolean moreEnabled = true;
        public boolean locationEnabled = true;
        private boolean documentScanEnabled = false;
        public boolean addFileEnabled = true;
    }

    /**
     * Static nested, so a MeetFlags can also be built on its own without the shared instance.
     */
    public static class MeetFlags {
        public boolean telephonyEnabled = true;
        public boolean voiceIPEnabled = true;
        public boolean videoEnabled = true;
        public boolean shareScreenEnabled = true;
        public boolean shareDocumentEnabled = true;
        public boolean meetRecordingEnabled = true;
        /**
         * Private and false, unlike most meeting switches, which are public.
         */
        private boolean scheduleMeetEnabled = false;
        public boolean autoJoinVOIP = false;
        public boolean autoStartVideo = false;
        public boolean inviteParticipants = true;
        public boolean inviteForAttendee = true;
        public boolean inviteViaSMS = true;
        private boolean inviteViaEmail = true;
        public boolean meetLinkEnabled = true;
        public boolean enableAnnotateOfPartcipants = true;
        /**
         * Still public and still printed by toString, so code that reads it keeps working.
         */
        @Deprecated
        public boolean hasParticipantsList = true;
        public boolean attendeeJoinMeetMuted = false; // whether an attendee joins the Meet muted
        public boolean hasUnmuteForAttendee = true; //The unmute button is visible or not for attendee;UnmuteByAttendee
        public boolean hasVideoForAttendee = true; //The video button is visible or not for attendee
        public boolean unMuteAttendeeForHostEnabled = false; //The “Mute all” is visible or not for Host;UnmuteByHost
        public boolean unMuteAttendeeForPresenter = false; //The “Mute all” is visible or not for Presenter;UnmuteByPresenter
        public boolean supportMeetFloatMode = true;
        public boolean clipMeetScreenEnabled = true; // clip screen to binder for Meet
        public boolean saveMeetFileEnabled = true;
        public boolean chatDisabled = false;
        public boolean participantPanelDisabled = false;
        public boolean ringCallEnabled = true;
        public boolean hideMeetID = false;

        /**
         * Lists every field by name with commons-lang ToStringBuilder, including the private
         * scheduleMeetEnabled and inviteViaEmail, so their values show up in logs.
         */
        @Override
        public String toString() {
            return new ToStringBuilder(this)
                    .append("telephonyEnabled", telephonyEnabled)
                    .append("voiceIPEnabled", voiceIPEnabled)
                    .append("videoEnabled", videoEnabled)
                    .append("shareScreenEnabled", shareScreenEnabled)
                    .append("shareDocumentEnabled", shareDocumentEnabled)
                    .append("meetRecordingEnabled", meetRecordingEnabled)
                    .append("scheduleMeetEnabled", scheduleMeetEnabled)
                    .append("autoJoinVOIP", autoJoinVOIP)
                    .append("autoStartVideo", autoStartVideo)
                    .append("inviteParticipants", inviteParticipants)
                    .append("inviteForAttendee", inviteForAttendee)
                    .append("inviteViaSMS", inviteViaSMS)
                    .append("inviteViaEmail", inviteViaEmail)
                    .append("meetLinkEnabled", meetLinkEnabled)
                    .append("enableAnnotateOfPartcipants", enableAnnotateOfPartcipants)
                    .append("hasParticipantsList", hasParticipantsList)
                    .append("attendeeJoinMeetMuted", attendeeJoinMeetMuted)
                    .append("hasUnmuteForAttendee", hasUnmuteForAttendee)
                    .append("hasVideoForAttendee", hasVideoForAttendee)
                    .append("unMuteAttendeeForHostEnabled", unMuteAttendeeForHostEnabled)
                    .append("unMuteAttendeeForPresenter", unMuteAttendeeForPresenter)
                    .append("supportMeetFloatMode", supportMeetFloatMode)
                    .append("clipMeetScreenEnabled", clipMeetScreenEnabled)
                    .append("saveMeetFileEnabled", saveMeetFileEnabled)
                    .append("chatDisabled", chatDisabled)
                    .append("participantPanelDisabled", participantPanelDisabled)
                    .append("ringCallEnabled", ringCallEnabled)
                    .append("hideMeetID", hideMeetID)
                    .toString();
        }
    }

    public class ShareFlags {
        public boolean publicLinkEnabled = true;
        public boolean openInEnabled = true;
        public boolean saveToCameraRollsEnabled = true;
        public boolean downloadEnabled = true;
    }

    /**
     * Inner class whose email domain is private, so callers outside this file cannot read or
     * change it directly.
     */
    public class BinderSettingFlags {
        public boolean binderEmailAddressEnabled = true;
        private String binderEmailDomain = "binder.example";
        public boolean binderDuplicateEnabled = true;
    }
}
