/*
 * Builds a call's participant list on demand from the live meet manager's current participants,
 * wrapping each one as a meet participant.
 */
package com.belrazo.sdk2.meet.impl;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk2.meet.MeetSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The running meet of a call: its participants are the meet manager's rosters.
 */
public class MeetSessionImpl implements MeetSession {

    private final Meet meet;

    public MeetSessionImpl(Meet meet) {
        this.meet = meet;
    }

    @Override
    public List<MeetParticipant> getParticipants() {
        List<MeetParticipant> participants = new ArrayList<>();
        // Each participant is cast to SessionRoster, so the manager's list must hold only rosters.
        // The returned list is new on each call, and the caller may change it.
        for (Participant p : LiveMeetManager.getInst().getAllParticipants()) {
            participants.add(new MeetParticipantImpl((SessionRoster) p));
        }
        return participants;
    }
}
