/*
 * Turns each feed action into one JsonRequest on the binder given to init and sends it through the
 * SDK, handing the reply to Responses to reach the caller's Interactor.Callback. The feed list and
 * the pending invites list are each followed by a ListSubscription made on first subscribe; both
 * route created, updated and deleted batches to the one OnBinderFeedCallback. init must run before
 * any other call, since every request and subscription reads the binder's object id. cleanup ends
 * the subscriptions and clears the callback, which turns later list events into no-ops.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * The feeds of one binder (the list "feeds" of the binder): the messages are comments of the
 * binder; a message's text is sent as "text", and the text before the BBCode filter, where it
 * differs, as "source_text".
 */
public class BinderFeedsInteractorImpl implements BinderFeedsInteractor {
    private static final String TAG = BinderFeedsInteractorImpl.class.getSimpleName();

    /**
     * Taken from SdkFactory once per instance; every request and subscription goes through it.
     */
    private final MxBinderSdk sdk;
    private BinderObject binder;
    private OnBinderFeedCallback callback;
    /**
     * Null until subscribeAllFeeds first runs; later calls reuse the same subscription.
     */
    private ListSubscription<BinderFeed> feeds;
    /**
     * Same lifecycle as feeds, for the pending invites list.
     */
    private ListSubscription<BinderFeed> pendingInvites;

    public BinderFeedsInteractorImpl() {
        sdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void init(BinderObject binder, OnBinderFeedCallback callback) {
        this.binder = binder;
        this.callback = callback;
    }

    @Override
    public void cleanup() {
        // Either subscription may never have been created, hence the null checks.
        if (feeds != null) {
            feeds.unsubscribe();
        }
        if (pendingInvites != null) {
            pendingInvites.unsubscribe();
        }
        // Listeners made by listener() test this field on every event, so batches arriving after
        // cleanup are dropped.
        callback = null;
    }

    /**
     * Builds a subscription to the named list property of this binder, with a factory that
     * supplies one empty BinderFeed per item; binder.getObjectId() throws if init has not run.
     */
    private ListSubscription<BinderFeed> list(String property) {
        return new ListSubscription<>(sdk, binder.getObjectId(), null, property,
                new ListSubscription.Factory<BinderFeed>() {
                    @Override
                    public BinderFeed create() {
                        return new BinderFeed();
                    }
                });
    }

    /**
     * A fresh listener per subscribe call; each method reads the callback field at event time
     * rather than capturing it, so cleanup silences it.
     */
    private ListSubscription.Listener<BinderFeed> listener() {
        return new ListSubscription.Listener<BinderFeed>() {
            @Override
            public void onCreated(List<BinderFeed> items) {
                if (callback != null) {
                    callback.onBinderFeedsCreated(items);
                }
            }

            @Override
            public void onUpdated(List<BinderFeed> items) {
                if (callback != null) {
                    callback.onBinderFeedsUpdated(items);
                }
            }

            @Override
            public void onDeleted(List<BinderFeed> items) {
                if (callback != null) {
                    callback.onBinderFeedsDeleted(items);
                }
            }
        };
    }

    /**
     * Adapts a Collection callback to the List callback ListSubscription takes; a List is a
     * Collection, so the result passes through unchanged, and a null cb makes both events no-ops.
     */
    private static <T> Interactor.Callback<List<T>> asCollection(final Interactor.Callback<Collection<T>> cb) {
        return new Interactor.Callback<List<T>>() {
            @Override
            public void onCompleted(List<T> result) {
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
        };
    }

    @Override
    public void subscribeAllFeeds(Interactor.Callback<Collection<BinderFeed>> cb) {
        // Made lazily, so a second subscribeAllFeeds calls subscribe again on the same
        // subscription with a new listener.
        if (feeds == null) {
            feeds = list("feeds");
        }
        feeds.subscribe(asCollection(cb), listener());
    }

    @Override
    public void subscribePendingInvites(Interactor.Callback<Collection<BinderFeed>> cb) {
        if (pendingInvites == null) {
            pendingInvites = list("pending_invites");
        }
        pendingInvites.subscribe(asCollection(cb), listener());
    }

    /**
     * Every request gets a new random UUID as its id and targets this binder's object id; callers
     * then add the item id and data.
     */
    private JsonRequest request(String type) {
        JsonRequest req = new JsonRequest(type);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        return req;
    }

    /**
     * Logs the whole request, then hands the SDK reply to Responses.of(cb) for onCompleted or
     * onError.
     */
    private void send(JsonRequest req, Interactor.Callback<Void> cb) {
        Log.i(TAG, "send(), req={}", req);
        sdk.sendRequest(req, Responses.of(cb));
    }

    @Override
    public void setFeedStatus(BinderFeed feed, int status, Interactor.Callback<Void> cb) {
        // The integer status goes out as given, with no range check; the feed is named by its id
        // within this binder.
        JsonRequest req = request("UPDATE_FEED");
        req.setItemId(feed.getId());
        req.addDataItem("status", status);
        send(req, cb);
    }

    @Override
    public void sendTextMessage(String text, String sourceText, Interactor.Callback<Void> cb) {
        JsonRequest req = request("CREATE_COMMENT");
        req.addDataItem("text", text);
        // source_text is added only when non-null, while text is always added, even if null.
        if (sourceText != null) {
            req.addDataItem("source_text", sourceText);
        }
        send(req, cb);
    }

    @Override
    public void updateTextMessage(BinderFeed feed, String text, String sourceText, Interactor.Callback<Void> cb) {
        JsonRequest req = request("UPDATE_COMMENT");
        req.setItemId(feed.getId());
        req.addDataItem("text", text);
        if (sourceText != null) {
            req.addDataItem("source_text", sourceText);
        }
        send(req, cb);
    }

    @Override
    public void forwardTextMessage(String text, String sourceText, Interactor.Callback<Void> cb) {
        // Forwarding sends the same CREATE_COMMENT as sendTextMessage, posted into this
        // interactor's binder.
        sendTextMessage(text, sourceText, cb);
    }

    @Override
    public void copyFeedResource(BinderFeed feed, UserBinder toBinder, BinderFolder toFolder, Interactor.Callback<Void> cb) {
        JsonRequest req = request("BOARD_COPY_FEED");
        req.setItemId(feed.getId());
        // toBinder.getBinderId() is read without a null check, so toBinder is required; a null
        // toFolder just leaves to_folder out.
        req.addDataItem("to_board_id", toBinder.getBinderId());
        if (toFolder != null) {
            req.addDataItem("to_folder", toFolder.getId());
        }
        send(req, cb);
    }

    @Override
    public void setFavorite(BinderFeed feed, boolean favorite, Interactor.Callback<Void> cb) {
        JsonRequest req = request("UPDATE_FEED");
        // Unlike the other requests, this replaces the binder id set by request() with the feed's
        // own object id, so the feed's object decides what is changed even when it differs from
        // this interactor's binder.
        req.setObjectId(feed.getObjectId());
        req.setItemId(feed.getId());
        req.addDataItem("is_favorite", favorite);
        send(req, cb);
    }

    @Override
    public void createTodo(String title, String description, Interactor.Callback<BinderTodo> cb) {
        JsonRequest req = request("CREATE_TODO");
        req.addDataItem("name", title);
        if (description != null) {
            req.addDataItem("note", description);
        }
        // The reply's "id" becomes the new to-do's id, paired with this binder's object id; only
        // those two fields are set.
        sdk.sendRequest(req, Responses.of(cb, new Responses.Reader<BinderTodo>() {
            @Override
            public BinderTodo read(JsonResponseData data) {
                BinderTodo todo = new BinderTodo();
                todo.setObjectId(binder.getObjectId());
                todo.setId(data.stringValueWithKey("id"));
                return todo;
            }
        }));
    }

    /**
     * A local feed that stands for the voice message while it is recorded and sent.
     */
    @Override
    public BinderFeed createVoiceMessageFeed(String path) {
        // Built locally with no request; the id is a random UUID made here, not one from the
        // server.
        BinderFeed feed = new BinderFeed();
        feed.setObjectId(binder.getObjectId());
        feed.setId(UUID.randomUUID().toString());
        feed.setConvertStatus(10);
        return feed;
    }

    @Override
    public void sendVoiceMessage(BinderFeed feed, String path, long duration, String description, Interactor.Callback<Void> cb) {
        JsonRequest req = request("CREATE_COMMENT");
        req.addDataItem("media_path", path);
        // media_name is the last part of the path, e.g. "/data/rec/a1.m4a" gives "a1.m4a";
        // duration goes out unchanged as media_length.
        req.addDataItem("media_name", new File(path).getName());
        req.addDataItem("media_length", duration);
        // A description, when given, rides in the text field of the same comment.
        if (description != null) {
            req.addDataItem("text", description);
        }
        send(req, cb);
    }

    @Override
    public void deleteFeed(BinderFeed feed, boolean deleteResource, Interactor.Callback<Void> cb) {
        JsonRequest req = request("DELETE_FEED");
        req.setItemId(feed.getId());
        // The flag is always sent, false included.
        req.addDataItem("delete_resource", deleteResource);
        send(req, cb);
    }

    @Override
    public void cancelUploadingFeed(BinderFeed feed, Interactor.Callback<Void> cb) {
        JsonRequest req = request("CANCEL_UPLOAD");
        req.setItemId(feed.getId());
        send(req, cb);
    }

    @Override
    public void createWebAppToken(BinderFeed feed, Interactor.Callback<String> cb) {
        JsonRequest req = request("CREATE_WEBAPP_TOKEN");
        req.setItemId(feed.getId());
        // Completes with the reply's "token" string, or whatever stringValueWithKey returns when
        // it is absent.
        sdk.sendRequest(req, Responses.of(cb, new Responses.Reader<String>() {
            @Override
            public String read(JsonResponseData data) {
                return data.stringValueWithKey("token");
            }
        }));
    }
}
