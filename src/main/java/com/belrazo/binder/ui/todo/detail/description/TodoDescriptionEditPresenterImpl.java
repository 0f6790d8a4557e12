package com.belrazo.binder.ui.todo.detail.description;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

public class TodoDescriptionEditPresenterImpl extends MvpPresenterBase<TodoDescriptionEditView, BinderTodo> implements TodoDescriptionEditPresenter {

    private static final String TAG = TodoDescriptionEditPresenterImpl.class.getSimpleName();

    private TodoProfileInteractor profileInteractor;
    private BinderTodo todo;

    @Override
    public void initialize(BinderTodo bindert) {
        todo = bindert;
        // The interactor comes from an overridable package-private factory, so a subclass in the
        // same package can supply another implementation.
        profileInteractor = createProfileInteractor();
        profileInteractor.init(bindert, null);
    }

    TodoProfileInteractor createProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }


    @Override
    public void updateNote(String note) {
        Log.i(TAG, "updateNote called with: note = {}", note);
        showProgress();
        profileInteractor.updateNote(note, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                hideProgress();
                // The view may already be detached when the callback arrives, so closing is
                // skipped then rather than throwing.
                if(mView != null) {
                    mView.closeView();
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

    @Override
    public void cleanup() {
        super.cleanup();

        // The null check lets `cleanup` run before `initialize`, or a second time, without
        // throwing; nulling the field stops a later call from cleaning the same interactor again.
        if(profileInteractor != null) {
            profileInteractor.cleanup();
            profileInteractor = null;
        }
    }
}
