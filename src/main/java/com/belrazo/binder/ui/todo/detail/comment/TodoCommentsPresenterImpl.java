package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TodoCommentsPresenterImpl extends MvpPresenterBase<TodoCommentsView, BinderTodo>
        implements TodoProfileInteractor.OnTodoProfileCallback, TodoCommentsPresenter {
    private final static String logTag = TodoCommentsPresenterImpl.class.getSimpleName();

    private TodoProfileInteractor interactor;

    private BinderTodo todo;

    private List<BinderFeed> feeds;

    /**
     * Package-private factory; a subclass in this package can override it to supply a different
     * interactor.
     */
    TodoProfileInteractor createInteractor() {
        return new TodoProfileInteractorImpl();
    }

    BinderObject createBinderObject() {
        BinderObject binder = new BinderObject();
        binder.setObjectId(todo.getBinderId());
        return binder;
    }

    @Override
    public void initialize(BinderTodo data) {
        this.todo = data;
        this.interactor = createInteractor();
        this.interactor.init(todo, this);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        interactor.cleanup();
    }

    @Override
    public void onViewCreate(TodoCommentsView view) {
        super.onViewCreate(view);
        showProgress();
        interactor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
            @Override
            public void onCompleted(List<BinderFeed> response) {
                Log.i(logTag, "onCompleted called with: response = {}", response);
                hideProgress();
                if (mView != null) {
                    // feeds is created lazily on the first response; until then the onActivities
                    // event handlers return without doing anything.
                    if (feeds == null) {
                        feeds = new ArrayList<>();
                    }
                    // The contents are replaced in place, so feeds keeps pointing at the same list
                    // object.
                    feeds.clear();
                    feeds.addAll(response);
                    refreshActivities();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "onError called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                showError(message);
            }
        });

        // The member list comes from a new BinderObject keyed only by the to-do's binder id.
        BinderObject binder = createBinderObject();
        List<BinderMember> members = binder.getMembers();
        if (mView != null) {
            mView.setMentionedMemberList(members);
        }
    }

    @Override
    public void createComment(String comment) {
        Log.i(logTag, "createComment called with: comment = {}", comment);
        // The feed list is not touched here; a new entry arrives through onActivitiesCreated.
        interactor.createComment(comment, getCallbackWithHideProgressOnly(BinderComment.class, logTag, false));
    }

    @Override
    public void updateComment(BinderComment comment, String text) {
        Log.i(logTag, "updateComment() called with: comment = [" + comment + "], text = [" + text + "]");
        interactor.updateComment(comment, text, getCallbackWithHideProgressOnly(Void.class, logTag, false));
    }

    @Override
    public void deleteComment(BinderComment comment) {
        Log.i(logTag, "deleteComment() called with: comment = [" + comment + "]");
        interactor.deleteComment(comment, getCallbackWithHideProgressOnly(Void.class, logTag, false));
    }

    private void refreshActivities() {
        if (mView != null) {
            mView.showActivities(feeds);
        }
    }

    @Override
    public void onTodoUpdated() {

    }

    @Override
    public void onTodoDeleted() {

    }

    @Override
    public void onTodoReminderUpdated() {

    }

    @Override
    public void onCommentsCreated(List<BinderComment> comments) {
        Log.i(logTag, "onCommentsCreated called with: comments = {}", comments);
    }

    @Override
    public void onCommentsUpdated(List<BinderComment> comments) {
        Log.i(logTag, "onCommentsUpdated called with: comments = {}", comments);
    }

    @Override
    public void onCommentsDeleted(List<BinderComment> comments) {
        Log.i(logTag, "onCommentsDeleted called with: comments = {}", comments);
    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> feeds) {
        Log.i(logTag, "onActivitiesCreated called with: mFeeds = {}", feeds);
        if (this.feeds == null) {
            return;
        }
        this.feeds.addAll(feeds);
        refreshActivities();
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> feeds) {
        Log.i(logTag, "onActivitiesUpdated called with: mFeeds = {}", feeds);
        if (this.feeds == null) {
            return;
        }
        // removeAll matches by equals, and re-adding moves the updated entries to the end. For
        // example, [A, B, C] updated with [B] becomes [A, C, B].
        this.feeds.removeAll(feeds);
        this.feeds.addAll(feeds);
        refreshActivities();
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> feeds) {
        Log.i(logTag, "onActivitiesDeleted called with: mFeeds = {}", feeds);
        if (this.feeds == null) {
            return;
        }
        // Entries are matched with equals, and ones not present are ignored.
        this.feeds.removeAll(feeds);
        refreshActivities();
    }

    @Override
    public void onAttachmentsCreated(List<BinderReference> attachments) {
        Log.i(logTag, "onAttachmentsCreated called with: attachments = {}", attachments);
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> attachments) {
        Log.i(logTag, "onAttachmentsUpdated called with: attachments = {}", attachments);
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> attachments) {
        Log.i(logTag, "onAttachmentsDeleted called with: attachments = {}", attachments);
    }
}
