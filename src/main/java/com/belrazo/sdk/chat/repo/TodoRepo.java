/*
 * To-do repo for one chat that adds asynchronous fetch, complete, flag and delete calls to
 * BaseRepo. Completing and flagging take a boolean, so the same call sets or clears the state.
 */
package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

/**
 * The to-dos of one chat.
 */
public interface TodoRepo extends BaseRepo<Todo> {

    void completeTodo(Todo todo, boolean isCompleted, ApiCallback<Void> apiCallback);

    void deleteTodo(Todo todo, ApiCallback<Void> apiCallback);

    void fetchTodos(ApiCallback<List<Todo>> apiCallback);

    void flagTodo(Todo todo, boolean isFlag, ApiCallback<Void> apiCallback);
}
