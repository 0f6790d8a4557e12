package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The to-dos of all the user's binders: the list "todos" of the user object, each item naming its
 * binder ("board_id").
 */
public class MyTodoListInteractorImpl implements MyTodoListInteractor {
    /**
     * Null until init runs.
     */
    private MxBinderSdk sdk;

    @Override
    public void init() {
        sdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void retrieveTodoList(Interactor.Callback<List<BinderTodo>> cb) {
        // Lazy start: retrieveTodoList works without an earlier init.
        if (sdk == null) {
            init();
        }
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("property", "todos");
        sdk.sendRequest(req, Responses.of(cb, new Responses.Reader<List<BinderTodo>>() {
            @Override
            public List<BinderTodo> read(JsonResponseData data) {
                List<BinderTodo> list = new ArrayList<>();
                for (JsonResponseData d : data.datasWithKey("todos")) {
                    BinderTodo todo = new BinderTodo();
                    // A to-do's object id is its binder, taken from "board_id", and its id is the
                    // entry's own "id". For example, the entry board_id B1 with id T7 gives a
                    // BinderTodo with object id B1 and id T7.
                    todo.setObjectId(d.stringValueWithKey("board_id"));
                    todo.setId(d.stringValueWithKey("id"));
                    list.add(todo);
                }
                return list;
            }
        }));
    }
}
