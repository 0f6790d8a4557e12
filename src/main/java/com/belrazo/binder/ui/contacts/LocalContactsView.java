package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.LocalContact;

import java.util.List;

/**
 * A list of the phone's own contacts, with invitees checked.
 */
public interface LocalContactsView extends MvpView {

    void setListItems(List<ContactInfo<LocalContact>> contacts);

    void onInviteeStateChanged(ContactInfo contact);
}
