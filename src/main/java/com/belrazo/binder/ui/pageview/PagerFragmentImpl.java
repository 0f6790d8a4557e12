/*
 * Displays a binder's pages and files in a swipeable pager, with an action panel, a comments
 * panel, clip recording and an e-sign workflow. User actions from the panel, menus and dialogs
 * become calls on a PagerPresenter. The presenter reports back through the PagerView callbacks
 * (request success or failure, showing pages for signing, updating signers), which change the
 * panel and the page fragments. The sign stage kept in the AnnotationDataMgr singleton decides how
 * taps, menus and pagination behave. A chat controller, looked up by binder id, can veto or
 * redirect share, download, delete and e-sign. The presenter is created in onCreate and the action
 * panel in onViewCreated; both are dropped in onDestroy.
 */
package com.belrazo.binder.ui.pageview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.actionsheet.widget.ActionSheet;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip.BelrazoClipClientImpl;
import com.belrazo.binder.ui.clip.BelrazoClipClientImplForL;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.files.sign.SignStatusFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsFragment;
import com.belrazo.binder.ui.pageview.comment.CommentsFragment;
import com.belrazo.binder.ui.pageview.preview.SaveClipFragment;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.pageview.sign.ChooseFieldDialogFragment;
import com.belrazo.binder.ui.pageview.sign.ChooseSignerListFragment;
import com.belrazo.binder.ui.pageview.sign.SigneeReorderFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.task.FileDownloadTask;
import com.belrazo.binder.ui.task.PageDownloadTask;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ImageResizer;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.CountDownWatcher;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.FileImpl;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.londatiga.android.ActionItem;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.parceler.Parcels;

/**
 * A fragment for preview Binder pages/files in Viewer style.
 */
public class PagerFragmentImpl extends AbsPagerFragment implements BelrazoClipClient.OnRecordListener,
        AlertDialogFragment.ViewDelegate, ActionPanelCallback, OnActionPanelListener, PagerView,
        CommentsFragment.OnCommentsListener, ChooseFieldDialogFragment.ChooseFieldListener,
        AdapterView.OnItemClickListener {

    public static final String TAG = "PageView";

    /**
     * Passed to WEditorFragment.editWebNote in onLockWebEditorSuccess; onActivityResult matches it
     * to release the editor lock and apply any edited note.
     */
    public static final int REQUEST_CODE_CHOOSE_WEB_NOTE = 102;

    /**
     * Created in onCreate and set to null in onDestroy, so callbacks that check it for null do
     * nothing once the fragment is destroyed.
     */
    private PagerPresenter presenter;
    /**
     * A new client is built on each recording start in toggleRecording(true); it is null before
     * the first recording and after onDestroy, and isRecordingStarted and isRecordingPaused treat
     * null as not recording.
     */
    private BelrazoClipClient clipClient;
    /**
     * Inflated from a ViewStub in onViewCreated and cleared in onDestroy; most UI updates in this
     * class go through it.
     */
    private PageDetailActionPanel actionPanel;
    /**
     * Its visibility decides whether comments are open: onPageCommentsClick sets VISIBLE,
     * hideCommentsView sets GONE, and isCommentsViewShowing reads it.
     */
    private View commentsLayout;
    private CommentsFragment commentsFragment;
    /**
     * Full name of the signature file's creator, set by prepareSignFile and beginSigning and shown
     * in showFileWasDeletedError.
     */
    private String creatorName;
    /**
     * Built lazily on the first qualifying tap in onSingleTapConfirmed, then reused so later taps
     * don't create a second listener or dialog.
     */
    private ChooseFieldDialogFragment chooseFieldDialog;
    /**
     * Looked up once in onCreate by the binder id; may be null, in which case chatConfig stays
     * null and default permissions apply.
     */
    private ChatControllerImpl chatController;
    /**
     * When null, share falls back to the Branding option alone, and download and e-sign are not
     * narrowed further.
     */
    private ChatConfig chatConfig; /** Get default enable status for each action, such as Share, Download, E-Sign option **/
    /**
     * Picks the clip client class in toggleRecording: BelrazoClipClientImplForL when true,
     * BelrazoClipClientImpl otherwise.
     */
    private boolean isLollipopOrLater = false;
    /**
     * Last count given to setCommentsCount; onPageCommentsClick focuses the comment editor when it
     * is zero.
     */
    private int commentsCount;
    /**
     * Held so onDestroy can cancel it; only the most recent task is kept, because a second
     * download replaces the reference.
     */
    private FileDownloadTask fileDownloadTask;
    /**
     * Same as fileDownloadTask, for downloads that go by page rather than by original resource.
     */
    private PageDownloadTask pageDownloadTask;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_page_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The result is read only in toggleRecording when a recording starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.isLollipopOrLater = true;
        } else {
            this.isLollipopOrLater = false;
        }

        // The presenter is bound to mBinder here, before any view exists; onViewCreated later
        // attaches this fragment as its view.
        presenter = new PagerPresenterImpl();
        presenter.initialize(mBinder);

        // Both the lookup key and the cast must match how the chat controller was registered; a
        // missing entry leaves chatController and chatConfig null.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(mBinder.getUserBinder().getBinderId(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }

        // The sign stage is read from the AnnotationDataMgr singleton, not from the saved bundle,
        // so a recreated fragment can resume a signing session. It only does this when an opened
        // page survived.
        if (savedInstanceState != null && mOpenedPage != null) {
            int signStage = AnnotationDataMgr.getInstance().getSignStage();
            if (signStage != 0) {
                //resume from pager confirm to assign fields or submit sign
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // mOpenedPage must be a BinderPage here; the cast fails for a BinderFile.
                        final SignatureFile signatureFile = ((BinderPage) mOpenedPage).getSignatureFile();
                        presenter.reloadPages(signatureFile);
                        mPager.jumpTo(mOpenedPage);
                        actionPanel.showSignPanel(true);
                        updatePagination();
                        actionPanel.hideActionPanel();
                        actionPanel.showActionBarRightButton(false);
                        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
                            //sign in progress
                            //enable "finish" button if this is the last one
                            if (signatureFile.getSignStatus() == 20 &&
                                    signatureFile.getCurrentSignee() != null &&
                                    signatureFile.getCurrentSignee().getActor().isMyself()) {
                                actionPanel.showActionBarRightButton(true);
                            }
                            updateSignButtons(signatureFile);
                            actionPanel.setTitle(signatureFile.getName());
                        } else if (isAllElementSigned(null)) {
                            //assign elements
                            actionPanel.showActionBarRightButton(true);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        commentsLayout = view.findViewById(R.id.layout_comments_layout);
        // A first creation adds a new CommentsFragment to the retained child manager. After
        // recreation the existing one is found again by container id, because adding another would
        // stack two in the holder. "binderId" is only put when mBinder is set.
        if (savedInstanceState == null) {
            commentsFragment = new CommentsFragment();
            Bundle params = new Bundle();
            if (mBinder != null)
                params.putString("binderId", mBinder.getObjectId());
            FragmentUtil.addFragmentById(super.getRetainedChildFragmentManager(), commentsFragment, params, R.id.layout_comments_holder);
        } else {
            commentsFragment = (CommentsFragment) FragmentUtil.findFragmentById(super.getRetainedChildFragmentManager(), R.id.layout_comments_holder);
        }
        // Set on both paths so the restored instance also reports count changes to this fragment.
        commentsFragment.setOnCommentsListener(this);

        // The stub is inflated each time the view is created, so a new panel replaces the one
        // dropped with the old view.
        ViewStub actionPanelStub = (ViewStub) view.findViewById(R.id.MX_ActionPanel_Stub);
        actionPanelStub.setLayoutResource(R.layout.page_detail_action_panel);
        View mainView = actionPanelStub.inflate();
        PageDetailActionPanel panel = (PageDetailActionPanel) mainView.findViewById(R.id.MX_PageDetail_ActionPanel);

        // Readers lose annotation, recording and comments. Writers keep recording unless
        // MXUICustomizer forces clips invisible. checkButtons later recomputes these per page.
        if (!hasWritePermission()) {
            panel.showPageAnnotationButton(false, false);
            panel.showPageRecButton(false);
            panel.showPageCommentsButton(false);
        } else {
            panel.showPageRecButton(!MXUICustomizer.isClipForceInvisible());
        }

        actionPanel = panel;
        actionPanel.setOnActionPanelEventListener(this);
        actionPanel.setCallback(this);
        // Default tool styles: pen size 4 with COLORS[3], highlight and arrow size 9 with
        // COLORS[6].
        actionPanel.setDefaultPenSize(4);
        actionPanel.setDefaultPenColor(AnnotationDataMgr.COLORS[3]);
        actionPanel.setDefaultHighlightSize(9);
        actionPanel.setDefaultHighlightColor(AnnotationDataMgr.COLORS[6]);
        actionPanel.setDefaultArrowSize(9);
        actionPanel.setDefaultArrowColor(AnnotationDataMgr.COLORS[6]);

        if (super.getCurrentItem() != -1) {
        }

        // Runs after actionPanel is assigned and set up, so any view call the presenter makes from
        // here finds the panel ready.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }

        // An action sheet left in the fragment manager from before recreation is closed, because
        // its listener belongs to the previous instance of this fragment.
        final Fragment actionSheet = getFragmentManager().findFragmentByTag("action_sheet");
        if (actionSheet instanceof ActionSheet) {
            final ActionSheet actionSheetFragment = (ActionSheet) actionSheet;
            actionSheetFragment.dismiss();
        }

        // Each new primary page refreshes the pagination bar and reapplies the current sign stage
        // to that page's fragment. onDestroyView removes the listener.
        mPagerAdapter.setOnPrimaryItemChangedListener(new CorePagerAdapter.OnPrimaryItemChangedListener() {
            @Override
            public void onPrimaryItemChanged() {
                updatePagination();
                updateSignStageUi();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached from the view before the view goes away, and the adapter
        // listener is cleared so it cannot call into a destroyed view.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        mPagerAdapter.setOnPrimaryItemChangedListener(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cleans up in order: presenter; sign stage set back to 0 so the next pager starts outside
        // signing; the shared share helper; any recording that is running or paused is stopped and
        // rotation unlocked; pending download tasks are cancelled.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        resetSignStage();
        PageFeedShareHelper.getInstance().cleanup();
        if (isRecordingStarted() || isRecordingPaused()) {
            clipClient.stopRecording();
            AndroidUtils.lockScreenRotation(false, getActivity());
        }
        clipClient = null;
        actionPanel = null;
        if (fileDownloadTask != null) {
            fileDownloadTask.cancel(true);
        }
        if (pageDownloadTask != null) {
            pageDownloadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // 104 is the code toggleRecording uses. A denial unlocks the rotation, as no recording starts.
            case 104: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleRecording(true);
                } else {
                    AndroidUtils.lockScreenRotation(false, getActivity());
                }
                break;
            }
            // 119 is the code downloadCurrent uses for WRITE_EXTERNAL_STORAGE. A grant retries the
            // download; a denial does nothing.
            case 119: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadCurrent();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The intent carries the edited page as a BinderPageVO; only its item id and object id
            // are copied into a new BinderPage, which is enough to identify the page to the
            // presenter.
            case REQUEST_CODE_CHOOSE_WEB_NOTE:
                if (presenter != null) {
                    BinderPage vo = null;
                    if (data != null) {
                        Parcelable parcelableExtra = data.getParcelableExtra("entity");
                        Object entity = Parcels.unwrap(parcelableExtra);
                        if (entity instanceof BinderPageVO) {
                            vo = new BinderPage();
                            vo.setId(((BinderPageVO) entity).getItemId());
                            vo.setObjectId(((BinderPageVO) entity).getObjectId());
                        }
                    }

                    // The editor lock is released before the result code is checked, so a
                    // cancelled edit still unlocks the note. vo may be null when the intent had no
                    // entity.
                    presenter.lockWebEditor(vo, "", false);

                    if (resultCode != Activity.RESULT_OK) {
                        return;
                    }

                    // Only the UPDATE_WEB_NOTE action with a data URI saves content: the URI is
                    // copied to a cache file path and that path is passed to updateWebNote.
                    String action = data.getAction();
                    if ("com.belrazo.action.UPDATE_WEB_NOTE".equals(action)) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            String filePath = FileUriParser.uriToCacheFilepath(getActivity(), uri);
                            presenter.updateWebNote(vo, filePath);
                        }
                    }
                }
                break;
            case SignUtils.REQUEST_CODE_SIGNATURE:
            case SignUtils.REQUEST_CODE_INITIALS:
                // the picture just drawn signs the field that asked for it
                if (resultCode == Activity.RESULT_OK && data != null
                        && !TextUtils.isEmpty(data.getStringExtra("KEY_SIGN_FILE_PATH"))) {
                    String path = data.getStringExtra("KEY_SIGN_FILE_PATH");
                    // Signature and initials are stored in separate AnnotationDataMgr paths. An
                    // empty or missing path skips both the store and the field update.
                    if (requestCode == SignUtils.REQUEST_CODE_SIGNATURE) {
                        AnnotationDataMgr.getInstance().setMySignaturePath(path);
                    } else {
                        AnnotationDataMgr.getInstance().setMyInitialPath(path);
                    }
                    getPrimaryFragment().onSignatureSaved(path);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCommentCountChanged() {
        EntityBase entity = getCurrentPage();
        if (entity instanceof BinderPage) {
            setCommentsCount(((BinderPage) entity).getCommentCount());
        } else if (entity instanceof BinderFile) {
            setCommentsCount(0);
        }
    }

    @Override
    public void notifyPagerEmpty() {
        // Closes through the same path as the close button, so the sign stage is reset before the
        // activity finishes.
        onPageCloseClick(null);
    }

    @Override
    public void onPagePublicViewUrlRequestSuccess(BinderPage entity, String publicViewUrl,
                                                  String thumbnailUrl, String clientViewUrl) {
        // When the chat controller for the page's binder has a share listener, it takes the URLs
        // and no local sheet appears. Otherwise the shared PageFeedShareHelper is cleaned first,
        // to drop the previous source, then fed the presenter as data provider. The presenter must
        // therefore implement PageElementsDataProvider.
        if (presenter != null) {
            ChatControllerImpl chatController = (ChatControllerImpl)
                    ActionListenerManager.getInstance().getObject(entity.getBinderId(), "ChatController");
            if (chatController != null && chatController.getShareActionListener() != null) {
                chatController.getShareActionListener().onAction(null, new ShareData(publicViewUrl, clientViewUrl));
            } else {
                PageFeedShareHelper.getInstance().cleanup();
                PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
                PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
                PageFeedShareHelper.getInstance().setSource(entity);
                // The annotations option is offered only when the presenter reports at least one
                // page element for this page.
                boolean hasAnnotations = ((PageElementsDataProvider) presenter).getPageElements(entity).size() > 0;
                PageFeedShareHelper.getInstance().showShareOptions(true, hasAnnotations, publicViewUrl, 1);
            }
        }
    }

    @Override
    public void onPagePublicViewUrlRequestFailed(int errorCode, String message) {
        if (presenter != null) {
            if (!presenter.handleShareResourceFailed(errorCode, message)) {
                // for further error handling
            }
        }
    }

    @Override
    public void onResourcePublicViewUrlRequestSuccess(
            BinderFile entity, String publicViewUrl, String thumbnailUrl, String clientViewUrl) {
        if (presenter != null) {
            // The presenter gets the first chance to handle the URLs. Only when it returns false
            // is the local share sheet shown, with signature files never offering annotations.
            if (!presenter.handleShareResource(publicViewUrl, thumbnailUrl, clientViewUrl)) {
                PageFeedShareHelper.getInstance().cleanup();
                PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
                PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
                PageFeedShareHelper.getInstance().setSource(entity);
                if (entity instanceof SignatureFile) {
                    PageFeedShareHelper.getInstance().showShareOptions(true, false, publicViewUrl, 2);
                } else {
                    PageFeedShareHelper.getInstance().showShareOptions(true, BinderFileUtil.hasAnnotations((PageElementsDataProvider) presenter, entity), publicViewUrl, 3);
                }
            }
        }
    }

    @Override
    public void onResourcePublicViewUrlRequestFailed(int errorCode, String message) {
        if (presenter != null) {
            // A toast appears only when the presenter did not handle the failure itself.
            if (!presenter.handleShareResourceFailed(errorCode, message)) {
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
            }
        }
    }

    @Override
    public void showRotatePageConfirm(BinderPage page) {
        // Only the page's ids travel in the dialog arguments; onClickPositive rebuilds a
        // BinderPage from them under the "rotate_page_dlg" tag and passes it to
        // rotatePageConfirmed.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Rotate_Page_Warning);
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(R.string.Cancel);

        Bundle arguments = new Bundle();
        BinderPageVO entity = new BinderPageVO();
        entity.setItemId(page.getId());
        entity.setObjectId(page.getObjectId());
        arguments.putParcelable("entity", Parcels.wrap(entity));
        builder.setExtras(arguments);

        super.showDialog(builder.create(), "rotate_page_dlg");
    }

    @Override
    public void refreshTitle() {
        updateTitle(getCurrentPage());
    }

    @Override
    public void onBinderTodoRequestSuccess() {
        UIDevice.showLongToast(getActivity(), R.string.New_To_Do_added);
    }

    @Override
    public void onBinderTodoRequestFailed(int errorCode, String message) {
    }

    @Override
    public void onBinderPageCopyRequestSuccess(UserBinder to) {
        notifyCopyEvent(to, true);
        int id = R.string.Copied_Successfully;
        if (Flaggr.getInstance().isEnabled(R.bool.enable_forward)) {
            id = R.string.Forwarded_successfully;
        }
        UIDevice.showShortToast(ApplicationDelegate.getContext(), id);
    }

    @Override
    public void onBinderPageCopyRequestFailed(int errorCode, String message) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    @Override
    public void onBinderFileCopyRequestSuccess(UserBinder to) {
        notifyCopyEvent(to, true);
        int id = R.string.Copied_Successfully;
        if (Flaggr.getInstance().isEnabled(R.bool.enable_forward)) {
            id = R.string.Forwarded_successfully;
        }
        UIDevice.showShortToast(ApplicationDelegate.getContext(), id);
    }

    @Override
    public void onBinderFileCopyRequestFailed(int errorCode, String message) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    private void notifyCopyEvent(UserBinder to, boolean isSuccess) {
        // The controller is looked up again by binder id rather than using the field, and only
        // successful copies are reported, as a ChatImpl for the target binder.
        ChatControllerImpl chatController = (ChatControllerImpl)
                ActionListenerManager.getInstance().getObject(mBinder.getUserBinder().getBinderId(), "ChatController");

        if (chatController != null && chatController.getCopyFileEventListener() != null && isSuccess) {
            chatController.getCopyFileEventListener().onEvent(new ChatImpl(to));
        }
    }

    @Override
    public void openWebEditor(BinderPage webNote, String content) {
        if (presenter != null) {
            presenter.lockWebEditor(webNote, content, true);
        }
    }

    @Override
    public void onRequestDownloadUrlSuccess(String downloadUrl, String subPath) {
        // subPath is passed through to DownloadUtils with the parsed URL.
        DownloadUtils.download(getActivity(), Uri.parse(downloadUrl.toString()), subPath);
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String message) {

    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("rotate_page_dlg".equals(tag)) {
            Bundle arguments = dialog.getArguments();
            if (arguments != null) {
                Parcelable entity = arguments.getParcelable("entity");
                Object extEntity = Parcels.unwrap(entity);
                if (extEntity instanceof BinderPageVO) {
                    BinderPage page = new BinderPage();
                    page.setId(((BinderPageVO) extEntity).getItemId());
                    page.setObjectId(((BinderPageVO) extEntity).getObjectId());
                    if (presenter != null) {
                        presenter.rotatePageConfirmed(page);
                    }
                }
            }
        } else if ("rename_dlg".equals(tag)) {
            // Rename reads the dialog's edit box and hides the keyboard first; empty input is
            // ignored, so a blank name never reaches the presenter.
            EditText edit = (EditText) dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), edit);
            String inputText = edit.getText().toString();
            if (!TextUtils.isEmpty(inputText)) {
                Bundle arguments = dialog.getArguments();
                if (arguments != null) {
                    Parcelable entity = arguments.getParcelable("entity");
                    Object extEntity = Parcels.unwrap(entity);
                    if (extEntity instanceof BinderPageVO) {
                        BinderPage page = new BinderPage();
                        page.setId(((BinderPageVO) extEntity).getItemId());
                        page.setObjectId(((BinderPageVO) extEntity).getObjectId());
                        if (presenter != null) {
                            presenter.renamePage(page, inputText);
                        }
                    } else if (extEntity instanceof BinderFileVO) {
                        BinderFile file = new BinderFile();
                        file.setId(((BinderFileVO) extEntity).getItemId());
                        file.setObjectId(((BinderFileVO) extEntity).getObjectId());
                        // A VO flagged as a sign file is converted with toSignatureFile, so the
                        // presenter receives a SignatureFile rather than a plain BinderFile.
                        if (((BinderFileVO) extEntity).isSignFile()) {
                            file = file.toSignatureFile();
                        }
                        if (presenter != null) {
                            presenter.renameFile(file, inputText);
                        }
                    }
                }
            }
        } else if ("delete_file_dlg".equals(tag)) {
            // Only file VOs are acted on, because showDeleteDialog stores nothing when the entity
            // has no file; with no arguments the click has no effect.
            Bundle arguments = dialog.getArguments();
            if (arguments != null) {
                Parcelable entity = arguments.getParcelable("entity");
                Object extEntity = Parcels.unwrap(entity);
                if (extEntity instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    file.setId(((BinderFileVO) extEntity).getItemId());
                    file.setObjectId(((BinderFileVO) extEntity).getObjectId());
                    if (((BinderFileVO) extEntity).isSignFile()) {
                        file = file.toSignatureFile();
                    }
                    if (presenter != null) {
                        presenter.deleteFile(file);
                    }
                }
            }
        } else if ("add_to_do_dlg".equals(tag)) {
            // To-do text works like rename: empty input is dropped and the item goes to either a
            // file or a page, depending on the stored VO type.
            EditText edit = (EditText) dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), edit);
            String inputText = edit.getText().toString();
            if (!TextUtils.isEmpty(inputText)) {
                Bundle arguments = dialog.getArguments();
                if (arguments != null) {
                    Parcelable entity = arguments.getParcelable("entity");
                    Object extEntity = Parcels.unwrap(entity);
                    if (extEntity instanceof BinderFileVO) {
                        BinderFile file = new BinderFile();
                        file.setId(((BinderFileVO) extEntity).getItemId());
                        file.setObjectId(((BinderFileVO) extEntity).getObjectId());
                        if (presenter != null) {
                            presenter.createTodo(inputText, file);
                        }
                    } else if (extEntity instanceof BinderPageVO) {
                        BinderPage page = new BinderPage();
                        page.setId(((BinderPageVO) extEntity).getItemId());
                        page.setObjectId(((BinderPageVO) extEntity).getObjectId());
                        if (presenter != null) {
                            presenter.createTodo(inputText, page);
                        }
                    }
                }
            }
        }
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        View ret = null;
        String tag = dialog.getTag();
        if ("rename_dlg".equals(tag) || "add_to_do_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText edit = (EditText) view.findViewById(R.id.editText);
            // Rename is single-line, while the to-do box keeps multiline input; both are prefilled
            // from the "defaultText" argument or left empty.
            if ("rename_dlg".equals(tag)) {
                edit.setSingleLine();
            }

            ret = view;

            Bundle arguments = dialog.getArguments();
            if (arguments != null) {
                String defaultText = arguments.getString("defaultText", "");
                edit.setText(defaultText);
            }
        }
        return ret;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.setCurrentItem(position);
    }

    @Override
    public void onPageSelected(int position) {
        Log.i(TAG, "onPageSelected() called with: position = {}", position);
        // Order matters: the base class updates first, then any selection menu from the previous
        // page is closed before the new page drives the title, buttons and comments.
        super.onPageSelected(position);
        hideSelectContextMenu();

        EntityBase entity = null;
        if (mPagerAdapter != null) {
            entity = mPagerAdapter.getPage(position);
            // Files and missing entities close the comments panel; pages instead reload their
            // comments so an open panel shows the new page's thread.
            if (entity == null || entity instanceof BinderFile) {
                hideCommentsView();
            }

            if (entity instanceof BinderPage && commentsFragment != null) {
                commentsFragment.reload((BinderPage) entity);
            }

            updateTitle(entity);
            checkButtons(entity);
        }

        if (actionPanel != null) {
            HListView listView = actionPanel.getPageThumbListView();
            if (listView != null && listView.getAdapter() != null) {
                listView.a(position, true);
                listView.setSelection(position);
            }

            actionPanel.showSignBtn(isESignSupported());

            // Without the sign panel, pagination is file-relative: pages of type 1 and files hide
            // it, while other pages show "index of total" from their file's page count. The bar's
            // second argument is false for single-page files. With the sign panel,
            // updatePagination counts pager items instead.
            if (!actionPanel.hasSignPanel()) {
                int index = 1;
                int total = 1;
                if (entity instanceof BinderPage) {
                    if (((BinderPage) entity).getType() == 1) {
                        actionPanel.showPaginationView(false);
                    } else {
                        BinderFile binderFile = ((BinderPage) entity).getFile();
                        if (binderFile != null) {
                            total = binderFile.getPageCount();
                            index = mPagerAdapter.getPageNumber(entity);
                        }
                        actionPanel.showPaginationView(true);
                    }
                } else {
                    actionPanel.showPaginationView(false);
                }
                String pageIndicator = getString(R.string.page_index_of_page_number, index, total);
                actionPanel.updatePaginationBar(pageIndicator, total != 1);
            } else {
                updatePagination();
            }
        }
    }

    @Override
    public boolean canRotatePage() {
        boolean canRotate = false;

        // Readers can never rotate. Files cannot either, and pages defer to
        // BinderPageUtil.canRotate.
        if (!hasWritePermission()) {
            return canRotate;
        }

        EntityBase currentPage = getCurrentPage();
        if (!(currentPage instanceof BinderFile)) {
            canRotate = BinderPageUtil.canRotate((BinderPage) currentPage);
        }

        return canRotate;
    }

    @Override
    public boolean canForwardPage() {
        return true;
    }

    @Override
    public boolean canDeletePage() {
        return hasWritePermission();
    }

    @Override
    public boolean canAddPage() {
        // Adding and to-do creation need both write permission and the matching Branding feature.
        return hasWritePermission() && Branding.getInstance().hasAddFile();
    }

    @Override
    public boolean canCreateToDo() {
        return hasWritePermission() && Branding.getInstance().hasTodo();
    }

    @Override
    public void showRecIndicator(boolean bShown) {
    }

    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        super.onSingleTapConfirmed(e);

        // In sign stages 1 and 4, a tap on empty space opens the choose-field dialog, unless an
        // element is selected or the dialog is already showing, which keeps taps from stacking
        // dialogs.
        if (AnnotationDataMgr.getInstance().getSignStage() == 1
                || AnnotationDataMgr.getInstance().getSignStage() == 4) {
            if (!getPrimaryFragment().isElementSelected()) {
                final FragmentManager fragmentManager = getChildFragmentManager();
                if (chooseFieldDialog == null) {
                    chooseFieldDialog = new ChooseFieldDialogFragment();
                    chooseFieldDialog.setChooseFieldListener(this);
                }
                if (chooseFieldDialog == null || (chooseFieldDialog.getDialog() == null || !chooseFieldDialog.getDialog().isShowing())) {
                    chooseFieldDialog.show(fragmentManager, "choose_field_dialog");
                }
            }
        } else {
            // Outside those stages, a tap first closes the comments panel. Pages of type 20, 60 or
            // 90 pass the tap to the panel only while recording or paused, and otherwise return
            // early. All other content toggles the panel.
            if (commentsLayout.getVisibility() == View.VISIBLE) {
                hideCommentsView();
            }

            EntityBase entity = getCurrentPage();
            if (entity instanceof BinderPage) {
                BinderPage page = (BinderPage) entity;
                if (page.getType() == 20 || page.getType() == 60 || page.getType() == 90) {
                    if (actionPanel.isRecStarted() || actionPanel.isRecPause()) {
                        actionPanel.onSingleTap();
                    }
                    return;
                }

            }

            if (actionPanel != null) {
                actionPanel.onSingleTap();
            }
        }
    }

    @Override
    public void hideCommentsView() {
        // The action panel is restored before the comments panel is hidden. The keyboard is hidden
        // with it, and the comments fragment is told so it can release its own state.
        actionPanel.toggleActionPanelState(true);
        if (commentsLayout != null) {
            commentsLayout.setVisibility(View.GONE);
            AndroidUtils.hideSoftKeyboard(getActivity(), commentsLayout);

            if (commentsFragment != null) {
                commentsFragment.onHidden();
            }
        }
    }

    public boolean isCommentsViewShowing() {
        return commentsLayout != null && commentsLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onPlayVideo(String url, String filePath) {
        Log.i(TAG, "onPlayVideo(), url={}, fileName={}", url, filePath);
        // Empty URLs are ignored; the local file path, when known, is passed along with the URL.
        if (!TextUtils.isEmpty(url)) {
            UIDevice.playVideo(ApplicationDelegate.getContext(), url, filePath);
        }
    }

    @Override
    public void onPlayAudio(String audioUrl) {
        Log.i(TAG, "onPlayAudio(), url={}", audioUrl);
        if (!TextUtils.isEmpty(audioUrl)) {
            UIDevice.playAudio(ApplicationDelegate.getContext(), audioUrl);
        }
    }

    /**
     * Recomputes the panel buttons for one entity. It runs on each page change and after recording
     * resumes or stops.
     */
    protected void checkButtons(EntityBase entity) {
        if (actionPanel != null) {
            if (entity == null) {
                //hide all buttons on non-exist page
                actionPanel.showPageAnnotationButton(false, false);
                actionPanel.showPageCommentsButton(false);
                actionPanel.showPageRecButton(false);
            } else {
                // Annotation needs both an annotatable page and write permission; the laser
                // pointer depends only on the page, so readers can still point.
                boolean annotationAvailable = false, laserAvailable = false;
                if (entity instanceof BinderPage) {
                    if (BinderPageUtil.isAnnotationAvailable((BinderPage) entity) && hasWritePermission()) {
                        annotationAvailable = true;
                    } else {
                        annotationAvailable = false;
                    }
                    laserAvailable = BinderPageUtil.isLaserAvailable((BinderPage) entity);
                }
                actionPanel.showPageAnnotationButton(annotationAvailable, laserAvailable);

                // While a recording is running, the comments and record buttons are left as they
                // are; otherwise files hide comments and the record button follows write
                // permission unless clips are forced invisible.
                if (!actionPanel.isRecStarted()) {
                    if (entity instanceof BinderFile) {
                        actionPanel.showPageCommentsButton(false);
                    } else {
                        actionPanel.showPageCommentsButton(true);
                    }

                    if (!MXUICustomizer.isClipForceInvisible()) {
                        actionPanel.showPageRecButton(hasWritePermission());
                    }
                }

                // An annotation session is stopped when the newly shown page does not allow
                // annotation.
                if (entity instanceof BinderPage
                        && !BinderPageUtil.isAnnotationAvailable((BinderPage) entity)
                        && isEditingMode()) {
                    actionPanel.stopAnnotation();
                }

                if (entity instanceof BinderPage) {
                    // disable recording for these page types
                    int type = ((BinderPage) entity).getType();
                    // Applied last, so these page types never show the record button, whatever the
                    // earlier steps chose.
                    if (type == 40 || type == 30 || type == 70) {
                        actionPanel.showPageRecButton(false);
                    }
                }
            }
        }
    }

    /**
     * Acts when forced or when the annotation bar is already shown, and returns true in both cases
     * even when the switch is deferred.
     */
    public boolean switchToAnnotationTray(boolean force) {
        boolean switched = false;
        if (actionPanel != null && (force || actionPanel.isAnnotationBarShown())) {
            if (getPrimaryFragment() != null) {
                actionPanel.selectLastActiveTool();
                actionPanel.switchToAnnotationTray();
            } else {
                // primary fragment not ready yet, retry later
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPagerAdapter != null && mPagerAdapter.getPrimaryItem() != null) {
                            ((PageFragment) mPagerAdapter.getPrimaryItem()).startEdit();
                            switchToAnnotationTray(true);
                        }
                    }
                });
            }
            switched = true;
        }
        return switched;
    }

    @Override
    public void setUndoEnabled(boolean enabled) {
        actionPanel.setUndoEnabled(enabled);
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        actionPanel.setRedoEnabled(enabled);
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle) {
        actionPanel.setShapeDrawTool(shapeDrawStyle);
    }

    @Override
    public void addSignField(int fieldType) {
        getPrimaryFragment().addSignField(fieldType);
    }

    @Override
    protected void onDataSetChanged() {
    }

    @Override
    public void onPageDoneClick(View view) {

    }

    @Override
    public void onPageCloseClick(View view) {
        // The stage is reset before finishing, so the singleton does not carry a signing stage
        // into the next screen that reads it.
        resetSignStage();
        getActivity().finish();
    }

    @Override
    public void onPageCommentsClick(View view) {
        // Comments are reloaded for pages before the panel becomes visible. With no comments yet
        // (commentsCount 0), the editor takes focus so the first comment can be typed at once.
        if (commentsFragment != null) {
            EntityBase entity = getCurrentPage();
            if (entity instanceof BinderPage) {
                commentsFragment.reload((BinderPage) entity);
            }
        }

        if (commentsLayout != null) {
            commentsLayout.setVisibility(View.VISIBLE);
            if (commentsCount == 0) {
                commentsFragment.requestFocusOnEdit();
            }
        }
    }

    @Override
    public void onPageTodoClick(View view) {

    }

    @Override
    public void onPageSnapClick(View v) {

    }

    @Override
    public void onPageSelectedToolClick(View v) {

    }

    @Override
    public void onPageDeleteClick(View v) {

    }

    @Override
    public void onPageRecordClick(View view) {
        // Readers get a toast naming the binder. A live meeting that already uses audio blocks
        // recording, because both would compete for the audio device.
        if (!hasWritePermission()) {
            UIDevice.showLongToast(getActivity(), ApplicationDelegate.getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, getBinderName()));
            return;
        }

        if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
            return;
        }

        // Rotation is locked before the countdown. onRecordStopped, onRecordError and a denied
        // microphone unlock it.
        // Recording starts from the watcher's onFinish, not immediately.
        AndroidUtils.lockScreenRotation(true, getActivity());
        // The countdown runs 2000 ms with 500 ms ticks; startRecording may still stop at the
        // RECORD_AUDIO permission request, whose result arrives in onRequestPermissionsResult.
        new CountDownWatcher(getActivity(), 2000L, 500L) {

            @Override
            public void onFinish() {
                startRecording();
                super.onFinish();
            }
        }.start();
    }

    public String getBinderName() {
        return BinderUtil.getDisplayTitle(mBinder.getUserBinder());
    }

    @Override
    public void onPageSelectedColorClick(View view) {

    }

    @Override
    public void onPageMoreClick(View view) {
        // During stage 3 the button opens the signature file's own menu. Otherwise the idle
        // handler is paused while the menu is open and re-enabled by the sheet or popup dismiss
        // listener.
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            showSignFileMenu(view);
        } else {
            enableIdleHandler(false);

            EntityBase entity = getCurrentPage();
            if (entity == null) {
                return;
            }

            ArrayList<ActionItem> actions = new ArrayList<ActionItem>();

            boolean hasWritePermission = hasWritePermission();
            // share needs both the branding option and the chat config
            boolean hasShare = Branding.getInstance().hasShareOption();
            if (chatConfig != null) {
                hasShare = hasShare && chatConfig.isShareFileEnabled();
            }
            // delete is allowed unless the delete callback refuses it
            boolean hasDeleteFile = true;
            // For a page the callback is asked about the page's file, wrapped as a FileImpl in a
            // one-element list; with no callback or no file, delete stays allowed.
            if (chatController != null && chatController.getFileDeleteEnabledCallback() != null && entity != null) {
                BinderFile file = null;
                if (entity instanceof BinderFile) {
                    file = (BinderFile) entity;
                } else if (entity instanceof BinderPage) {
                    file = ((BinderPage) entity).getFile();
                }

                if (file != null) {
                    hasDeleteFile = chatController.getFileDeleteEnabledCallback().isDeleteFileEnabled(Arrays.asList((File) new FileImpl(file)));
                }
            }
            // download is allowed unless the chat config disables it
            boolean hasDownloadFile = true;
            if (chatConfig != null) {
                hasDownloadFile = chatConfig.isDownloadEnabled();
            }

            // Item ids built here are the ones onPageMenuItem switches on: 0 share, 10 copy
            // address, 1 forward or copy, 11 download, 2 rotate, 8 original image, 9 to-do, 5
            // rename, 4 delete.
            if (hasWritePermission) {
                if (hasShare && entity instanceof BinderPage) {

                    // Pages of type 60 never offer Share, even for writers.
                    if (((BinderPage) entity).getType() != 60) {
                        actions.add(new ActionItem(0, R.string.Share));
                    }
                }
            }

            // copy the address
            if (entity instanceof BinderPage) {
                boolean hasGeoLocation = hasGeoLocation((BinderPage) entity);
                if (hasGeoLocation) {
                    actions.add(new ActionItem(10, R.string.copy_address));
                }
            }

            if (Flaggr.getInstance().isEnabled(R.bool.enable_forward)) {
                actions.add(new ActionItem(1, R.string.Forward));
            } else {
                actions.add(new ActionItem(1, R.string.Copy_to));
            }

            boolean is_file = (entity instanceof BinderFile);
            // For a writer with share, download and delete all enabled, a normal rotatable page
            // that can be saved lists Share, Forward, Download, Rotate Page, then To-Do (if
            // branded), Rename and Delete. A file lists Forward, Download, Share, To-Do, Rename
            // and Delete.
            if (hasWritePermission) {
                if (!is_file) {
                    //For BinderPage
                    //For Page download option, show it based on can save to album and config enabled both
                    if (entity instanceof BinderPage && BinderPageUtil.canSaveToAlbum((BinderPage) entity)
                            && hasDownloadFile) {
                        actions.add(new ActionItem(11, R.string.Download));
                    }

                    if (entity instanceof BinderPage && BinderPageUtil.canRotate((BinderPage) entity)) {
                        actions.add(new ActionItem(2, R.string.Rotate_Page));
                    }
                } else {
                    //For BinderFile
                    //For File download option, show it based on config enabled
                    if (hasDownloadFile) {
                        actions.add(new ActionItem(11, R.string.Download));
                        //For BinderFile share option, show it based on File download option enabled
                        if (hasShare) {
                            actions.add(new ActionItem(0, R.string.Share));
                        }
                    }
                }
                if (entity instanceof BinderPage && ((BinderPage) entity).hasOriginalImage()) {
                    actions.add(new ActionItem(8, R.string.View_Original_Image));
                }
                if (Branding.getInstance().hasTodo()) {
                    actions.add(new ActionItem(9, R.string.Add_a_To_Do));
                }
                actions.add(new ActionItem(5, R.string.Rename_File));

                //For page delete option, show it based on can Delete File enabled
                if (hasDeleteFile) {
                    actions.add(new ActionItem(4, R.string.Delete_File));
                }
            } else {
                if (entity instanceof BinderPage &&
                        ((BinderPage) entity).hasOriginalImage()) {
                    actions.add(new ActionItem(8, R.string.View_Original_Image));
                }
            }

            // Phones with the action-sheet flag get a bottom sheet whose reported index goes to
            // onPageMenuItem. Tablets, or phones without the flag, get a PopupMenu anchored to the
            // tapped view, keyed by the item ids.
            if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
                final ActionSheet.Builder builder = ActionSheet.createBuilder(getActivity(), getFragmentManager());
                builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
                builder.setCancelableOnTouchOutside(true);
                builder.setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        onPageMenuItem(index);
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        enableIdleHandler(true);
                    }
                });
                builder.setActionItems(actions);
                builder.setTag("action_sheet");
                builder.show();
            } else {
                android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(getActivity(), view);
                for (int i = 0; i < actions.size(); i++) {
                    ActionItem actionItem = actions.get(i);
                    popupMenu.getMenu().add(0, actionItem.b(), 0, actionItem.c());
                }
                popupMenu.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onPageMenuItem(item.getItemId());
                        return false;
                    }
                });
                popupMenu.setOnDismissListener(new android.widget.PopupMenu.OnDismissListener() {

                    @Override
                    public void onDismiss(android.widget.PopupMenu menu) {
                        enableIdleHandler(true);
                    }
                });
                popupMenu.show();
            }
        }

    }

    private void showSignFileMenu(View view) {
        // The menu depends on the current signature file's status: statuses 0 and 40 always offer
        // sign activities and give rename and delete to a writer who created the file. Status 20
        // offers activities only while someone else must sign. Status 30 adds share and download
        // for writers. Any other status shows an empty popup.
        SignatureFile page = presenter.getCurrentSignFile();
        ArrayList<ActionItem> actions = new ArrayList<>();

        boolean hasWritePermission = hasWritePermission();

        boolean showShare = Branding.getInstance().hasShareOption();
        if (chatConfig != null) {
            showShare = showShare && chatConfig.isShareFileEnabled();
        }

        boolean showDownload = true;
        if (chatConfig != null) {
            showDownload = chatConfig.isDownloadEnabled();
        }

        boolean showDelete = true;
        // Delete can be vetoed by the chat controller's callback, as in the page menu, but here it
        // is asked about the signature file itself.
        if (chatController != null && chatController.getFileDeleteEnabledCallback() != null && page != null) {
            showDelete = chatController.getFileDeleteEnabledCallback().isDeleteFileEnabled(Arrays.asList((File) new FileImpl(page)));
        }

        switch (page.getSignStatus()) {
            case 0:
            case 40:
                actions.add(new ActionItem(12, R.string.Sign_Activities));

                if (hasWritePermission && page.getCreator().isMyself()) {
                    actions.add(new ActionItem(5, R.string.Rename_File));
                    if (showDelete) {
                        actions.add(new ActionItem(4, R.string.Delete_File));
                    }
                }
                break;
            case 20:
                if (page.getCurrentSignee() != null && !page.getCurrentSignee().getActor().isMyself()) {
                    actions.add(new ActionItem(12, R.string.Sign_Activities));
                }

                if (hasWritePermission && page.getCreator().isMyself()) {
                    actions.add(new ActionItem(5, R.string.Rename_File));
                    if (showDelete) {
                        actions.add(new ActionItem(4, R.string.Delete_File));
                    }
                }
                break;
            case 30:
                actions.add(new ActionItem(12, R.string.Sign_Activities));

                if (hasWritePermission) {
                    if (showShare) {
                        actions.add(new ActionItem(0, R.string.Share));
                    }
                    if (showDownload) {
                        actions.add(new ActionItem(11, R.string.Download));
                    }
                }
                break;
            default:
                break;
        }

        // This menu always uses a PopupMenu, whatever the device or flags, and routes item ids to
        // onSignMenuItem.
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        for (int i = 0; i < actions.size(); i++) {
            ActionItem actionItem = actions.get(i);
            popupMenu.getMenu().add(0, actionItem.b(), 0, actionItem.c());
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onSignMenuItem(item.getItemId());
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    public boolean onPreResumeRec() {
        // Any live meeting, even one without audio, blocks resuming a paused recording.
        boolean startRecord = true;
        if (LiveMeetManager.isMeetInProgress()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
            startRecord = false;
        }

        return startRecord;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending start request from the arguments is handled first. A recording paused in
        // onPause is then resumed when no meeting is in progress.
        startRecordingIfRequested();

        if (actionPanel != null && isRecordingPaused() && !LiveMeetManager.isMeetInProgress()) {
            actionPanel.clickOnResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a recording that is running and not already paused is paused, so the onResume
        // resume path stays balanced.
        if (isRecordingStarted() && !isRecordingPaused() && actionPanel != null) {
            actionPanel.clickOnPause();
        }
    }

    @Override
    public void onAnnotationToolsShow(boolean isShow) {
    }

    private void startRecordingIfRequested() {
        Bundle arguments = this.getArguments();
        // The flag is removed once acted on, so a later resume does not start a second recording;
        // a false value is left in place and has no effect.
        if (null != arguments && arguments.containsKey("startRecording")) {
            boolean startRecording = arguments.getBoolean("startRecording");

            if (startRecording) {
                arguments.remove("startRecording");
                onPageRecordClick(null);
            }
        }
    }

    @Override
    public void onStopRec(View v) {
        // Buttons are recomputed before the stop is requested; the stop itself shows progress,
        // which onRecordStopped hides.
        checkButtons(getCurrentPage());
        toggleRecording(false);
    }

    @Override
    public void onMoreToolsClick(View v) {
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                ToolsFragment.class.getName(), null);
    }

    @Override
    public void onResumeRec() {
        // The client resumes first, then checkButtons recomputes the buttons for the page now
        // shown.
        clipClient.resumeRecording();
        checkButtons(getCurrentPage());
    }

    @Override
    public void onPauseRec() {
        clipClient.pauseRecording();
    }

    @Override
    public void undo(View button) {
        UndoRedoManager.getInstance().undo();
    }

    @Override
    public void redo(View button) {
        UndoRedoManager.getInstance().redo();
    }

    @Override
    public void showActionPanel() {
        actionPanel.showActionPanel();
    }

    @Override
    public void onAnnotationStarted(int checkedId) {
        // Editing starts on the shown page with the tool mapped from the checked button id in the
        // panel's map.
        final PageFragment pageFragement = getPrimaryFragment();
        pageFragement.startEdit();
        pageFragement.setAnnotationTool(actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(checkedId));
    }

    @Override
    public void onAnnotationToolSelected(int checkedId) {
        if (getPrimaryFragment() != null)
            getPrimaryFragment().setAnnotationTool(actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(checkedId));
    }

    @Override
    public void onLaserPointerClick(View view, boolean isChecked) {
        // Unchecking the laser ends editing only when the laser is the current tool, so a pen or
        // shape session in progress is left running.
        if (isChecked) {
            onAnnotationStarted(view.getId());
        } else {
            final PageFragment pageFragement = getPrimaryFragment();
            if (pageFragement != null && pageFragement.getCurrentAnnotationTool() == ShapeDrawStyle.LaserPointer) {
                onAnnotationStopped();
            }
        }
    }

    @Override
    public void onAnnotationStopped() {
        getPrimaryFragment().doneEdit(true);
    }

    @Override
    public void onPageAnnotationClick() {
    }

    @Override
    public void onStrokeSizeWindowClosed() {

    }

    @Override
    public void onStrokeSizeChanged(int id, int sizeInPixels) {
        getPrimaryFragment().setStrokeWidth(sizeInPixels);
    }

    @Override
    public void onColorPicked(int color) {
        getPrimaryFragment().setColor(color);
    }

    @Override
    public void onTitleBarClick(View v) {
        EntityBase entity = getCurrentPage();
        showRenameDialog(entity);
    }

    @Override
    public void onPageGroupOpen() {
        // Only pages of a type other than 1 can open the page group; when the current entity is
        // not such a page, the method logs and returns.
        if (!isPaginationEnabled()) {
            Log.w(TAG, "onPageGroupOpen: pagination disabled");
            return;
        }

        EntityBase entity = getCurrentPage();
        Bundle args = null;
        BinderFile binderFile = null;
        BinderFileVO object = new BinderFileVO();
        if (entity instanceof BinderPage) {
            args = new Bundle();

            // Outside signing (stage 0), the group shows the page's ordinary file; during signing
            // it shows the page's signature file, flagged so the group treats it as one.
            if (AnnotationDataMgr.getInstance().getSignStage() == 0) {
                binderFile = ((BinderPage) entity).getFile();
                object.setSignFile(false);
            } else {
                binderFile = ((BinderPage) entity).getSignatureFile();
                object.setSignFile(true);
            }
            if (binderFile != null) {
                object.setItemId(binderFile.getId());
                object.setObjectId(binderFile.getObjectId());
            }

            args.putParcelable("vo", Parcels.wrap(object));
        } else if (entity instanceof BinderFile) {
            binderFile = (BinderFile) entity;
            args = new Bundle();
            object.setItemId(entity.getId());
            object.setObjectId(entity.getObjectId());
            args.putParcelable("vo", Parcels.wrap(object));
        }

        // The group screen opens only when the file has more than one page; a single-page file
        // does nothing.
        if (args != null && binderFile != null && binderFile.getPageCount() > 1) {
            UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class, PageGroupFragment.class, args);
        }
    }

    @Override
    public boolean isPaginationEnabled() {
        final EntityBase entity = getCurrentPage();
        return entity instanceof BinderPage && ((BinderPage) entity).getType() != 1;
    }

    @Override
    public void onWebPageEditStarted() {
        if (presenter != null) {
            EntityBase entity = getCurrentPage();
            if (entity instanceof BinderPage) {
                presenter.editWebNote((BinderPage) entity);
            }
        }
    }

    public void onWebPageEditStarted(BinderPage binderPage) {
        // Overload for callers that already hold the page; null pages and a destroyed presenter
        // are ignored.
        if (presenter != null && binderPage != null) {
            presenter.editWebNote(binderPage);
        }
    }

    @Override
    public void onRecordStarted() {
        // Rotation is locked again here, since a recording can start without going through
        // onPageRecordClick's countdown.
        AndroidUtils.lockScreenRotation(true, getActivity());
        if (actionPanel != null) {
            actionPanel.onRecStarted();
        }
    }

    @Override
    public void onRecordPaused() {
    }

    @Override
    public void onRecordResumed() {
    }

    @Override
    public void onRecordStopped(String filePath, long recordStartTime) {
        // Rotation unlocks first on every path. An empty path only hides the progress shown when
        // recording stopped.
        AndroidUtils.lockScreenRotation(false, getActivity());
        if (!TextUtils.isEmpty(filePath)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            long duration = 0;
            int width = 0;
            int height = 0;
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(filePath);

                retriever.setDataSource(inputStream.getFD());
                String strDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String strWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String strHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                // Parsing stops at the first bad value: if duration fails, width and height also
                // stay 0 even when they were readable.
                try {
                    duration = Long.parseLong(strDuration);

                    width = Integer.parseInt(strWidth);
                    height = Integer.parseInt(strHeight);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } catch (Throwable t) {
                Log.e(TAG, "onRecordStopped() - ", t);
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Recording_Belrazo_Clip_failed);
                hideProgress();
                return;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The save screen gets start time, duration in ms, a name from the Clip string with
            // the date formatted as MM-dd-yyyy, the file path, the video size and the binder's
            // object id.
            Bundle bundle = new Bundle();
            bundle.putLong("startTime", recordStartTime);
            bundle.putLong("duration", duration);
            String recName = ApplicationDelegate.getString(R.string.Clip, DateFormatUtils.format(System.currentTimeMillis(), "MM-dd-yyyy"));
            bundle.putString("recordName", recName);
            bundle.putString("path", filePath);
            bundle.putInt("video_width", width);
            bundle.putInt("video_height", height);

            EntityVO object = new EntityVO();
            object.setObjectId(mBinder.getObjectId());
            bundle.putParcelable("entity", Parcels.wrap(object));

            // The save screen still opens when the activity is already gone, using the application
            // context instead.
            Context context = getActivity();
            if (context == null) {
                context = ApplicationDelegate.getContext();
                Log.d(TAG, "onRecordStopped activity is destroyed!");
            }

            UIDevice.showAdaptiveUI(context, Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    SaveClipFragment.class, bundle);

            hideProgress();
            return;
        }

        hideProgress();
    }

    @Override
    public void onRecordError() {
        AndroidUtils.lockScreenRotation(false, getActivity());
        Toast.makeText(getContext(), R.string.Recording_Belrazo_Clip_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public Bitmap onCreateVideoWatermark(Bitmap lastFrameBitmap) {
        Bitmap watermark = null, retBmp = null;
        // Returns null, meaning no watermark frame, when the disable_watermark_branding flag is
        // set or Branding has no clip watermark.
        if (!Flaggr.getInstance().isEnabled(R.bool.disable_watermark_branding)) {
            try {
                if (!Branding.getInstance().hasClipWatermark()) {
                    return null;
                }
                // Without a custom image, the built-in logo drawable is used. A custom image is
                // decoded from its branding path with 320 and 520 passed to
                // ImageResizer.decodeFile; an empty path leaves the watermark null.
                if (!Branding.getInstance().hasClipWatermarkImage()) {
                    watermark = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), R.drawable.recording_videobackground_logo);
                } else {
                    String path = Branding.getInstance().getClipWatermarkImagePath();
                    if (!TextUtils.isEmpty(path)) {
                        watermark = ImageResizer.decodeFile(path, 320, 520);
                    }
                }
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "onCreateVideoWatermark()", e);
                watermark = null;
            }

            try {
                retBmp = ImageUtil.createWatermark(lastFrameBitmap, watermark);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "onCreateVideoWatermark()", e);
                retBmp = null;
            }
            // Only the decoded watermark is recycled here; lastFrameBitmap belongs to the caller
            // and is left alone.
            ImageRecycler.recycle(watermark);
        }

        return retBmp;
    }

    @Override
    public boolean isWebNote() {
        EntityBase entityBase = getCurrentPage();
        // True only for pages of type 20; files and other page types are not web notes.
        return entityBase instanceof BinderPage && ((BinderPage) entityBase).getType() == 20;
    }

    ///////////////////////////////////////////////////////////////////////
    // private methods
    ///////////////////////////////////////////////////////////////////////

    private void updateTitle(EntityBase entity) {
        // Pages take their file's name and files their own; a page without a file, or any other
        // entity, clears the title to an empty string instead of keeping the old one.
        String title = null;
        if (entity instanceof BinderPage) {
            BinderFile file = ((BinderPage) entity).getFile();
            if (file != null) {
                title = file.getName();
            }
        } else if (entity instanceof BinderFile) {
            title = ((BinderFile) entity).getName();
        }

        if (actionPanel != null)
            if (!TextUtils.isEmpty(title)) {
                actionPanel.setPageTitle(title);
            } else {
                actionPanel.setPageTitle("");
            }
    }

    private void enableIdleHandler(boolean enable) {
        // Guarded because menus can be dismissed after onDestroy has cleared actionPanel.
        if (actionPanel != null) {
            actionPanel.enableIdleHandler(enable);
        }
    }

    private boolean hasGeoLocation(BinderPage page) {
        // The copy-address item is offered only when BinderPageUtil finds a non-empty geolocation
        // address for the page.
        String address = BinderPageUtil.getGeoLocationAddress(page);
        return !TextUtils.isEmpty(address);
    }

    private void onSignMenuItem(int itemId) {
        // Item ids match showSignFileMenu, and every branch acts on the presenter's current
        // signature file rather than the pager's page.
        switch (itemId) {
            case 0: {
                SignatureFile file = presenter.getCurrentSignFile();
                sharePageOrFile(file);
                break;
            }
            case 4: {
                SignatureFile bf = presenter.getCurrentSignFile();
                showDeleteDialog(bf);
                break;
            }
            case 5: {
                SignatureFile bf = presenter.getCurrentSignFile();
                showRenameDialog(bf);
                break;
            }
            case 11: {
                downloadCurrent();
                break;
            }
            case 12:
                SignatureFile bf = presenter.getCurrentSignFile();
                BinderFileVO binderFileVO = new BinderFileVO();
                binderFileVO.copyFrom(bf);
                binderFileVO.setSignFile(true);
                // The sign status screen gets a copy of this fragment's arguments plus the file,
                // flagged as a sign file, and the user binder as VOs.
                Bundle bundle = new Bundle(getArguments());
                bundle.putParcelable("BinderFileVO", Parcels.wrap(binderFileVO));
                UserBinderVO binderVO = new UserBinderVO();
                binderVO.copyFrom(mBinder.getUserBinder());
                bundle.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
                UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        SignStatusFragment.class, bundle);
                break;
            default:
                break;
        }
    }

    private void onPageMenuItem(int itemId) {
        // Item ids come from onPageMenuItem's menu builder; each branch reads the current page
        // again at click time, not at menu time.
        switch (itemId) {
            case 9: {
                EntityBase entity = getCurrentPage();
                showAddTodoDialog(entity);
                break;
            }
            case 4: {
                EntityBase entity = getCurrentPage();
                showDeleteDialog(entity);
                break;
            }
            case 5: {
                EntityBase entity = getCurrentPage();
                showRenameDialog(entity);
                break;
            }
            case 11: {
                downloadCurrent();
                break;
            }
            case 0: {
                EntityBase entity = getCurrentPage();
                sharePageOrFile(entity);
                break;
            }
            case 10: {
                EntityBase entity = getCurrentPage();
                // Item 10 is only offered for pages with an address, so the cast is safe for items
                // built by onPageMoreClick.
                BinderPageUtil.onCopyAddress((BinderPage) entity);
                break;
            }
            case 1: {
                EntityBase entity = getCurrentPage();

                // Pages in a file with more than one page ask whether to copy the page or the
                // whole file. Files, and pages of single-page files, copy directly; for example, a
                // page of a 3-page file opens the scope dialog and a page of a 1-page file goes
                // straight to copyPage.
                boolean hasBinderFileObject = true;
                if (entity instanceof BinderFile) {
                    hasBinderFileObject = false;
                }

                // check to show the sub menu
                if (hasBinderFileObject) {
                    BinderFile binderFile = super.getFile(entity);
                    if (binderFile != null && binderFile.getPageCount() > 1) {
                        showPageScopeDialog(entity);
                        break;
                    }
                }

                copyPage(entity);
                break;
            }
            case 2: {
                EntityBase entity = getCurrentPage();
                if (entity instanceof BinderPage) {
                    rotatePage((BinderPage) entity);
                }
                break;
            }
            case 3: {
                EntityBase entity = getCurrentPage();
                saveToAlbum(entity);
                break;
            }
            case 8: {
                showOriginalImage();
                break;
            }
            default:
                break;
        }
    }

    private void sharePageOrFile(EntityBase entity) {
        // Pages and files take different presenter share requests; anything else, including null,
        // is ignored.
        if (presenter != null) {
            if (entity instanceof BinderPage) {
                presenter.sharePage((BinderPage) entity);
            } else if (entity instanceof BinderFile) {
                presenter.shareFile((BinderFile) entity);
            }
        }
    }

    private void showPageScopeDialog(final EntityBase entity) {
        // Offers 6 (current page) and 7 (whole file), both handled by handleCopyChoice. Like the
        // page menu, the idle handler is paused until the sheet or dialog is dismissed.
        enableIdleHandler(false);
        final ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
        actions.add(new ActionItem(6, R.string.Current_Page));
        actions.add(new ActionItem(7, R.string.Whole_File));

        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            final ActionSheet.Builder builder = ActionSheet.createBuilder(getActivity(), getFragmentManager());
            builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                    handleCopyChoice(index, entity);
                }

                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    enableIdleHandler(true);
                }
            });
            builder.setActionItems(actions);
            builder.setTag("action_sheet");
            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
            int titleId = R.string.Copy_to;
            // The title follows the enable_forward flag so it matches the label of the menu item
            // that led here.
            if (Flaggr.getInstance().isEnabled(R.bool.enable_forward)) {
                titleId = R.string.Forward;
            }
            builder.setTitle(titleId);

            SparseIntArray menuTextIds = new SparseIntArray();
            menuTextIds.put(6, R.string.Current_Page);
            menuTextIds.put(7, R.string.Whole_File);

            final ArrayAdapter<String> arrayAdapter = AndroidUtils.createArrayAdapter(getActivity(), menuTextIds);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The adapter's item id for the clicked row, not the row position, is passed
                    // on as 6 or 7.
                    int itemId = (int) arrayAdapter.getItemId(which);
                    handleCopyChoice(itemId, entity);
                }
            });
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog dlg = builder.show();
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    enableIdleHandler(true);
                }
            });
        }
    }

    private void copyPage(EntityBase entity) {
        // Files are copied whole. Pages open a picker with the "action_copy_pages" type and action
        // id 118, carrying the source binder and the page's ids.
        if (entity != null) {
            if (entity instanceof BinderFile) {
                copyFileToBinder((BinderFile) entity);
            } else if (entity instanceof BinderPage) {
                Bundle extras = new Bundle();
                extras.putString("sourceBoardId", mBinder.getObjectId());
                extras.putBoolean("only_show_folders", true);
                extras.putString("action_type", "action_copy_pages");
                extras.putInt("action_id", 118);
                extras.putInt("action_module", 0);
                BinderPageVO object = new BinderPageVO();
                object.setItemId(entity.getId());
                object.setObjectId(entity.getObjectId());
                extras.putParcelable("entity", Parcels.wrap(object));
                // With Branding allowing copies to other binders, the user picks a binder;
                // otherwise the folder picker opens inside the current binder, which is passed
                // along with the jump flag.
                if (Branding.getInstance().hasCopyMoveToAnotherBinder()) {
                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                            SelectBinderFragment.class.getName(), extras,
                            "select_binder_fragment");
                } else {
                    UserBinderVO binderVO = new UserBinderVO();
                    binderVO.copyFrom(mBinder.getUserBinder());
                    extras.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
                    extras.putBoolean("arg_jump_to_select_folder_fragment", true);
                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                            SelectFolderFragment.class.getName(), extras,
                            SelectFolderFragment.TAG);
                }
            }
        }
    }

    private void rotatePage(BinderPage entity) {
        if (presenter != null) {
            presenter.rotatePage(entity);
        }
    }

    private void saveToAlbum(EntityBase entity) {
        // Uses the same helper setup as sharing: clean first, then presenter as data provider,
        // activity and source, before asking for save options.
        PageFeedShareHelper.getInstance().cleanup();
        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        PageFeedShareHelper.getInstance().setSource(entity);
        PageFeedShareHelper.getInstance().saveToAlbumWithOptions();
    }

    private void downloadCurrent() {
        // The permission is requested with code 119 when checkSelfPermission reports true, and
        // onRequestPermissionsResult calls this method again on a grant.
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <WRITE_EXTERNAL_STORAGE> permission");
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 119);
        } else {
            EntityBase currentPage = getCurrentPage();
            // In sign stage 3 the download targets the current signature file instead of the page
            // shown.
            if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
                currentPage = presenter.getCurrentSignFile();
            }
            // With the enable_download_with_sdk flag off, DownloadUtils decides what to fetch and
            // reports back through callbacks that ask the presenter for a download URL. The
            // callbacks check the presenter, since they can arrive after onDestroy.
            if (!Flaggr.getInstance().isEnabled(R.bool.enable_download_with_sdk)) {
                if (currentPage != null && currentPage instanceof BinderPage) {
                    DownloadUtils.downloadByPage(getActivity(), (PageElementsDataProvider) presenter, (BinderPage) currentPage, new DownloadUtils.OnDownloadCallback() {

                        @Override
                        public void onDownloadResource(String download_url, BinderResource res) {
                            if (presenter != null) {
                                presenter.requestDownloadUrl(download_url, res);
                            }
                        }

                        @Override
                        public void onDownloadPages(String download_url, List<BinderPage> artifacts, boolean exclusiveFlags) {
                            if (presenter != null) {
                                presenter.requestDownloadUrl(download_url, artifacts, exclusiveFlags);
                            }
                        }
                    });
                }
                if (currentPage != null && currentPage instanceof BinderFile) {
                    DownloadUtils.downloadByFile(getActivity(), (PageElementsDataProvider) presenter, (BinderFile) currentPage, new DownloadUtils.OnDownloadCallback() {

                        @Override
                        public void onDownloadResource(String download_url, BinderResource res) {
                            if (presenter != null) {
                                presenter.requestDownloadUrl(download_url, res);
                            }
                        }

                        @Override
                        public void onDownloadPages(String download_url, List<BinderPage> artifacts, boolean exclusiveFlags) {
                            if (presenter != null) {
                                presenter.requestDownloadUrl(download_url, artifacts, exclusiveFlags);
                            }
                        }
                    });
                }
            }
            else {
                // With the flag on, the download runs directly: an original resource, for a file
                // or a page, is preferred and fetched with FileDownloadTask; a page without one is
                // rendered through PageDownloadTask.
                BinderResource res = null;
                BinderPage page = null;
                if (currentPage != null && currentPage instanceof BinderFile) {
                    res = ((BinderFile) currentPage).getOriginalResource();
                }
                if (currentPage != null && currentPage instanceof BinderPage) {
                    res = ((BinderPage) currentPage).getOriginalResource();
                    page = (BinderPage) currentPage;
                }
                if (res != null) {
                    fileDownloadTask = new FileDownloadTask(getContext(), res);
                    fileDownloadTask.execute(false);
                }else
                if (page != null) {
                    pageDownloadTask = new PageDownloadTask(getContext(), (PageElementsDataProvider) presenter, page);
                    pageDownloadTask.execute(true);
                }
            }
        }
    }

    private void showRenameDialog(EntityBase entity) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(R.string.Cancel);

        // A page that belongs to a file renames the file, and signature files are flagged so
        // onClickPositive converts them back. Only pages without a file store a page VO.
        BinderFile binderFile = null;
        Bundle arguments = new Bundle();
        if (entity instanceof BinderPage) {
            binderFile = ((BinderPage) entity).getFile();
        } else if (entity instanceof BinderFile) {
            binderFile = (BinderFile) entity;
        }

        if (binderFile != null) {
            BinderFileVO object = new BinderFileVO();
            object.setItemId(binderFile.getId());
            object.setObjectId(binderFile.getObjectId());
            object.setSignFile(binderFile instanceof SignatureFile);
            arguments.putParcelable("entity", Parcels.wrap(object));
        } else {
            BinderPageVO object = new BinderPageVO();
            object.setItemId(entity.getId());
            object.setObjectId(entity.getObjectId());
            arguments.putParcelable("entity", Parcels.wrap(object));
        }

        // The prefill is the page name passed through CoreFileUtil.getFileNameNoExtend. When there
        // is no name, the Page string is used with the 1-based position, so position 0 reads as
        // page 1; with no position, nothing is prefilled.
        String defaultText = BinderPageUtil.getPageName(entity);
        if (!TextUtils.isEmpty(defaultText)) {
            defaultText = CoreFileUtil.getFileNameNoExtend(defaultText);
            arguments.putString("defaultText", defaultText);
        } else {
            int index = super.getPagePosition(entity);
            if (index != -1) {
                defaultText = ApplicationDelegate.getString(R.string.Page, (index + 1));
                arguments.putString("defaultText", defaultText);
            }
        }
        builder.setExtras(arguments);

        builder.setView(this);
        builder.setTitle(R.string.Rename_File);
        super.showDialog(builder.create(), "rename_dlg");
    }

    private void showDeleteDialog(EntityBase entity) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Confirm);
        builder.setMessage(R.string.Do_you_want_to_delete_the_file);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);

        // Deleting from a page removes the page's whole file. Without a file no arguments are
        // stored, so confirming does nothing.
        BinderFile binderFile = null;
        if (entity instanceof BinderPage) {
            binderFile = ((BinderPage) entity).getFile();
        } else if (entity instanceof BinderFile) {
            binderFile = (BinderFile) entity;
        }

        if (binderFile != null) {
            Bundle arguments = new Bundle();
            BinderFileVO object = new BinderFileVO();
            object.setItemId(binderFile.getId());
            object.setObjectId(binderFile.getObjectId());
            object.setSignFile(binderFile instanceof SignatureFile);
            arguments.putParcelable("entity", Parcels.wrap(object));
            builder.setExtras(arguments);
        }
        super.showDialog(builder.create(), "delete_file_dlg");
    }

    private void showOriginalImage() {
        PageFragment currentFragment = getPrimaryFragment();
        // Acts only when a primary page fragment exists.
        if (null != currentFragment) {
            currentFragment.showOriginalImage();
        }
    }

    private void showAddTodoDialog(EntityBase entity) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Add_a_To_Do_item);
        builder.setView(this);
        builder.setPositiveButton(R.string.Done, this);
        // Unlike the rename and delete dialogs, the negative button is also routed to this
        // fragment as the dialog delegate.
        builder.setNegativeButton(android.R.string.cancel, this);

        Bundle arguments = new Bundle();
        if (entity instanceof BinderPage) {
            BinderPageVO object = new BinderPageVO();
            object.setItemId(entity.getId());
            object.setObjectId(entity.getObjectId());
            arguments.putParcelable("entity", Parcels.wrap(object));
        } else if (entity instanceof BinderFile) {
            BinderFileVO object = new BinderFileVO();
            object.setItemId(entity.getId());
            object.setObjectId(entity.getObjectId());
            arguments.putParcelable("entity", Parcels.wrap(object));
        }
        builder.setExtras(arguments);
        super.showDialog(builder.create(), "add_to_do_dlg");
    }

    private void copyFileToBinder(BinderFile entity) {
        // Same picker flow as copyPage, but with the "action_copy" type and action id 124 for
        // whole files.
        if (entity != null) {
            Bundle extras = new Bundle();
            extras.putString("sourceBoardId", mBinder.getObjectId());
            extras.putBoolean("only_show_folders", true);
            extras.putString("action_type", "action_copy");
            extras.putInt("action_id", 124);
            extras.putInt("action_module", 0);
            BinderFileVO object = new BinderFileVO();
            object.setItemId(entity.getId());
            object.setObjectId(entity.getObjectId());
            extras.putParcelable("entity", Parcels.wrap(object));

            if (Branding.getInstance().hasCopyMoveToAnotherBinder()) {
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        SelectBinderFragment.class.getName(), extras,
                        "select_binder_fragment");
            } else {
                UserBinderVO binderVO = new UserBinderVO();
                binderVO.copyFrom(mBinder.getUserBinder());
                extras.putParcelable("UserBinderVO", Parcels.wrap(binderVO));

                extras.putBoolean("arg_jump_to_select_folder_fragment", true);
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        SelectFolderFragment.class.getName(), extras,
                        SelectFolderFragment.TAG);
            }
        }
    }

    private void handleCopyChoice(int which, EntityBase entity) {
        // 6 copies the current entity as it is; 7 always copies a whole file, taking a page's file
        // when given a page, and does nothing for a page with no file.
        switch (which) {
            case 6:
                copyPage(entity);
                break;
            case 7: {
                if (entity instanceof BinderFile) {
                    copyFileToBinder((BinderFile) entity);
                } else if (entity instanceof BinderPage) {
                    BinderFile file = ((BinderPage) entity).getFile();
                    if (file != null) {
                        copyFileToBinder(file);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void setCommentsCount(int commentsCount) {
        // The stored count is kept even without a panel, so onPageCommentsClick can still decide
        // whether to focus the editor.
        this.commentsCount = commentsCount;

        if (actionPanel != null) {
            actionPanel.setCommentsCount(commentsCount);
        }
    }

    private String createRecordingPath() {
        // The name is "record/note" followed by the current time in milliseconds and ".mp4", under
        // the app data folder. Parent folders and an empty file are created when missing; a failed
        // create is only logged and the path is returned anyway.
        String recFileName = "record/note" + System.currentTimeMillis() + ".mp4";

        java.io.File recFile = new java.io.File(ApplicationDelegate.getInstance().getAppDataFolder(), recFileName);
        if (!recFile.exists()) {
            recFile.getParentFile().mkdirs();

            try {
                recFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return recFile.getAbsolutePath();
    }

    private boolean isRecordingPaused() {
        return clipClient != null && clipClient.isRecordingPaused();
    }

    protected boolean isRecordingStarted() {
        return clipClient != null && clipClient.isRecordingStarted();
    }

    private void startRecording() {
        toggleRecording(true);
    }

    private void toggleRecording(boolean bStart) {
        // Starting needs RECORD_AUDIO; a missing permission is requested with code 104 and nothing
        // else happens until the result.
        if (bStart) {
            if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                Log.i(TAG, "Request <RECORD_AUDIO> permission");
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 104);
            } else {

                // A new client is built for every start and registered with this fragment as
                // listener, so the onRecord callbacks arrive here.
                if (isLollipopOrLater) {
                    clipClient = new BelrazoClipClientImplForL(getContext());
                } else {
                    clipClient = new BelrazoClipClientImpl();
                }

                clipClient.setOnRecordListener(this);

                // The presenter is put in local mode for the duration of the recording and taken
                // out of it when stopping.
                if (presenter != null) {
                    presenter.setLocalMode(true);
                }

                // The pager view is the surface being recorded.
                clipClient.setRecordedView(mPager);

                String videoPath = createRecordingPath();
                clipClient.startRecording(videoPath);
            }
        } else {
            // Stopping shows progress before the client stops; onRecordStopped hides it once the
            // file has been read.
            if (actionPanel != null) {
                actionPanel.onRecStopped();
            }

            showProgress();
            if (presenter != null) {
                presenter.setLocalMode(false);
            }

            clipClient.stopRecording();
        }
    }

    @Override
    public void sharePage(EntityBase entity) {
        sharePageOrFile(entity);
    }

    private void onSignOptionSelected(int itemId) {
        // Both options need a network connection. 112 opens the signer picker; 113 creates a sign
        // file from the current page with the current user as signer.
        if (AndroidUtils.checkNetwork(getContext())) {
            if (itemId == 112) {
                showSignerSelector();
            } else if (itemId == 113) {
                presenter.createSignFile(getCurrentPage(), true, MyProfileInteractorImpl.getInstance().getCurrentUser());
            }
        }
    }

    @Override
    public void showSignOptionMenu() {
        // The panel is hidden first. The popup path shows the panel again so the anchor button is
        // on screen, while the action sheet path leaves it hidden.
        actionPanel.hideActionPanel();
        if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            final ActionSheet.Builder builder = ActionSheet.createBuilder(getContext(), getFragmentManager());
            builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                    onSignOptionSelected(index);
                }

                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                }
            });
            ArrayList<ActionItem> items = new ArrayList<>();
            items.add(new ActionItem(112, R.string.Select_Signer));
            items.add(new ActionItem(113, R.string.Sign_Now));
            builder.setActionItems(items);
            builder.setTag("action_sheet");
            builder.show();
        } else {
            PopupMenu popupMenu = new PopupMenu(getContext(), actionPanel.getSignButton());
            popupMenu.getMenu().add(0, 112, 0, R.string.Select_Signer);
            popupMenu.getMenu().add(0, 113, 0, R.string.Sign_Now);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onSignOptionSelected(item.getItemId());
                    return false;
                }
            });
            actionPanel.showActionPanel();
            popupMenu.show();
        }
    }

    @Override
    public void startSignNow(final SignatureFile signatureFile) {
        Log.i(TAG, "startSignNow() called with: doc = {}", signatureFile);
        // Signing steps run in order: network check, pager margin, edit mode, sign labels and
        // images, presenter sign state, then reloading the pages for the file.
        if (AndroidUtils.checkNetwork(getContext())) {
            adjustPagerTopMargin();
            onEditMode(true);
            initSignResources();
            presenter.initSign(signatureFile);
            prepareSignFile(signatureFile);
            // The sign UI is applied on a later message so the reloaded pages have a primary
            // fragment to call startSign on.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), R.string.Tap_to_start_signing_process, Toast.LENGTH_LONG).show();
                    getPrimaryFragment().startSign(true);
                    actionPanel.showSignPanel(true);
                    updatePagination();
                    actionPanel.hideActionPanel();
                    actionPanel.showActionBarRightButton(false);
                }
            });
        }
    }

    @Override
    public void startAssignFields(final SignatureFile signatureFile) {
        // Unlike startSignNow, presenter.initSign is not called here; the presenter's sign state
        // is left as it is while fields are assigned.
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        adjustPagerTopMargin();
        onEditMode(true);
        initSignResources();
        prepareSignFile(signatureFile);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), R.string.Tap_to_start_signing_process, Toast.LENGTH_LONG).show();
                getPrimaryFragment().startAssignFields();
                actionPanel.showSignPanel(true);
                updatePagination();
                // The sign title shows the current assignee; tapping it opens the signer picker to
                // switch assignee.
                actionPanel.setSignTitle(UserNameUtil.getDisplayName(AnnotationDataMgr.getInstance().getAssignee()));
                actionPanel.setSignTitleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSignerSelector();
                    }
                });
                actionPanel.hideActionPanel();
                actionPanel.showActionBarRightButton(false);
            }
        });
    }

    private void showSignerSelector() {
        // finish the selected element
        getPrimaryFragment().doneSelectedElement();
        // navigate to select signee activity
        Bundle args = new Bundle();
        args.putString("binder_id", mBinder.getObjectId());
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                ChooseSignerListFragment.class.getName(), args);
    }

    @Override
    public void showFileWasDeletedError(SignatureFile signatureFile) {
        // The message names the file's creator from the last prepareSignFile or beginSigning;
        // dismissing the alert closes the pager.
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, creatorName), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {
                closeView();
            }
        });
    }

    @Override
    public void jumpToPage(BinderPage page) {
        if (mPagerAdapter != null) {
            // Pages not in the adapter give -1 and are ignored.
            int position = mPagerAdapter.getPagePosition(page);
            if (position != -1 && mPager != null) {
                mPager.setCurrentItem(position);
            }
        }
    }

    @Override
    public void onLockWebEditorSuccess(BinderPage page, String content) {
        BinderPageVO object = new BinderPageVO();
        object.setItemId(page.getId());
        object.setObjectId(page.getObjectId());
        // The result comes back to onActivityResult with REQUEST_CODE_CHOOSE_WEB_NOTE, where the
        // lock is released.
        WEditorFragment.editWebNote(getActivity(), this, REQUEST_CODE_CHOOSE_WEB_NOTE, BinderPageUtil.getPageName(getCurrentPage()), content, object);
    }

    @Override
    public void onLockWebEditorFailed(int errorCode, String message) {
        // Shown when another user holds the note's lock; the Yes button reaches onClickPositive,
        // which has no branch for this tag.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());

        int positiveBtnResId = R.string.Yes;
        String showMessage = getResources().getString(R.string.Another_user_is_editing_this_note);
        builder.setMessage(showMessage);
        builder.setPositiveButton(positiveBtnResId, this);
        builder.show(getFragmentManager(), "open_webeditor_confirm");
    }

    @Override
    public void onSignButtonPressed() {
        // The presenter is told whether the file already carries annotations, which it uses when
        // starting the sign flow.
        if (!presenter.hasAnnotationOnFile(getCurrentPage())) {
            presenter.startSignWithAnnotation(getCurrentPage(), false);
        } else {
            presenter.startSignWithAnnotation(getCurrentPage(), true);
        }
    }

    @Override
    public void onSignCancel() {
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null,
                getString(R.string.Do_you_want_to_leave) + " "
                        + getString(R.string.You_will_lose_all_the_changes_made_to_this_document),
                R.string.Leave, R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        // Leaving discards signed elements, closes the pager and ends edit mode;
                        // the sign stage is reset by onPageCloseClick.
                        presenter.resetSignedElements();
                        onPageCloseClick(null);
                        onEditMode(false);
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
    }

    @Override
    public void onBeforeSignClose() {
        // Closes the pager first, then ends the preview on the shown page and leaves edit mode.
        onPageCloseClick(null);
        getPrimaryFragment().donePreviewBeforeSign();
        onEditMode(false);
    }

    @Override
    public void onBeforeSignConfirm() {
        // Requires a network connection; the presenter's sign state is reset for the current
        // signature file before signing begins.
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        // init sign stage, reset status
        presenter.initSign(presenter.getCurrentSignFile());
        beginSigning(presenter.getCurrentSignFile());

        // goto edit mode
        onEditMode(true);
    }

    private void reorderSigneesThenConfirm() {
        // More than one assignee opens the reorder dialog, whose result goes to
        // presenter.reorderSignees. One or no assignees go straight to the confirmation. A null
        // list does nothing.
        List<BinderSignee> assignee = presenter.getAssigneeList();
        if (assignee != null) {
            if (assignee.size() > 1) {
                final FragmentManager fragmentManager = getChildFragmentManager();
                SigneeReorderFragment dialog = new SigneeReorderFragment();
                dialog.setData(assignee);
                dialog.setReorderListener(new SigneeReorderFragment.ReorderListener() {
                    @Override
                    public void onReorderDone(List<BinderSignee> binderSignees) {
                        if (presenter != null) {
                            presenter.reorderSignees(binderSignees);
                        }
                    }
                });
                dialog.show(fragmentManager, "signee_reorder_dialog");
            } else {
                confirmAssignFieldDone();
            }
        }
    }

    @Override
    public void onAssignFieldCancel() {
        // Leaving here deletes the whole signature file on the presenter rather than just
        // resetting elements.
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null,
                getString(R.string.Do_you_want_to_leave) + " "
                        + getString(R.string.You_will_lose_all_the_changes_made_to_this_document),
                R.string.Leave, R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        presenter.deleteSignFile();
                        onPageCloseClick(null);
                        onEditMode(false);
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
    }

    @Override
    public void onNextPage() {
        // The selected element is finished before moving. For example, with 5 items and the pager
        // at position 4 there is no next page and only a log line is written.
        if (mPager.getCurrentItem() < mPagerAdapter.getCount() - 1) {
            getPrimaryFragment().doneSelectedElement();
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        } else {
            Log.e(TAG, "onNextPage: No next page available");
        }
    }

    @Override
    public void onPrevPage() {
        if (mPager.getCurrentItem() > 0) {
            getPrimaryFragment().doneSelectedElement();
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        } else {
            Log.w(TAG, "onPrevPage: No prev page available");
        }
    }

    @Override
    public void onPrevSign() {
        // Asks the presenter for the element before the current one; at the start there is none
        // and nothing happens.
        final PageFragment pageFragment = getPrimaryFragment();
        if (pageFragment != null) {
            String currentElementId = pageFragment.getCurrentElementId();
            BinderSignatureElement prevSignElement = presenter.getPrevSignElement(currentElementId);
            if (prevSignElement != null) {
                selectSignElement(prevSignElement);
            }
        }
    }

    @Override
    public void onNextSign() {
        // The button reads Finish once updateUIForSign(true) has run, and then submits instead of
        // moving; the check compares the displayed text with the Finish string.
        if (getString(R.string.Finish).equals(actionPanel.getNextSignButtonText())) {
            onSignConfirm();
        } else {
            final PageFragment pageFragment = getPrimaryFragment();
            if (pageFragment != null) {
                String currentElementId = pageFragment.getCurrentElementId();
                BinderSignatureElement nextSignElement = presenter.getNextSignElement(currentElementId);
                if (nextSignElement != null) {
                    selectSignElement(nextSignElement);
                }
            }
        }
    }

    private void selectSignElement(final BinderSignatureElement binderSignatureElement) {
        BinderPage binderPage = presenter.getPageByElement(binderSignatureElement);
        // A target on another page finishes the current selection, jumps there, and selects on a
        // later message once the new page fragment is primary, resetting its matrix first. A
        // target on the same page is selected at once.
        if (!binderPage.equals(getCurrentPage())) {
            getPrimaryFragment().doneSelectedElement();
            mPager.jumpTo(binderPage);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    getPrimaryFragment().resetSuppMatrix();
                    getPrimaryFragment().selectElementById(binderSignatureElement.getId());
                }
            });
        } else {
            getPrimaryFragment().doneSelectedElement();
            getPrimaryFragment().selectElementById(binderSignatureElement.getId());
        }
    }

    @Override
    public void onAssignFieldDone() {
        // Requires a network connection. A selected element is saved first with progress shown,
        // and reordering or confirmation only follows on success; on error a generic message is
        // shown.
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        final PageFragment page = getPrimaryFragment();
        if (page.isElementSelected()) {
            showProgress();
            page.doneSelectedElement(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    hideProgress();
                    reorderSigneesThenConfirm();
                }

                @Override
                public void onError(int error, String message) {
                    hideProgress();
                    showGenericError();
                }
            });
        } else {
            reorderSigneesThenConfirm();
        }
    }

    public void confirmAssignFieldDone() {
        // The network is checked again here and in doneAssignFieldsConfirmed because the dialog
        // waits for the user in between.
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(),
                getString(R.string.Do_you_want_to_confirm),
                getString(R.string.You_will_not_be_able_to_make_changes_later),
                R.string.Confirm, R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        doneAssignFieldsConfirmed();
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
    }

    @Override
    public void doneAssignFieldsConfirmed() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        // The page fragment finishes assignment before the presenter is told, then edit mode ends.
        getPrimaryFragment().doneAssignFields();
        presenter.doneAssignField();
        onEditMode(false);
    }

    @Override
    public void updateSigner() {
        // Deferred to a later message so the pages and the primary fragment reflect the new signer
        // before the title, pagination and layer are redrawn.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                actionPanel.setSignTitle(UserNameUtil.getDisplayName(AnnotationDataMgr.getInstance().getAssignee()));
                updatePagination();
                getPrimaryFragment().invalidateSvgLayer();
            }
        });
    }

    @Override
    public void showActionBarRightButton(boolean show) {
        actionPanel.showActionBarRightButton(show);
        // In stage 2 the right button also switches the next button between Finish and Next
        // through updateUIForSign.
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            updateUIForSign(show);
        }
    }

    @Override
    public void closeView() {
        onPageCloseClick(null);
    }

    @Override
    public void updateUIForSign(boolean isMySignDone) {
        Log.i(TAG, "updateUIForSign() called with: isMySignDone = {}", isMySignDone);
        actionPanel.showActionBarRightButton(isMySignDone);
        // Setting Finish here is what makes onNextSign submit instead of moving to the next
        // element.
        if (isMySignDone) {
            actionPanel.setNextSignButtonText(R.string.Finish);
        } else {
            actionPanel.setNextSignButtonText(R.string.Next);
        }
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }

    @Override
    public void navigateToViewSignFileAfterAssignField(SignatureFile signFile) {
        // The selection menu is closed and editing ends without keeping changes before switching
        // to the sign file view; the adapter is set again on the next message so the pager
        // rebuilds its pages.
        hideSelectContextMenu();
        getPrimaryFragment().doneEdit(false);
        Navigator.navigateToViewSignAtFile(getContext(), this.mBinder, signFile, false);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mPager.setAdapter(mPagerAdapter);
            }
        });
    }

    @Override
    public boolean isAllElementSigned(String exceptElementId) {
        return presenter.isAllElementSigned(exceptElementId);
    }

    @Override
    public void showPagesForSign(List<EntityBase> pages) {
        // Auto reload is turned off so the pager keeps only the given sign pages, and the view
        // starts at the first one.
        mPager.disableAutoReload();
        mPagerAdapter.reload(pages);
        setCurrentItem(0);
    }

    @Override
    public void onSignConfirm() {
        // Requires a network connection. A selected element is saved first, and the submit dialog
        // only appears once that save succeeds.
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        final PageFragment page = getPrimaryFragment();
        if (page.isElementSelected()) {
            showProgress();
            page.doneSelectedElement(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    hideProgress();
                    confirmSubmitSign();
                }

                @Override
                public void onError(int error, String message) {
                    Log.e(TAG, "doneSelectedElement - onError() called with: errorCode = {}, message = {}", error, message);
                    hideProgress();
                    showGenericError();
                }
            });
        } else {
            confirmSubmitSign();
        }
    }

    private void confirmSubmitSign() {
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null,
                getString(R.string.Do_you_want_to_save_and_submit),
                R.string.Submit, R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        // The network is checked again at confirm time; when offline, checkNetwork
                        // runs once more on a later message and its result is ignored.
                        if (!AndroidUtils.checkNetwork(ApplicationDelegate.getContext())) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    AndroidUtils.checkNetwork(ApplicationDelegate.getContext());
                                }
                            });
                            return;
                        }

                        if (presenter != null) {
                            // The signed file is taken from the page now shown: a page submits its
                            // file, a file submits itself.
                            EntityBase entityBase = getPrimaryFragment().getPage();
                            if (entityBase instanceof BinderPage) {
                                presenter.onSignConfirm(((BinderPage) entityBase).getFile());
                            } else if (entityBase instanceof BinderFile) {
                                presenter.onSignConfirm((BinderFile) entityBase);
                            }
                        }
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
    }

    @Override
    public void doneSign() {
        // Ends signing on the shown page, then leaves edit mode.
        getPrimaryFragment().doneSign();
        onEditMode(false);
    }

    public void startMySign(SignatureFile signatureFile) {
        // Same sequence as startSignNow, but signing begins through beginSigning, which moves to
        // the next element on its own.
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        adjustPagerTopMargin();
        onEditMode(true);
        initSignResources();
        presenter.initSign(signatureFile);
        prepareSignFile(signatureFile);
        beginSigning(signatureFile);
    }

    public void startMySign(BinderPage binderPage) {
        // Like the SignatureFile overload, but uses the page's signature file and jumps to the
        // page before signing starts.
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        adjustPagerTopMargin();
        onEditMode(true);
        initSignResources();
        presenter.initSign(binderPage.getSignatureFile());
        prepareSignFile(binderPage.getSignatureFile());
        mPager.jumpTo(binderPage);
        beginSigning(binderPage.getSignatureFile());
    }

    private void initSignResources() {
        // Labels, a 12f font size and the screen density are handed to AnnotationDataMgr for
        // drawing fields.
        AnnotationDataMgr.getInstance().setLabelSignature(getContext().getString(R.string.Signature));
        AnnotationDataMgr.getInstance().setLabelInitials(getContext().getString(R.string.Initials));
        AnnotationDataMgr.getInstance().setLabelDate(getContext().getString(R.string.Date));
        AnnotationDataMgr.getInstance().setLabelText(getContext().getString(R.string.Text));
        AnnotationDataMgr.getInstance().setLabelFontSize(12f);
        AnnotationDataMgr.getInstance().setDensity(getContext().getResources().getDisplayMetrics().density);

        // The checkbox images are written as PNGs into the temp folder only when missing, then
        // reused on later signing sessions.
        String imgPath1 = ApplicationDelegate.getTempFolder() + "/signature_checkbox_empty.png";
        String imgPath2 = ApplicationDelegate.getTempFolder() + "/signature_checkbox_checked.png";
        java.io.File img1 = new java.io.File(imgPath1);
        java.io.File img2 = new java.io.File(imgPath2);
        if (!img1.isFile() || !img1.exists()) {
            Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.signature_checkbox_empty);
            AndroidUtils.saveBitmapToPng(bitmap1, img1);
        }
        if (!img2.isFile() || !img2.exists()) {
            Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.signature_checkbox_checked);
            AndroidUtils.saveBitmapToPng(bitmap2, img2);
        }
        AnnotationDataMgr.getInstance().setCheckEmptyPath(imgPath1);
        AnnotationDataMgr.getInstance().setCheckCheckedPath(imgPath2);

        // The sign status is reset last, after all the resources are in place.
        AnnotationDataMgr.getInstance().resetSignStatus();
    }

    private void beginSigning(final SignatureFile signatureFile) {
        creatorName = UserNameUtil.getActorFullName(signatureFile.getCreator());
        // Deferred so the reloaded pages have a primary fragment. The 50 ms delay lets the sign
        // panel settle before onNextSign moves to the first field.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getPrimaryFragment().startSign(false);
                actionPanel.showSignPanel(true);
                actionPanel.showActionBarRightButton(false);
                updatePagination();
                actionPanel.setTitle(signatureFile.getName());
                actionPanel.hideActionPanel();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onNextSign();
                    }
                }, 50);
            }
        });
    }

    public void startContinuePrepSign(SignatureFile signatureFile) {
        // prepareSignFile runs here and again inside startAssignFields, so the presenter reloads
        // the pages twice.
        prepareSignFile(signatureFile);
        startAssignFields(signatureFile);
    }

    public void startViewSignFile(SignatureFile signatureFile) {
        // Stage 3 is set directly and edit mode is not entered, so the file is shown read-only
        // with the sign panel and menus.
        AnnotationDataMgr.getInstance().setSignStage(3);
        adjustPagerTopMargin();
        initSignResources();
        prepareSignFile(signatureFile);
        actionPanel.showSignPanel(true);
        actionPanel.showActionBarRightButton(false);
        updatePagination();
        actionPanel.setTitle(signatureFile.getName());
        actionPanel.hideActionPanel();
        updateSignButtons(signatureFile);
    }

    private void updateSignButtons(SignatureFile signatureFile) {
        // My turn with status 20 shows the right button, with mBinder.canWrite() passed as its
        // second argument. Statuses 30, 40 and 0, or status 20 with someone else's turn, show the
        // image button. Status 20 with no current signee, and any other status, hide it.
        if (signatureFile.getCurrentSignee() != null
                && signatureFile.getCurrentSignee().getActor().isMyself()
                && signatureFile.getSignStatus() == 20) {

            actionPanel.showActionBarRightButton(true, mBinder.canWrite());
        } else if (signatureFile.getSignStatus() == 30
                || signatureFile.getSignStatus() == 40
                || signatureFile.getSignStatus() == 0) {
            actionPanel.showActionBarRightImageButton(true);
        } else if (signatureFile.getSignStatus() == 20) {
            if (signatureFile.getCurrentSignee() != null && !signatureFile.getCurrentSignee().getActor().isMyself()) {
                actionPanel.showActionBarRightImageButton(true);
            } else {
                actionPanel.showActionBarRightImageButton(false);
            }
        } else {
            actionPanel.showActionBarRightImageButton(false);
        }
    }

    private void resetSignStage() {
        // Writes only when the stage is not already 0.
        if (AnnotationDataMgr.getInstance().getSignStage() != 0) {
            AnnotationDataMgr.getInstance().setSignStage(0);
        }
    }

    private void prepareSignFile(final SignatureFile signatureFile) {
        // Also records the creator name used by showFileWasDeletedError; the reload is skipped
        // once the presenter is gone.
        creatorName = UserNameUtil.getActorFullName(signatureFile.getCreator());
        if (presenter != null) {
            presenter.reloadPages(signatureFile);
        }
    }

    @Override
    public String getSignaturePath() {
        return presenter.getMySignature();
    }

    @Override
    public String getInitialsPath() {
        return presenter.getMyInitials();
    }

    private void updateSignStageUi() {
        Log.i(TAG, "updateAccordingToSignStatus() called");
        // Runs on a later message because the primary item has only just changed. Stage 1 assigns
        // fields, stage 2 signs with false and stage 4 with true; stages 0 and 3 change nothing.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
                    getPrimaryFragment().startAssignFields();
                } else if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                    getPrimaryFragment().startSign(false);
                } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                    getPrimaryFragment().startSign(true);
                }
            }
        });
    }

    private void updatePagination() {
        int currentPos = mPager.getCurrentItem();
        int totalNum = mPagerAdapter.getCount();

        // Outside signing, position and total are taken from the page's file. For example, the
        // third page of a 5-page file reads "3 of 5" whatever its pager position. During signing,
        // the pager position and item count are used.
        if (AnnotationDataMgr.getInstance().getSignStage() == 0) {
            EntityBase currentEntity = mPagerAdapter.getPage(currentPos);
            if (currentEntity instanceof BinderPage) {
                BinderFile binderFile = ((BinderPage) currentEntity).getFile();
                if (binderFile != null) {
                    currentPos = binderFile.getPages().indexOf(currentEntity);
                    totalNum = binderFile.getPageCount();
                }
            }
        }

        if (actionPanel != null) {
            actionPanel.showPaginationView(true);
            actionPanel.updatePaginationBar(getString(R.string.page_index_of_page_number, (currentPos + 1), totalNum), totalNum != 1);
            // The buttons receive the 0-based position with the total, and the bar's second
            // argument is false when there is only one item.
            actionPanel.updatePaginationButtons(currentPos, totalNum);
        }
    }

    private void adjustPagerTopMargin() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPager.getLayoutParams();
        // Changes the existing layout params in place, setting the top margin to the
        // action_bar_height dimension in pixels.
        params.topMargin = (int) getResources().getDimension(R.dimen.action_bar_height);
    }

    private boolean isESignSupported() {
        // E-sign is shown when the presenter supports it for the current page and, when a chat
        // config exists, its e-sign flag is also on.
        boolean isESignSupported = presenter.isSignSupported(getCurrentPage());
        if (chatConfig != null) {
            isESignSupported = isESignSupported && chatConfig.isESignEnabled();
        }
        return isESignSupported;
    }

}
