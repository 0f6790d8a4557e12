/*
 * Declares the host's handle on a running meet: a factory for its screen fragment, the session it
 * drives, a config setter and one listener setter per screen action. The Void listeners carry no
 * data, while the member-profile listener receives a User.
 */
package com.belrazo.sdk.meet.controller;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.MeetSession;

/**
 * The screen of a running meet and the host's hooks into it.
 */
public interface MeetSessionController extends BaseController {

    /**
     * MeetSessionControllerImpl returns a new LiveMeetFragment on every call, so callers should
     * keep the instance they add.
     */
    Fragment createMeetFragment();

    MeetSession getMeetSession();

    void setMeetSessionConfig(MeetSessionConfig config);

    void setAddSharingFilesActionListener(ActionListener<Void> listener);

    void setEndOrLeaveMeetActionListener(ActionListener<Void> listener);

    void setInviteMemberActionListener(ActionListener<Void> listener);

    void setMemberProfileActionListener(ActionListener<User> listener);

    void setSwitchToFloatingViewActionListener(ActionListener<Void> listener);

    void setSwitchToNormalViewActionListener(ActionListener<Void> listener);
}
