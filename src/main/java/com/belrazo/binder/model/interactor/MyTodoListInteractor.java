package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderTodo;

import java.util.List;

/**
 * The to-dos of all the signed-in user's binders.
 */
public interface MyTodoListInteractor {

    void init();

    void cleanup();

    void retrieveTodoList(Interactor.Callback<List<BinderTodo>> callback);
}
