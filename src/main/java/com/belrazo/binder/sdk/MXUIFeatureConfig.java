/*
 * Answers, for the UI, whether each binder, add-file, share and meet feature should be shown, by
 * ANDing several independent sources. These sources are the Branding singleton, the flag groups of
 * the MXUIFeatureCustomizeConfigure singleton, the remote meet-tag flags of MXUIMeetTagConfig,
 * user capabilities from UserCapUtil, and, for meet features, the session config of the meet
 * controller registered for the current meet id. Every method is static, keeps no state and
 * re-reads all singletons on each call, so results follow the latest config without any caching.
 * Several checks call others, such as auto-join VoIP through hasVOIP or document sharing through
 * isAddFilesEnable.
 */
package com.belrazo.binder.sdk;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

/**
 * Static-only holder; nothing needs to be constructed or initialised here before its checks are
 * called.
 */
public class MXUIFeatureConfig {

    /**
     * Files tab
     */
    public static boolean hasFilesTab() {
        return MXUIFeatureCustomizeConfigure.getInstance().getComponentFlags().filesEnabled;
    }

    /**
     * Todo tab
     */
    public static boolean hasTodoTab() {
        // Both the branding and the customize flag must allow the tab; either one alone can hide
        // it.
        return Branding.getInstance().hasTodo() && MXUIFeatureCustomizeConfigure.getInstance().getComponentFlags().todoEnabled;
    }

    /**
     * Meet tab
     */
    public static boolean hasMeetTab() {
        return Branding.getInstance().hasStartMeetFromBinder() &&  MXUIFeatureCustomizeConfigure.getInstance().getComponentFlags().meetEnabled;
    }

    /**
     * Search in binder
     */
    public static boolean hasSearchInBinder() {
        return MXUIFeatureCustomizeConfigure.getInstance().getComponentFlags().searchInBinderEnabled;
    }

    /**
     * Binder setting
     */
    public static boolean hasBinderSetting() {
        return Branding.getInstance().hasBinderOption() && MXUIFeatureCustomizeConfigure.getInstance().getComponentFlags().bindersSettingEnabled;
    }

    /**
     * Tablet UI
     */
    public static boolean isTablet() {
        return MXUIFeatureCustomizeConfigure.getInstance().getComponentFlags().isTabletEnabled;
    }

    /**
     * Add a note
     */
    public static boolean hasAddNote() {
        // Each add-file check tests one bit of the branding add-file mask and a matching customize
        // flag. For example, with mask 0x0A this bit (8) is set, so only noteEnabled decides.
        return ((Branding.getInstance().getAddFileFeatureMask() & 8) != 0) && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().noteEnabled;
    }

    /**
     * Add white board to binder
     */
    public static boolean hasAddWhiteBoard() {
        // Uses bit 1 of the same mask. With mask 0x0A this bit is clear, so the method returns
        // false whatever whiteBoardEnabled says.
        return ((Branding.getInstance().getAddFileFeatureMask() & 1) != 0) && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().whiteBoardEnabled;
    }

    /**
     * Add file from local SD card
     */
    public static boolean hasAddFromLocalSD() {
        // No branding bit is tested, so only the customize flag decides.
        return true && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().localSDCardEnabled;
    }

    /**
     * Add file from local gallery
     */
    public static boolean hasAddFromGallery() {
        // Bit 2 of the add-file mask.
        return ((Branding.getInstance().getAddFileFeatureMask() & 2) != 0) && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().galleryEnabled;
    }

    /**
     * Add photo from camera
     */
    public static boolean hasAddFromCamera() {
        // Bit 4 of the add-file mask.
        return ((Branding.getInstance().getAddFileFeatureMask() & 4) != 0) && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().cameraEnabled;
    }

    /**
     * Add file from WebClip
     */
    public static boolean hasAddFromWebClip() {
        // Bit 0x2000 of the add-file mask.
        return ((Branding.getInstance().getAddFileFeatureMask() & 0x2000) != 0) && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().webClipEnabled;
    }

    /**
     * Add file from Binder Page File
     */
    public static boolean hasAddFromBinderPage() {
        // Bit 0x20 of the add-file mask.
        return ((Branding.getInstance().getAddFileFeatureMask() & 0x20) != 0) && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().binderPageEnabled;
    }

    /**
     * Add file from desktop
     */
    public static boolean hasAddFromDesktop() {
        // Bit 0x10 of the mask, but the second condition comes from a Flaggr resource flag rather
        // than the customize add-file flags.
        return ((Branding.getInstance().getAddFileFeatureMask() & 0x10) !=0) && Flaggr.getInstance().isEnabled(R.bool.file_import_entry_desktop);
    }

    /**
     * Add file from More
     */
    public static boolean hasAddFileMore() {
        return true && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().moreEnabled;
    }

    public static boolean isAddFilesEnable() {
        // Master add-file switch; hasShareDocument also depends on it, so turning it off hides
        // document sharing in meets too.
        return Branding.getInstance().hasAddFile() && MXUIFeatureCustomizeConfigure.getInstance().getAddFileFlags().addFileEnabled;
    }

    /**
     * Telephony
     */
    public static boolean hasTelephony() {
        // Stays false when the Flaggr disable_telephony flag is on, skipping every other source.
        boolean ret = false;
        if (!Flaggr.getInstance().isEnabled(R.bool.disable_telephony)) {
            boolean flag0 = Branding.getInstance().hasMeetTelephony();
            // Remote tag convention shared by the meet checks: 2 leaves the decision to the local
            // sources, 0 allows the feature, and any other value blocks it.
            int remoteEnableStatus = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasAudio;
            boolean flag1 = UserCapUtil.getAllowMeetTelephony();
            // During a live meet the meet owner's permission is required as well as the user's
            // own.
            if (LiveMeetManager.isMeetInProgress()) {
                flag1 = flag1 && UserCapUtil.getMeetOwnerAllowMeetTelephony();
            }
            boolean localRet = flag1 && flag0;
            // Looks up the session controller registered under the current meet id. When none is
            // registered (null), the session config step is skipped and does not veto.
            MeetSessionControllerImpl meetController = (MeetSessionControllerImpl) ActionListenerManager
                    .getInstance().getObject(LiveMeetManager.getInst().getMeetId(),
                            "MeetSessionController");
            if (meetController != null) {
                localRet = localRet && meetController.getMeetSessionConfig().isTelephonyEnabled();
            }

            // With status 2 the result includes the session-config check. For example, branding
            // and capabilities allow it but the session config disables telephony, giving false.
            if (remoteEnableStatus == 2) {
                ret = localRet;
            } else {
                // the meet session config is not consulted here
                ret = flag1 && flag0 && (remoteEnableStatus == 0);
            }
        }

        return ret;
    }


    /**
     * VOIP
     */
    public static boolean hasVOIP() {
        // VoIP needs both the branding meet-audio and meet-VoIP switches.
        boolean flag0 = Branding.getInstance().hasMeetAudio() && Branding.getInstance().hasMeetVoIP();
        int remoteEnableStatus = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasAudio;
        boolean flag1 = UserCapUtil.getAllowMeetVOIP();
        // During a live meet the owner must also allow VoIP.
        if (LiveMeetManager.isMeetInProgress()) {
            flag1 = flag1 && UserCapUtil.getMeetOwnerAllowMeetVOIP();
        }
        boolean localRet = flag1 && flag0;
        MeetSessionControllerImpl meetController = (MeetSessionControllerImpl) ActionListenerManager
                .getInstance().getObject(LiveMeetManager.getInst().getMeetId(),
                        "MeetSessionController");
        // Unlike hasTelephony, the session-config veto applies in both branches of the remote
        // check below.
        if (meetController != null) {
            localRet = localRet && meetController.getMeetSessionConfig().isVoIPEnabled();
        }
        if (remoteEnableStatus == 2) { //there is remote meet tag
            return localRet;
        }
        // Any status other than 0 or 2 disables VoIP. For example, status 1 gives false even when
        // localRet is true.
        return localRet && (remoteEnableStatus == 0);
    }

    /**
     * Video
     */
    public static boolean hasVideo() {
        boolean ret;
        // Video has no user-capability check, only branding, session config and the remote tag.
        boolean flag = Branding.getInstance().hasMeetVideo();
        int remoteEnableStatus = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasVideo;
        boolean localRet = flag ;
        MeetSessionControllerImpl meetController = (MeetSessionControllerImpl) ActionListenerManager
                .getInstance().getObject(LiveMeetManager.getInst().getMeetId(),
                        "MeetSessionController");
        if (meetController != null) {
            // A registered controller whose session config disables video vetoes it.
            localRet = localRet && meetController.getMeetSessionConfig().isVideoEnabled();
        }
        if (remoteEnableStatus == 2) { //there is remote meet tag
            ret = localRet;
        } else {
            // With status 0 the local result passes through; any other non-2 value yields false.
            ret =localRet && (remoteEnableStatus == 0);
        }
        return ret;
    }

    /**
     * Share Screen
     */
    public static boolean hasShareScreen() {
        boolean ret;
        // Screen sharing reads the customize meet flags rather than the session config, so a
        // running meet's controller has no effect here.
        boolean flag = Branding.getInstance().hasScreenShare();
        int remoteEnableStatus = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasSharing;
        if (remoteEnableStatus == 2) { //there is remote meet tag
            ret = flag && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareScreenEnabled;
        } else {
            // Status 0 is required here; with status 2 only branding and the customize flag
            // decide.
            ret = flag && (remoteEnableStatus == 0) && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareScreenEnabled;
        }
        return ret;
    }

    /**
     * Share document
     */
    public static boolean hasShareDocument() {
        boolean ret;
        boolean flag = true;
        // Document sharing uses the remote sharing-files tag and no branding switch.
        int remoteEnableStatus = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasSharingFiles;
        if (remoteEnableStatus == 2) { //there is remote meet tag
            // Also requires the general add-file switch, so a binder without add-file cannot share
            // documents in a meet.
            ret = flag && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareDocumentEnabled &&
                    isAddFilesEnable();
        } else {
            ret = flag && (remoteEnableStatus == 0) &&
                    MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().shareDocumentEnabled &&
                    isAddFilesEnable();
        }

        return ret;
    }

    /**
     * Meet recording
     */
    public static boolean hasMeetRecording() {
        boolean ret;
        boolean productFlag = true;
        // Recording has no remote-tag check; the user capability, the owner capability during a
        // live meet, and the session config decide.
        boolean usrRole = UserCapUtil.getAllowMeetRecording();
        if (LiveMeetManager.isMeetInProgress()) {
            usrRole = usrRole && UserCapUtil.getMeetOwnerAllowMeetRecording();
        }
        MeetSessionControllerImpl meetController = (MeetSessionControllerImpl) ActionListenerManager
                .getInstance().getObject(LiveMeetManager.getInst().getMeetId(),
                        "MeetSessionController");
        if (meetController != null) {
            // With a registered controller, its session config can veto recording; without one,
            // capabilities alone decide.
            ret = (productFlag && usrRole && meetController.getMeetSessionConfig().isRecordingEnabled());
        } else {
            ret = (productFlag && usrRole);
        }

        return ret;
    }

    /**
     * Invite participants during a meet
     */
    public static boolean hasInviteParticipant() {
        boolean ret;
        boolean flag = true;
        // Invite starts enabled and can only be narrowed by the session config and the remote tag.
        int remoteEnableStatus = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasInviteParticipants;
        boolean localRet =  flag ;
        MeetSessionControllerImpl meetController = (MeetSessionControllerImpl) ActionListenerManager
                .getInstance().getObject(LiveMeetManager.getInst().getMeetId(),
                        "MeetSessionController");
        if(meetController != null ){
            // Session config veto for inviting participants.
            localRet = localRet && meetController.getMeetSessionConfig().isInviteParticipantEnabled();
        }
        if (remoteEnableStatus == 2) { //there is remote meet tag
            ret = localRet;
        } else {
            // Status 0 keeps the local result; other non-2 values block invites.
            ret = (localRet && (remoteEnableStatus == 0));
        }
        return ret;
    }

    /**
     * Remote Config invite for attendee
     */
    public static boolean hasInviteForAttendee() {
        boolean ret;
        boolean flag = true;
        // Reads its own remote tag field and additionally calls hasInviteParticipant, which reads
        // the invite-participants tag. Both tags must permit the action.
        int remoteEnableStatus = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasInviteForAttendee;
        if (remoteEnableStatus == 2) { //there is remote meet tag
            ret = flag && hasInviteParticipant() && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteForAttendee;
        } else {
            // All of invite-participant, the customize inviteForAttendee flag and status 0 are
            // required.
            ret = (flag && hasInviteParticipant() && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteForAttendee && (remoteEnableStatus == 0));
        }

        return ret;
    }

    /**
     * Auto Join VOIP
     */
    public static boolean hasAutoJoinVOIP() {
        boolean ret = false;
        // Auto-join is considered only when VoIP itself is available; otherwise the result stays
        // false.
        if(hasVOIP()) {
            // Branding exposes a disable switch, so it is negated to get an enable flag.
            boolean flag = !Branding.getInstance().disableAutoJoinMeetAudio();
            int remoteEnableStatus = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasAutoJoinMeet;
            boolean localRet = flag ;
            MeetSessionControllerImpl meetController = (MeetSessionControllerImpl) ActionListenerManager
                    .getInstance().getObject(LiveMeetManager.getInst().getMeetId(),
                            "MeetSessionController");
            if (meetController != null) {
                // Session config can turn auto-join off for this meet.
                localRet = localRet && meetController.getMeetSessionConfig().isAutoJoinVoIPEnabled();
            }
            if (remoteEnableStatus == 2) { //there is remote meet tag
                ret = localRet;
            } else {
                // Same remote-tag rule: 0 keeps localRet, 2 is handled above, and anything else
                // gives false.
                ret = (localRet && (remoteEnableStatus == 0));
            }
        }

        return ret;
    }

    /**
     * Auto Start Video
     */
    public static boolean hasAutoStartVideo() {
        boolean ret = false;
        // Requires video first. The result then starts false and becomes true only through the
        // session config.
        if(hasVideo()) {
            MeetSessionControllerImpl meetController = (MeetSessionControllerImpl) ActionListenerManager
                    .getInstance().getObject(LiveMeetManager.getInst().getMeetId(),
                            "MeetSessionController");
            // With no registered controller, auto-start video stays false even when video is
            // available.
            if (meetController != null) {
                ret = ret || meetController.getMeetSessionConfig().isAutoStartVideoEnabled();
            }
        }
        return ret;
    }

    /**
     * Auto Start DS or Share Screen
     */
    public static boolean hasAutoStartDS() {
        return hasShareScreen() && false;
    }

    /**
     * Auto Share File
     */
    public static boolean hasAutoShareFile() {
        return false;
    }

    /**
     * Auto Share Whiteboard
     */
    public static boolean hasAutoShareWhiteboard() {
        return false;
    }

    /**
     * Auto Recording
     */
    public static boolean hasAutoRecording() {
        boolean ret = false;
        // Auto-recording is checked only when recording is allowed at all.
        if(hasMeetRecording()) {
            boolean flag = true;
            // The remote status comes from a tag-name lookup rather than a field of the remote
            // flags object, but it follows the same 0/2 convention.
            int remoteEnableStatus = MXUIMeetTagConfig.getInstance().getMeetSettingsByTag("START_WITH_RECORDING");
            boolean localRet = flag ;
            MeetSessionControllerImpl meetController = (MeetSessionControllerImpl) ActionListenerManager
                    .getInstance().getObject(LiveMeetManager.getInst().getMeetId(),
                            "MeetSessionController");
            if (meetController != null) {
                // Session config veto for starting with recording.
                localRet = localRet && meetController.getMeetSessionConfig().isAutoRecordingEnabled();
            }

            if (remoteEnableStatus == 2) { //there is remote meet tag
                ret = localRet;
            } else {
                ret = (localRet && (remoteEnableStatus == 0));
            }
        }
        return ret;
    }

    /**
     * Invite via SMS
     */
    public static boolean hasInviteViaSMS() {
        // SMS invites need invite permission, meet-link availability and the customize SMS flag;
        // the first two each consult the session controller.
        return hasInviteParticipant() && hasMeetLink() && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().inviteViaSMS;
    }

    /**
     * Meet Link
     */
    public static boolean hasMeetLink() {
        // With a registered controller the session config decides alone; otherwise the customize
        // meetLinkEnabled flag is the fallback.
        MeetSessionControllerImpl meetController = (MeetSessionControllerImpl)ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        return meetController != null ? meetController.getMeetSessionConfig().isMeetLinkEnabled() : MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().meetLinkEnabled;
    }

    /**
     * Meet ID
     */
    public static boolean hasMeetID() {
        MeetSessionControllerImpl meetController = (MeetSessionControllerImpl)ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        // Defaults to shown when no controller is registered for the current meet id.
        return meetController != null ? meetController.getMeetSessionConfig().isMeetIDEnabled() : true;
    }

    /**
     * Participants Annotate features towards shared content
     */
    public static boolean hasAnnotateOfParticipants() {
        boolean ret;
        boolean productFlag = true;
        // Attendee annotation reads the customize meet flag and the remote tag, with no
        // session-config check.
        int remoteEnableStatus = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().enableAttendeeAnnotate;
        if(remoteEnableStatus == 2) { //there is remote meet tag
            ret = productFlag && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().enableAnnotateOfPartcipants;
        } else {
            // Status 0 is required outside the status-2 case.
            ret = productFlag && MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().enableAnnotateOfPartcipants
                && (remoteEnableStatus == 0);
        }
        return ret;
    }

    /**
     * Meeting Participants
     */
    public static boolean hasParticipantsList() {
        boolean ret;
        boolean productFlag = true;
        // This remote field is a disabled-style tag, so outside status 2 the check requires a
        // non-zero value. For example, 0 hides the panel, 1 shows it, and 2 defers to the
        // customize flag.
        int remoteEnableStatus = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().participantPanelDisabled;
        if(remoteEnableStatus == 2) { //there is remote meet tag
            // The customize flag is also disabled-style and is negated to get visibility.
            ret = productFlag &&  !MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().participantPanelDisabled;
        } else {
            ret = productFlag && !MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().participantPanelDisabled &&
                (remoteEnableStatus !=0);
        }
        return ret;
    }

    /**
     * Chat during meet
     */
    public static boolean hasChat() {
        // Only the customize chatDisabled flag decides meet chat; no branding or remote tag is
        // read.
        boolean ret =  !MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().chatDisabled;
        return ret;
}

    /**
     * Share from Public Link
     */
    public static boolean hasShareFromPublicLink() {
        boolean ret;
        boolean productFlag = true;
        // Only the customize share flag decides public-link sharing.
        ret = productFlag && MXUIFeatureCustomizeConfigure.getInstance().getShareFlags().publicLinkEnabled;
        return ret;
    }

    /**
     * Open In
     */
    public static boolean hasShareFromOpenIn() {
        boolean ret;
        boolean productFlag = true;
        // Only the customize share flag decides Open In.
        ret = productFlag && MXUIFeatureCustomizeConfigure.getInstance().getShareFlags().openInEnabled;
        return ret;
    }

    /**
     * Save to Camera Rolls
     */
    public static boolean hasShareFromSaveToCameraRolls() {
        boolean ret;
        boolean productFlag = true;
        // Only the customize share flag decides saving to the camera roll.
        ret = productFlag && MXUIFeatureCustomizeConfigure.getInstance().getShareFlags().saveToCameraRollsEnabled;
        return ret;
    }

    /**
     * Download
     */
    public static boolean hasDownload() {
        boolean ret;
        boolean productFlag = true;
        // Only the customize share flag decides download.
        ret = productFlag && MXUIFeatureCustomizeConfigure.getInstance().getShareFlags().downloadEnabled;
        return ret;
    }

    /**
     * Binder Email Address option
     */
    public static boolean hasEmailAddressOption() {
        boolean ret;
        // Needs the branding email-address switch as well as the binder-setting flag.
        boolean productFlag = Branding.getInstance().hasBinderEmailAddress();
        ret = productFlag && MXUIFeatureCustomizeConfigure.getInstance().getBinderSettingFlags().binderEmailAddressEnabled;
        return ret;
    }

    /**
     * Binder Duplicate option
     */
    public static boolean hasBinderDuplicationOption() {
        boolean ret;
        boolean productFlag = true;
        // Only the binder-setting flag decides duplication.
        ret = productFlag && MXUIFeatureCustomizeConfigure.getInstance().getBinderSettingFlags().binderDuplicateEnabled;
        return ret;
    }

    /**
     * Binder On line indicator
     */
    public static boolean hasOnLineIndicator() {
        // Branding alone decides the online indicator.
        return Branding.getInstance().hasOnLineIndicator();
    }

    /**
     * Whether attendee can unmute himself
     */
    public static boolean hasUnmuteForAttendee() {
        boolean ret;
        boolean flag = true;
        // Attendee self-unmute uses its own remote tag field together with the session config.
        int remoteEnableStatus = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasUnmuteForAttendee;
        boolean localRet = flag;
        MeetSessionControllerImpl meetController = (MeetSessionControllerImpl) ActionListenerManager
                .getInstance().getObject(LiveMeetManager.getInst().getMeetId(),
                        "MeetSessionController");
        if (meetController != null) {
            // Session config veto for attendee unmute.
            localRet = localRet && meetController.getMeetSessionConfig().isUnmuteByAttendeeEnabled();
        }
        if (remoteEnableStatus == 2) { //there is remote meet tag
            ret = localRet;
        } else {
            // Status 0 keeps the local result; other non-2 values forbid self-unmute.
            ret = (localRet && (remoteEnableStatus == 0));
        }
        return ret;
    }

    /**
     * Whether attendee should join VoIP with muting
     */
    public static boolean joinMeetWithMuted() {
        // Unlike most meet checks there is no status-2 branch here: only status 0 can make
        // attendees join muted, so 2 gives false.
        int remoteEnableStatus = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().attendeeJoinMeetMuted;
        boolean localEnabled = false;
        MeetSessionControllerImpl meetController = (MeetSessionControllerImpl) ActionListenerManager
                .getInstance().getObject(LiveMeetManager.getInst().getMeetId(),
                        "MeetSessionController");
        if(meetController != null ) {
            // With a controller, both its session config and status 0 are required. For example,
            // config true and status 2 give false.
            localEnabled = meetController.getMeetSessionConfig().isAttendeeJoinVoIPMutedEnabled() && (remoteEnableStatus == 0);
        } else {
            // Without a controller, status 0 alone decides.
            localEnabled = (remoteEnableStatus == 0);
        }
        return localEnabled;
    }

    /**
     * Whether attendee can start his video
     */
    public static boolean hasVideoForAttendee() {
        boolean ret = false;
        // Attendee video is considered only when meet video is available.
        if(hasVideo()) {
            boolean localRet =  true;
            int remoteEnableStatus = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().hasVideoForAttendee;

            MeetSessionControllerImpl meetController = (MeetSessionControllerImpl) ActionListenerManager
                    .getInstance().getObject(LiveMeetManager.getInst().getMeetId(),
                            "MeetSessionController");
            if (meetController != null) {
                // Session config can stop attendees from activating the camera.
                localRet = localRet && meetController.getMeetSessionConfig().isActivateCameraByAttendeeEnabled();
            }

            if (remoteEnableStatus == 2) { //there is remote meet tag
                ret = localRet;
            } else {
                // Status 0 keeps the local result; any other non-2 value blocks attendee video.
                ret = (localRet && (remoteEnableStatus == 0));
            }
        }
        return ret;
    }

    /**
     * Whether the presenter can unmute attendee
     */
    public static boolean hasUnMuteAttendeeForPresenter() {
        // Same shape as joinMeetWithMuted: only status 0 enables, with no status-2 pass-through.
        int remoteEnableStatus = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().unMuteAttendeeForPresenter;

        boolean localEnabled = false;
        MeetSessionControllerImpl meetController = (MeetSessionControllerImpl) ActionListenerManager
                .getInstance().getObject(LiveMeetManager.getInst().getMeetId(),
                        "MeetSessionController");
        if(meetController != null ) {
            // With a controller, both the presenter-unmute setting and status 0 are needed.
            localEnabled = meetController.getMeetSessionConfig().isUnmuteByPresenterEnabled() && (remoteEnableStatus == 0);
        } else {
            localEnabled = (remoteEnableStatus == 0);
        }

        return localEnabled;
    }
    /**
     * Whether the host can unmute attendee
     */
    public static boolean hasUnMuteAttendeeForHost() {
        // Host variant of the same rule; only status 0 can enable it.
        int remoteEnableStatus = MXUIMeetTagConfig.getInstance().getRemoteMeetTagFlags().unMuteAttendeeForHost;
        boolean localEnabled = false;
        MeetSessionControllerImpl meetController = (MeetSessionControllerImpl) ActionListenerManager
                .getInstance().getObject(LiveMeetManager.getInst().getMeetId(),
                        "MeetSessionController");
        if(meetController != null ) {
            // With a controller, both the host-unmute setting and status 0 are needed.
            localEnabled = meetController.getMeetSessionConfig().isUnmuteByHostEnabled() && (remoteEnableStatus == 0);
        } else {
            localEnabled = (remoteEnableStatus == 0);
        }

        return localEnabled;
    }

    /**
     * Create Clip from meet
     */
    public static boolean hasClipMeetScreen() {
        MeetSessionControllerImpl meetController = (MeetSessionControllerImpl) ActionListenerManager
                .getInstance().getObject(LiveMeetManager.getInst().getMeetId(),
                        "MeetSessionController");
        // Defaults to allowed when no controller is registered for the current meet id.
        return meetController != null ? meetController.getMeetSessionConfig().isClipMeetScreenEnabled() : true;
    }

    /**
     * Save files to Binder
     */
    public static boolean hasSaveMeetFile() {
        MeetSessionControllerImpl meetController = (MeetSessionControllerImpl) ActionListenerManager
                .getInstance().getObject(LiveMeetManager.getInst().getMeetId(),
                        "MeetSessionController");
        // Defaults to allowed when no controller is registered for the current meet id.
        return meetController != null ? meetController.getMeetSessionConfig().isSaveMeetFilesEnabled() : true;
    }

    /**
     * Import from another binder
     */
    public static boolean hasImportFromAnotherBinder(ChatControllerImpl chatController) {
        // Branding copy/move permission is the baseline; the chat config can only narrow it.
        boolean flag0 = Branding.getInstance().hasCopyMoveToAnotherBinder();
        boolean localRet = flag0;
        // A null controller or a null chat config skips the chat-level check, leaving branding
        // alone to decide.
        if(chatController != null && chatController.getChatConfig() != null) {
            localRet  = localRet && chatController.getChatConfig().isImportFromOtherChatEnabled();
        }

        return localRet;
    }
}
