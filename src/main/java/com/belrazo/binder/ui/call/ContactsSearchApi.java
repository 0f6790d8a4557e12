package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk2.core.contact.ContactManager;

/**
 * Finds the user's contacts known to the core whose mobile, work or extension number matches a
 * number; the answer is a list of BizGroupMember.
 */
public class ContactsSearchApi {
    private static final ContactsSearchApi INSTANCE = new ContactsSearchApi();

    public static ContactsSearchApi getInstance() {
        return INSTANCE;
    }

    public void searchOnline(String number, Interactor.Callback callback) {
        callback.onCompleted(ContactManager.getInstance().findMembersByNumber(number));
    }
}
