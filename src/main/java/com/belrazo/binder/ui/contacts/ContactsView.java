/*
 * Callbacks the contacts presenter drives: a full list replacement through setListItems,
 * incremental added, updated and deleted notifications, add-contact results, invitee changes
 * relayed from the event bus, navigation requests and organization updates.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/**
 * MVP view for the contacts list
 */
public interface ContactsView extends MvpView {

    void setListItems(List<EntityBase> items);

    /**
     * add is true for an invitee that was added and false for one that was removed.
     */
    void updateExistingList(boolean add, ContactInfo<?> invitee);

    void notifyItemsAdded(List<EntityBase> entities);

    void notifyItemsUpdated(List<EntityBase> entities);

    void notifyItemsDeleted(List<EntityBase> entities);

    void onAddContactSuccess(UserContact value);

    void onAddContactFailed(int code);

    void onInviteeStateChanged(ContactInfo contactInfo);

    void navigateToMeet(UserObject obj);

    void navigateToChat(InviteesVO invitees, UserObject obj);

    void onUserOrgUpdated(boolean isOrgMember, String orgName);
}
