/*
 * Presenter for editing either the user's signature or the user's initials, a mode chosen once by
 * the Boolean passed to initialize. initialize must run first: it obtains the profile interactor
 * that every save and delete uses, and hands the view either the stored image path or null when
 * nothing is on file. The delete methods wrap the interactor call with a progress indicator and
 * pass the outcome on to the caller's callback. The save methods upload the drawn file and, on
 * success, start a fresh download of the stored image, which is reported only through logs.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

public class SignatureEditPresenterImpl extends MvpPresenterBase<SignatureEditView, Boolean> implements SignatureEditPresenter {

    private final static String logTag = SignatureEditPresenterImpl.class.getSimpleName();

    /**
     * Assigned in initialize, so every save and delete call must come after it.
     */
    MyProfileInteractor profileInteractor;
    private boolean initialsMode;

    /**
     * Returns the shared singleton; initialize obtains the interactor only through this method.
     */
    MyProfileInteractor getInteractor() {
        return MyProfileInteractorImpl.getInstance();
    }

    /**
     * true selects initials and false selects signature; data is unboxed, so it must not be null.
     * The has-check chooses between the stored path from AnnotationDataMgr and null, and null
     * makes SignatureFragment show its drawing surface.
     */
    @Override
    public void initialize(Boolean data) {
        profileInteractor = getInteractor();

        initialsMode = data;

        if (initialsMode) {
            if (profileInteractor.hasInitials()) {
                mView.showSignature(AnnotationDataMgr.getInstance().getMyInitialPath());
            } else {
                mView.showSignature(null);
            }
        } else {
            if (profileInteractor.hasSignature()) {
                mView.showSignature(AnnotationDataMgr.getInstance().getMySignaturePath());
            } else {
                mView.showSignature(null);
            }
        }
    }

    /**
     * Progress is shown before the request and hidden on both outcomes. An error is both shown
     * here and forwarded to the caller, and callback is invoked directly, so it must not be null.
     */
    @Override
    public void deleteSignature(final Interactor.Callback<Void> callback) {
        Log.i(logTag, "deleteSignature() called with: callback = {}", callback);
        showProgress();
        profileInteractor.clearUserSignature( new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(logTag, "deleteSignature - onCompleted() called with: response = {}", response);
                hideProgress();
                callback.onCompleted(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "deleteSignature - onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                hideProgress();
                showError(message);
                callback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void saveSignature(String filePath) {

        // No progress indicator and no caller callback. On success the stored image is downloaded
        // again, and failures are logged and shown as an error.
        profileInteractor.updateUserSignature(filePath, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(logTag, "updateUserSignature - onCompleted() called with: response = {}", response);
                downloadMySignature();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "updateUserSignature - onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                showError(message);
            }
        });
    }

    /**
     * Same flow as deleteSignature, for the initials image.
     */
    @Override
    public void deleteInitials(final Interactor.Callback<Void> callback) {
        Log.i(logTag, "deleteInitials() called with: callback = {}", callback);
        showProgress();
        profileInteractor.clearUserInitials( new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(logTag, "deleteInitials - onCompleted() called with: response = {}", response);
                hideProgress();
                callback.onCompleted(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "deleteInitials - onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                hideProgress();
                showError(message);
                callback.onError(errorCode, message);
            }
        });
    }

    /**
     * Follows saveSignature for initials: no progress indicator and no caller callback, and
     * success triggers downloadMyInitials.
     */
    @Override
    public void saveInitials(String filePath) {

        profileInteractor.updateUserInitials(filePath, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(logTag, "updateUserInitials - onCompleted() called with: response = {}", response);
                downloadMyInitials();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "updateUserInitials - onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                showError(message);
            }
        });
    }


    /**
     * Calls MyProfileInteractorImpl.getInstance() directly rather than the profileInteractor
     * field. Progress updates are ignored and both outcomes are only logged; the downloaded file
     * path is not passed to the view.
     */
    public void downloadMySignature() {
        MyProfileInteractorImpl.getInstance().downloadUserSignature(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String requestId, long bytesComplete, long bytesTotal) {
            }

            @Override
            public void onError(String requestId, int errorCode, String errorMessage) {
                Log.e(logTag, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}",
                        requestId, errorCode, errorMessage);

            }

            @Override
            public void onComplete(String requestId, String filePath) {
                Log.i(logTag, "onComplete() called with: requestId = {}, result = {}", requestId, filePath);

            }
        });
    }

    /**
     * Counterpart of downloadMySignature for initials, with the same log-only handling.
     */
    public void downloadMyInitials() {
        MyProfileInteractorImpl.getInstance().downloadUserInitials(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String requestId, long bytesComplete, long bytesTotal) {
            }

            @Override
            public void onError(String requestId, int errorCode, String errorMessage) {
                Log.e(logTag, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}",
                        requestId, errorCode, errorMessage);

            }

            @Override
            public void onComplete(String requestId, String filePath) {
                Log.i(logTag, "onComplete() called with: requestId = {}, result = {}", requestId, filePath);

            }
        });
    }




}
