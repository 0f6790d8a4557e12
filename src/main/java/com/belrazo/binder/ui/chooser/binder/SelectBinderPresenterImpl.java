/*
 * Drives a binder picker. Once initialized, it registers on the event bus and builds an
 * interactor. When the view is created it loads the user's binders and hands them to the view, and
 * it turns a chosen binder into an ActionEvent posted on the bus. It can also create a binder from
 * a topic and report success or failure to the view. initialize must run before onViewCreate,
 * because loadBinders uses the interactor created there; cleanup releases the interactor and
 * unregisters from the bus.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;

import java.util.Collection;

/**
 * Implementation for {@link SelectBinderPresenter}
 */
public class SelectBinderPresenterImpl extends MvpPresenterBase<SelectBinderView, Void>
        implements SelectBinderPresenter {
    private static final String TAG = SelectBinderPresenterImpl.class.getSimpleName();

    private UserBindersInteractor interactor;

    /*package*/ UserBindersInteractor createInteractor() {
        return new UserBindersInteractorImpl();
    }

    @Override
    public void initialize(Void data) {
        BusProvider.getInstance().register(this);

        interactor = createInteractor();
    }

    @Override
    public void cleanup() {
        super.cleanup();

        // The null check lets cleanup run before initialize or a second time; clearing the field
        // makes a repeated call skip this block.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(SelectBinderView view) {
        super.onViewCreate(view);

        // Progress is shown before the asynchronous load, and both callback branches hide it
        // again.
        mView.showProgress();

        loadBinders();
    }

    @Override
    public void loadBinders() {
        // The response is cast unchecked to a collection of binders; on error only the progress is
        // hidden, so the view keeps whatever list it already had.
        interactor.retrieveBinders(true, new Interactor.Callback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onCompleted(Object response) {
                showBinders((Collection<UserBinder>) response);
            }

            public void showBinders(Collection<UserBinder> response) {
                mView.hideProgress();
                mView.updateBinders(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Error when retrieveBinders: errorCode = {}, message = {}", errorCode, message);

                mView.hideProgress();
            }
        });
    }

    @Override
    public void onBoardSelected(UserBinder binder, Bundle args) {
        // The action id is read from the "action_id" entry, which Bundle.getInt returns as 0 when
        // absent; the whole bundle travels along as the event tag for the event's receiver.
        ActionEvent actionEvent = new ActionEvent(binder, args.getInt("action_id"));
        actionEvent.setTag(args);
        BusProvider.getInstance().post(actionEvent);
    }

    @Override
    public void createBinder(String topic) {
        showProgress();
        interactor.createBinder(topic, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                onBinderCreated((UserBinder) response);
            }

            public void onBinderCreated(UserBinder response) {
                Log.i(TAG, "onCompleted called with: " + "response = {}", response);
                hideProgress();
                mView.onNewBinderCreateSuccess(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                // Unlike loadBinders, a failure here is passed on to the view with its code and
                // message.
                hideProgress();
                mView.onNewBinderCreateFailed(errorCode, message);
            }
        });
    }
}
