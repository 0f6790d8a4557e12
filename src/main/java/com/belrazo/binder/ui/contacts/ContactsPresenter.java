/*
 * Declares the actions the contacts screen's presenter offers: starting a meeting, chat or call
 * with a user, adding a contact, handling custom label edits, and tracking invitees added or
 * removed.
 */
package com.belrazo.binder.ui.contacts;

import android.text.Editable;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;

public interface ContactsPresenter extends MvpPresenter<ContactsView, Void> {
    public void startMeet(UserObject user);

    public void startChat(UserObject user);

    public void makeCall(UserObject user, String number);

    public void addContact(String country);

    public void onCustomLabelChanged(Editable text);

    public void notifyInviteeAdded(ContactInfo contact);

    public void notifyInviteeRemoved(ContactInfo contact);
}
