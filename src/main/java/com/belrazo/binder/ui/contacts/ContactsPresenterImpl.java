/*
 * Connects the contacts view to a contacts interactor owned by this presenter, a shared profile
 * interactor and the app-wide Otto event bus. initialize must run before onViewCreate, because the
 * contacts subscription is only made when the interactor already exists. cleanup undoes initialize
 * by releasing both interactors and unregistering from the bus. The view reference is set and
 * cleared by the view lifecycle, and every UI update checks it, so results that arrive after
 * onViewDestroy are dropped. Invitee additions and removals go out as bus events and come back
 * through onSubscribeEvent, so every subscriber sees the same change.
 */
package com.belrazo.binder.ui.contacts;

import android.text.Editable;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MxTag;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.model.vo.UserContactVO;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Presenter for the contacts view
 */
public class ContactsPresenterImpl implements MyProfileInteractor.OnMyProfileCallback, UserContactsInteractor.OnUserContactCallback, ContactsPresenter {

    private static final String TAG = ContactsPresenterImpl.class.getSimpleName();
    /**
     * Exists only between initialize and cleanup; addContact throws outside that window, while
     * onViewCreate silently skips the subscription.
     */
    private UserContactsInteractor contactsInteractor;
    private MyProfileInteractor myProfileInteractor;
    /**
     * Null before onViewCreate and after onViewDestroy.
     */
    private ContactsView view;

    @Override
    public void initialize(Void arg) {
        contactsInteractor = new UserContactsInteractorImpl();
        contactsInteractor.init(SdkFactory.getBinderSdk(), this);

        // This interactor is a shared instance, so cleanup removes this callback rather than just
        // dropping the reference.
        myProfileInteractor = MyProfileInteractorImpl.getInstance();
        myProfileInteractor.addMyProfileCallback(this);

        // Registering lets onSubscribeEvent receive ActionEvents, including the ones this
        // presenter posts itself.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(ContactsView view) {
        this.view = view;
        if (contactsInteractor != null) {
            // Delivers the full contact list; later changes arrive separately through
            // onContactsCreated, onContactsUpdated and onContactsDeleted.
            contactsInteractor.subscribe(new Interactor.Callback<Collection<UserContact>>() {
                @Override
                public void onCompleted(Collection<UserContact> result) {
                    onContactsReceived(result);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.w(TAG, "subscribe contacts failed, errorCode=" + errorCode + ", errorMsg=" + errorMsg);
                }

                public void onContactsReceived(Collection<UserContact> response) {
                    if (ContactsPresenterImpl.this.view != null) {
                        // The items are copied because a Collection of UserContact cannot be
                        // passed where a List of EntityBase is expected.
                        ArrayList<EntityBase> contacts = new ArrayList<>();
                        contacts.addAll(response);
                        ContactsPresenterImpl.this.view.setListItems(contacts);
                    }
                }

            });
        }
    }

    @Override
    public void onViewDestroy() {
        // Callbacks still pending keep running, but they see null and skip their UI work.
        this.view = null;
    }

    @Override
    public void cleanup() {
        if (contactsInteractor != null) {
            contactsInteractor.cleanup();
            contactsInteractor = null;
        }

        if (myProfileInteractor != null) {
            myProfileInteractor.removeMyProfileCallback(this);
            myProfileInteractor = null;
        }

        // Otto throws IllegalArgumentException when unregistering an object that is not
        // registered, so cleanup must follow initialize exactly once.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void addContact(String email) {
        if (contactsInteractor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        // Both the success and the error callback hide this progress indicator.
        if (view != null) {
            view.showProgress();
        }

        UserContactVO value = new UserContactVO();
        value.setEmail(email);
        contactsInteractor.addContact(value, new Interactor.Callback<UserContact>() {

            @Override
            public void onCompleted(UserContact result) {
                onContactAdded(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                    view.onAddContactFailed(errorCode);
                }
            }

            public void onContactAdded(UserContact response) {
                if (view != null) {
                    view.hideProgress();
                    view.onAddContactSuccess(response);
                }
            }
        });
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int id = event.getId();
        // Ids other than 102, 103 and 104 are ignored; each handled case casts the event source to
        // ContactInfo.
        switch (id) {
            case 102: // add invitee
                ContactInfo invitee = (ContactInfo) event.getSource();
                if (view != null) {
                    view.updateExistingList(true, invitee);
                }
                break;
            case 103: // remove invitee
                invitee = (ContactInfo) event.getSource();
                if (view != null) {
                    view.updateExistingList(false, invitee);
                }
                break;
            case 104: // invitee state changed
                ContactInfo contactInfo = (ContactInfo) event.getSource();
                if (view != null) {
                    view.onInviteeStateChanged(contactInfo);
                }
                break;
        }
    }

    @Override
    public void notifyInviteeAdded(ContactInfo item) {
        // Because this presenter is registered on the bus, the event also comes back to
        // onSubscribeEvent as case 102.
        ActionEvent evt = new ActionEvent(item, 102);
        BusProvider.getInstance().post(evt);
    }

    @Override
    public void notifyInviteeRemoved(ContactInfo item) {
        ActionEvent evt = new ActionEvent(item, 103);
        BusProvider.getInstance().post(evt);
    }

    @Override
    public void startMeet(UserObject obj) {
        if (obj == null) {
            Log.w(TAG, "startMeet: obj is null!");
            return;
        }

        if (view != null) {
            view.navigateToMeet(obj);
        }
    }

    @Override
    public void startChat(UserObject obj) {
        if (obj == null) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        // The email is preferred, and the user id is used only when the email is null or empty.
        // For example, an email of "" leaves emails empty, so userIds becomes a one-element list
        // holding getUserId(), while setEmails still receives the empty list.
        InviteesVO invitees = new InviteesVO();
        List<String> emails = new ArrayList<>();
        if (!StringUtils.isEmpty(obj.getEmail())) {
            emails.add(obj.getEmail());
        }
        invitees.setEmails(emails);

        if (emails.isEmpty()) {
            List<String> userIds = new ArrayList<>();
            userIds.add(obj.getUserId());
            invitees.setUserIds(userIds);
        }

        if (view != null) {
            view.navigateToChat(invitees, obj);
        }
    }

    @Override
    public void makeCall(UserObject callee, String phoneNumber) {
        if (callee == null) {
            Log.w(TAG, "makeCall: callee is not null!");
            return;
        }

        if (StringUtils.isEmpty(phoneNumber)) {
            Log.w(TAG, "make call failed for the num is null");
            return;
        }
    }

    @Override
    public void onProfileUpdated() {

    }

    @Override
    public void onEmailVerified() {

    }

    @Override
    public void onUserOrgUpdated() {
        if (view != null) {
            // The org membership and name are read from the shared interactor when the
            // notification arrives, not cached here.
            view.onUserOrgUpdated(myProfileInteractor.isOrgMember(), myProfileInteractor.getOrgName());
        }
    }

    @Override
    public void onTagUpdated(MxTag tag) {

    }

    @Override
    public void onCustomLabelChanged(Editable s) {

    }

    @Override
    public void onContactsCreated(List<UserContact> contacts) {
        if (view != null) {
            // Each incremental change is converted the same way, so the view always receives a
            // List of EntityBase.
            view.notifyItemsAdded(toEntities(contacts));
        }
    }

    @Override
    public void onContactsUpdated(List<UserContact> contacts) {
        if (view != null) {
            view.notifyItemsUpdated(toEntities(contacts));
        }
    }

    @Override
    public void onContactsDeleted(List<UserContact> contacts) {
        if (view != null) {
            view.notifyItemsDeleted(toEntities(contacts));
        }
    }

    private List<EntityBase> toEntities(List<UserContact> from) {
        // The list is presized to the input size; from must not be null.
        List<EntityBase> userObjects = new ArrayList<>(from.size());
        userObjects.addAll(from);
        return userObjects;
    }
}
