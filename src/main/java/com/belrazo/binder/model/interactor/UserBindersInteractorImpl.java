/*
 * Lists, follows and changes the signed-in user's binders. One subscription to the user's board
 * list, built in the constructor, serves subscribe, retrieveBinders and queryBinder. filter drops
 * meets unless asked to keep them, and filtered wraps a caller's callback to apply that. Requests
 * that create or look up a binder target the user object and turn the answer's id into a
 * UserBinder through userBinderReader, while accept, decline, delete, mute and meet updates target
 * the binder itself. setOnUserBinderCallback sets where subscription events go, and cleanup ends
 * the subscription and clears that callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * The user's binders are the list "user_boards" of the user object; each is a UserBinder of the
 * user (object id: the user's id, item id: the user board's id).
 */
public class UserBindersInteractorImpl implements UserBindersInteractor {
    private static final String TAG = UserBindersInteractorImpl.class.getSimpleName();

    private final MxBinderSdk sdk;
    private final ListSubscription<UserBinder> userBinders;
    private OnUserBinderCallback callback;
    private boolean includeMeets;

    public UserBindersInteractorImpl() {
        sdk = SdkFactory.getBinderSdk();
        // The user's id is read once, here, so the subscription stays on the user signed in when
        // this object was made.
        userBinders = new ListSubscription<>(sdk, sdk.getUserId(), null, "user_boards",
                new ListSubscription.Factory<UserBinder>() {
                    @Override
                    public UserBinder create() {
                        return new UserBinder();
                    }
                });
    }

    @Override
    public void setOnUserBinderCallback(OnUserBinderCallback callback) {
        this.callback = callback;
    }

    /**
     * Keeps order and returns a new list. For example, [binder A, meet M, binder B] with
     * includeMeets false gives [A, B]; with true it gives all three.
     */
    private List<UserBinder> filter(Collection<UserBinder> binders, boolean includeMeets) {
        List<UserBinder> list = new ArrayList<>();
        for (UserBinder b : binders) {
            if (includeMeets || !b.isMeet()) {
                list.add(b);
            }
        }
        return list;
    }

    /**
     * Errors pass through untouched, and a null callback is tolerated on both paths; only
     * successful lists are filtered.
     */
    private Interactor.Callback<List<UserBinder>> filtered(final Interactor.Callback<Collection<UserBinder>> cb,
                                                           final boolean includeMeets) {
        return new Interactor.Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> result) {
                if (cb != null) {
                    cb.onCompleted(filter(result, includeMeets));
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (cb != null) {
                    cb.onError(errorCode, message);
                }
            }
        };
    }

    @Override
    public void subscribe(boolean includeMeets, Interactor.Callback<Collection<UserBinder>> cb) {
        // Stored so the listener reads the flag at event time; a later subscribe call with another
        // flag changes how ongoing events are filtered.
        this.includeMeets = includeMeets;
        userBinders.subscribe(filtered(cb, includeMeets), new ListSubscription.Listener<UserBinder>() {
            @Override
            public void onCreated(List<UserBinder> items) {
                List<UserBinder> list = filter(items, UserBindersInteractorImpl.this.includeMeets);
                // A batch made only of meets filters down to empty and is not reported at all
                // while meets are excluded.
                if (callback != null && !list.isEmpty()) {
                    callback.onUserBindersCreated(list);
                }
            }

            @Override
            public void onUpdated(List<UserBinder> items) {
                List<UserBinder> list = filter(items, UserBindersInteractorImpl.this.includeMeets);
                if (callback != null && !list.isEmpty()) {
                    callback.onUserBindersUpdated(list);
                }
            }

            @Override
            public void onDeleted(List<UserBinder> items) {
                // Deletions are passed unfiltered, so deleted meets are reported even when meets
                // are excluded.
                if (callback != null) {
                    callback.onUserBindersDeleted(items);
                }
            }
        });
    }

    @Override
    public void unsubscribe() {
        userBinders.unsubscribe();
    }

    @Override
    public void cleanup() {
        // Ends the subscription before dropping the callback.
        unsubscribe();
        callback = null;
    }

    @Override
    public void retrieveBinders(boolean includeMeets, Interactor.Callback<Collection<UserBinder>> cb) {
        userBinders.retrieve(filtered(cb, includeMeets));
    }

    @Override
    public void queryBinder(final String binderId, final Interactor.Callback<UserBinder> cb) {
        // Searches the full retrieved list, meets included. The first binder whose binder id
        // matches wins, and no match reports error 404. cb is called without a null check, so it
        // must be set.
        userBinders.retrieve(new Interactor.Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> result) {
                for (UserBinder b : result) {
                    // StringUtils.equals is null-safe: a null binderId matches only a binder whose
                    // binder id is also null.
                    if (StringUtils.equals(b.getBinderId(), binderId)) {
                        cb.onCompleted(b);
                        return;
                    }
                }
                cb.onError(404, "No binder " + binderId);
            }

            @Override
            public void onError(int errorCode, String message) {
                cb.onError(errorCode, message);
            }
        });
    }

    @Override
    public void queryMeet(String meetId, Interactor.Callback<UserBinder> cb) {
        JsonRequest req = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        // The meet id is sent as the session key; the answer is read like a created binder, giving
        // a UserBinder with only its ids set.
        req.addDataItem("session_key", meetId);
        sdk.sendRequest(req, Responses.of(cb, userBinderReader()));
    }

    /**
     * Builds a UserBinder holding only the user's id as object id and the answer's "id" as item
     * id; other fields stay as a new UserBinder has them.
     */
    private Responses.Reader<UserBinder> userBinderReader() {
        return new Responses.Reader<UserBinder>() {
            @Override
            public UserBinder read(JsonResponseData data) {
                UserBinder binder = new UserBinder();
                binder.setObjectId(sdk.getUserId());
                binder.setId(data.stringValueWithKey("id"));
                return binder;
            }
        };
    }

    @Override
    public void createBinder(String name, Interactor.Callback<UserBinder> cb) {
        JsonRequest req = new JsonRequest("CREATE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("name", name);
        Log.i(TAG, "createBinder(), req={}", req);
        sdk.sendRequest(req, Responses.of(cb, userBinderReader()));
    }

    /**
     * Each invitee group is added only when non-null, so absent groups send no key; invitees
     * itself is dereferenced and must not be null.
     */
    private static void addInvitees(JsonRequest req, InviteesVO invitees) {
        if (invitees.getUniqueIds() != null) {
            req.addDataItem("unique_ids", invitees.getUniqueIds());
        }
        if (invitees.getUserIds() != null) {
            req.addDataItem("user_ids", invitees.getUserIds());
        }
        if (invitees.getEmails() != null) {
            req.addDataItem("emails", invitees.getEmails());
        }
        Map<String, List<String>> orgIds = invitees.getOrgIds();
        if (orgIds != null) {
            // The map is sent whole under one key.
            req.addDataItem("org_unique_ids", orgIds);
        }
    }

    @Override
    public void retrieveConversations(InviteesVO invitees, Interactor.Callback<List<UserBinder>> cb) {
        JsonRequest req = new JsonRequest("RETRIEVE_CONVERSATIONS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        addInvitees(req, invitees);
        sdk.sendRequest(req, Responses.of(cb, new Responses.Reader<List<UserBinder>>() {
            @Override
            public List<UserBinder> read(JsonResponseData data) {
                List<UserBinder> list = new ArrayList<>();
                // One UserBinder per entry of the answer's "user_boards", each with only the
                // user's id and the entry's id set.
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
    public void startConversation(InviteesVO invitees, Interactor.Callback<UserBinder> cb) {
        JsonRequest req = new JsonRequest("CREATE_CONVERSATION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        addInvitees(req, invitees);
        sdk.sendRequest(req, Responses.of(cb, userBinderReader()));
    }

    /**
     * These requests target the binder object by its binder id, unlike markBinderAsFavorite, which
     * targets the user's own entry; the answer carries no result.
     */
    private void boardRequest(String type, UserBinder binder, Interactor.Callback<Void> cb) {
        JsonRequest req = new JsonRequest(type);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getBinderId());
        Log.i(TAG, "boardRequest(), req={}", req);
        sdk.sendRequest(req, Responses.of(cb));
    }

    @Override
    public void acceptBinder(UserBinder binder, Interactor.Callback<Void> cb) {
        boardRequest("BOARD_ACCEPT", binder, cb);
    }

    @Override
    public void declineBinder(UserBinder binder, Interactor.Callback<Void> cb) {
        boardRequest("BOARD_DECLINE", binder, cb);
    }

    /**
     * The owner deletes the binder; any other member leaves it.
     */
    @Override
    public void deleteBinder(UserBinder binder, Interactor.Callback<Void> cb) {
        boardRequest(binder.isOwner() ? "DELETE_BOARD" : "BOARD_LEAVE", binder, cb);
    }

    @Override
    public void mute(UserBinder binder, boolean mute, Interactor.Callback<Void> cb) {
        // true sends MUTE_BOARD, false sends UNMUTE_BOARD.
        boardRequest(mute ? "MUTE_BOARD" : "UNMUTE_BOARD", binder, cb);
    }

    @Override
    public void markBinderAsFavorite(UserBinder binder, boolean favorite, Interactor.Callback<Void> cb) {
        // Favourite is a setting of the user's entry, so the object is the user and the item is
        // the user board's id, not the binder id.
        JsonRequest req = new JsonRequest("UPDATE_USER_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.setItemId(binder.getId());
        req.addDataItem("is_favorite", favorite);
        sdk.sendRequest(req, Responses.of(cb));
    }

    @Override
    public void scheduleMeet(String topic, long startTime, long endTime, String rrule, String originalBinderId,
                             InviteesVO invitees, Interactor.Callback<UserBinder> cb) {
        JsonRequest req = new JsonRequest("SCHEDULE_MEET");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("topic", topic);
        req.addDataItem("scheduled_start_time", startTime);
        req.addDataItem("scheduled_end_time", endTime);
        // rrule is always sent, "" included, while original_board_id is sent only when given.
        req.addDataItem("rrule", rrule);
        if (originalBinderId != null) {
            req.addDataItem("original_board_id", originalBinderId);
        }
        addInvitees(req, invitees);
        Log.i(TAG, "scheduleMeet(), req={}", req);
        sdk.sendRequest(req, Responses.of(cb, userBinderReader()));
    }

    @Override
    public void updateMeet(UserBinder meet, String topic, long startTime, long endTime, String rrule,
                           InviteesVO added, List<String> removedMemberIds, Interactor.Callback<Void> cb) {
        JsonRequest req = new JsonRequest("UPDATE_MEET");
        req.setRequestId(UUID.randomUUID().toString());
        // Targets the meet's binder, not the user object.
        req.setObjectId(meet.getBinderId());
        req.addDataItem("topic", topic);
        req.addDataItem("scheduled_start_time", startTime);
        req.addDataItem("scheduled_end_time", endTime);
        req.addDataItem("rrule", rrule);
        addInvitees(req, added);
        // Removed member ids are sent as given, with no null check, unlike the invitee groups
        // above.
        req.addDataItem("remove_member_ids", removedMemberIds);
        Log.i(TAG, "updateMeet(), req={}", req);
        sdk.sendRequest(req, Responses.of(cb));
    }
}
