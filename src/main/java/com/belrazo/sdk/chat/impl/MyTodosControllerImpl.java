/*
 * Holds the host's listener for opening a to-do and keeps itself in the ActionListenerManager
 * registry from construction until cleanup. Other code can look it up there and read the listener
 * through the getter. createMyTodosFragment builds a new list fragment on every call, whatever the
 * listener state.
 */
package com.belrazo.sdk.chat.impl;

import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.sdk.chat.controller.MyTodosController;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;

/**
 * Registered under "MyTodosController" while it lives; the to-do list hands the opened to-do to the
 * host's listener.
 */
public class MyTodosControllerImpl implements MyTodosController {

    private ActionListener<Todo> openTodoActionListener;

    public MyTodosControllerImpl() {
        ActionListenerManager.getInstance().putObject(null, MyTodosController.class.getSimpleName(), this);
    }

    @Override
    public Fragment createMyTodosFragment() {
        return new TodoListFragment();
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> actionListener) {
        this.openTodoActionListener = actionListener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    @Override
    public void cleanup() {
        // Clearing the listener before removing the entry means anything still holding this
        // instance gets null from the getter instead of the host's listener.
        setOpenTodoActionListener(null);
        ActionListenerManager.getInstance().removeObject(null, MyTodosController.class.getSimpleName());
    }
}
