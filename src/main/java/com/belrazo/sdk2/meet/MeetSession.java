package com.belrazo.sdk2.meet;

import com.belrazo.sdk.meet.model.MeetParticipant;

import java.util.List;

/**
 * The meet a call has turned into, as the call managers are told of it.
 */
public interface MeetSession {

    List<MeetParticipant> getParticipants();
}
