/*
 * Follows one to-do through three list subscriptions and changes it through core requests. init
 * builds the activities and references subscriptions but starts only the binder-wide to-do list,
 * whose listener filters each batch down to this to-do by id; subscribeActivities and
 * subscribeReferences start the other two. Every listener checks the shared callback field, so
 * once cleanup nulls it, late events are dropped. Every request comes from request, aimed at the
 * binder object with the to-do as item, and answers reach the caller through Responses; field
 * changes go through update as one-key UPDATE_TODO requests.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A to-do is an item of its binder; its activities (the comments among them) and references are
 * the lists "todo_activities" and "todo_references" of that item, and its changes and deletion come
 * with the binder's list "todos".
 */
public class TodoProfileInteractorImpl implements TodoProfileInteractor {
    /**
     * Fetched once in the constructor and used for all subscriptions and requests.
     */
    private final MxBinderSdk sdk;
    private BinderTodo todo;
    private OnTodoProfileCallback callback;
    private ListSubscription<BinderFeed> activities;
    private ListSubscription<BinderReference> references;
    /** The binder's to-dos, for this one's changes and deletion. */
    private ListSubscription<BinderTodo> todos;

    public TodoProfileInteractorImpl() {
        sdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void init(BinderTodo todo, OnTodoProfileCallback callback) {
        this.todo = todo;
        this.callback = callback;
        // Both lists live under the to-do's item within its binder object.
        activities = new ListSubscription<>(sdk, todo.getObjectId(), todo.getId(), "todo_activities",
                new ListSubscription.Factory<BinderFeed>() {
                    @Override
                    public BinderFeed create() {
                        return new BinderFeed();
                    }
                });
        references = new ListSubscription<>(sdk, todo.getObjectId(), todo.getId(), "todo_references",
                new ListSubscription.Factory<BinderReference>() {
                    @Override
                    public BinderReference create() {
                        return new BinderReference();
                    }
                });
        // No item id: this is the whole binder's to-do list, so every to-do's changes arrive here
        // and must be filtered by isThisTodo.
        todos = new ListSubscription<>(sdk, todo.getObjectId(), null, "todos",
                new ListSubscription.Factory<BinderTodo>() {
                    @Override
                    public BinderTodo create() {
                        return new BinderTodo();
                    }
                });
        // Started at once with no completion callback, so to-do changes reach the callback even
        // before any other subscription is started.
        todos.subscribe(null, new ListSubscription.Listener<BinderTodo>() {
            // A created batch is ignored, as only changes to and deletion of this to-do are
            // reported.
            @Override
            public void onCreated(List<BinderTodo> items) {
            }

            @Override
            public void onUpdated(List<BinderTodo> items) {
                // For example, an updated batch of to-dos a and b, where b is this one, gives one
                // onTodoUpdated; a batch of only a gives none.
                if (callback != null && isThisTodo(items)) {
                    callback.onTodoUpdated();
                }
            }

            @Override
            public void onDeleted(List<BinderTodo> items) {
                if (callback != null && isThisTodo(items)) {
                    callback.onTodoDeleted();
                }
            }
        });
    }

    @Override
    public void cleanup() {
        // All three subscriptions are built together in init, so checking one covers the case
        // where init never ran.
        if (activities != null) {
            activities.unsubscribe();
            references.unsubscribe();
            todos.unsubscribe();
        }
        callback = null;
    }

    private boolean isThisTodo(List<BinderTodo> items) {
        for (BinderTodo t : items) {
            // Matches by item id; t.getId() is dereferenced, so each reported to-do needs a
            // non-null id.
            if (t.getId().equals(todo.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void subscribeActivities(Interactor.Callback<List<BinderFeed>> cb) {
        activities.subscribe(cb, new ListSubscription.Listener<BinderFeed>() {
            @Override
            public void onCreated(List<BinderFeed> items) {
                if (callback != null) {
                    callback.onActivitiesCreated(items);
                }
            }

            @Override
            public void onUpdated(List<BinderFeed> items) {
                // An updated activity also reports onTodoUpdated, after the activity callback.
                if (callback != null) {
                    callback.onActivitiesUpdated(items);
                    callback.onTodoUpdated();
                }
            }

            @Override
            public void onDeleted(List<BinderFeed> items) {
                if (callback != null) {
                    callback.onActivitiesDeleted(items);
                }
            }
        });
    }

    @Override
    public void subscribeReferences(Interactor.Callback<List<BinderReference>> cb) {
        references.subscribe(cb, new ListSubscription.Listener<BinderReference>() {
            @Override
            public void onCreated(List<BinderReference> items) {
                if (callback != null) {
                    callback.onAttachmentsCreated(items);
                }
            }

            @Override
            public void onUpdated(List<BinderReference> items) {
                if (callback != null) {
                    callback.onAttachmentsUpdated(items);
                }
            }

            @Override
            public void onDeleted(List<BinderReference> items) {
                if (callback != null) {
                    callback.onAttachmentsDeleted(items);
                }
            }
        });
    }

    /**
     * The object id is the binder holding the to-do and the item id is the to-do itself; a fresh
     * UUID keeps request ids distinct.
     */
    private JsonRequest request(String type) {
        JsonRequest req = new JsonRequest(type);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(todo.getObjectId());
        req.setItemId(todo.getId());
        return req;
    }

    /**
     * One key per request. For example, markCompleted(true) sends UPDATE_TODO with
     * is_completed=true, and setDueDate(t) sends due_date=t as a long.
     */
    private void update(String key, Object value, Interactor.Callback<Void> cb) {
        JsonRequest req = request("UPDATE_TODO");
        req.addDataItem(key, value);
        sdk.sendRequest(req, Responses.of(cb));
    }

    @Override
    public void createComment(String text, Interactor.Callback<BinderComment> cb) {
        JsonRequest req = request("CREATE_TODO_COMMENT");
        req.addDataItem("text", text);
        sdk.sendRequest(req, Responses.of(cb, new Responses.Reader<BinderComment>() {
            @Override
            public BinderComment read(JsonResponseData data) {
                // Only the binder id and the new comment's id from the answer's "id" are set; the
                // text is not copied onto the returned comment.
                BinderComment comment = new BinderComment();
                comment.setObjectId(todo.getObjectId());
                comment.setId(data.stringValueWithKey("id"));
                return comment;
            }
        }));
    }

    @Override
    public void updateComment(BinderComment comment, String text, Interactor.Callback<Void> cb) {
        JsonRequest req = request("UPDATE_TODO_COMMENT");
        // The comment is named by its id alone; the request's item is still this to-do.
        req.addDataItem("comment_id", comment.getId());
        req.addDataItem("text", text);
        sdk.sendRequest(req, Responses.of(cb));
    }

    @Override
    public void deleteComment(BinderComment comment, Interactor.Callback<Void> cb) {
        JsonRequest req = request("DELETE_TODO_COMMENT");
        req.addDataItem("comment_id", comment.getId());
        sdk.sendRequest(req, Responses.of(cb));
    }

    @Override
    public void createReferences(List<EntityBase> entities, Interactor.Callback<Void> cb) {
        // Ids keep the list's order; an empty list sends an empty "files" list.
        List<String> ids = new ArrayList<>();
        for (EntityBase e : entities) {
            ids.add(e.getId());
        }
        JsonRequest req = request("CREATE_TODO_REFERENCES");
        req.addDataItem("files", ids);
        sdk.sendRequest(req, Responses.of(cb));
    }

    @Override
    public void deleteReference(BinderReference reference, Interactor.Callback<Void> cb) {
        JsonRequest req = request("DELETE_TODO_REFERENCE");
        // The reference is named by its id within this to-do.
        req.addDataItem("reference_id", reference.getId());
        sdk.sendRequest(req, Responses.of(cb));
    }

    @Override
    public void updateName(String name, Interactor.Callback<Void> cb) {
        update("name", name, cb);
    }

    @Override
    public void setDueDate(long time, Interactor.Callback<Void> cb) {
        update("due_date", time, cb);
    }

    /** The signed-in user's own reminder of the to-do (BinderTodo.getReminderTime). */
    @Override
    public void setReminderMe(long time, Interactor.Callback<Void> cb) {
        update("my_reminder_time", time, cb);
    }

    @Override
    public void copyTodo(UserBinder toBinder, Interactor.Callback<Void> cb) {
        JsonRequest req = request("COPY_TODO");
        // The target binder goes in as to_board_id, while the source binder and to-do stay in the
        // request's object and item ids.
        req.addDataItem("to_board_id", toBinder.getBinderId());
        sdk.sendRequest(req, Responses.of(cb));
    }

    @Override
    public void markFlagged(boolean flagged, Interactor.Callback<Void> cb) {
        update("is_marked", flagged, cb);
    }

    @Override
    public void markCompleted(boolean completed, Interactor.Callback<Void> cb) {
        update("is_completed", completed, cb);
    }

    @Override
    public void deleteTodo(Interactor.Callback<Void> cb) {
        // No data is added: the object and item ids from request alone name the to-do to delete.
        sdk.sendRequest(request("DELETE_TODO"), Responses.of(cb));
    }
}
