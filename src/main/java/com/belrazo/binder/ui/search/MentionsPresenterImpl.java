/*
 * Connects a mentions view to an interactor that loads mention feeds. initialize picks the
 * interactor by entity type and registers itself as its callback. onViewCreate stores the view,
 * shows progress and subscribes, passing a loaded list to setListItems and hiding progress; an
 * error only logs and hides progress. onViewDestroy drops the view so that later results are
 * ignored, and cleanup releases the interactor. initialize must precede onViewCreate, or nothing
 * is subscribed.
 */
package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderMentionsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MentionsInteractor;
import com.belrazo.binder.model.interactor.UserMentionsInteractorImpl;
import com.belrazo.util.Log;

import java.util.List;

public class MentionsPresenterImpl
        implements MentionsInteractor.OnMentionFeedCallback, MentionsPresenter {

    private final static String TAG = MentionsPresenterImpl.class.getSimpleName();

    /**
     * Null between onViewDestroy and the next onViewCreate; each callback checks it before use.
     */
    private MentionsView view;
    /**
     * Null before initialize and after cleanup.
     */
    private MentionsInteractor interactor;

    @Override
    public void initialize(EntityBase data) {
        // A BinderObject gets the binder interactor; anything else, null included, gets the user
        // interactor, and init then receives the same data.
        if (data instanceof BinderObject) {
            interactor = new BinderMentionsInteractorImpl();
        } else {
            interactor = new UserMentionsInteractorImpl();
        }

        interactor.init(data, this);
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            // Clearing the field makes a second cleanup a no-op and makes a later onViewCreate
            // skip subscribing.
            interactor = null;
        }
    }

    /*----------------------------------------------------------------------------------------
     * 
     * MentionsPresenter interface implementation
     *
     *----------------------------------------------------------------------------------------*/

    @Override
    public void onViewCreate(MentionsView view) {
        this.view = view;
        if (this.view != null) {
            this.view.showProgress();
        }

        if (interactor != null) {
            // Each view creation adds a new subscription on the same interactor.
            interactor.subscribe(new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> response) {
                    deliverFeeds(response);
                }

                void deliverFeeds(List<BinderFeed> response) {
                    // The outer field is read at delivery time, so a view detached meanwhile is
                    // skipped.
                    if (MentionsPresenterImpl.this.view != null) {
                        MentionsPresenterImpl.this.view.setListItems(response);
                        MentionsPresenterImpl.this.view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // The view is not told about the error beyond having its progress hidden.
                    Log.e(TAG, "errorCode={}, message={}", errorCode, message);
                    if (MentionsPresenterImpl.this.view != null) {
                        MentionsPresenterImpl.this.view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    /*----------------------------------------------------------------------------------------
     * 
     * OnMentionFeedCallback interface implementation
     *
     *----------------------------------------------------------------------------------------*/
    @Override
    public void onMentionFeedsDeleted(List<BinderFeed> feeds) {

    }

    @Override
    public void onMentionFeedsUpdated(List<BinderFeed> feeds) {

    }

    @Override
    public void onMentionFeedsCreated(List<BinderFeed> feeds) {

    }
}
