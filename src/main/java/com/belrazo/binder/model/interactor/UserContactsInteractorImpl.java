/*
 * Mirrors the user object's "contacts" list through a ListSubscription built in init. Init must
 * therefore run before subscribe or addContact, which both dereference the fields it sets.
 * subscribe wraps the caller's callback to widen the List result to a Collection and to tolerate a
 * null callback. Its listener forwards change lists to the callback stored by init. addContact
 * sends a USER_ADD_CONTACT request carrying only the e-mail and builds the returned contact from
 * the reply's id.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.vo.UserContactVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * The list "contacts" of the user object.
 */
public class UserContactsInteractorImpl implements UserContactsInteractor {
    /**
     * Null until init; cleanup checks it, so cleanup without init does not throw.
     */
    private ListSubscription<UserContact> contacts;
    private OnUserContactCallback callback;
    private MxBinderSdk sdk;

    @Override
    public void init(MxBinderSdk sdk, OnUserContactCallback callback) {
        this.sdk = sdk;
        this.callback = callback;
        contacts = new ListSubscription<>(sdk, sdk.getUserId(), null, "contacts",
                new ListSubscription.Factory<UserContact>() {
                    @Override
                    public UserContact create() {
                        return new UserContact();
                    }
                });
    }

    @Override
    public void cleanup() {
        if (contacts != null) {
            contacts.unsubscribe();
        }
        callback = null;
    }

    @Override
    public void subscribe(final Interactor.Callback<Collection<UserContact>> cb) {
        // The wrapper exists because the subscription reports a List while the interface promises
        // a Collection; it also skips a null cb.
        contacts.subscribe(new Interactor.Callback<List<UserContact>>() {
            @Override
            public void onCompleted(List<UserContact> result) {
                if (cb != null) {
                    cb.onCompleted(result);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (cb != null) {
                    cb.onError(errorCode, message);
                }
            }
        }, new ListSubscription.Listener<UserContact>() {
            @Override
            public void onCreated(List<UserContact> items) {
                if (callback != null) {
                    callback.onContactsCreated(items);
                }
            }

            @Override
            public void onUpdated(List<UserContact> items) {
                if (callback != null) {
                    callback.onContactsUpdated(items);
                }
            }

            @Override
            public void onDeleted(List<UserContact> items) {
                if (callback != null) {
                    callback.onContactsDeleted(items);
                }
            }
        });
    }

    @Override
    public void addContact(UserContactVO contact, Interactor.Callback<UserContact> cb) {
        JsonRequest req = new JsonRequest("USER_ADD_CONTACT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("email", contact.getEmail());
        sdk.sendRequest(req, Responses.of(cb, new Responses.Reader<UserContact>() {
            @Override
            public UserContact read(JsonResponseData data) {
                // Only the id is read from the reply; the e-mail is not copied into the new
                // contact.
                UserContact added = new UserContact();
                added.setObjectId(sdk.getUserId());
                added.setId(data.stringValueWithKey("id"));
                return added;
            }
        }));
    }
}
