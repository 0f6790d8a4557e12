/*
 * Declares the to-do profile operations and the callback that reports changes to the to-do and its
 * lists; the implementation requires init before any other call and ends everything in cleanup.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * One to-do: its activities, comments and references (attachments), its name, due date, flag and
 * completion, copying and deleting it.
 */
public interface TodoProfileInteractor {

    /**
     * Must come first: the implementation builds all its subscriptions here from the to-do's
     * binder id and item id, and starts following the binder's to-do list.
     */
    void init(BinderTodo todo, OnTodoProfileCallback callback);

    /**
     * After this, the implementation's listeners find no callback and drop any late event.
     */
    void cleanup();

    /**
     * Starts following the to-do's activities; in the implementation an activity update also
     * reports onTodoUpdated.
     */
    void subscribeActivities(Interactor.Callback<List<BinderFeed>> callback);

    void subscribeReferences(Interactor.Callback<List<BinderReference>> callback);

    void createComment(String text, Interactor.Callback<BinderComment> callback);

    void updateComment(BinderComment comment, String text, Interactor.Callback<Void> callback);

    void deleteComment(BinderComment comment, Interactor.Callback<Void> callback);

    /**
     * Each entity's id is sent as a file reference; an empty list still sends a request.
     */
    void createReferences(List<EntityBase> entities, Interactor.Callback<Void> callback);

    void deleteReference(BinderReference reference, Interactor.Callback<Void> callback);

    void updateName(String name, Interactor.Callback<Void> callback);

    void setDueDate(long time, Interactor.Callback<Void> callback);

    void setReminderMe(long time, Interactor.Callback<Void> callback);

    void copyTodo(UserBinder toBinder, Interactor.Callback<Void> callback);

    void markFlagged(boolean flagged, Interactor.Callback<Void> callback);

    void markCompleted(boolean completed, Interactor.Callback<Void> callback);

    void deleteTodo(Interactor.Callback<Void> callback);

    /**
     * onTodoDeleted fires only when a deleted batch of the binder's to-do list holds this to-do's
     * id. onTodoUpdated fires for such an updated batch and for every activity update.
     */
    interface OnTodoProfileCallback {
        void onTodoUpdated();

        void onTodoDeleted();

        void onTodoReminderUpdated();

        void onCommentsCreated(List<BinderComment> comments);

        void onCommentsUpdated(List<BinderComment> comments);

        void onCommentsDeleted(List<BinderComment> comments);

        void onActivitiesCreated(List<BinderFeed> feeds);

        void onActivitiesUpdated(List<BinderFeed> feeds);

        void onActivitiesDeleted(List<BinderFeed> feeds);

        void onAttachmentsCreated(List<BinderReference> attachments);

        void onAttachmentsUpdated(List<BinderReference> attachments);

        void onAttachmentsDeleted(List<BinderReference> attachments);
    }
}
