package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyTodoListInteractor;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.MyTodoRepo;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MyTodoRepoImpl extends BaseToDoRepo implements MyTodoRepo {
    private final static String TAG = MyTodoRepoImpl.class.getSimpleName();

    @Override
    public List<Todo> getAssignToMeTodos() {
        Log.i(TAG, "getAssignToMeTodos() called");
        // The same list instance is filled by the callback and returned to the caller. On error it
        // is not touched, and the failure is only logged.
        final List<Todo> todos = new ArrayList<>();
        // A new interactor is made and initialised on every call and is not kept afterwards.
        MyTodoListInteractor todoListInteractor = InteractorFactory.getInstance().makeMyTodoListInteractor();
        todoListInteractor.init();
        todoListInteractor.retrieveTodoList(new Interactor.Callback<List<BinderTodo>>() {
            @Override
            public void onCompleted(List<BinderTodo> response) {
                addTodos(response);
            }

            public void addTodos(List<BinderTodo> response) {
                for (BinderTodo binderTodo : response) {
                    Todo todo = new TodoImpl(binderTodo);
                    todos.add(todo);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "getAssignToMeTodos: onError() called with: " +
                        "errorCode = {}, message = {}", errorCode, message);
            }
        });
        Log.i(TAG, "getAssignToMeTodos() returned: " + todos);
        return todos;
    }
}
