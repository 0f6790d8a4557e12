package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderObject;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;

public interface ConversationModelDelegate extends TodoDetailFragment.OnOpenTodoListener {

    void requestPermission(String[] arg0, int arg1);

    void openTargetBinderAfterCopied(UserBinder arg0);

    void openTodo(BinderTodo arg0);

    void openTodoActivities(BinderTodo arg0);

    void addTeamMembers(BinderObject binderObject);

}
