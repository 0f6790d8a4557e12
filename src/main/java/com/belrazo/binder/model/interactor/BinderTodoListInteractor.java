/*
 * Declares the session on a binder's to-dos: init with the binder and a listener, read or follow
 * the list, create to-dos, then cleanup.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;

import java.util.List;

/**
 * The to-dos of one binder.
 */
public interface BinderTodoListInteractor {

    void init(BinderObject binder, OnBinderTodoListCallback callback);

    void cleanup();

    void retrieveAllTodoList(Interactor.Callback<List<BinderTodo>> callback);

    void createTodo(String title, String note, Interactor.Callback<BinderTodo> callback);

    /**
     * Receives later to-do changes in batches of created, updated and deleted.
     */
    interface OnBinderTodoListCallback {
        void onTodosCreated(List<BinderTodo> todos);

        void onTodosUpdated(List<BinderTodo> todos);

        void onTodosDeleted(List<BinderTodo> todos);
    }
}
