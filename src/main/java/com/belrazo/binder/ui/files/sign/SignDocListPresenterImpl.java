package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SignDocListPresenterImpl extends MvpPresenterBase<SignDocListView, UserBinderVO>
        implements BinderFileFolderInteractor.OnSignatureFileCallback, BinderInteractor.OnBinderCallback,
        SignDocListPresenter {
    private static final String logTag = SignDocListPresenterImpl.class.getSimpleName();

    private BinderObject binderObject;
    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderInteractor binderInteractor;
    private List<SignatureFile> signFiles;
    private List<SignatureFile> mySignFiles;

    @Override
    public void declineSign(SignatureFile file, String reason) {
        Log.i(logTag, "declineSign() called with: signatureFile = {}, reason = {}", file, reason);
        showProgress();
        binderInteractor.declineSignatureFile(file, reason, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(logTag, "declineSignatureFile - onCompleted() called with: response = {}", response);
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "declineSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                hideProgress();
                if (mView != null) {
                    if (errorCode == 400 && "item object not found".equals(errorMessage)) {
                        mView.showFileWasDeletedError();
                    } else {
                        mView.showGenericError();
                    }
                }
            }
        });
    }

    @Override
    public void startSign(SignatureFile signatureFile) {
        if (mView != null) {
            mView.navToSign(binderObject, signatureFile);
        }
    }

    @Override
    public void continuePrepareDoc(SignatureFile signatureFile) {
        if (mView != null) {
            mView.navToContinuePrepSign(binderObject, signatureFile);
        }
    }

    @Override
    public void discardFile(SignatureFile signatureFile) {
        Log.i(logTag, "discardFile() called with: signatureFile = {}", signatureFile);
        showProgress();
        binderInteractor.deleteSignatureFile(signatureFile, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(logTag, "deleteSignatureFile - onCompleted() called with: response = {}", response);
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "deleteSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                hideProgress();
                showError(errorMessage);
            }
        });
    }

    @Override
    public BinderObject getBinderObject() {
        return binderObject;
    }

    @Override
    public void initialize(UserBinderVO data) {
        UserBinder binder = data.toUserBinder();
        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        fileFolderInteractor = createFileFolderInteractor();
        fileFolderInteractor.init(binderObject, null, this);
        binderInteractor = createBinderInteractor();
        binderInteractor.init(this);
        binderInteractor.load(binder, null);
        binderInteractor.subscribeMembers(null);
    }

    @Override
    public void onViewCreate(final SignDocListView view) {
        super.onViewCreate(view);
        if (mView != null) {
            mView.showProgress();
        }
        fileFolderInteractor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
            @Override
            public void onCompleted(List<SignatureFile> response) {
                Log.i(logTag, "subscribeSignatureFiles() - onCompleted() called with: size = {}", response == null ? 0 : response.size());
                signFiles = response;
                if (mView != null) {
                    refreshSignFileList();
                    mView.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                if (mView != null) {
                    mView.hideProgress();
                    mView.showError(errorMessage);
                }
            }
        });
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
    }

    BinderFileFolderInteractor createFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    //
    // Implementations of OnSignatureFileCallback interface
    //
    @Override
    public void onSignatureFilesCreated(List<SignatureFile> list) {
        Log.i(logTag, "onSignatureFilesCreated() called with: files = {}", list);
        signFiles.addAll(list);
        refreshSignFileList();
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> list) {
        Log.i(logTag, "onSignatureFilesUpdated() called with: files = {}", list);
        signFiles.removeAll(list);
        signFiles.addAll(list);
        refreshSignFileList();
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> list) {
        Log.i(logTag, "onSignatureFilesDeleted() called with: files = {}", list);
        signFiles.removeAll(list);
        refreshSignFileList();
    }

    // Keeps only files in sign status 20 whose current signee is the current user
    private void refreshSignFileList() {
        if (mySignFiles == null) {
            mySignFiles = new ArrayList<>();
        } else {
            mySignFiles.clear();
        }

        for (SignatureFile file : signFiles) {
            if (file.getSignStatus() == 20
                    && file.getCurrentSignee() != null
                    && file.getCurrentSignee().getActor().isMyself()) {
                mySignFiles.add(file);
            }
        }

        if (mView != null) {
            mView.setListItems(mySignFiles);
        }
    }

    @Override
    public void onBinderLoadSuccess(boolean upToDate) {
    }

    @Override
    public void onBinderLoadFailed(int code, String message) {
    }

    @Override
    public void onBinderUpToDate() {
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> list) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> list) {
        for (BinderMember member : list) {
            if (member.isMyself()) {
                refreshSignFileList();
                break;
            }
        }
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> list) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember binderMember, long timestamp) {

    }

    @Override
    public void onBinderLoadError(int code, String message) {

    }

    @Override
    public void onBinderUpToDateFailed(int code, String message) {

    }
}
