package com.belrazo.binder.ui.todo.detail;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The to-do detail its presenter drives.
 */
public interface TodoDetailView extends MvpView {

    void showTodoDetails(BinderTodo todo);

    void showReferences(List<BinderReference> references);

    /** The latest of the to-do's activities, and how many there are. */
    void showActivities(BinderFeed latest, int count);

    void showDeleteConfirmDialog();

    void showBinderSelectView();

    void hideTodoDetails();

    void onViewClosed();

    void showMoveSuccessMessage();

    void showCopySuccessMessage();
}
