package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ApiCallback;

import java.util.List;

/**
 * The to-dos assigned to the signed-in user, over all chats.
 */
public interface MyTodoRepo {

    List<Todo> getAssignToMeTodos();

    void completeTodo(Todo todo, boolean isCompleted, ApiCallback<Void> apiCallback);

    void deleteTodo(Todo todo, ApiCallback<Void> apiCallback);

    void flagTodo(Todo todo, boolean isFlag, ApiCallback<Void> apiCallback);

    void cleanup();
}
