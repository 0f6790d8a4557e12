package com.belrazo.binder.ui.todo.list;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyTodoListInteractor;
import com.belrazo.binder.model.interactor.MyTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Presenter for the current user's todo list
 *
 */
public class MyTodoListPresenterImpl extends MvpPresenterBase<TodoListView, UserBinder>
        implements TodoListPresenter {
    private static final String TAG = MyTodoListPresenterImpl.class.getSimpleName();

    /**
     * Set to null by `cleanup`, and `processEvent` checks this to ignore events that arrive after
     * cleanup.
     */
    MyTodoListInteractor interactor;

    TodoProfileInteractor createProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    MyTodoListInteractor createInteractor() {
        return new MyTodoListInteractorImpl();
    }

    @Override
    public void initialize(UserBinder data) {
        interactor = createInteractor();
        // Registering is what delivers posted ActionEvents to the `@Subscribe` method
        // `processEvent`; `cleanup` undoes it.
        BusProvider.getInstance().register(this);
    }

    private void loadTodoListExcluding(final String todoItemId, final String todoBinderId) {
        showProgress();
        interactor.retrieveTodoList(new Interactor.Callback<List<BinderTodo>>() {
            @Override
            public void onCompleted(List<BinderTodo> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                if(!TextUtils.isEmpty(todoItemId) && !TextUtils.isEmpty(todoBinderId)) {
                    for (BinderTodo todo : response) {
                        if (TextUtils.equals(todo.getId(), todoItemId)
                                && TextUtils.equals(todo.getBinderId(), todoBinderId)) {
                            // Breaking right after `remove` stops the for-each before its iterator
                            // advances, since advancing over a list just changed this way would
                            // normally throw ConcurrentModificationException.
                            response.remove(todo);
                            break;
                        }
                    }
                }
                hideProgress();
                if (mView != null) {
                    mView.showTodoList(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                showError(message);
            }
        });
    }

    private void reloadTodoList() {
        loadTodoListExcluding(null, null);
    }

    @Override
    public void onViewCreate(TodoListView view) {
        super.onViewCreate(view);

        // The list interactor is initialized here rather than in `initialize`, so it starts only
        // once a view exists and right before the first load.
        interactor.init();
        reloadTodoList();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        BusProvider.getInstance().unregister(this);
        if (interactor != null) {
            interactor = null;
        }
    }


    @Override
    public void completeTodo(BinderTodo binderTodo, boolean isCompleted) {
        Log.i(TAG, "completeTodo called with: binderTodo = {}, isCompleted = {}", binderTodo, isCompleted);
        if(mView != null) {
            mView.showProgress();
        }
        TodoProfileInteractor interactor = createProfileInteractor();
        interactor.init(binderTodo, null);
        interactor.markCompleted(isCompleted, this.<Void>getCallbackWithHideProgressOnly(Void.class, TAG));
    }


    @Override
    public void flagTodo(BinderTodo binderTodo, boolean isFlag) {
        Log.i(TAG, "flagTodo called with: binderTodo = {}, isFlag = {}", binderTodo, isFlag);
        if(mView != null) {
            mView.showProgress();
        }
        TodoProfileInteractor interactor = createProfileInteractor();
        interactor.init(binderTodo, null);
        interactor.markFlagged(isFlag, this.<Void>getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void reorderTodo(BinderTodo moveTodo, BinderTodo nextTodo) {
    }

    @Override
    public void onTodoClicked(BinderTodo binderTodo) {
        ActionEvent actionEvent = new ActionEvent(ActionEvent.ACTION_OPEN_TODO_DETAIL);
        actionEvent.setTag(binderTodo);
        Bundle bundle = new Bundle();
        // The same key and value are also put on the close-detail event.
        bundle.putInt("arg_start_from_tag", 1);
        actionEvent.setArguments(bundle);
        BusProvider.getInstance().post(actionEvent);

        // The bus event is posted before the view is asked to open the detail.
        if (mView != null) {
            mView.openTodoDetail(binderTodo);
        }
    }

    @Override
    public void onTodoDetailClosed() {
        ActionEvent actionEvent = new ActionEvent(ActionEvent.ACTION_CLOSE_TODO_DETAIL);
        Bundle bundle = new Bundle();
        bundle.putInt("arg_start_from_tag", 1);
        actionEvent.setArguments(bundle);
        BusProvider.getInstance().post(actionEvent);

        // Reloads without exclusion so changes made on the detail screen appear in the list.
        reloadTodoList();
    }

    @Subscribe
    public void processEvent(ActionEvent event) {
        if (interactor == null || event == null) return;
        switch (event.getId()) {
            case ActionEvent.ACTION_TODO_DELETED: {
                // Deletion events are ignored whenever the interactor is a
                // `BinderTodoListInteractor`; the default factory creates a
                // `MyTodoListInteractorImpl`.
                if (!(interactor instanceof BinderTodoListInteractor)) {
                    Bundle bundle = event.getArguments();
                    // A missing key yields null, which `loadTodoListExcluding` treats as no
                    // exclusion, so the list is then simply reloaded.
                    String itemId = bundle.getString("ItemId");
                    String binderId = bundle.getString("BinderId");
                    loadTodoListExcluding(itemId, binderId);
                }
            }
            break;
            default:
                break;
        }
    }
}
