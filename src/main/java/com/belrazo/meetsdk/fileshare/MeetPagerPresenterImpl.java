/*
 * Pager presenter for a live session that shows the session's pages and follows whichever page is
 * being shared. initialize takes the binder, folder and page from the value object. When a session
 * provider exists, it registers for file and page events and replaces the opened page with the
 * session's sharing page. It also subscribes LiveSessionEvents for the binder, so a sharing switch
 * makes the view jump. onViewCreate shows progress and reloads the page list from the interactor,
 * and cleanup undoes both subscriptions. Without a session provider, reload never calls back, so
 * the view receives no items.
 */
package com.belrazo.meetsdk.fileshare;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.ui.pager.CorePagerPresenterImpl;
import com.belrazo.binder.ui.pager.CorePagerVO;
import com.belrazo.binder.ui.pager.CorePagerView;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.util.Log;

import java.util.List;

public class MeetPagerPresenterImpl extends CorePagerPresenterImpl implements LiveSessionInteractor.OnFilePageEventListener {
    final static String TAG = MeetPagerPresenterImpl.class.getSimpleName();

    private LiveSessionInteractor liveSessionInteractor;
    private LiveSessionEvents liveSessionEvents;

    @Override
    public void initialize(CorePagerVO value) {
        Log.d(TAG, "MeetPagerPresenterImpl->initialize value=" + value + " MeetPagerPresenterImpl");
        mBinder = value.getBinder();
        // Only logged; the later event subscription is skipped when the binder or its id is null.
        if (mBinder == null || mBinder.getObjectId() == null)
            Log.e(TAG, "MeetPagerPresenterImpl->initialize binderId is null!");
        mOpenedFolder = value.getOpenedFolder();
        mOpenedPage = value.getOpenedPage();

        if (MxSessionManager.getInstance().getSessionProvider() != null) {
            liveSessionInteractor = MxSessionManager.getInstance().getSessionProvider().getLiveSessionInteractor();
            liveSessionInteractor.addOnFilePageEventListener(this);
            // The session's sharing page takes priority over the page passed in the value object.
            mOpenedPage = liveSessionInteractor.getSharingPage();
        }

        // Created once; calling initialize again while liveSessionEvents is set does not subscribe
        // a second time.
        if (liveSessionEvents == null && mBinder != null && mBinder.getObjectId() != null) {
            liveSessionEvents = new LiveSessionEvents(SdkFactory.getBinderSdk(), mBinder.getObjectId());
            liveSessionEvents.setOnDocumentShareEventCallback(new LiveSessionEvents.OnDocumentShareEventListener() {
                @Override
                public void onPageSharingSwitched() {
                    Log.d(TAG, "onPageSharingSwitched MeetPagerPresenterImpl");
                    if (liveSessionInteractor == null)
                        return;
                    // Re-read from the interactor at each switch, because the event itself carries
                    // no page.
                    mOpenedPage = liveSessionInteractor.getSharingPage();
                    if ((mView != null) & (mOpenedPage != null))
                        mView.jumpTo(mOpenedPage);
                }

                @Override
                public void onPageSharingStopped() {

                }

                @Override
                public void onLaserPointerCleared(String pageId) {

                }

                @Override
                public void onLaserPointerMoved(String pageId, long px, long py) {

                }

            });
            liveSessionEvents.subscribeEvents();
        }
    }

    @Override
    public void cleanup() {
        Log.d(TAG, "cleanup");
        // Base cleanup runs first, then the session event subscription and the file page
        // listener are dropped.
        super.cleanup();
        if (liveSessionEvents != null) {
            liveSessionEvents.cleanup();
            liveSessionEvents = null;
        }
        // The interactor reference is kept after cleanup; only its listener is removed.
        if (liveSessionInteractor != null)
            liveSessionInteractor.removeOnFilePageEventListener(this);
    }

    @Override
    public void onViewCreate(CorePagerView binderView) {
        Log.d(TAG, "onViewCreate");
        mView = binderView;
        mView.showProgress();
        reload();
    }

    @Override
    public void reload(Interactor.Callback<List<EntityBase>> callback) {
        Log.d(TAG, "reload");
        if (liveSessionInteractor != null) {
            // The callback runs only when an interactor is present, and onError is never called
            // from here.
            callback.onCompleted(liveSessionInteractor.getAllPages());
        }
    }

    @Override
    public void disableAutoReload() {
    }

    @Override
    public void onFileCreated(BinderFile file) {
        Log.d(TAG, "onFileCreated");
    }

    @Override
    public void onFileDeleted(BinderFile file) {
        Log.d(TAG, "onFileDeleted");
    }

    @Override
    public void onPageCreated(BinderPage page) {
        Log.d(TAG, "onPageCreated page=" + page);
        // No page details are passed; the view is only told that items were created.
        if (mView != null)
            mView.notifyItemsCreated(null);
    }

    @Override
    public void onPageDeleted(BinderPage page) {
        Log.d(TAG, "onPageDeleted page=" + page);
        // As with creation, the view gets no detail about which page was deleted.
        if (mView != null)
            mView.notifyItemsDeleted(null);
    }

    @Override
    public void onFileConvertFailed(BinderFile file) {

    }

    @Override
    public void onLaserPointerMoved(String pageId, long x, long y) {
    }

    @Override
    public void onLaserPointerCleared(String pageId) {
    }

    /**
     * Needs mView to be set, since setPagesFromResponse uses it without a check; onViewCreate
     * assigns it before calling this.
     */
    public void reload() {
        reload(new Interactor.Callback<List<EntityBase>>() {

            @Override
            public void onCompleted(List<EntityBase> response) {
                setPagesFromResponse(response);
            }

            private void setPagesFromResponse(List<EntityBase> response) {

                mView.setListItems(response);
                Log.d(TAG, "reload() mOpenedPage=" + mOpenedPage);
                mView.jumpTo(mOpenedPage);

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }

        });
    }

}
