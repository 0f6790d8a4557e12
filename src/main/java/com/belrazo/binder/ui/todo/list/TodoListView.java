package com.belrazo.binder.ui.todo.list;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * A list of to-dos that its presenter fills and from which a to-do is opened.
 */
public interface TodoListView extends MvpView {

    void showTodoList(List<BinderTodo> todos);

    void openTodoDetail(BinderTodo todo);
}
