package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderObject;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;

public interface ConversationModelDelegate extends TodoDetailFragment.OnOpenTodoListener {

    void requestPermission(String[] permissions, int requestCode);

    void openTargetBinderAfterCopied(UserBinder binder);

    void openTodo(BinderTodo todo);

    void openTodoActivities(BinderTodo todo);

    void addTeamMembers(BinderObject binderObject);

}
