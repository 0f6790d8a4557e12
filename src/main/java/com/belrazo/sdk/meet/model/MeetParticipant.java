package com.belrazo.sdk.meet.model;

import android.os.Parcelable;

/**
 * User case to show the participant in the MeetSession.
 */
public interface MeetParticipant extends Parcelable {

    /**
     * User case to get the MeetParticipant, MeetParticipant is used as a reference of User.
     * @return the participant id in the meet.
     */
    String getParticipantId();

    /**
     * User case to get the MeetParticipant state.
     * @return the state of participant in meet.
     */
    MeetParticipantState getState();

    /**
     * User case to get the uniqueId which was from VoIP.
     * @return the uniqueId
     */
    String getUniqueId();

    /**
     * User case to get the org ID of the participant.
     */
    String getOrgId();

    enum MeetParticipantState
    {
        INVITED,
        NO_RESPONSE,
        JOINED,
        LEFT;

        /**
         * Looks a state up by its ordinal, so the declaration order here is part of the mapping;
         * reordering or inserting constants changes how existing ints decode.
         */
        public static MeetParticipantState valueOf(int state)
        {
            for(MeetParticipantState mpState: values())
            {
                if (mpState.ordinal() == state)
                    return mpState;
            }
            // Any int outside 0 to 3 decodes as INVITED.
            return INVITED;
        }
    }
}
