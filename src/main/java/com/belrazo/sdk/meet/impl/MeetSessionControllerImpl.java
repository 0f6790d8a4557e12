/*
 * Stores a session, its config and six host listeners behind plain setters, plus extra public
 * getters for the meet screens; nothing here invokes a listener. The constructor registers this
 * object and cleanup removes it, both keyed by the meet's id and the same name. The two calls pair
 * up only while the session's meet reports the same id.
 */
package com.belrazo.sdk.meet.impl;

import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.model.MeetSession;

/**
 * Registered under the meet's id as "MeetSessionController" while it lives, so that the meet
 * screens read its config and hand their actions to the host's listeners.
 */
public class MeetSessionControllerImpl implements MeetSessionController {

    private final MeetSession meetSession;
    /**
     * Starts as a default config, and setMeetSessionConfig swaps null for a new default, so
     * getMeetSessionConfig never returns null.
     */
    private MeetSessionConfig meetSessionConfig = new MeetSessionConfig();
    /**
     * Each listener stays null until its setter is called, so code reading the getters must handle
     * null.
     */
    private ActionListener<Void> addSharingFilesActionListener;
    private ActionListener<Void> endOrLeaveMeetActionListener;
    private ActionListener<Void> inviteMemberActionListener;
    private ActionListener<User> memberProfileActionListener;
    private ActionListener<Void> switchToFloatingViewActionListener;
    private ActionListener<Void> switchToNormalViewActionListener;

    public MeetSessionControllerImpl(MeetSession meetSession) {
        this.meetSession = meetSession;
        // Registered as soon as it is built, before the host sets any config or listener, so
        // anything reading it early sees the defaults and null listeners.
        ActionListenerManager.getInstance().putObject(meetSession.getMeet().getID(), "MeetSessionController", this);
    }

    @Override
    public Fragment createMeetFragment() {
        // Returns a new LiveMeetFragment on each call and passes it nothing from this controller.
        return new LiveMeetFragment();
    }

    @Override
    public MeetSession getMeetSession() {
        return meetSession;
    }

    @Override
    public void setMeetSessionConfig(MeetSessionConfig config) {
        // Null restores the defaults instead of leaving the field null.
        this.meetSessionConfig = config == null ? new MeetSessionConfig() : config;
    }

    public MeetSessionConfig getMeetSessionConfig() {
        return meetSessionConfig;
    }

    @Override
    public void setAddSharingFilesActionListener(ActionListener<Void> listener) {
        this.addSharingFilesActionListener = listener;
    }

    public ActionListener<Void> getAddSharingFilesActionListener() {
        return addSharingFilesActionListener;
    }

    @Override
    public void setEndOrLeaveMeetActionListener(ActionListener<Void> listener) {
        this.endOrLeaveMeetActionListener = listener;
    }

    public ActionListener<Void> getEndOrLeaveMeetActionListener() {
        return endOrLeaveMeetActionListener;
    }

    @Override
    public void setInviteMemberActionListener(ActionListener<Void> listener) {
        this.inviteMemberActionListener = listener;
    }

    public ActionListener<Void> getInviteMemberActionListener() {
        return inviteMemberActionListener;
    }

    @Override
    public void setMemberProfileActionListener(ActionListener<User> listener) {
        this.memberProfileActionListener = listener;
    }

    public ActionListener<User> getMemberProfileActionListener() {
        return memberProfileActionListener;
    }

    @Override
    public void setSwitchToFloatingViewActionListener(ActionListener<Void> listener) {
        this.switchToFloatingViewActionListener = listener;
    }

    public ActionListener<Void> getSwitchToFloatingViewActionListener() {
        return switchToFloatingViewActionListener;
    }

    @Override
    public void setSwitchToNormalViewActionListener(ActionListener<Void> listener) {
        this.switchToNormalViewActionListener = listener;
    }

    public ActionListener<Void> getSwitchToNormalViewActionListener() {
        return switchToNormalViewActionListener;
    }

    @Override
    public void cleanup() {
        // Removes the entry under the same id and key used in the constructor. The stored config
        // and listeners stay on this object.
        ActionListenerManager.getInstance().removeObject(meetSession.getMeet().getID(), "MeetSessionController");
    }
}
