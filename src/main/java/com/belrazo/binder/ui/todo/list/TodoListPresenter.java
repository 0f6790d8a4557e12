package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter of a to-do list: mark done or flagged, reorder, open and close a to-do.
 */
public interface TodoListPresenter extends MvpPresenter<TodoListView, UserBinder> {

    void completeTodo(BinderTodo binderTodo, boolean isCompleted);

    void flagTodo(BinderTodo binderTodo, boolean isFlag);

    void reorderTodo(BinderTodo moveTodo, BinderTodo nextTodo);

    void onTodoClicked(BinderTodo binderTodo);

    void onTodoDetailClosed();
}
