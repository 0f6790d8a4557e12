/*
 * Presenter contract for the member profile screen: remove the contact, start a meet (optionally
 * audio-only) or open a chat.
 */
package com.belrazo.binder.ui.profile;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface MemberProfilePresenter extends MvpPresenter<MemberProfileView, UserObject> {
    void removeContact();

    void startMeet(boolean audioOnly);

    void startChat();
}
