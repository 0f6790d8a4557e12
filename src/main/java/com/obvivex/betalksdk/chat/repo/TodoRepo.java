package com.obvivex.betalksdk.chat.repo;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.chat.model.Todo;
import com.obvivex.betalksdk.common.ApiCallback;
import com.obvivex.betalksdk.common.BaseRepo;

import java.util.List;

/**
 * This class defines API for accessing / maintaining Todos within a Chat.
 */
public class TodoRepo implements BaseRepo<Todo> {

    private com.belrazo.sdk.chat.repo.TodoRepo mxTodoRepo;

    public TodoRepo(com.belrazo.sdk.chat.repo.TodoRepo mxTodoRepo) {
        this.mxTodoRepo = mxTodoRepo;
    }

    /**
     * Completes/Uncompletes a Todo.<br/>
     *
     * @param todo        - The {@link Todo} to be completed/uncompleted.
     * @param isCompleted - The complete/uncomplete flag
     * @param apiCallback - A callback to receive the response or error code.
     */
    public void completeTodo(Todo todo, boolean isCompleted, ApiCallback<Void> apiCallback) {
        mxTodoRepo.completeTodo(Todo.getTodo(todo), isCompleted, ApiAdapters.voidCallback(apiCallback));
    }

    /**
     * Deletes the specified Todo.<br/>
     *
     * @param todo        - The {@link Todo} to be deleted.
     * @param apiCallback - A callback to receive the response or error code.
     */
    public void deleteTodo(Todo todo, ApiCallback<Void> apiCallback) {
        mxTodoRepo.deleteTodo(Todo.getTodo(todo), ApiAdapters.voidCallback(apiCallback));
    }

    /**
     * Fetches the todo list of the chat.<br/>
     *
     * @param apiCallback - A callback to receive the response or error code.
     */
    public void fetchTodos(ApiCallback<List<Todo>> apiCallback) {
        mxTodoRepo.fetchTodos(ApiAdapters.todoListCallback(apiCallback));
    }

    /**
     * Flag/Unflag the specified Todo.<br/>
     *
     * @param todo        - The {@link Todo} to be flagged/unflagged.
     * @param isFlag      - The flag/unflag flag
     * @param apiCallback - A callback to receive the response or error code.
     */
    public void flagTodo(Todo todo, boolean isFlag, ApiCallback<Void> apiCallback) {
        mxTodoRepo.flagTodo(Todo.getTodo(todo), isFlag, ApiAdapters.voidCallback(apiCallback));
    }

    @Override
    public void setOnChangedListener(OnRepoChangedListener<Todo> listener) {
        mxTodoRepo.setOnChangedListener(ApiAdapters.todoListener(listener));
    }

    @Override
    public List<Todo> getList() {
        // This repo has no synchronous list. Callers must use fetchTodos instead.
        throw new UnsupportedOperationException("Use API fetchTodos() instead.");
    }

    @Override
    public void cleanup() {
        mxTodoRepo.cleanup();
    }
}
