package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

/**
 * The meet-info screen as its presenter drives it.
 */
public interface MeetInfoView extends MvpView {

    /** The meet's details and its invitees, shown again when the meet changes. */
    void showMeetInfo(UserBinder meet);

    /** The meet was canceled or saved: the screen closes. */
    void close();

    void navigateToMeet(String sessionKey);
}
