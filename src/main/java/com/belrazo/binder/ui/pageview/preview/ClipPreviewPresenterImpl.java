/*
 * Uploads a previewed clip into a binder as a clip file on behalf of a ClipPreview screen.
 * initialize must run first: it stores the binder and creates and binds the FileImportInteractor
 * that save and share use. Both actions send the clip's path, name, size, background and thumbnail
 * paths and length. They show progress while the upload runs and hide it on either outcome. On
 * success the screen is dismissed, and share also posts an event carrying the new file's first
 * page. The view reference is held only between onViewCreate and onViewDestroy.
 */
package com.belrazo.binder.ui.pageview.preview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.VideoClipVO;
import com.belrazo.util.Log;

public class ClipPreviewPresenterImpl implements ClipPreviewPresenter {

    private static final String TAG = ClipPreviewPresenterImpl.class.getSimpleName();

    private ClipPreview view;
    private BinderObject binder;
    private FileImportInteractor importInteractor;

    @Override
    public void initialize(BinderObject data) {
        this.binder = data;
        importInteractor = new FileImportInteractorImpl();
        importInteractor.init(binder);
    }

    /**
     * Does nothing; the interactor and binder are kept, so save and share still work after
     * cleanup.
     */
    @Override
    public void cleanup() {
    }

    @Override
    public void onViewCreate(ClipPreview view) {
        this.view = view;
    }

    /**
     * Upload callbacks still arrive after this, but with no view they only log.
     */
    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void save(VideoClipVO clip) {
        // A null clip is rejected before any progress is shown, and nothing happens while the
        // interactor is missing.
        if (clip == null) {
            Log.w(TAG, "<clip> cannot be null!");
            return;
        }
        Log.i(TAG, "save(), clip info: {}", clip);
        if (importInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            importInteractor.createClipFile(null,
                    clip.getPath(),
                    clip.getName(),
                    clip.getWidth(),
                    clip.getHeight(),
                    clip.getBackgroundPath(),
                    clip.getThumbnailPath(),
                    clip.getLength(),
                    new Interactor.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile response) {
                            Log.i(TAG, "createClipFile(), response = {}", response);
                            if (view != null) {
                                view.hideProgress();
                                // The screen closes only after a successful upload; on error it
                                // stays open with progress hidden.
                                view.dismiss();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "createClipFile(), errorCode = {}, message = {}", errorCode, errorMsg);
                            if (view != null) {
                                view.hideProgress();
                            }
                        }
                    });
        }
    }

    @Override
    public void share(VideoClipVO clip) {
        if (clip == null) {
            Log.w(TAG, "<clip> cannot be null!");
            return;
        }
        Log.i(TAG, "save(), clip info: {}", clip);
        if (importInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            // Same upload as save; only the success handling differs.
            importInteractor.createClipFile(null,
                    clip.getPath(),
                    clip.getName(),
                    clip.getWidth(),
                    clip.getHeight(),
                    clip.getBackgroundPath(),
                    clip.getThumbnailPath(),
                    clip.getLength(),
                    new Interactor.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile response) {
                            Log.i(TAG, "createClipFile(), response = {}", response);
                            if (view != null) {
                                view.hideProgress();
                                view.dismiss();
                                // The event is posted only when the view is still attached and a
                                // file came back, and its tag is the new file's first page.
                                if (response != null) {
                                    ActionEvent actionEvent = new ActionEvent(ActionEvent.ACTION_SAVE_AND_SHARE_BELRAZO_CLIP);
                                    actionEvent.setTag(response.getFirstPage());
                                    BusProvider.getInstance().post(actionEvent);
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "createClipFile(), errorCode = {}, message = {}", errorCode, errorMsg);
                            if (view != null) {
                                view.hideProgress();
                            }
                        }
                    });
        }
    }
}
