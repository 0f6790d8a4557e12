package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.TodoRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The to-dos of one chat, read from the chat's binder.
 */
public class TodoRepoImpl extends BaseToDoRepo implements TodoRepo {
    private static final String TAG = TodoRepoImpl.class.getSimpleName();

    /**
     * Must be a ChatImpl, because both the fetch and listener paths cast it to reach the user
     * binder.
     */
    private final Chat chat;
    /**
     * Only the listener-driven interactor is kept here; each fetch interactor lives only within
     * its own callbacks.
     */
    private BinderTodoListInteractor todoListInteractor;

    public TodoRepoImpl(Chat chat) {
        this.chat = chat;
    }

    @Override
    public void fetchTodos(final ApiCallback<List<Todo>> apiCallback) {
        Log.i(TAG, "fetchTodos() called with: apiCallback = {}", apiCallback);
        // A new interactor per fetch, so overlapping fetches share no interactor and each releases
        // its own.
        final BinderTodoListInteractor interactor = new BinderTodoListInteractorImpl();
        interactor.init(((ChatImpl) chat).getUserBinder().getInnerBinder(), null);
        interactor.retrieveAllTodoList(new Interactor.Callback<List<BinderTodo>>() {
            @Override
            public void onCompleted(List<BinderTodo> result) {
                apiCallback.onCompleted(toTodos(result));
                // Cleanup comes after delivery to the caller, in the error path as well.
                interactor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchTodos: onError() called with: errorCode = {}, message = {}", errorCode, message);
                // The backend code becomes an SDK code and the message is rebuilt from it, so the
                // backend message is only logged.
                int newErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                apiCallback.onError(newErrorCode, ErrorCodeUtils.convertToSDKErrorMessage(newErrorCode));
                interactor.cleanup();
            }
        });
    }

    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<Todo> listener) {
        // The earlier interactor is torn down first, so at most one listener interactor exists at
        // a time.
        if (todoListInteractor != null) {
            todoListInteractor.cleanup();
            todoListInteractor = null;
        }
        // Passing null just stops notifications and leaves no interactor behind.
        if (listener == null) {
            return;
        }
        todoListInteractor = new BinderTodoListInteractorImpl();
        todoListInteractor.init(((ChatImpl) chat).getUserBinder().getInnerBinder(),
                new BinderTodoListInteractor.OnBinderTodoListCallback() {
                    @Override
                    public void onTodosCreated(List<BinderTodo> todos) {
                        // The listener is captured here, so each interactor notifies only the
                        // listener it was built for.
                        listener.onCreated(toTodos(todos));
                    }

                    @Override
                    public void onTodosUpdated(List<BinderTodo> todos) {
                        listener.onUpdated(toTodos(todos));
                    }

                    @Override
                    public void onTodosDeleted(List<BinderTodo> todos) {
                        listener.onDeleted(toTodos(todos));
                    }
                });
        // The result callback is null, so the listener hears only through the change callbacks
        // given to init.
        todoListInteractor.retrieveAllTodoList(null);
    }

    @Override
    public List<Todo> getList() {
        throw new UnsupportedOperationException("Use API fetchTodos() instead.");
    }

    @Override
    public void cleanup() {
        // The base class cleans up before this class releases its listener interactor.
        super.cleanup();
        if (todoListInteractor != null) {
            todoListInteractor.cleanup();
            todoListInteractor = null;
        }
    }

    /**
     * Always returns a new list, and a null input yields an empty one, so callbacks and listeners
     * never receive null.
     */
    private static List<Todo> toTodos(List<BinderTodo> binderTodos) {
        List<Todo> todos = new ArrayList<>();
        if (binderTodos != null) {
            for (BinderTodo binderTodo : binderTodos) {
                todos.add(new TodoImpl(binderTodo));
            }
        }
        return todos;
    }
}
