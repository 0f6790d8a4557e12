package com.belrazo.binder.ui.contacts;

import android.support.v4.app.LoaderManager;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;

/**
 * Presenter of a list of the phone's own contacts: reads them (through the loader manager it is
 * initialized with), and announces the ones checked or unchecked as invitees.
 */
public interface LocalContactsPresenter extends MvpPresenter<LocalContactsView, LoaderManager> {

    void notifyInviteeAdded(ContactInfo item);

    void notifyInviteeRemoved(ContactInfo item);

    void readContacts();

    void addContact(String email, String firstName, String lastName);
}
