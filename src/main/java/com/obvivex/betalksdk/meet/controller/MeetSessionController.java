package com.obvivex.betalksdk.meet.controller;

import android.support.v4.app.Fragment;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.common.ActionListener;
import com.obvivex.betalksdk.common.BaseController;
import com.obvivex.betalksdk.common.model.User;
import com.obvivex.betalksdk.meet.model.MeetSession;

/**
 * Forwards every call to the wrapped SDK controller, converting listeners and config to SDK types
 * first.
 */
public class MeetSessionController implements BaseController {
    private com.belrazo.sdk.meet.controller.MeetSessionController moxController;
    /**
     * Cached wrapper, created on the first getMeetSession call.
     */
    private MeetSession meetSession;

    public MeetSessionController(com.belrazo.sdk.meet.controller.MeetSessionController mxMeetSessionController) {
        this.moxController = mxMeetSessionController;
    }

    /**
     * Creates a Meet fragment.
     *
     * @return A Meet fragment
     */
    public Fragment createMeetFragment() {
        return this.moxController.createMeetFragment();
    }

    /**
     * Get the current meet session.
     *
     * @return The session
     */
    public MeetSession getMeetSession() {
        // Wrapped only once; later calls return the same MeetSession object without asking the
        // wrapped controller again.
        if (this.meetSession == null) {
            this.meetSession = new MeetSession(this.moxController.getMeetSession());
        }
        return this.meetSession;
    }

    @Override
    public void cleanup() {
        this.moxController.cleanup();
    }

    /**
     * Sets the listener for adding sharing files action
     *
     * @param listener The listener
     */
    public void setAddSharingFilesActionListener(ActionListener<Void> listener) {
        this.moxController.setAddSharingFilesActionListener(ApiAdapters.toVoidActionListener(listener));
    }

    /**
     * Sets the listener for ending or leaving the meet session action
     *
     * @param listener The listener
     */
    public void setEndOrLeaveMeetActionListener(ActionListener<Void> listener) {
        this.moxController.setEndOrLeaveMeetActionListener(ApiAdapters.toVoidActionListener(listener));
    }

    /**
     * Sets the listener for inviting members action
     *
     * @param listener The listener
     */
    public void setInviteMemberActionListener(ActionListener<Void> listener) {
        this.moxController.setInviteMemberActionListener(ApiAdapters.toVoidActionListener(listener));
    }

    /**
     * Sets the configuration for meet session.
     *
     * @param config The configuration
     */
    public void setMeetSessionConfig(MeetSessionConfig config) {
        // Hands over the config's inner object; a null config passes null through.
        this.moxController.setMeetSessionConfig(MeetSessionConfig.getMeetSessionConfig(config));
    }

    /**
     * Sets the listener for the member profile action.
     *
     * @param listener The listener
     */
    public void setMemberProfileActionListener(ActionListener<User> listener) {
        // ApiAdapters wraps the SDK user before it reaches the listener, so the listener sees this
        // package's User type.
        this.moxController.setMemberProfileActionListener(ApiAdapters.toUserActionListener(listener));
    }

    /**
     * Sets the listener for switching to a floating view action
     *
     * @param listener The listener
     */
    public void setSwitchToFloatingViewActionListener(ActionListener<Void> listener) {
        this.moxController.setSwitchToFloatingViewActionListener(ApiAdapters.toVoidActionListener(listener));
    }


    /**
     * Sets the listener for switching to a normal view action
     *
     * @param listener The listener
     */
    public void setSwitchToNormalViewActionListener(ActionListener<Void> listener) {
        this.moxController.setSwitchToNormalViewActionListener(ApiAdapters.toVoidActionListener(listener));
    }

}
