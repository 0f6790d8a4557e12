/*
 * Queries the core about one other user on behalf of the signed-in user: the binders they share,
 * removing that user from contacts, and the status of that user's e-mail address. init must run
 * first, because every request reads the SDK for the signed-in user's id as the request's object,
 * and the stored user for the target's id or e-mail. Each request gets a fresh random id and
 * passes the callback, together with a reader that builds the result from the response data, to
 * Responses.of. cleanup does nothing.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Another user's profile: the signed-in user's binders that this user is a member of.
 */
public class MemberProfileInteractorImpl implements MemberProfileInteractor {
    /**
     * Set by init; while it is null, every request method throws a NullPointerException at
     * sdk.getUserId().
     */
    private MxBinderSdk sdk;
    /**
     * The other user; its id or e-mail fills each request's data.
     */
    private UserObject user;

    @Override
    public void init(MxBinderSdk sdk, UserObject user) {
        this.sdk = sdk;
        this.user = user;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void retrieveSharedBinders(Interactor.Callback<List<UserBinder>> cb) {
        JsonRequest req = new JsonRequest("USER_QUERY_SHARED_BOARDS");
        req.setRequestId(UUID.randomUUID().toString());
        // The request's object is the signed-in user, and the other user goes in the data as
        // "user_id".
        req.setObjectId(sdk.getUserId());
        req.addDataItem("user_id", user.getUserId());
        sdk.sendRequest(req, Responses.of(cb, new Responses.Reader<List<UserBinder>>() {
            @Override
            public List<UserBinder> read(JsonResponseData data) {
                // One UserBinder per entry of "user_boards", in response order, with the signed-in
                // user's id as its object id and the entry's "id" as its id. No entries give an
                // empty list.
                List<UserBinder> list = new ArrayList<>();
                for (JsonResponseData d : data.datasWithKey("user_boards")) {
                    UserBinder binder = new UserBinder();
                    binder.setObjectId(sdk.getUserId());
                    binder.setId(d.stringValueWithKey("id"));
                    list.add(binder);
                }
                return list;
            }
        }));
    }

    @Override
    public void removeContact(Interactor.Callback<UserObject> cb) {
        JsonRequest req = new JsonRequest("USER_DELETE_CONTACT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("user_id", user.getUserId());
        sdk.sendRequest(req, Responses.of(cb, new Responses.Reader<UserObject>() {
            @Override
            public UserObject read(JsonResponseData data) {
                // The response data is not read; the result is the user given to init.
                return user;
            }
        }));
    }

    @Override
    public void lookupEmailStatus(Interactor.Callback<Integer> cb) {
        JsonRequest req = new JsonRequest("USER_LOOKUP_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("email", user.getEmail());
        sdk.sendRequest(req, Responses.of(cb, new Responses.Reader<Integer>() {
            @Override
            public Integer read(JsonResponseData data) {
                // The long "status" is cast to int, so only its low 32 bits are kept.
                return (int) data.longValueWithKey("status");
            }
        }));
    }
}
