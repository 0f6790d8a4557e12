package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter of a to-do's detail: mark it done or flagged, delete it, set its due date, reminder and name, copy or
 * move it to another binder, remove an attachment.
 */
public interface TodoDetailPresenter extends MvpPresenter<TodoDetailView, BinderTodo> {

    void completeTodo(boolean isCompleted);

    void flagTodo(boolean isFlag);

    void onDeleteClick();

    void deleteTodo();

    void setDueDate(long time);

    void setRemindMe(long time);

    void updateName(String name);

    void onCopyOrMove(boolean isMove);

    void deleteAttachment(BinderReference binderReference);

    /** Only bus events from this start tag ("arg_start_from_tag") are handled. */
    void setStartFromTag(int tag);
}
