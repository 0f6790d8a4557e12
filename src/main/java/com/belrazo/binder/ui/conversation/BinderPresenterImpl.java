/*
 * Presenter for a binder or conversation screen. It connects the view to interactors that load the
 * binder, track its members and add files to it. initialize must run first: it registers on the
 * event bus, builds a BinderObject from the binder id, and gives that object to the binder and
 * file-import interactors. onViewCreate then shows progress, asks for user capabilities and loads
 * the binder. Load and member callbacks come back to this presenter, which keeps the peer member,
 * the member list and the call button in step. Bus events and view calls send uploads, imports,
 * invites and calls to the right collaborator. cleanup unregisters and drops the binder
 * interactor, so callbacks that arrive later find it null and skip their work.
 */
package com.belrazo.binder.ui.conversation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCapInteractor;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.xeagent.XeAgentManager;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * Serves both as the presenter the view calls and as the binder interactor's callback; initialize
 * passes this to init, so load and member events land in the on-methods below.
 */
public class BinderPresenterImpl extends MvpPresenterBase<BinderView, UserBinder> implements BinderInteractor.OnBinderCallback, BinderPresenter {
    private static final String TAG = BinderPresenterImpl.class.getSimpleName();
    /**
     * Created in initialize and set to null in cleanup; asynchronous callbacks check it for null
     * before use because they can arrive after cleanup.
     */
    private BinderInteractor binderInteractor;
    private FileImportInteractor fileImportInteractor;
    /**
     * In a conversation, the first member that is not the current user; found after load, and
     * cleared by cleanup or when a deletion leaves fewer than two members.
     */
    private BinderMember peerMember;
    /**
     * Stays null until the members subscription or a member-created event supplies a list;
     * preScheduleMeet does nothing while it is null.
     */
    private List<BinderMember> members;
    /**
     * Built in initialize with only the binder id set; the file-import interactor is given this
     * same instance, and conversation state, members and sizes are read from it later.
     */
    private BinderObject binderObject;
    private UserBinder binder;
    /**
     * Looked up from the listener registry by binder id and may be null; when it has the needed
     * listeners, uploads and the more-files action go to it instead of being handled here.
     */
    private ChatControllerImpl chatController;

    /**
     * Number of uploads in the current batch still waiting for a callback or found missing; it
     * only decides when the large-file alert is dismissed.
     */
    private int pendingUploadCount = 0;

    /**
     * Package-private factory, so it can be overridden inside the package to supply another
     * interactor before initialize uses it.
     */
    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    /**
     * Package-private for the same reason; onViewCreate gets the capability interactor only
     * through this method.
     */
    UserCapInteractor getUserCapInteractor() {
        return UserCapInteractorImpl.getInstance();
    }

    @Override
    public void initialize(UserBinder binder) {
        // Registering here is what lets onSubscribeEvent receive ActionEvents; cleanup
        // unregisters, so each initialize needs exactly one matching cleanup.
        BusProvider.getInstance().register(this);

        this.binder = binder;
        binderObject = new BinderObject();
        binderObject.setObjectId(this.binder.getBinderId());
        binderInteractor = createBinderInteractor();
        // Passing this as the callback is what routes load, update and member events to the
        // on-methods of this class.
        binderInteractor.init(this);
        fileImportInteractor = new FileImportInteractorImpl();
        // Shares binderObject with the presenter, so files created through this interactor target
        // the binder loaded here.
        fileImportInteractor.init(binderObject);
        // The cast result is null when nothing is registered under this binder id; every use below
        // checks for that.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBinderId(), "ChatController");
    }

    @Override
    public void onViewCreate(BinderView view) {
        super.onViewCreate(view);
        // This progress indicator is hidden in onBinderLoadSuccess once the binder has loaded.
        mView.showProgress();

        UserCapInteractor userCapInteractor = getUserCapInteractor();
        // The binder load starts only after the capability request returns, whichever way it ends;
        // each path re-checks the interactor because cleanup may have run while the request was
        // pending.
        userCapInteractor.fetchUserCap(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (binderInteractor != null) {
                    binderInteractor.load(binder, null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Error when fetch user cap: errorCode = {}, message = {}", errorCode, message);
                // ignore the error, we still continue to load binder
                if (binderInteractor != null) {
                    binderInteractor.load(binder, null);
                }
            }
        });
    }

    @Override
    public void cleanup() {
        super.cleanup();
        peerMember = null;
        // Cleaning up the interactor and then setting it to null makes late callbacks and
        // updateCallButton skip their work.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (fileImportInteractor != null) {
            fileImportInteractor = null;
        }
        // Reset so that a later upload batch counts from zero.
        pendingUploadCount = 0;
        // Stops bus events from reaching this presenter after the screen is gone.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onBinderLoadSuccess(boolean isUpToDate) {
        Log.i(TAG, "The binder was loaded: {}" + binder.getBinderId());
        // find the peer member in case it is a conversation
        if (binderObject.isConversation()) {
            List<BinderMember> memberList = binderObject.getMembers();
            for (BinderMember member : memberList) {
                if (!member.isMyself()) {
                    peerMember = member;
                    break;
                }
            }
        }

        // The view may already be detached; the member subscription below is still set up either
        // way.
        if (mView != null) {
            mView.hideProgress();
            mView.initView();
            // The binder settings entry is shown or hidden only by the branding option.
            boolean isShowSetting = Branding.getInstance().hasBinderOption();
            mView.showBinderSetting(isShowSetting);
            mView.setTitle(BinderUtil.getDisplayTitle(binderObject));
            mView.onBinderLoaded();
            // Runs after peerMember has been found, because the button state for a conversation
            // depends on it.
            updateCallButton();
        }

        // Each response replaces the whole member list; on error the list stays as it was,
        // possibly null.
        binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
            @Override
            public void onCompleted(List<BinderMember> response) {
                members = response;
            }

            @Override
            public void onError(int errorCode, String message) {
                //do nothing
            }
        });
    }

    /**
     * Decides whether the view shows the call button; returns early when there is no view or when
     * the binder object or interactor is gone after cleanup.
     */
    private void updateCallButton() {
        if (mView == null) {
            return;
        }
        if (binderObject == null || binderInteractor == null) {
            Log.w(TAG, "checkCallButton: no binder object!");
            return;
        }
        // A conversation needs a peer with a non-empty user id, and then follows the branding
        // flag. Any other binder needs both write permission and the branding flag; for example,
        // canWrite false gives false whatever the branding says.
        if (binderObject.isConversation()) {
            //conversation
            if (peerMember == null || StringUtils.isEmpty(peerMember.getUserId())) {
                mView.updateCallButton(false);
            } else {
                mView.updateCallButton(Branding.getInstance().hasStartMeetFromBinder());
            }

        } else {
            mView.updateCallButton((binderInteractor.canWrite() && Branding.getInstance().hasStartMeetFromBinder()));
        }
    }


    @Override
    public void onBinderLoadFailed(int errorCode, String message) {
    }

    /**
     * Appends the new members to the tracked list, creating it if the subscription has not
     * delivered one yet, and pushes the new count to the view.
     */
    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
        Log.d(TAG, "onBinderMembersCreated");
        if (this.members == null) {
            this.members = new ArrayList<>();
        }
        this.members.addAll(members);
        if (mView != null) {
            mView.updateMembersCount(this.members.size());
        }
    }

    /**
     * Re-checks the call button only when the updated batch includes the current user, and at most
     * once per batch; updates about other members change nothing here.
     */
    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        Log.d(TAG, "onBinderMembersUpdated");

        if (members != null) {
            for (BinderMember m : members) {
                if (m.isMyself()) {
                    updateCallButton();
                    break;
                }
            }
        }
    }

    /**
     * Removes members from the tracked list by equals, creating an empty list first if none was
     * ever delivered, so the count below is never read from null.
     */
    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
        Log.d(TAG, "onBinderMembersDeleted");
        if (this.members == null) {
            this.members = new ArrayList<>();
        }
        this.members.removeAll(members);

        // Uses the UserBinder's conversation flag. For example, a conversation with two members
        // where one is deleted leaves one, so peerMember is cleared and updateCallButton turns the
        // button off.
        if (binder != null && binder.isConversation()) {
            if (this.members.size() < 2) {
                peerMember = null;
            }
        }

        if (mView != null) {
            // Views are refreshed before the call button and the count so that they show the
            // reduced membership.
            mView.updateViews();
            updateCallButton();
            mView.updateMembersCount(this.members.size());
        }
    }

    @Override
    public void onBinderUpToDate() {
        Log.d(TAG, "onBinderUpToDate");
    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String message) {
    }

    @Override
    public void onBinderThumbnailUpdated() {
        Log.d(TAG, "onBinderThumbnailUpdated");
        if (mView != null) {
            mView.updateViews();
        }
    }

    @Override
    public void onBinderUpdated() {
        Log.d(TAG, "onBinderUpdated");
        if (mView != null) {
            mView.updateViews();
        }
    }

    @Override
    public void onBinderDeleted() {
        Log.d(TAG, "onBinderUpdated");
        if (mView != null) {
            mView.onBinderDeleted();
        }
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long updatedAt) {

    }

    @Override
    public void onBinderLoadError(int errorCode, String message) {

    }

    /**
     * Handles bus events for this screen; any event whose arguments carry REQUEST_FROM equal to
     * MEET is ignored before the switch.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        if (event.getArguments() != null){
            String eventFrom = event.getArguments().getString("REQUEST_FROM");
            if ("MEET".equals(eventFrom)){
                return;
            }
        }
        switch (event.getId()) {
            case ActionEvent.ACTION_SCROLL_TO_FEED:
                if (mView != null) {
                    mView.switchToChatTab();
                }
                break;
            case ActionEvent.ACTION_SWITCH_TO_TODO: {
                // The source must be a BinderTodo; a null task or a detached view leaves the
                // screen unchanged.
                BinderTodo task = (BinderTodo) event.getSource();
                if (task != null && mView != null) {
                    mView.switchToTodo(task);
                }
                break;
            }
            case ActionEvent.ACTION_ON_RENAME_BINDER_SUCCESS: {
                // The new title comes from the event tag and is applied only when the event's
                // binder is the same binder as this presenter's.
                UserBinder updateBinder = (UserBinder) event.getSource();
                if (updateBinder == null || binder == null) {
                    break;
                }
                if (BinderUtil.isSameUserBinder(updateBinder, binder)) {
                    String updateContent = (String) event.getTag();
                    if (mView != null) {
                        mView.setTitle(updateContent);
                    }
                }
                break;
            }
            case ActionEvent.ACTION_ON_BINDER_COVER_CHANGE_SUCCESS: {
                // Same match rule as a rename; the tag holds the new cover value passed to the
                // view.
                UserBinder updateBinderTemp = (UserBinder) event.getSource();
                if (updateBinderTemp == null || binder == null) {
                    break;
                }
                if (BinderUtil.isSameUserBinder(updateBinderTemp, binder)) {
                    String updateContent = (String) event.getTag();
                    if (mView != null) {
                        mView.setBinderCover(updateContent);
                    }
                }
                break;
            }
            case ActionEvent.ACTION_IMPORT_AGENT_FILE: {// start desktop
                // The target binder comes from XeAgentManager, not from this presenter's own
                // binder.
                XeAgent xeAgent = (XeAgent) event.getSource();
                Entry rootEntry = (Entry) event.getTag();
                UserBinder userBinder = XeAgentManager.getUserBinder();
                importAgentFiles(xeAgent, rootEntry, userBinder);
                break;
            }
            case ActionEvent.ACTION_IMPORT_BINDER_PAGES: {
                // Source is the list of chosen files and tag is a Bundle that must carry
                // binder_id; if either is missing, nothing is copied.
                List<DecoratedFile> files = (List<DecoratedFile>) event.getSource();
                String binder_id = ((Bundle) event.getTag()).getString("binder_id", null);
                if (files == null || binder_id == null) {
                    Log.e(TAG, "Error, files or binder is null when import pages from binder.");
                    break;
                }
                List<BinderFile> binderFiles = new ArrayList<BinderFile>();
                for (DecoratedFile file : files) {
                    // Each decorated file must wrap a BinderFile, or this cast throws.
                    BinderFile binderFile = (BinderFile) file.getSource();
                    binderFiles.add(binderFile);
                }
                BinderFileFolderInteractor binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
                // A separate BinderObject for binder_id, so this interactor works on that binder
                // and not on the presenter's own binderObject.
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(binder_id);
                BinderFolderVO binderFolderVO = Parcels.unwrap(((Bundle) event.getTag()).getParcelable("BinderFolderVO"));
                BinderFolder targetFolder = null;
                // targetFolder stays null unless a folder VO was unwrapped from the Bundle.
                if (binderFolderVO != null) {
                    targetFolder = binderFolderVO.toBinderFolder();
                }
                binderFileFolderInteractor.init(binderObject, null, null);
                // Success needs no action here; only an error is logged.
                binderFileFolderInteractor.copyFiles(binderFiles, binder, targetFolder, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {

                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                    }
                });
                break;
            }
            case ActionEvent.ACTION_ON_UPLOAD_RESOURCE: {
                BinderFolder parent = (BinderFolder) event.getSource();
                List<String> paths = (List) event.getTag();
                // When the host registered an upload listener, it receives the paths and the
                // binder's used total size after the resource uploader is set to this binder and
                // folder; otherwise the files are uploaded here.
                if (chatController != null && chatController.getUploadFilesDataEventListener() != null) {
                    MXUICustomizer.setResourceUploader(binderObject, parent);
                    long freeSize = binderObject.getUsedTotalSize();
                    chatController.getUploadFilesDataEventListener().onEvent(new UploadFilesData(freeSize, paths));
                } else {
                    uploadFiles(parent, paths);
                }
                break;
            }

            case ActionEvent.ACTION_DELETE_BINDER_SUCCESS: {
                if (mView != null) {
                    mView.onBinderClosed();
                }
            }
            break;
            case ActionEvent.ACTION_CHAT_VOICE_BUTTON_HOLD: {
                // The source must be a Boolean; while it is true, swiping between pager pages is
                // turned off.
                boolean isTransparent = (boolean) event.getSource();
                if (mView != null) {
                    mView.setViewPagerScrollEnable(!isTransparent);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Imports an agent entry into the given binder using a new XeAgentInteractor for the current
     * user; it returns at once when the agent or entry is null.
     */
    public void importAgentFiles(XeAgent agent, Entry rootEntry, UserBinder binder) {

        if (agent == null || rootEntry == null) {
            return;
        }
        // Progress is shown only when an import will actually start, that is when the binder is
        // known.
        if (mView != null && binder != null) {
            mView.showProgress();
        }
        MyProfileInteractor myProfileInteractor = MyProfileInteractorImpl.getInstance();
        UserObject user = myProfileInteractor.getCurrentUser();
        final XeAgentInteractor interactor = new XeAgentInteractorImpl();
        interactor.init(user, null);
        if (binder != null && interactor != null) {
            // Both callbacks hide progress and clean up this one-off interactor, so it is released
            // whether the import succeeds or fails.
            interactor.importEntryTo(agent, rootEntry, binder.getBinderId(), new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "import desktop files - import files successfully!");
                    if (mView != null) {
                        mView.hideProgress();
                    }
                    if (interactor != null) {
                        interactor.cleanup();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "import desktop files failed and error code is " + errorCode + ", error message is " + errorMsg);
                    if (mView != null) {
                        mView.hideProgress();
                    }
                    if (interactor != null) {
                        interactor.cleanup();
                    }
                }
            });
        }
    }

    @Override
    public void createWhiteboardFile(BinderFolder folder, int width, int height, String fileName) {
        if (fileImportInteractor != null) {
            fileImportInteractor.createWhiteboardFile(folder, width, height, fileName, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile file) {
                    if (mView != null) {
                        mView.onBinderFileCreatedSuccess(file);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Returns false when the size check cancels the batch, before any counting; otherwise counts
     * the batch and starts one upload per path.
     */
    private boolean uploadFiles(BinderFolder parent, List<String> paths) {

        if (UserCapUtil.checkFileSize(paths)) { // the upload is cancelled
            return false;
        }
        // The alert is only informational; counting and uploading continue whether or not it is
        // shown.
        if (MXFileUtil.isFilesSizeLarger(paths)) {
            if (mView != null) {
                mView.showLargerFileUploadAlert();
            }
        }

        // The size of the whole batch is added to pendingUploadCount before any upload starts. Each
        // missing file and each upload callback, whether it succeeds or fails, takes one off it.
        // The large-file alert is dismissed once it reaches zero or below. For example, with 3
        // paths where one file is missing: the count drops to 2 right away, and the alert closes
        // after the other two callbacks come back.
        pendingUploadCount += paths.size();

        for (int i = 0; i < paths.size(); i++) {
            // Uploads start in list order, but callbacks may come back in any order; only the
            // shared count decides when the alert closes.
            uploadFileIfExists(parent, paths.get(i));
        }
        return true;
    }

    private void uploadFileIfExists(BinderFolder parent, String path) {
        File file = new File(path);
        if (!file.exists()) {
            // A missing file will never get an upload callback, so it is taken off the count here.
            pendingUploadCount--;
            if (pendingUploadCount <= 0) {
                if (mView != null) {
                    mView.dismissLargerFileAlertDialog();
                }
            }
        } else {
            // The stored name is the last path element, for example b.pdf for /sdcard/a/b.pdf.
            uploadResourceFile(parent, path, file.getName());
        }
    }

    @Override
    public void uploadResourceFile(BinderFolder parent, String path, String name) {
        if (fileImportInteractor != null) {
            fileImportInteractor.uploadResourceFile(parent, path, name, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile file) {
                    Log.i(TAG, "uploadResourceFile onCompleted");
                    pendingUploadCount--;
                    if (pendingUploadCount <= 0) {
                        if (mView != null) {
                            mView.dismissLargerFileAlertDialog();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                    pendingUploadCount--;
                    if (pendingUploadCount <= 0) {
                        if (mView != null) {
                            mView.dismissLargerFileAlertDialog();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void createVideoFile(ImageProcessor.VideoInfo info, BinderFolder folder) {
        if (info == null) {
            Log.e(TAG, "createVideo(), info is null");
            return;
        }

        // An empty path or a cancelled size check ends the call before any alert is shown.
        if (TextUtils.isEmpty(info.path) || UserCapUtil.checkFileSize(info.path)) {
            return;
        }
        if (MXFileUtil.isFilesSizeLarger(Arrays.asList(info.path))) {
            if (mView != null) {
                mView.showLargerFileUploadAlert();
            }
        }

        File file = new File(info.path);

        // The upload starts only when the file exists on disk and the interactor has not been
        // released.
        if (file.exists() && fileImportInteractor != null) {
            fileImportInteractor.createVideoFile(folder, file.getAbsolutePath(), null, info.width, info.height, info.backgroupPath, info.thumbnailPath, info.length, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile file) {
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }
                }
            });
        }
    }

    @Override
    public void createImageFile(ImageProcessor.BitmapInfo info, BinderFolder folder) {
        if (UserCapUtil.checkFileSize(info.path)) { // the upload is cancelled
            return;
        }

        if (fileImportInteractor != null) {
            // A GIF original sets useOriginalSize on the caller's info object, so the original
            // path is sent along; for any other image the original path is sent only if that flag
            // was already set.
            if (!TextUtils.isEmpty(info.originalPath) && AndroidUtils.isGif(info.originalPath)) {
                info.useOriginalSize = true;
            }
            fileImportInteractor.createImageFile(folder, info.path, null, info.outWidth, info.outHeight, info.thumbnailPath, info.useOriginalSize ? info.originalPath : null, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile file) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void createImageFiles(List<ImageProcessor.BitmapInfo> pics, BinderFolder folder) {
        if (pics == null) {
            Log.e(TAG, "Oops! createImageWithGroup(), model is null");
            return;
        }
        if (pics.size() > 0) {
            for (ImageProcessor.BitmapInfo p : pics) {
                createImageFile(p, folder);
            }
        }
    }

    @Override
    public boolean handleInviteMembers() {
        return false;
    }

    @Override
    public boolean handleMoreBtnClick(Context packageContext, final BinderFolder folder) {
        if (chatController != null && chatController.getMoreFilesActionListener() != null) {
            MXUICustomizer.setResourceUploader(binderObject, folder);
            chatController.getMoreFilesActionListener().onAction(null, null);
            return true;
        }
        return false;
    }

    @Override
    public void createLocationFile(ImageProcessor.BitmapInfo p, BinderFolder folder, String fileName) {
        if (fileImportInteractor != null) {
            fileImportInteractor.createLocationFile(folder, p.path, fileName, p.outWidth, p.outHeight, p.thumbnailPath, p.tags, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile file) {
                    Log.d(TAG, "createLocationFile onCompleted(),getName {}", file.getName());
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Deprecated
    @Override
    public void makeCall(String to) {

    }

    @Deprecated
    @Override
    public boolean supportSipCall() {
        return false;
    }

    @Override
    public BinderMember getPeerMember() {
        return peerMember;
    }

    @Override
    public void invite(InviteesVO invitees) {
        if (binderInteractor != null) {
            binderInteractor.inviteMembers(invitees, 200, null, true, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.d(TAG, "inviteMembers onCompleted");
                    if (binderInteractor != null && BinderUtil.requestNeedApproval(binderObject)) {
                        binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                            @Override
                            public void onCompleted(Map<String, Object> data) {
                                // Only a present and true has_board_owner_delegate shows the
                                // pending tip; for example, false or a missing key shows plain
                                // invite success.
                                if (data.containsKey("has_board_owner_delegate")) {
                                    boolean value = (boolean) data.get("has_board_owner_delegate");
                                    Log.i(TAG, "fetchOwnerCap: value={}", value);
                                    if (mView != null) {
                                        if (value) {
                                            mView.showPendingInviteTip();
                                        } else {
                                            mView.onInviteSentSuccess();
                                        }
                                    }
                                } else {
                                    if (mView != null) {
                                        mView.onInviteSentSuccess();
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                // A failed owner capability lookup still counts as a sent invite
                                // for the view.
                                if (mView != null) {
                                    mView.onInviteSentSuccess();
                                }
                            }
                        });
                    } else {
                        if (mView != null) {
                            mView.onInviteSentSuccess();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                    // The error code goes through the binder limitation check before the view is
                    // told the invite failed.
                    UserCapUtil.checkBinderLimitationErrorCode(errorCode);
                    if (mView != null) {
                        mView.onInviteSentFailed(errorCode, message);
                    }
                }
            });
        }
    }

    @Override
    public void startAudioCall() {
        Log.i(TAG, "startAudioCall: begin");
        if (mView != null) {
            if (binder != null && binderObject.isConversation() && binderObject.getMemberCount() == 2) {
                mView.navigateToAudioCall(peerMember);
            } else {
                mView.navigateToMeet(getMemberVOs());
            }
        }
        Log.i(TAG, "startAudioCall: end");
    }

    @Override
    public void preScheduleMeet() {
        if (mView == null || members == null) return;
        mView.navigatorToScheduleMeet(members);
    }

    @Override
    public void queryItemIdFromSequenceId(String objectType, long longSequence) {
        if (binderInteractor != null) {
            binderInteractor.fetchEntityBySequence(objectType, longSequence, new Interactor.Callback<EntityBase>() {
                @Override
                public void onCompleted(EntityBase response) {
                    if (mView != null) {
                        mView.queryEntityDone(response);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "queryItemIdFromSequenceId onError(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Returns null when there is no binder object; otherwise one VO per member carrying its object
     * id and item id, so three members give three VOs.
     */
    private ArrayList<EntityVO> getMemberVOs() {
        ArrayList<EntityVO> memberVOs = null;
        if (binderObject != null) {
            List<BinderMember> binderMembers = binderObject.getMembers();

            memberVOs = new ArrayList<>();
            for (BinderMember m : binderMembers) {
                BinderMemberVO vo = new BinderMemberVO();
                vo.setObjectId(m.getObjectId());
                vo.setItemId(m.getId());
                memberVOs.add(vo);
            }
        }
        return memberVOs;
    }
}
