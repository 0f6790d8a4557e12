package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

public class TodoControllerImpl implements TodoController {
    private static final String TAG = TodoControllerImpl.class.getSimpleName();

    private final Todo todo;

    public TodoControllerImpl(Todo todo) {
        this.todo = todo;
        // The key is the interface's simple name, so every instance registers under the same key.
        ActionListenerManager.getInstance().putObject(null, TodoController.class.getSimpleName(), this);
    }

    @Override
    public Fragment createTodoDetailFragment(TodoDetailActionListener actionListener) {
        Log.i(TAG, "createTodoDetailFragment() called with: actionListener = {}", actionListener);
        // The same arguments that TodoDetailActivity hands its fragment.
        BinderTodo binderTodo = ((TodoImpl) todo).getBinderTodo();
        Bundle args = new Bundle();
        args.putString("binder_id", binderTodo.getBinderId());
        args.putString("todo_id", binderTodo.getId());
        args.putString("todo_object_id", binderTodo.getObjectId());
        args.putString("TODO_name", binderTodo.getName());
        TodoDetailFragment fragment = new TodoDetailFragment();
        fragment.setArguments(args);
        // The listener is set on the instance rather than in the bundle. Only the arguments
        // survive when the framework re-creates a fragment.
        fragment.setTodoDetailActionListener(actionListener);
        return fragment;
    }

    @Override
    public void cleanup() {
        ActionListenerManager.getInstance().removeObject(null, TodoController.class.getSimpleName());
    }
}
