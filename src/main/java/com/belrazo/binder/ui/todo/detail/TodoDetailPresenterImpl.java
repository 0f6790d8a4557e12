package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TodoDetailPresenterImpl extends MvpPresenterBase<TodoDetailView, BinderTodo> implements
        TodoProfileInteractor.OnTodoProfileCallback, TodoDetailPresenter {
    private static final String TAG = TodoDetailPresenterImpl.class.getSimpleName();
    private String binderId;
    private String todoId;
    private BinderTodo todo;
    private BinderInteractor binderInteractor;
    private TodoProfileInteractor todoProfileInteractor;
    private boolean isMove;
    /**
     * Compared with "arg_start_from_tag" in incoming events; starts at 2 and can be changed
     * through setStartFromTag.
     */
    private int startFromTag = 2;

    /**
     * Package-private factories; overriding them changes which interactor implementations this
     * presenter drives.
     */
    TodoProfileInteractor createTodoProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    BinderTodoListInteractor createBinderTodoListInteractor() {
        return new BinderTodoListInteractorImpl();
    }

    private void resetProfileInteractor() {
        if (todoProfileInteractor != null) {
            todoProfileInteractor.cleanup();
        }

        todoProfileInteractor = createTodoProfileInteractor();
        todoProfileInteractor.init(todo, this);
    }

    private void showTodoDetails() {
        if (mView != null) {
            mView.showTodoDetails(todo);
        }
    }

    /**
     * Subscribes only while a view is attached; the callback checks mView again because the view
     * can detach before the result arrives.
     */
    private void loadReferences() {
        if (mView != null) {
            todoProfileInteractor.subscribeReferences(new Interactor.Callback<List<BinderReference>>() {
                @Override
                public void onCompleted(List<BinderReference> response) {
                    Log.i(TAG, "onCompleted called with: response = {}", response);
                    if (mView != null) {
                        mView.showReferences(response);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode,
                            message);
                    showError(message);
                }
            });
        }
    }

    private void loadActivities() {
        if (todo.isDeleted() || mView == null) {
            return;
        }

        todoProfileInteractor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
            @Override
            public void onCompleted(List<BinderFeed> response) {
                Log.i(TAG, "subscribeActivities - onCompleted called with: response = {}",
                        response);
                if (response != null && !response.isEmpty() && mView != null) {
                    mView.showActivities(response.get(response.size() - 1), response.size());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG,
                        "subscribeActivities - onError called with: errorCode = {}, message = {}",
                        errorCode, message);
                showError(message);
            }
        });
    }

    private void refreshAll() {
        resetProfileInteractor();

        showTodoDetails();
        loadReferences();
        loadActivities();
    }

    @Override
    public void initialize(BinderTodo data) {
        this.todo = data;

        if (this.todo != null) {
            loadBinder();
        }

        BusProvider.getInstance().register(this);
    }


    @Override
    public void onViewCreate(TodoDetailView view) {
        super.onViewCreate(view);

        if (todo != null) {
            refreshAll();
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();

        if (todoProfileInteractor != null) {
            todoProfileInteractor.cleanup();
            todoProfileInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void completeTodo(boolean isCompleted) {
        Log.i(TAG, "completeTodo called with: isCompleted = {}", isCompleted);

        showProgress();
        todoProfileInteractor.markCompleted(isCompleted,
                getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void flagTodo(boolean isFlag) {
        Log.i(TAG, "flagTodo called with: isFlag = {}", isFlag);

        showProgress();
        todoProfileInteractor.markFlagged(isFlag, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void onDeleteClick() {
        Log.i(TAG, "onDeleteClick");
        if (mView != null) {
            mView.showDeleteConfirmDialog();
        }
    }

    /**
     * Called after the user confirms the dialog opened by onDeleteClick; the view is hidden in
     * onTodoDeleted rather than here.
     */
    @Override
    public void deleteTodo() {
        showProgress();
        todoProfileInteractor.deleteTodo(getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void setDueDate(long time) {
        Log.i(TAG, "setDueDate called with: time = {}", time);
        if (time == todo.getDueDate()) {
            Log.i(TAG, "No update found and return now.");
            return;
        }

        showProgress();
        todoProfileInteractor.setDueDate(time, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void setRemindMe(long time) {
        Log.i(TAG, "setRemindMe called with: time = {}", time);
        if (time == todo.getReminderTime()) {
            Log.i(TAG, "No update found and return now.");
            return;
        }

        showProgress();
        todoProfileInteractor
                .setReminderMe(time, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void updateName(String name) {
        Log.i(TAG, "updateName called with: name = {}", name);

        showProgress();
        // Unlike the other edits, this uses its own callback so a failure both ends the progress
        // indicator and shows the error message.
        todoProfileInteractor.updateName(name, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                showError(message);
            }
        });
    }

    @Override
    public void onCopyOrMove(boolean isMove) {
        this.isMove = isMove;

        if (mView != null) {
            mView.showBinderSelectView();
        }
    }

    @Override
    public void deleteAttachment(BinderReference binderReference) {
        showProgress();
        todoProfileInteractor.deleteReference(binderReference,
                getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void onCommentsCreated(List<BinderComment> comments) {
    }

    @Override
    public void onCommentsUpdated(List<BinderComment> comments) {
    }

    @Override
    public void onCommentsDeleted(List<BinderComment> comments) {
    }

    /**
     * Each activity change re-runs loadActivities, which subscribes again and shows the newest
     * feed and the count.
     */
    @Override
    public void onActivitiesCreated(List<BinderFeed> feeds) {
        Log.i(TAG, "onActivitiesCreated called with: feeds = {}", feeds);
        loadActivities();
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> feeds) {
        Log.i(TAG, "onActivitiesUpdated called with: feeds = {}", feeds);
        loadActivities();
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> feeds) {
        Log.i(TAG, "onActivitiesDeleted called with: feeds = {}", feeds);
        loadActivities();
    }

    /**
     * Each attachment change re-runs loadReferences so the view gets the full reference list
     * again.
     */
    @Override
    public void onAttachmentsCreated(List<BinderReference> attachments) {
        Log.i(TAG, "onAttachmentsCreated called with: attachments = {}", attachments);
        loadReferences();
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> attachments) {
        Log.i(TAG, "onAttachmentsUpdated called with: attachments = {}", attachments);
        loadReferences();
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> attachments) {
        Log.i(TAG, "onAttachmentsDeleted called with: attachments = {}", attachments);
        loadReferences();
    }

    @Override
    public void onTodoUpdated() {
        Log.i(TAG, "onTodoUpdated");
        showTodoDetails();
    }

    @Override
    public void onTodoDeleted() {
        Log.i(TAG, "onTodoDeleted");
        if (mView != null) {
            mView.hideTodoDetails();
        }

        ActionEvent action = new ActionEvent(ActionEvent.ACTION_TODO_DELETED);
        if (todo != null) {
            Bundle args = new Bundle();
            args.putString("ItemId", todoId);
            args.putString("BinderId", binderId);
            action.setArguments(args);
        }
        BusProvider.getInstance().post(action);
    }

    @Override
    public void onTodoReminderUpdated() {
        Log.i(TAG, "onTodoReminderUpdated");
        showTodoDetails();
    }

    private void loadBinder() {
        binderId = todo.getBinderId();
        todoId = todo.getId();

        if (binderInteractor != null) {
            binderInteractor.cleanup();
        }
        binderInteractor = createBinderInteractor();
        binderInteractor.init(new BinderLoadCallback());
        binderInteractor.load(binderId, null);
    }

    /**
     * Only onBinderLoadSuccess acts; all other binder notifications are ignored.
     */
    private class BinderLoadCallback implements BinderInteractor.OnBinderCallback {

        @Override
        public void onBinderLoadError(int errorCode, String errorMessage) {
        }

        @Override
        public void onBinderUpToDateFailed(int errorCode, String errorMessage) {

        }

        @Override
        public void onBinderLoadSuccess(boolean upToDate) {
            Log.i(TAG, "onBinderLoadSuccess called with: upToDate = {}, binderId = {}", upToDate,
                    todo.getBinderId());

            // The todo may be a copy living outside its binder; look up the binder's own instance
            if (!todo.getObjectId().equals(todo.getBinderId())) {
                Log.i(TAG, "Get the real binder todo now.");

                BinderTodoListInteractor interactor = createBinderTodoListInteractor();
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(todo.getBinderId());
                interactor.init(binderObject, null);
                interactor.retrieveAllTodoList(new Interactor.Callback<List<BinderTodo>>() {
                    @Override
                    public void onCompleted(List<BinderTodo> response) {
                        Log.i(TAG, "onCompleted called with: response = {}", response);
                        boolean found = false;
                        for (BinderTodo todo : response) {
                            if (todo.getSequence() == TodoDetailPresenterImpl.this.todo
                                    .getSequence()) {
                                TodoDetailPresenterImpl.this.todo = todo;
                                found = true;
                                break;
                            }
                        }

                        if (found) {
                            refreshAll();
                        } else {
                            // Without a match the view is not refreshed, so it keeps whatever
                            // onViewCreate showed.
                            Log.e(TAG, "Can't find the real BinderTodo");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode,
                                message);
                    }
                });
            } else {
                refreshAll();
            }
        }

        @Override
        public void onBinderLoadFailed(int errorCode, String errorMessage) {

        }

        @Override
        public void onBinderUpToDate() {

        }

        @Override
        public void onBinderMembersCreated(List<BinderMember> members) {

        }

        @Override
        public void onBinderMembersUpdated(List<BinderMember> members) {

        }

        @Override
        public void onBinderMembersDeleted(List<BinderMember> members) {

        }

        @Override
        public void onBinderThumbnailUpdated() {

        }

        @Override
        public void onBinderUpdated() {

        }

        @Override
        public void onBinderDeleted() {

        }

        @Override
        public void onBinderMemberTyping(BinderMember member, long time) {

        }
    }

    @Subscribe
    public void processEvent(ActionEvent event) {
        // Events with no bundle, or a bundle without the tag key, pass the filter. With
        // startFromTag 2, an event tagged 3 is dropped and one tagged 2 is handled.
        Bundle bundle = event.getArguments();
        // Ignore events meant for a screen started from another tag
        if (null != bundle &&
                bundle.containsKey("arg_start_from_tag")) {
            int tagFrom = bundle.getInt("arg_start_from_tag");
            if (tagFrom != startFromTag) {
                return;
            }
        }

        switch (event.getId()) {
            case ActionEvent.ACTION_OPEN_TODO_DETAIL:
                // The event tag must hold a BinderTodo; loadBinder then reaches refreshAll through
                // the binder load callback.
                this.todo = (BinderTodo) event.getTag();
                loadBinder();
                break;
            case ActionEvent.ACTION_CLOSE_TODO_DETAIL:
                // Only the binder interactor is released here; the profile interactor and bus
                // registration stay until cleanup.
                if (binderInteractor != null) {
                    binderInteractor.cleanup();
                    binderInteractor = null;
                }

                if (mView != null) {
                    mView.onViewClosed();
                }
                break;
            case ActionEvent.ACTION_TODO_COPY_MOVE:
                // The progress indicator stays up across copy and, for a move, the following
                // delete; an error in either step hides it and shows the message.
                showProgress();

                final UserBinder targetUserBinder = (UserBinder) event.getSource();
                todoProfileInteractor.copyTodo(targetUserBinder, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "onCompleted called with: response = {}", response);
                        if (isMove) {
                            todoProfileInteractor.deleteTodo(new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.i(TAG, "onCompleted called with: response = {}", response);
                                    hideProgress();

                                    if (mView != null) {
                                        mView.hideTodoDetails();
                                        mView.showMoveSuccessMessage();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TAG, "onError called with: errorCode = {}, message = {}",
                                            errorCode, message);
                                    hideProgress();
                                    showError(message);
                                }
                            });
                        } else {
                            hideProgress();
                            if (mView != null) {
                                mView.showCopySuccessMessage();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode,
                                message);
                        hideProgress();
                        showError(message);
                    }
                });
                break;
            case ActionEvent.ACTION_TODO_ADD_ATTACHMENT:
                // Each DecoratedFile is unwrapped to its source entity. A null or empty list
                // returns early with no request sent.
                List<DecoratedFile> sourceList = (List<DecoratedFile>) event.getSource();
                if (sourceList == null || sourceList.isEmpty()) {
                    return;
                }

                List<EntityBase> refs = new ArrayList<>(sourceList.size());
                for (DecoratedFile f : sourceList) {
                    refs.add(f.getSource());
                }

                todoProfileInteractor.createReferences(refs,
                        new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                // Success only logs; the new attachments reach the view through
                                // onAttachmentsCreated.
                                Log.i(TAG, "onCompleted called with: response = {}", response);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "onError called with: errorCode = {}, message = {}",
                                        errorCode, message);
                                showError(message);
                            }
                        });

                break;
            default:
                break;
        }
    }

    @Override
    public void setStartFromTag(int tag) {
        startFromTag = tag;
    }
}
