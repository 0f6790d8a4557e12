/*
 * Presenter for the screen that edits a binder's name, description and cover. `initialize` stores
 * the binder, creates the interactor and registers a callback and this object on the event bus.
 * `onViewCreate` then starts a load, and the callback redraws the view from the stored binder.
 * Rename and cover changes post an `ActionEvent` through the bus once the interactor reports
 * completion. `cleanup` drops the view and interactor and unregisters from the bus, so calls must
 * run in the order initialize, onViewCreate, cleanup.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;

import java.util.List;

public class BinderInfoEditPresenterImpl extends MvpPresenterBase<BinderInfoEditView, UserBinder> implements BinderInfoEditPresenter {

    private final static String TAG = BinderInfoEditPresenterImpl.class.getSimpleName();
    private BinderInteractor interactor;
    /**
     * Starts as an empty `UserBinder` so it is never null. If `initialize` gets null data, this
     * default stays and no interactor is created.
     */
    private UserBinder binder = new UserBinder();

    /**
     * Package-private factory so that code in the same package can override it to supply a
     * different interactor.
     */
    BinderInteractor createInteractor() {
        return new BinderInteractorImpl();
    }

    @Override
    public void initialize(UserBinder data) {
        // Returning here leaves `interactor` null, so a later `onViewCreate` or
        // `updateDescription` throws `IllegalStateException`.
        if (data == null) {
            Log.w(TAG, "initialize(), no data");
            return;
        }
        this.binder = data;

        interactor = createInteractor();

        // Only the load-success and binder-updated callbacks act, and both redraw with the stored
        // `binder` field rather than anything the callback passes. Every other callback is
        // ignored.
        interactor.init(new BinderInteractor.OnBinderCallback() {

            @Override
            public void onBinderLoadSuccess(boolean isUpdated) {
                // The view may be null here, because a callback can arrive before `onViewCreate`
                // or after `cleanup` has cleared it.
                if (mView != null) {
                    mView.updateViews(binder);
                }
            }

            @Override
            public void onBinderLoadError(int errorCode, String errorMsg) {

            }

            @Override
            public void onBinderLoadFailed(int errorCode, String errorMsg) {

            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String errorMsg) {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> addedMembers) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> updatedMembers) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> removedMembers) {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderUpdated() {
                if (mView != null) {
                    mView.updateViews(binder);
                }
            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember typingMember, long timestamp) {

            }
        });
        // Must be paired with the `unregister` in `cleanup`.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(BinderInfoEditView view) {
        // The view is stored before the checks, so it stays set even when the interactor check
        // throws.
        mView = view;

        // Fails when `initialize` was never called or was given null data.
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (mView == null) {
            throw new IllegalStateException("mView must not be null");
        }

        // The load result comes back through the `onBinderLoadSuccess` callback, which calls
        // `updateViews`.
        interactor.load(binder, null);

    }

    @Override
    public void cleanup() {
        // The view is cleared first, so callbacks that are still in flight see null and skip their
        // redraw.
        mView = null;
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }

        BusProvider.getInstance().unregister(this);

    }


    @Override
    public void updateDescription(String newDescription) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        // No callback is passed, so neither completion nor errors are reported back here.
        interactor.updateDescription(newDescription, null);

    }

    @Override
    public void updateBinderName(final String newName) {
        // `interactor` is used without a check, so this requires a prior successful `initialize`.
        interactor.renameBinder(newName, new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                // On success, an event carrying the binder, with the new name as its tag, is
                // posted on the bus. Errors are ignored.
                ActionEvent event = new ActionEvent(binder, 136);
                event.setTag(newName);
                BusProvider.getInstance().post(event);
            }

            @Override
            public void onError(int error, String errorMsg) {
            }
        });
    }

    @Override
    public void updateBinderCover(final String coverPath) {
        // A null or empty path returns before anything is sent to the interactor.
        if (TextUtils.isEmpty(coverPath))
            return;

        interactor.updateThumbnail(coverPath, new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                // Mirrors the rename: the event carries the binder and is tagged with the cover
                // path.
                ActionEvent event = new ActionEvent(binder, 165);
                event.setTag(coverPath);
                BusProvider.getInstance().post(event);
            }

            @Override
            public void onError(int error, String errorMsg) {
            }
        });
    }

    @Override
    public String getDescription() {
        // Reads the description from the interactor's binder, not from the stored field. Returns
        // null before `initialize` or after `cleanup`.
        return interactor != null ? interactor.getBinder().getDescription() : null;
    }
}
