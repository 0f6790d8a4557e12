/*
 * Actions a to-do's comments section asks of its presenter: add a comment from text, delete a
 * comment, or change one's text.
 */
package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface TodoCommentsPresenter extends MvpPresenter<TodoCommentsView, BinderTodo> {

    void createComment(String comment);

    void deleteComment(BinderComment comment);

    void updateComment(BinderComment comment, String text);
}
