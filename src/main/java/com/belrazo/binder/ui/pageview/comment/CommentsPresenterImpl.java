/*
 * Drives a page's comment and activity panel. initialize stores the binder and creates a
 * PageProfileInteractor, the attached view receives the binder's members, and reload binds the
 * interactor to a page and requests its activity feeds. The full feed list from that request
 * replaces the view's items. After that, the interactor calls back here with created, updated and
 * deleted activities, which are forwarded as incremental view updates, while page-element, page
 * and comment callbacks are ignored. Comment actions go straight to the interactor and their
 * results are only logged, except a successful voice comment, which tells the view. initialize
 * must run before reload, and onViewDestroy ends the interactor, so later actions that check it do
 * nothing.
 */
package com.belrazo.binder.ui.pageview.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.util.Log;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as its own interactor listener, which is why reload passes this to interactor.init.
 */
public class CommentsPresenterImpl implements PageProfileInteractor.OnBinderPageCallback, CommentsPresenter {

    private static final String TAG = CommentsPresenterImpl.class.getSimpleName();

    /**
     * Null until onViewCreate and again after onViewDestroy; every callback checks it, so results
     * arriving while no view is attached are dropped.
     */
    private CommentsView view;

    /**
     * Created in initialize and set to null by cleanup; the comment actions skip their work while
     * it is null.
     */
    private PageProfileInteractor interactor;

    /**
     * The page the interactor is currently bound to, compared in reload to avoid rebinding for the
     * same page and reused by the no-argument reload.
     */
    private BinderPage page;

    private BinderObject binder;

    @Override
    public void initialize(BinderObject data) {
        interactor = new PageProfileInteractorImpl();
        this.binder = data;
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        binder = null;
        page = null;
    }

    @Override
    public void onViewCreate(CommentsView view) {
        this.view = view;
        if (this.view != null && this.binder != null) {
            this.view.refreshBinderMembers(binder.getMembers());
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
        cleanup();
    }

    @Override
    public void reload(BinderPage page) {
        //if the page is different from the current one, reload it
        if (!page.equals(this.page)) {
            // On the first reload the stored page is null, so equals returns false and the
            // interactor is bound here.
            this.page = page;

            // The interactor is cleaned up before init binds it to the new page with this
            // presenter as listener, and subscribe then starts page events.
            interactor.cleanup();
            interactor.init(page, this);
            interactor.subscribe();
        }

        // Runs on every reload, even for an unchanged page, so reload() re-requests the feed list;
        // the flag tells whether this is the binder's first page, and the completed list replaces
        // the view's items wholesale.
        interactor.subscribeActivities(BinderPageUtil.isFirstPage(page),
                new Interactor.Callback<List<BinderFeed>>() {

                    @Override
                    public void onCompleted(List<BinderFeed> response) {
                        if (view != null) {
                            view.setListItemsByFeeds(response);
                        }
                    }

                    // A failed request leaves the current list unchanged and is not logged.
                    @Override
                    public void onError(int errorCode,
                                        String errorMessage) {
                    }
                });
    }

    @Override
    public void reload() {
        // Re-requests activities for the stored page without rebinding the interactor, since the
        // page equals itself.
        reload(page);
    }

    @Override
    public void deleteComment(BinderComment comment) {
        // Dropped once cleanup has nulled the interactor; the outcome is only logged and this
        // method does not touch the view.
        if (interactor != null) {
            interactor.deleteComment(comment, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "deleteComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "deleteComment(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void onPageElementsCreated(List<BinderPageElement> elements) {
        // Do nothing
    }

    @Override
    public void onPageElementsUpdated(List<BinderPageElement> elements) {
        // Do nothing
    }

    @Override
    public void onPageElementsDeleted(List<BinderPageElement> elements) {
        // Do nothing
    }

    @Override
    public void onPageUpdated() {
        // Do nothing
    }

    @Override
    public void onPageVectorUpdated() {
        // Do nothing
    }

    @Override
    public void onPageDeleted() {
        // Do nothing
    }

    /**
     * The panel's list is built from BinderFeed activities rather than comment events, so these
     * comment callbacks leave the view unchanged.
     */
    @Override
    public void onPageCommentsCreated(List<BinderComment> comments) {
        // Do nothing
    }

    @Override
    public void onPageCommentsUpdated(List<BinderComment> comments) {
        // Do nothing
    }

    @Override
    public void onPageCommentsDeleted(List<BinderComment> comments) {
        // Do nothing
    }

    /**
     * Activity changes after the initial feed list reach the view as adds, updates and deletes,
     * and are dropped while no view is attached.
     */
    @Override
    public void onPageActivitiesCreated(List<BinderFeed> binderFeeds) {
        if (view != null) {
            view.notifyItemsAdded(binderFeeds);
        }
    }

    @Override
    public void onPageActivitiesUpdated(List<BinderFeed> binderFeeds) {
        if (view != null) {
            view.notifyItemsUpdated(binderFeeds);
        }
    }

    @Override
    public void onPageActivitiesDeleted(List<BinderFeed> binderFeeds) {
        if (view != null) {
            view.notifyItemsDeleted(binderFeeds);
        }
    }

    @Override
    public void sendComment(String comment) {
        if (interactor != null) {
            // Text comments use createComment with a null media path and zero duration;
            // sendVoiceComment uses the same call with the text null instead.
            interactor.createComment(comment, null, 0, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment response) {
                    Log.i(TAG, "createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "createComment(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void modifyComment(BinderComment comment, String modifiedText) {
        // Both checks return before the interactor is reached; isEmpty rejects only null and "",
        // so whitespace-only text such as " " is still sent as the new text.
        if (comment == null) {
            Log.w(TAG, "<comment> cannot be null!");
            return;
        }
        if (StringUtils.isEmpty(modifiedText)) {
            Log.w(TAG, "<newText> cannot be empty!");
            return;
        }
        if (interactor != null) {
            interactor.updateComment(comment, modifiedText, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "updateComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "updateComment(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void sendVoiceComment(String filePath, long duration) {
        if (interactor != null) {
            // Voice comments pass null text with the recorded file path and duration, and this is
            // the only comment action that reports success back to the view.
            interactor.createComment(null, filePath, duration, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment response) {
                    Log.i(TAG, "sendVoiceComment(), completed.");
                    if (view != null) {
                        view.onSendVoiceMessageSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "sendVoiceComment(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }
}
