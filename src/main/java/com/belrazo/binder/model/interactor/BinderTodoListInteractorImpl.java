/*
 * Builds the binder's to-do ListSubscription in init and, in retrieveAllTodoList, either reads it
 * once or subscribes with a listener that forwards batches to the callback field. createTodo sends
 * a CREATE_TODO request on the same binder and turns the reply's id into a BinderTodo. init must
 * run first, since the other methods use the subscription and binder it sets; cleanup unsubscribes
 * and clears the callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.List;
import java.util.UUID;

/**
 * The list "todos" of a binder (read once, or followed for the callback given to init), and new
 * to-dos in it.
 */
public class BinderTodoListInteractorImpl implements BinderTodoListInteractor {
    private final MxBinderSdk sdk;
    private BinderObject binder;
    /**
     * Decides between a one-time read and following the list, and receives the forwarded events;
     * null after cleanup.
     */
    private OnBinderTodoListCallback callback;
    private ListSubscription<BinderTodo> todos;

    public BinderTodoListInteractorImpl() {
        sdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void init(BinderObject binder, OnBinderTodoListCallback callback) {
        this.binder = binder;
        this.callback = callback;
        todos = new ListSubscription<>(sdk, binder.getObjectId(), null, "todos",
                new ListSubscription.Factory<BinderTodo>() {
                    @Override
                    public BinderTodo create() {
                        return new BinderTodo();
                    }
                });
    }

    @Override
    public void cleanup() {
        if (todos != null) {
            todos.unsubscribe();
        }
        // The listener checks this field on every event, so batches arriving after cleanup are
        // dropped.
        callback = null;
    }

    /**
     * With a callback given to init the list is followed: later to-dos, changes and deletions go
     * to it; without one it is read once.
     */
    @Override
    public void retrieveAllTodoList(Interactor.Callback<List<BinderTodo>> cb) {
        if (callback == null) {
            todos.retrieve(cb);
            return;
        }
        // The listener reads callback at event time rather than keeping the one from init, so a
        // later cleanup still silences it.
        todos.subscribe(cb, new ListSubscription.Listener<BinderTodo>() {
            @Override
            public void onCreated(List<BinderTodo> items) {
                if (callback != null) {
                    callback.onTodosCreated(items);
                }
            }

            @Override
            public void onUpdated(List<BinderTodo> items) {
                if (callback != null) {
                    callback.onTodosUpdated(items);
                }
            }

            @Override
            public void onDeleted(List<BinderTodo> items) {
                if (callback != null) {
                    callback.onTodosDeleted(items);
                }
            }
        });
    }

    @Override
    public void createTodo(String title, String note, Interactor.Callback<BinderTodo> cb) {
        JsonRequest req = new JsonRequest("CREATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("name", title);
        if (note != null) {
            req.addDataItem("note", note);
        }
        // Only the object id and the reply's "id" are set on the new to-do; title and note are not
        // copied in.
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
}
