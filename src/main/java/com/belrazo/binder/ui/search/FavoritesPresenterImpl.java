/*
 * Loads and acts on favorited feeds for a FavoritesView. initialize picks the data source from the
 * entity: a BinderObject gets BinderFavoritesInteractorImpl, and anything else, null included,
 * gets UserFavoritesInteractorImpl. isUserFavorites records which one was chosen and later decides
 * how titles are built and how jumpToFeed navigates. onViewCreate stores the view, shows progress
 * and subscribes; the callback delivers the list and hides progress, and on error it only hides
 * progress. initialize has to come before onViewCreate, because without an interactor nothing is
 * subscribed and the progress indicator stays up.
 */
package com.belrazo.binder.ui.search;

import android.content.Context;
import android.text.format.DateUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFavoritesInteractorImpl;
import com.belrazo.binder.model.interactor.FavoritesInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserFavoritesInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.util.Log;

import java.util.List;

public class FavoritesPresenterImpl implements FavoritesPresenter, PinFavoriteAdapter.OnPinFavoriteProvider {
    private static final String logTag = FavoritesPresenterImpl.class.getSimpleName();
    private FavoritesView view;
    private boolean isUserFavorites;
    private FavoritesInteractor interactor;

    @Override
    @SuppressWarnings("unchecked")
    public void initialize(EntityBase entity) {
        if (entity instanceof BinderObject) {
            isUserFavorites = false;
            interactor = new BinderFavoritesInteractorImpl();
        } else {
            isUserFavorites = true;
            interactor = new UserFavoritesInteractorImpl();
        }

        interactor.init(entity, null);
    }

    @Override
    public void cleanup() {
        // The interactor is nulled after cleanup, so a second call does nothing and later
        // unfavoriteFeed calls are skipped.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(FavoritesView v) {
        this.view = v;
        // Progress is shown before subscribing, so it stays visible until one of the callbacks
        // hides it.
        if (this.view != null) this.view.showProgress();
        if (interactor != null) {
            interactor.subscribe(new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> response) {
                    // view is read when the callback fires, not when subscribing. After
                    // onViewDestroy clears it, late responses are dropped.
                    if (view != null) {
                        view.setListItems(response);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public String getTitle(Context context, DecoratedFeed feedVO) {
        String title;
        BinderFeed feed = feedVO.getOriginalFeed();
        // User favorites show the actor's first name and the binder title. Binder favorites show
        // the actor's first name and when the feed was favorited, with date, year and time, using
        // the system's 12- or 24-hour setting.
        if (isUserFavorites) {
            title = String.format("%s  \u2022  %s", BinderFeedUtil.getActorFirstName(feed),
                    BinderUtil.getDisplayTitle(feed));
        } else {
            title = String.format("%s  \u2022  %s", BinderFeedUtil.getActorFirstName(feed),
                    DateUtils.formatDateTime(context, feed.getFavoriteTimestamp(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_CAP_AMPM | AndroidUtils.getSystemHourFormat(context)));
        }
        return title;
    }

    @Override
    public boolean hasThumbnail(DecoratedFeed feedVO) {
        // No row ever gets a thumbnail.
        return false;
    }

    @Override
    public void unfavoriteFeed(BinderFeed feed) {
        if (interactor != null) {
            // Both callbacks are empty. The fragment has already removed the row, so the outcome
            // is not reported anywhere.
            interactor.unfavoriteFeed(feed, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }
    }

    @Override
    public void jumpToFeed(BinderFeed feed) {
        // Without an attached view the request is logged and dropped.
        if (view == null) {
            Log.w(logTag, "jumpToFeed(), <mView> cannot be null!");
            return;
        }

        // User favorites open the binder through the view. Binder favorites close the screen and
        // then post an ActionEvent with code 128 that carries the feed on the shared bus.
        if (isUserFavorites) {
            view.openBinder(feed);
        } else {
            view.close();
            // send event to open binder and jump to message;
            ActionEvent evt = new ActionEvent(feed, 128);
            BusProvider.getInstance().post(evt);
        }
    }

}
