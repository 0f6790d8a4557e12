/*
 * Reads page lists through ListSubscription and, when init gets a callback, follows the binder's
 * own page list and forwards its created, updated and deleted batches to that callback. Every page
 * event passes through tell, which either runs the forwarding at once or, while local mode is on,
 * queues it in held. Turning local mode off replays the queue in arrival order. init must come
 * first, since every other method reads the stored binder, and cleanup ends the subscription and
 * drops any queued changes.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the pages of a binder or of one of its files from the core, and follows the binder's
 * pages for its callback.
 */
public class PageViewInteractorImpl implements PageViewInteractor, ListSubscription.Listener<BinderPage> {

    /**
     * Shared by every subscription here; each create call returns a fresh BinderPage for the
     * subscription to fill.
     */
    private static final ListSubscription.Factory<BinderPage> PAGES = new ListSubscription.Factory<BinderPage>() {
        @Override
        public BinderPage create() {
            return new BinderPage();
        }
    };

    private BinderObject binder;
    private BinderFileFolderInteractor.OnBinderFilePageCallback callback;
    private ListSubscription<BinderPage> binderPages;
    private boolean localMode;
    /** Changes held back in local mode, each a created, updated or deleted list. */
    private final List<Runnable> held = new ArrayList<>();

    @Override
    public void init(BinderObject binder, BinderFileFolderInteractor.OnBinderFilePageCallback callback) {
        this.binder = binder;
        this.callback = callback;
        if (callback != null) {
            // The empty third argument selects the binder's own pages rather than a file's.
            // Without a callback no subscription is made, so binderPages stays null and cleanup
            // has nothing to end.
            binderPages = new ListSubscription<>(SdkFactory.getBinderSdk(), binder.getObjectId(), "", "pages", PAGES);
            binderPages.subscribe(null, this);
        }
    }

    @Override
    public void subscribePages(BinderFile file, Interactor.Callback<List<BinderPage>> callback) {
        // A new subscription on each call, with a null file mapped to "" so the binder's own pages
        // are read. It is only retrieved and not kept, so there is nothing to end later.
        new ListSubscription<>(SdkFactory.getBinderSdk(), binder.getObjectId(),
                file == null ? "" : file.getId(), "pages", PAGES).retrieve(callback);
    }

    @Override
    public void createTodo(String title, Interactor.Callback<BinderTodo> callback) {
        // A fresh to-do interactor bound to the same binder and given no callback, used only for
        // this one creation.
        BinderTodoListInteractor interactor = new BinderTodoListInteractorImpl();
        interactor.init(binder, null);
        interactor.createTodo(title, null, callback);
    }

    @Override
    public void setLocalMode(boolean localMode, Interactor.Callback<Void> callback) {
        this.localMode = localMode;
        if (!localMode) {
            // Replays from a copy after clearing held. A change queued during the replay, for
            // instance if a callback turns local mode back on, then lands in the now empty list
            // instead of the one being walked.
            List<Runnable> changes = new ArrayList<>(held);
            held.clear();
            for (Runnable r : changes) {
                // Checked before each change, because a callback run here may call cleanup and
                // null the callback partway through the replay; later changes are then dropped.
                if (this.callback != null) {
                    r.run();
                }
            }
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void cleanup() {
        if (binderPages != null) {
            binderPages.unsubscribe();
            binderPages = null;
        }
        callback = null;
        held.clear();
    }

    @Override
    public void onCreated(final List<BinderPage> items) {
        tell(new Runnable() {
            @Override
            public void run() {
                // Reads the callback field when run, not when queued, so a held change goes to
                // whatever callback is set at replay time.
                callback.onBinderPagesCreated(items);
            }
        });
    }

    @Override
    public void onUpdated(final List<BinderPage> items) {
        tell(new Runnable() {
            @Override
            public void run() {
                callback.onBinderPagesUpdated(items);
            }
        });
    }

    @Override
    public void onDeleted(final List<BinderPage> items) {
        tell(new Runnable() {
            @Override
            public void run() {
                callback.onBinderPagesDeleted(items);
            }
        });
    }

    /**
     * With local mode off and no callback, the change is dropped, not held. For example, two
     * updates during local mode reach the callback as two separate calls once setLocalMode(false)
     * runs.
     */
    private void tell(Runnable change) {
        if (localMode) {
            held.add(change);
        } else if (callback != null) {
            change.run();
        }
    }
}
