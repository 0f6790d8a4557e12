/*
 * Exposes one meeting roster entry as a Participant by reading named properties of its binder item
 * through the UserObject property getters. Audio and video states are built from several boolean
 * properties and mapped onto the Participant enums. The local user's VoIP state is the exception:
 * it comes from a field set by setSelfVoipStatus. Tag, invite state and update types arrive as
 * integers and are mapped here, and unknown or unparsable values fall back to a default. The team
 * object is cached and rebuilt only when the team id changes.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.Participant;

import org.apache.commons.lang3.StringUtils;

public class SessionRoster extends UserObject implements Participant {

    /**
     * Bit flags packed into the update_types property; getUpdatedType tests them in the order
     * VoIP, telephony, video, tag.
     */
    private final int typeNone = 0;
    private final int typeVoip = 1;
    private final int typeTelephony = 2;
    private final int typeVideo = 4;
    private final int typeTag = 8;

    /**
     * Maps the integer invite_response property to a state.
     */
    public enum InviteState {
        WAIT_FOR_RESPONSE(0),
        NO_RESPONSE(1),
        JOINED(2);

        int state;

        InviteState(int v) {
            state = v;
        }

        public int getState() {
            return state;
        }

        /**
         * Linear search over the constants by numeric state. Any value without a match, such as 5,
         * yields WAIT_FOR_RESPONSE instead of throwing, unlike Enum.valueOf(String).
         */
        public static InviteState valueOf(int v) {
            for (InviteState s : InviteState.values()) {
                if (s.getState() == v) {
                    return s;
                }
            }
            return WAIT_FOR_RESPONSE;
        }
    }

    /**
     * Only consulted when isMyself is true; it stays None until setSelfVoipStatus is called.
     */
    private Participant.VoipStatus selfVoipStatus = Participant.VoipStatus.None;
    private Participant.CallInStatus callInStatus = Participant.CallInStatus.None;

    public enum UpdatedType {None, Voip, Telephony, Video, Tag}

    private UserTeam team;

    public SessionRoster(MxBinderSdk sdk, String bId, String objectId) {
        super(bId, objectId);
    }

    /**
     * Reads the participant id of a roster item without building a SessionRoster; returns null
     * when any argument is null.
     */
    public static String itemId2ParticipantId(MxBinderSdk sdk, String binderId, String sRosterId) {
        if (sdk != null && binderId != null && sRosterId != null) {
            return sdk.getPropertyStringValue(binderId, sRosterId, "id");
        }
        return null;
    }

    @Override
    public String getParticipantId() {
        return getProperty("id");
    }

    @Override
    public boolean isMyself() {
        return getPropertyBoolValue("is_myself");
    }

    @Override
    public String getOrgId() {
        return getProperty("org_id");
    }

    @Override
    public int getTag() {
        // A missing or non-numeric roster_tag makes Integer.valueOf throw NumberFormatException,
        // null included. The exception is swallowed, so the tag reads as 0.
        String tag = getProperty("roster_tag");
        int iTag = 0;
        try {
            iTag = Integer.valueOf(tag);
        } catch (NumberFormatException e) {

        }
        return iTag;
    }

    @Override
    public boolean isPureCallinUser() {
        return getPropertyBoolValue("is_pure_telephony_roster");
    }

    @Override
    public Participant.VoipStatus getVoipStatus() {
        // For the local user the stored field wins. For others, being outside the VoIP channel
        // gives None regardless of the mute flag; otherwise the mute flag picks Mute or Unmute.
        return isMyself() ? selfVoipStatus : (!isInVoipChannel()) ? Participant.VoipStatus.None : (isVoipMuted() ? Participant.VoipStatus.Mute : Participant.VoipStatus.Unmute);
    }

    @Override
    public Participant.CallInStatus getCallInStatus() {
        // Same pattern as VoIP but with no self override: channel membership is checked first,
        // then the telephony mute flag.
        return (!isInTelephonyChannel()) ? Participant.CallInStatus.None : (isTelephonyMuted() ? Participant.CallInStatus.Mute : Participant.CallInStatus.Unmute);
    }

    public void setSelfVoipStatus(VoipStatus selfVoipStatus) {
        this.selfVoipStatus = selfVoipStatus;
    }

    @Override
    public Participant.VideoStatus getVideoStatus() {
        // Broadcast only matters inside the video channel: in and broadcasting gives InCameraOn,
        // in and not broadcasting gives InCameraOff, and out gives NotIn.
        return isInVideoChannel() ? (isVideoBroadcasting() ? Participant.VideoStatus.InCameraOn : Participant.VideoStatus.InCameraOff)  : Participant.VideoStatus.NotIn;
    }

    public UpdatedType getUpdatedType() {
        // Only one type is reported even when several bits are set. With update_types 6 (telephony
        // 2 plus video 4) the VoIP test fails and Telephony is returned, so Video is not reported.
        // A value with none of the four bits, such as 16, falls through to None.
        int updateTypes = getPropertyIntValue("update_types");
        if(updateTypes == typeNone) return UpdatedType.None;
        else if((updateTypes & typeVoip) == 1) return UpdatedType.Voip;
        else if((updateTypes & typeTelephony) == typeTelephony) return UpdatedType.Telephony;
        else if((updateTypes & typeVideo) == typeVideo) return UpdatedType.Video;
        else if((updateTypes & typeTag) == typeTag) return UpdatedType.Tag;
        return UpdatedType.None;
    }

    public boolean isAudioStateChanged() {
        // True for either audio path. A roster whose only set bits are video or tag reports false,
        // but one with VoIP and video bits reports true because VoIP wins in getUpdatedType.
        UpdatedType updatedType = getUpdatedType();
        return updatedType == UpdatedType.Voip || updatedType == UpdatedType.Telephony;
    }

    public boolean isInVoipChannel() {
        return getPropertyBoolValue("is_in_voip_session");
    }

    public String getTimeZone() {
        return getProperty("time_zone");
    }

    public boolean isInTelephonyChannel() {
        return getPropertyBoolValue("is_in_telephony_Session");
    }

    public boolean isTelephonyMuted() {
        return getPropertyBoolValue("is_telephone_muted");
    }

    public boolean isVoipMuted() {
        return getPropertyBoolValue("is_voip_muted");
    }

    public boolean isInVideoChannel() {
        return getPropertyBoolValue("is_in_video_session");
    }

    public boolean isVideoBroadcasting() {
        return getPropertyBoolValue("is_broadcast");
    }

    @Override
    public boolean isOnline() {
        return getPropertyBoolValue("isonline");
    }

    public boolean isPresenter() {
        return getPropertyBoolValue("is_presenter");
    }

    public boolean isHost() {
        return getPropertyBoolValue("is_host");
    }

    public boolean isRosterOnline() {
        return getPropertyBoolValue("isonline");
    }

    public boolean isRosterDeleted() {
        return getPropertyBoolValue("is_deleted");
    }

    public boolean isTeamRoster() {
        return getPropertyBoolValue("is_team");
    }

    public UserTeam getTeam() {
        // The cached UserTeam is reused while the team id stays the same and replaced when it
        // changes; an empty id clears the cache and returns null. The team is anchored to the
        // current user's id from the SDK, not to this roster's binder.
        String id = super.getProperty("team");
        if (TextUtils.isEmpty(id)) {
            team = null;
        } else if (team == null || !id.equals(team.getId())) {
            team = new UserTeam();
            team.setId(id);
            team.setObjectId(mBinderSdk.getUserId());
        }

        return team;
    }

    @Override
    public String getFirstName() {
        return getProperty("first_name");
    }

    @Override
    public String getLastName() {
        return getProperty("last_name");
    }

    @Override
    public String getName() {
        String firstName = getFirstName();
        String lastName = getLastName();
        // The script test looks only at the first character of the original last name, before
        // nulls are replaced by empty strings.
        boolean isChineseName = false;
        if (!StringUtils.isEmpty(lastName))
            isChineseName = CoreStringUtil.isChinese(lastName.charAt(0));

        if (firstName == null) {
            firstName = "";
        }
        if (lastName == null) {
            lastName = "";
        }
        String name = null;
        // With first name 'Ann' and no last name the format yields 'Ann ', which the trim below
        // turns into 'Ann'. A last name starting with a Chinese character is placed first, with no
        // space.
        if (StringUtils.isNotEmpty(firstName) || StringUtils.isNotEmpty(lastName)) {
            if (isChineseName) {
                name = String.format("%s%s", lastName, firstName);
            } else {
                name = String.format("%s %s", firstName, lastName);
            }
        } else {
            name = getProperty("name");
        }

        // When neither the name parts nor the name property give text, the email is returned
        // untrimmed and may itself be null.
        if (StringUtils.isEmpty(name)) {
            name = getEmail();
        } else {
            name = name.trim();
        }
        return (name);
    }

    @Override
    public String getEmail() {
        return getProperty("email");
    }

    public String getAvatar4x() {
        return getProperty("picture4x");
    }

    public String getAvatar2x() {
        return getProperty("picture2x");
    }

    public String getAvatar() {
        return getProperty("picture");
    }

    public InviteState getInvitedState() {
        int state = getPropertyIntValue("invite_response");
        return InviteState.valueOf(state);
    }

    public long getParticipantNum() {
        return super.getPropertyLongValue("participant_number");
    }

    public long getSsrc() {
        long lssrc = getPropertyLongValue("ssrc");
        return lssrc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SessionRoster that = (SessionRoster) o;

        // Equality rests only on participant id. Two rosters from different objects with the same
        // id are equal, and so are two with null ids.
        return StringUtils.equals(that.getParticipantId(), getParticipantId());
    }

    @Override
    public String toString() {
        return "[RosterId=" + getParticipantId() + " identityId=" + getIdentifyId()+ " email=" + getEmail()
                + " isPresenter=" + isPresenter() + " isHost=" + isHost() + " orgId=" + getOrgId()+ " ssrc=" + getSsrc() +"]";
    }

    @Override
    public String getIdentifyId() {
        return getProperty("unique_id");
    }
}
