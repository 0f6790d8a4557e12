package com.obvivex.betalksdk.chat.repo;

import com.obvivex.betalksdk.adapter.ApiAdapters;
import com.obvivex.betalksdk.chat.model.Todo;
import com.obvivex.betalksdk.common.ApiCallback;

import java.util.List;

/**
 * This class defines API for accessing / maintaining Todos across different chats.
 *
 */
public class MyTodoRepo {

    /**
     * This class does not implement BaseRepo, so it has no change listener and no getList. It
     * offers only the cross-chat operations below.
     */
    private com.belrazo.sdk.chat.repo.MyTodoRepo mxMyTodoRepo;

    public MyTodoRepo(com.belrazo.sdk.chat.repo.MyTodoRepo mxMyTodoRepo) {
        this.mxMyTodoRepo = mxMyTodoRepo;
    }

    /**
     * Get the list of Todos assigned to me
     *
     * @return - the list of {@link Todo} objects assigned to me
     */
    public List<Todo> getAssignToMeTodos() {
        return ApiAdapters.todoList(mxMyTodoRepo.getAssignToMeTodos());
    }

    /**
     * Completes/Uncompletes a Todo.<br/>
     *
     * @param todo - The {@link Todo} to be completed/uncompleted.
     * @param isCompleted - The complete/uncomplete flag
     * @param apiCallback - A callback to receive the response or error code.
     */
    public void completeTodo(Todo todo, boolean isCompleted, ApiCallback<Void> apiCallback) {
        mxMyTodoRepo.completeTodo(Todo.getTodo(todo), isCompleted, ApiAdapters.voidCallback(apiCallback));
    }

    /**
     * Deletes the specified Todo.<br/>
     *
     * @param todo - The {@link Todo} to be deleted.
     * @param apiCallback - A callback to receive the response or error code.
     */
    public void deleteTodo(Todo todo, ApiCallback<Void> apiCallback) {
        mxMyTodoRepo.deleteTodo(Todo.getTodo(todo), ApiAdapters.voidCallback(apiCallback));
    }

    /**
     * Flag/Unflag the specified Todo.<br/>
     *
     * @param todo - The {@link Todo} to be flagged/unflagged.
     * @param isFlag - The flag/unflag flag
     * @param apiCallback - A callback to receive the response or error code.
     */
    public void flagTodo(Todo todo, boolean isFlag, ApiCallback<Void> apiCallback) {
        mxMyTodoRepo.flagTodo(Todo.getTodo(todo), isFlag, ApiAdapters.voidCallback(apiCallback));
    }

    /**
     * This is not an override, since the class has no BaseRepo contract. It still releases the
     * wrapped repo.
     */
    public void cleanup() {
        mxMyTodoRepo.cleanup();
    }

}
