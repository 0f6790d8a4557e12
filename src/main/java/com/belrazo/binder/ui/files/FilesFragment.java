/*
 * Shows one binder's folders and files in a RecyclerView, as a list or a grid. User actions go to
 * a FilesPresenter that onCreate builds from the 'UserBinderVO' argument, and the presenter
 * reports back through the FilesView callbacks (setListItems, notify*, navigateTo and others).
 * Single-item actions come from an action dialog, and bulk actions from a selection mode whose
 * toolbar is flipper child 1. Each confirmation dialog returns to onClickPositive, which picks a
 * branch by the dialog's tag and reads the ids to act on from Parceler-wrapped extras. Icepick
 * saves mLastViewMode and mParcelable, so the view mode and the open folder survive recreation.
 * onViewCreated needs the binderObject that onCreate sets.
 */
package com.belrazo.binder.ui.files;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.files.sign.DeclineSignReasonFragment;
import com.belrazo.binder.ui.files.sign.SignStatusFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.task.FileDownloadTask;
import com.belrazo.binder.ui.task.PageDownloadTask;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.DividerItemDecoration;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.FileImpl;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.parceler.Parcels;

public class FilesFragment extends MXFragment implements PopupMenu.OnMenuItemClickListener,
        View.OnClickListener, AdapterView.OnItemClickListener, AlertDialogFragment.OnDismissListener,
        AlertDialogFragment.ViewDelegate, FilesAdapter.OnFileItemClickListener, FilesView,
        MultiPagesAdapter.OnPreviewClickListener, DividerItemDecoration.OnDividerListener
{
    public static final String TAG = "files_fragment";

    /**
     * Item ids for the single-item action dialog and the multi-select popup. The dialog also uses
     * the bare ids 3, 5, 6 and 9, and handleFileAction has a case for 10. A new constant equal to
     * any of these would collide, both as a SparseIntArray key and as a switch case.
     */
    public static final int MENU_ID_MOVE_TO = 0;
    public static final int MENU_ID_COPY_TO = 1;
    public static final int MENU_ID_COPY_ADDRESS = 2;
    public static final int MENU_ID_SHARE = 4;
    public static final int MENU_ID_RENAME = 7;
    public static final int MENU_ID_DELETE = 8;
    public static final int REQUEST_CODE_SELECT_CONTACTS = 100;
    public static final int REQUEST_CODE_SELECT_BINDER = 101;

    /**
     * Built in onCreate from the binder id in the arguments. onViewCreated, setListItems and the
     * sign navigation all read it, so it must exist before the view is created.
     */
    private BinderObject binderObject;
    /**
     * Created in onCreate and set to null in onDestroy after cleanup, which is why nearly every
     * use checks for null. Elsewhere it is cast to PageElementsDataProvider and FilesDataProvider,
     * so the implementation must be both or those casts throw.
     */
    private FilesPresenter presenter;

    /**
     * Footer switcher. showFlipperChild(1) is called when selection mode starts and
     * showFlipperChild(0) when it ends.
     */
    private ViewFlipper flipper;
    private View emptyView;
    private FilesAdapter adapter;
    /**
     * Kept so that onDestroy can unregister the same observer instance that onViewCreated
     * registered.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver;
    /**
     * Supplied by the host through setDelegate and null until then. It is used to request storage
     * permission and to open another binder after a copy.
     */
    private ConversationModelDelegate delegate;

    private RecyclerView recyclerView;
    /**
     * A new layout manager is created on every mode switch. The grid span lookup reads
     * gridLayoutManager back to get the column count.
     */
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    /**
     * Attached only in list mode. Both switch methods remove it first, so it is never attached
     * twice.
     */
    private DividerItemDecoration dividerDecoration;

    /**
     * 0 means list and 1 means grid. A fresh view seeds it from the persisted 'file_view_mode'
     * setting, and a recreated view gets it back from Icepick. beforeFolderOpened reads it to pick
     * the layout.
     */
    @State
    int mLastViewMode;

    /**
     * Wrapped BinderFolderVO of the last folder opened, set in navigateTo and reopened in
     * onViewCreated after recreation. navigateTo(null) clears it.
     */
    @State
    Parcelable mParcelable;

    /**
     * True while multi-selection is active. shouldHandleFile and shouldHandleFolder then drop
     * incremental presenter updates, and cancelButtonPressed reloads the folder afterwards to
     * catch up.
     */
    private boolean selectMode;
    /**
     * The file waiting to be downloaded. It stays set across the storage-permission request, so
     * onDownloadRes can run again from onRequestPermissionsResult. Either download callback clears
     * it.
     */
    private BinderFile downloadFile = null;

    private ProgressBar progressBar;

    // for file(page) import
    private FileImportFragment fileImportFragment;

    private View addPageContainer;

    private View backToParentButton;
    private TextView folderNameView;

    /**
     * The open 'cancel upload' confirmation. notifyFilesItemsUpdated closes it once the matching
     * file has become a server file.
     */
    private AlertDialogFragment cancelUploadDialog;
    /**
     * The signature file last picked for signing or declining. onActivityResult passes it to the
     * presenter together with the returned decline reason.
     */
    private SignatureFile currentSignFile;
    /**
     * The creator's full name for the last sign file opened or declined. showFileWasDeletedError
     * formats it into its message.
     */
    private String creatorName;

    private ImageButton moveButton, shareButton, deleteButton;
    private Button addFileButton;
    private Button selectButton;
    private Button selectAllButton;
    private Button cancelButton;
    private Button addAFileButton;

    private ImageButton closePanelButton;

    /**
     * The action dialog currently showing, and its signature file if it has one. Both are cleared
     * on dismiss, and onSignatureFilesDeleted closes the dialog when that file is deleted.
     */
    private AlertDialog actionDialog;
    private SignatureFile actionSignFile;

    /**
     * Loaded once in onViewCreated. navigateTo plays the slide animations on the back button and
     * the fade animations on the folder title.
     */
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    private TextView selectedNumView;
    /**
     * Looked up by binder id in a shared registry. When present, its listeners replace the
     * built-in add-files and share flows, its delete callback can veto deletes, and its config
     * limits sharing and downloading.
     */
    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;

    /**
     * Kept so that onDestroy can cancel a running download.
     */
    private FileDownloadTask fileDownloadTask;
    private PageDownloadTask pageDownloadTask;

    public void setDelegate(ConversationModelDelegate delegate) {
        Log.i(TAG, "setDelegate delegate={}", delegate);
        this.delegate = delegate;
    }

    /**
     * Creates an instance with no arguments. onCreate looks for a 'UserBinderVO' parcel in the
     * arguments, and without it binderObject and the presenter stay null.
     */
    public static FilesFragment newInstance() {
        FilesFragment fragment = new FilesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the @State fields before anything reads them. onViewCreated restores them again
        // from its own bundle.
        Icepick.restoreInstanceState(this, savedInstanceState);

        super.onCreate(savedInstanceState);

        // With no arguments, or no UserBinderVO in them, binderObject, presenter and
        // chatController all stay null.
        if (super.getArguments() != null) {
            UserBinderVO userBinderVo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            if (userBinderVo != null) {
                UserBinder userBinder = userBinderVo.toUserBinder();
                // Only the binder id goes into this BinderObject before it is handed to the
                // presenter.
                binderObject = new BinderObject();
                binderObject.setObjectId(userBinder.getBinderId());
                presenter = new FilesPresenterImpl();
                presenter.initialize(binderObject);
                // The controller is found by binder id under the key 'ChatController', and the
                // cast assumes the stored object is ChatControllerImpl. Its config is read once
                // here and reused for every share and download check.
                chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderObject.getUserBinder().getBinderId(), "ChatController");
                if (chatController != null) {
                    chatConfig = chatController.getChatConfig();
                }
            }
        }
    }

    /**
     * A divider is drawn only under plain file rows. Folder-header, file-header and folder rows
     * get none, and so does any position when there is no adapter or the adapter returns null.
     */
    @Override
    public boolean isDividerEnabled(RecyclerView parent, int position, long id) {
        if (adapter != null) {
            DecoratedFile wrapper = adapter.getItem(position);
            if (wrapper != null && !wrapper.isFolderHeader() && !wrapper.isFileHeader() && !wrapper.isFolder()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_files, container, false);
        return mRootView;
    }

    /**
     * Refreshes the selection toolbar before flipping, so the buttons are already correct when the
     * child fades in.
     */
    private void showFlipperChild(int flipperChildIdx) {
        updateSelectionState();
        if (this.flipper != null) {
            this.flipper.setInAnimation(getActivity(), R.anim.abc_fade_in);
            this.flipper.setOutAnimation(getActivity(), R.anim.abc_fade_out);
            this.flipper.setDisplayedChild(flipperChildIdx);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Icepick writes mLastViewMode and mParcelable into the same bundle that onCreate and
        // onViewCreated later restore from.
        super.onSaveInstanceState(outState);

        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slidein_from_left);
        this.slideOutAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slideout_to_left);

        this.fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out);

        this.emptyView = view.findViewById(android.R.id.empty);

        this.flipper = (ViewFlipper) view.findViewById(R.id.flipper02);

        // The view starts on the normal footer, child 0.
        showFlipperChild(0);

        this.addPageContainer = view.findViewById(R.id.add_page_container);
        // The import panel starts hidden until showAddPanel reveals it.
        this.addPageContainer.setVisibility(View.GONE);
        this.backToParentButton = view.findViewById(R.id.btn_back_to_parent);
        this.backToParentButton.setOnClickListener(this);

        this.folderNameView = (TextView) view.findViewById(R.id.btn_folder_name);
        this.folderNameView.setOnClickListener(this);
        this.progressBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);

        // The decoration asks isDividerEnabled row by row through this listener.
        this.dividerDecoration = new DividerItemDecoration(null);
        this.dividerDecoration.setOnDividerListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Clears pending Glide loads on recycled rows, so an image that finishes late does not
        // land in a row now showing another item. The cast assumes every holder is a
        // FileViewHolder.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                FileViewHolder fileViewHolder = (FileViewHolder) holder;
                if (fileViewHolder != null && fileViewHolder.icon != null) {
                    Glide.with(ApplicationDelegate.getContext()).clear(fileViewHolder.icon);
                }

                if (fileViewHolder != null && fileViewHolder.thumbnail != null) {
                    Glide.with(ApplicationDelegate.getContext()).clear(fileViewHolder.thumbnail);
                }
            }
        });
        // Write access is read from binderObject here, and read again on every setListItems call.
        this.adapter = new FilesAdapter(this, this, binderObject.canWrite());
        // Inserts, removals and full changes re-evaluate the empty view and the Select button.
        // Item updates and moves do not trigger this.
        this.adapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyState();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyState();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyState();
            }
        };
        this.adapter.registerAdapterDataObserver(this.adapterDataObserver);
        recyclerView.setAdapter(adapter);

        // A fresh view takes the mode from the persisted setting, which defaults to 1 (grid). A
        // recreated view uses the value Icepick saved.
        if (savedInstanceState == null) {
            mLastViewMode = GlobalSettings.read("file_view_mode", 1);
        } else {
            Icepick.restoreInstanceState(this, savedInstanceState);
        }

        // The import fragment is added to the child manager only once. After recreation the child
        // manager already holds it, so it is found by container id and given the current parent
        // fragment as its listener again. Both paths cast the parent fragment to
        // OnFileImportEntryListener.
        if (savedInstanceState == null && fileImportFragment == null) {
            fileImportFragment = FileImportFragment.newInstance((FileImportFragment.OnFileImportEntryListener) getParentFragment(), binderObject.getUserBinder().getBinderId(), false);
            Bundle args2 = fileImportFragment.getArguments();
            // Marks import requests from this screen with the value 'FILES'.
            args2.putString("REQUEST_FROM", "FILES");
            FragmentUtil.addFragmentById(getChildFragmentManager(), fileImportFragment, args2, R.id.add_page_container);
        } else {
            fileImportFragment = (FileImportFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.add_page_container);
            if (fileImportFragment != null) {
                fileImportFragment.setOnFileImportEntryListener((FileImportFragment.OnFileImportEntryListener) getParentFragment());
            }
        }

        this.addFileButton = (Button) view.findViewById(R.id.btn_add_file);
        addFileButton.setText("+ " + getString(R.string.ADD_FILE));
        this.addFileButton.setOnClickListener(this);

        this.addAFileButton = (Button) view.findViewById(R.id.btn_add_a_file);
        this.addAFileButton.setOnClickListener(this);
        this.selectButton = (Button) view.findViewById(R.id.btn_select);
        this.selectButton.setOnClickListener(this);
        this.closePanelButton = (ImageButton) view.findViewById(R.id.btn_close_panel);
        this.closePanelButton.setOnClickListener(this);

        this.selectAllButton = (Button) view.findViewById(R.id.btn_select_all);
        this.selectAllButton.setOnClickListener(this);
        this.cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        this.cancelButton.setOnClickListener(this);

        this.deleteButton = (ImageButton) view.findViewById(R.id.btn_file_delete);
        this.deleteButton.setOnClickListener(this);
        this.moveButton = (ImageButton) view.findViewById(R.id.btn_file_move);
        this.moveButton.setOnClickListener(this);
        this.shareButton = (ImageButton) view.findViewById(R.id.btn_file_share);
        this.shareButton.setOnClickListener(this);
        selectedNumView = (TextView) view.findViewById(R.id.file_selected_num);
        // Share is shown only if branding allows it and, when a chat config exists, that config
        // also enables file sharing. For example, hasShareOption true with isShareFileEnabled
        // false hides the button. updateSelectionState and showFileActionDialog repeat the same
        // rule.
        boolean enableFileShareInChating = Branding.getInstance().hasShareOption();
        if (chatConfig != null) {
            if (enableFileShareInChating && chatConfig.isShareFileEnabled()) {
                enableFileShareInChating = true;
            } else {
                enableFileShareInChating = false;
            }
        }
        if (!enableFileShareInChating) {
            shareButton.setVisibility(View.GONE);
        }

        // The saved folder is read first, so the folder reopened below is the one saved, even if
        // presenter.onViewCreate changes mParcelable through navigateTo.
        Parcelable lastFolder = mParcelable;
        if (this.presenter != null) {
            this.presenter.onViewCreate(this);
        }

        // After recreation this reopens the folder the user was in. The Parceler-wrapped VO is
        // unwrapped and converted back to a BinderFolder.
        if (lastFolder != null) {
            openFolder(((BinderFolderVO) Parcels.unwrap(lastFolder)).toBinderFolder());
        }
    }

    /**
     * Supplies the content view for dialogs built with setView(this), chosen by tag. All four tags
     * inflate the same edit-text layout and differ only in hint, single-line mode and prefilled
     * text. Any other tag returns null.
     */
    @Override
    public View getView(AlertDialogFragment dialogFragment) {
        View contentView = null;
        String tag = dialogFragment.getTag();
        if ("create_folder_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            contentView = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etFolderName = (EditText) contentView.findViewById(R.id.editText);
            etFolderName.setHint(R.string.Enter_Folder_Name);
        } else if ("create_todo_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            contentView = inflater.inflate(R.layout.dialog_with_edit, null);
        } else if ("rename_file_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            contentView = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etName = (EditText) contentView.findViewById(R.id.editText);
            etName.setSingleLine();
            // Prefilled with the 'defaultText' extra, which showRenameDialog sets to the name
            // without its extension. The text is fully selected, so typing replaces it.
            etName.setText(dialogFragment.getArguments().getString("defaultText"));
            etName.selectAll();
        }else if ("merge_file_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            contentView = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText etName = (EditText) contentView.findViewById(R.id.editText);
            etName.setHint(R.string.Input_File_Name);
        }

        return contentView;
    }

    /**
     * Hides the keyboard opened by the text-entry dialogs before they close.
     */
    @Override
    public void onClickNegative(AlertDialogFragment dialogFragment) {
        super.onClickNegative(dialogFragment);

        hideDialogKeyboard(dialogFragment);
    }

    /**
     * One handler for every confirmation dialog this fragment shows. The tag given to showDialog
     * picks the branch. The dialog's extras hold Parceler-wrapped VOs, which are rebuilt into
     * entities that carry only an item id and an object id.
     */
    @Override
    public void onClickPositive(final AlertDialogFragment dialogFragment) {
        String tag = dialogFragment.getTag();

        if ("create_folder_dlg".equals(tag)) {
            EditText etFolderName = (EditText) dialogFragment.getDialog().findViewById(R.id.editText);
            String folderName = etFolderName.getText().toString();
            // An empty name is ignored without any message. The keyboard is hidden either way.
            if (!TextUtils.isEmpty(folderName)) {
                if (this.presenter != null) {
                    this.presenter.createFolder(folderName);
                }
            }

            UIDevice.hideSoftKeyboard(getActivity(), etFolderName);
        } else if ("create_todo_dlg".equals(tag)) {
            EditText etTodoName = (EditText) dialogFragment.getDialog().findViewById(R.id.editText);
            String todoName = etTodoName.getText().toString();
            if (!TextUtils.isEmpty(todoName)) {
                if (this.presenter != null) {
                    // The attachment is added inside the completion callback, because it needs the
                    // to-do the presenter has just created.
                    this.presenter.addTodoItem(todoName, new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object o) {
                            onTodoCreated((BinderTodo) o);
                        }

                        public void onTodoCreated(BinderTodo todo) {
                            UIDevice.showLongToast(getActivity(), R.string.New_To_Do_added);
                            if (presenter != null && todo != null) {
                                // The 'entity' extra set by showAddTodoDialog says what to attach.
                                // A file and a page are both rebuilt from their item and object
                                // ids alone.
                                Object entity = Parcels.unwrap(dialogFragment.getArguments().getParcelable("entity"));
                                if (entity instanceof BinderFileVO) {
                                    List<EntityBase> eList = new ArrayList<EntityBase>();
                                    BinderFile file = new BinderFile();
                                    file.setId(((EntityVO) entity).getItemId());
                                    file.setObjectId(((EntityVO) entity).getObjectId());
                                    eList.add(file);
                                    presenter.addTodoAttachments(todo, eList);
                                }else if (entity instanceof BinderPageVO) {
                                    List<EntityBase> eList = new ArrayList<EntityBase>();
                                    BinderPage page = new BinderPage();
                                    page.setId(((BinderPageVO) entity).getItemId());
                                    page.setObjectId(((BinderPageVO) entity).getObjectId());
                                    eList.add(page);
                                    presenter.addTodoAttachments(todo, eList);
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            // Failures are only logged, and the user sees nothing.
                            Log.e(TAG, "addTodoItem(), errorCode={}, message={}", errorCode, errorMsg);
                        }
                    });
                }
            }

            UIDevice.hideSoftKeyboard(getActivity(), etTodoName);
        } else if ("delete_file_dlg".equals(tag)) {
            if (this.presenter != null) {
                // Three request shapes share this tag. 'entity' comes from showDeleteDialog for a
                // single file or folder, and 'files' or 'pages' carry bulk lists. The two bulk
                // cases also leave selection mode.
                if (dialogFragment.getArguments().containsKey("entity")) {
                    Object entity = Parcels.unwrap(dialogFragment.getArguments().getParcelable("entity"));
                    if (entity instanceof BinderFileVO) {
                        // A sign file with sign status 30 is refused with a generic error instead
                        // of being deleted.
                        if (((BinderFileVO) entity).isSignFile()) {
                            if (((BinderFileVO) entity).toSignatureFile().getSignStatus() == 30) {
                                showGenericError();
                            } else {
                                this.presenter.deleteFiles(Arrays.asList(new BinderFile[]{((BinderFileVO) entity).toSignatureFile()}));
                            }
                        } else {
                            this.presenter.deleteFiles(Arrays.asList(new BinderFile[]{((BinderFileVO) entity).toBinderFile()}));
                        }
                    } else if (entity instanceof BinderFolderVO){
                        BinderFolder folder = new BinderFolder();
                        folder.setId(((BinderFolderVO) entity).getItemId());
                        folder.setObjectId(((BinderFolderVO) entity).getObjectId());
                        this.presenter.deleteFolder(folder);
                    }
                } else if (dialogFragment.getArguments().containsKey("files")) {
                    Object entity = Parcels.unwrap(dialogFragment.getArguments().getParcelable("files"));
                    if (entity instanceof ArrayList<?>) {
                        ArrayList<BinderFileVO> files = (ArrayList<BinderFileVO>) entity;
                        List<BinderFile> fileList = new ArrayList<BinderFile>();
                        for (BinderFileVO vo : files) {
                            // Each VO becomes a SignatureFile or a plain BinderFile according to
                            // its sign-file flag.
                            if (vo.isSignFile()) {
                                fileList.add(vo.toSignatureFile());
                            } else {
                                fileList.add(vo.toBinderFile());
                            }
                        }
                        this.presenter.deleteFiles(fileList);
                    }
                    // Leaving selection mode also reloads the current folder, which picks up the
                    // updates skipped while selecting.
                    cancelButtonPressed();
                }else if (dialogFragment.getArguments().containsKey("pages")) {
                    Object entity = Parcels.unwrap(dialogFragment.getArguments().getParcelable("pages"));
                    if (entity instanceof ArrayList<?>) {
                        ArrayList<BinderPageVO> pages = (ArrayList<BinderPageVO>) entity;
                        List<BinderPage> pageList = new ArrayList<BinderPage>();
                        for (BinderPageVO vo : pages) {
                            BinderPage page = new BinderPage();
                            page.setId(vo.getItemId());
                            page.setObjectId(vo.getObjectId());
                            pageList.add(page);
                        }
                        this.presenter.deletePages(pageList);
                    }
                    cancelButtonPressed();
                }
            }
        } else if ("rename_file_dlg".equals(tag)) {
            EditText etName = (EditText) dialogFragment.getDialog().findViewById(R.id.editText);
            String name = etName.getText().toString();
            if (!TextUtils.isEmpty(name)) {
                if (this.presenter != null) {
                    Object entity = Parcels.unwrap(dialogFragment.getArguments().getParcelable("entity"));
                    if (entity instanceof BinderFileVO) {
                        if (((BinderFileVO) entity).isSignFile()) {
                            // The same status-30 rule as delete stops a sign file from being
                            // renamed.
                            if (((BinderFileVO) entity).toSignatureFile().getSignStatus() == 30) {
                                showGenericError();
                                return;
                            }
                            this.presenter.renameFile(((BinderFileVO) entity).toSignatureFile(), name);
                        } else {
                            this.presenter.renameFile(((BinderFileVO) entity).toBinderFile(), name);
                        }
                    } else if (entity instanceof BinderFolderVO){
                        BinderFolder folder = new BinderFolder();
                        folder.setId(((BinderFolderVO) entity).getItemId());
                        folder.setObjectId(((BinderFolderVO) entity).getObjectId());
                        this.presenter.renameFolder(folder, name);
                    }
                }
            }

            UIDevice.hideSoftKeyboard(getActivity(), etName);
        } else if ("merge_file_dlg".equals(tag)) {
            EditText etName = (EditText) dialogFragment.getDialog().findViewById(R.id.editText);
            String fileName = etName.getText().toString();
            // Only the merged name is trimmed. A name made only of spaces becomes "" and is
            // skipped.
            if(fileName!=null)fileName = fileName.trim();
            if (!TextUtils.isEmpty(fileName)) {
                if (dialogFragment.getArguments().containsKey("files")) {
                    ArrayList<BinderFileVO> files = Parcels.unwrap(dialogFragment.getArguments().getParcelable("files"));
                    if(files != null) {
                        List<BinderFile> fileList = new ArrayList<BinderFile>();
                        for (BinderFileVO vo : files) {
                            BinderFile file = new BinderFile();
                            file.setId(vo.getItemId());
                            file.setObjectId(vo.getObjectId());
                            fileList.add(file);
                        }
                        // A merge request carries only ids. Selection mode is left afterwards
                        // whether or not anything was merged.
                        this.presenter.mergeFiles(fileList, fileName);
                    }
                } else if (dialogFragment.getArguments().containsKey("pages")) {
                    ArrayList<BinderPageVO> pages = Parcels.unwrap(dialogFragment.getArguments().getParcelable("pages"));
                    if(pages != null) {
                        List<BinderPage> pageList = new ArrayList<BinderPage>();
                        for (BinderPageVO vo : pages) {
                            BinderPage page = new BinderPage();
                            page.setId(vo.getItemId());
                            page.setObjectId(vo.getObjectId());
                            pageList.add(page);
                        }
                        this.presenter.mergePages(pageList, fileName);
                    }
                }
            }
            cancelButtonPressed();
        } else if ("cancel_uploading_dlg".equals(tag)) {
            if (this.presenter != null) {
                // These ids were stored by showCancelUploadDialog and identify the file whose
                // upload is cancelled.
                Bundle args = dialogFragment.getArguments();
                String boardId = args.getString("objectId");
                String fileId = args.getString("itemId");
                BinderFile file = new BinderFile();
                file.setObjectId(boardId);
                file.setId(fileId);
                this.presenter.cancelUploadingFile(file);
            }
        }
    }

    /**
     * Rebuilds the selection toolbar from the adapter's current selection: the count badge, which
     * action buttons are enabled or visible, and whether the select-all button selects or
     * deselects. It runs on every selection change and every flipper switch.
     */
    private void updateSelectionState() {
        boolean enableFolderFiles = true;
        // Without a presenter, or without write access, share and delete are hidden.
        if(presenter!=null && presenter.canWrite()){
            enableFolderFiles = true;
        }
        else{
            enableFolderFiles = false;
        }
        boolean hasSelectedFiles = false, canGroup = false;
        boolean canDelete = true;
        if (adapter != null) {
            List<BinderFile> files = adapter.getSelectedFiles();

            // When the chat controller has a delete callback, that callback can veto deleting the
            // selected files. Otherwise delete is allowed.
            if(chatController != null && chatController.getFileDeleteEnabledCallback() != null && files != null) {
                canDelete = chatController.getFileDeleteEnabledCallback().isDeleteFileEnabled(toChatFiles(files));
            }
            
            if (files != null) {
                if (files.size() > 0) {
                    // The badge takes the branding tint when anything is selected and a fixed
                    // lighting filter at zero.
                    this.selectedNumView.getBackground().setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                } else {
                    this.selectedNumView.getBackground().setColorFilter(new LightingColorFilter(Color.BLACK, ApplicationDelegate.getColor(R.color.mxCommon6)));
                }
                // With 3 files selected, the text is "3 " followed by the SELECTED string.
                this.selectedNumView.setText(files.size() + " " + ApplicationDelegate.getString(R.string.SELECTED));

                hasSelectedFiles = files.isEmpty() ? false : true;
                boolean allFileWithoutPages = allFilesWithoutPages(files);
                if (!files.isEmpty() && allFileWithoutPages) {
                    canGroup = true;
                }
            }
        }

        // Move needs only a selection, not write access, because the popup it opens still offers
        // Copy or Forward without write access.
        if(this.moveButton != null)
            this.moveButton.setEnabled(hasSelectedFiles);
        if(this.shareButton != null) {
            boolean enableFileShareInChating = Branding.getInstance().hasShareOption();
            if (chatConfig != null) {
                if (enableFileShareInChating && chatConfig.isShareFileEnabled()) {
                    enableFileShareInChating = true;
                } else {
                    enableFileShareInChating = false;
                }
            }
            // Share is enabled with write access and a selection. It is visible only with write
            // access and the same share rule as in onViewCreated.
            this.shareButton.setEnabled(enableFolderFiles && hasSelectedFiles);
            this.shareButton.setVisibility(enableFileShareInChating && enableFolderFiles ? View.VISIBLE : View.GONE);

        }
        if(this.deleteButton != null) {
            // Delete is tinted red when it can act and gets the disabled tint otherwise. It is
            // hidden entirely without write access or when the callback vetoes.
            if(enableFolderFiles && canDelete && hasSelectedFiles){
                this.deleteButton.setColorFilter(new LightingColorFilter(Color.BLACK, ApplicationDelegate.getColor(R.color.mxRed)));
            }else {
                this.deleteButton.setColorFilter(OrgBranding.getInstance().getDisabledColorFilter());
            }
            this.deleteButton.setVisibility(enableFolderFiles && canDelete ? View.VISIBLE : View.GONE);
        }

        if (this.selectAllButton != null) {
            // The tag stored here is what onSelectAllClick reads to choose between selecting
            // everything and clearing.
            boolean allSelected = false;
            if (adapter != null && adapter.isAllItemsSelected()) {
                allSelected = true;
            }
            this.selectAllButton.setText(allSelected ? R.string.DESELECT : R.string.Select_All);
            this.selectAllButton.setTag(allSelected ? "deselect" : "select_all");
        }
    }

    /**
     * Wraps each BinderFile in a FileImpl, so the chat delete callback can judge the files.
     */
    private List<File> toChatFiles(List<BinderFile> binderFiles) {
        List<File> files = null;
        if(binderFiles == null && binderFiles.isEmpty()){
            files = null;
        }else {
            files = new ArrayList<File>();
            for (BinderFile binderFile : binderFiles) {
                files.add(new FileImpl(binderFile));
            }
        }
        return files;
    }

    /**
     * Returns true only when the list is non-empty and every non-null file has a page count other
     * than 0. Page counts [2, 1] give true, while [2, 0] and an empty list give false.
     */
    private boolean allFilesWithoutPages(List<BinderFile> files) {
        if (files == null || files.isEmpty()) {
            return false;
        }
        for (BinderFile file : files) {
            if (file != null && file.getPageCount() == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the action list in a SparseIntArray that maps menu id to string. Keys stay in
     * ascending order, and a second put with the same id replaces the earlier string. The click
     * handler gets the id back with getItemId and sends folders to handleFolderAction and
     * everything else to handleFileAction.
     */
    private void showFileActionDialog(final DecoratedFile wrapper) {
        if (wrapper == null || wrapper.getSource() == null) {
            return;
        }
        BinderFile file = null;
        // file stays null for folders. The address, rotate, save-to-album and delete-callback
        // checks below need a real file.
        if (wrapper.getSource() instanceof BinderFile) {
            file = (BinderFile) wrapper.getSource();
        }

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        dlgBuilder.setTitle(wrapper.getName());

        final SparseIntArray ids = new SparseIntArray();

        boolean enableEdit = true;
        if(presenter!=null && presenter.canWrite()){
            enableEdit = true;
        }
        else{
            enableEdit = false;
        }

        // A sign file with sign status 30, 40 or 0 gets entry 3. The file is also remembered, so
        // the dialog can be closed if the file is deleted.
        if (wrapper.isSignFile()) {
            SignatureFile signatureFile = ((SignatureFile) wrapper.getSource());
            actionSignFile = signatureFile;
            if (signatureFile.getSignStatus() == 30 || signatureFile.getSignStatus() == 40 || signatureFile.getSignStatus() == 0) {
                ids.put(3, R.string.Sign_Activities);
            }
        }

        // Move, copy or forward, and copy-address apply only to plain files, and Move also needs
        // write access. The enable_forward flag changes only the copy entry's label.
        if (!wrapper.isFolder() && !wrapper.isSignFile()) {
            if (enableEdit) {
                ids.put(MENU_ID_MOVE_TO, R.string.Move_to);
            }
            if (Flaggr.getInstance().isEnabled(R.bool.enable_forward)) {
                ids.put(MENU_ID_COPY_TO, R.string.Forward);
            } else {
                ids.put(MENU_ID_COPY_TO, R.string.Copy_to);
            }
            if (file != null) {
                // Copy-address appears only when the file's first page has a geolocation address.
                String address = BinderPageUtil.getGeoLocationAddress(file.getFirstPage());
                if (!TextUtils.isEmpty(address)) {
                    ids.put(MENU_ID_COPY_ADDRESS, R.string.copy_address);
                }
            }
        }

        // Every entry from here to the end of this block needs write access.
        if (enableEdit) {
            boolean enableFileShareInChating = Branding.getInstance().hasShareOption();
            if (chatConfig != null) {
                if (enableFileShareInChating && chatConfig.isShareFileEnabled()) {
                    enableFileShareInChating = true;
                } else {
                    enableFileShareInChating = false;
                }
            }
            // A sign file can be shared only after it has been signed.
            if(enableFileShareInChating && (!wrapper.isSignFile() || wrapper.isSignedFile())) {
                ids.put(MENU_ID_SHARE, R.string.Share);
            }

            boolean canDelete = true;
            if(chatController != null && chatController.getFileDeleteEnabledCallback() != null && file != null) {
                canDelete = chatController.getFileDeleteEnabledCallback().isDeleteFileEnabled(Arrays.asList(new File[]{new FileImpl(file)}));
            }

            // The to-do entry (5) and the rotate entry (6) are for plain files only. Rotate also
            // needs a first page that allows it.
            if(!wrapper.isFolder()) {
                if(Branding.getInstance().hasTodo() && !wrapper.isSignFile()) {
                    ids.put(5, R.string.Add_a_To_Do);
                }

                if (file != null && BinderPageUtil.canRotate(file.getFirstPage()) && !wrapper.isSignFile()) {
                    ids.put(6, R.string.Rotate);
                }
            }

            // Plain files and folders get rename and delete. A folder's delete ignores the chat
            // delete callback, while a file's delete depends on it.
            if(!wrapper.isSignFile()) {
                ids.put(MENU_ID_RENAME, wrapper.isFolder() ? R.string.Rename_Folder : R.string.Rename_File);
                if (wrapper.isFolder()) {
                    ids.put(MENU_ID_DELETE, R.string.Delete_Folder);
                } else {
                    if (canDelete) ids.put(MENU_ID_DELETE, R.string.Delete_File);
                }
            }


            // A sign file gets rename and delete only when the current user created it and it is
            // not yet signed.
            if (wrapper.isSignFile() && ((SignatureFile) wrapper.getSource()).getCreator().isMyself() && !wrapper.isSignedFile()) {
                ids.put(MENU_ID_RENAME, wrapper.isFolder() ? R.string.Rename_Folder : R.string.Rename_File);
                if(wrapper.isFolder()) {
                    ids.put(MENU_ID_DELETE, R.string.Delete_Folder);
                } else {
                    if (canDelete) ids.put(MENU_ID_DELETE, R.string.Delete_File);
                }
            }

        }

        // Download (9) needs all of these: a resource or pages that can be saved to the album, the
        // system download manager, write access, the download feature, and a chat config that
        // allows downloads if one exists. Sign files must also be signed. For a signed file, the
        // converted PDF is checked instead of the original resource.
        boolean canSaveToAlbum = false;
        if (file != null) {
            canSaveToAlbum = BinderPageUtil.canSaveToAlbum(file.getPages());
        }
        BinderResource res = wrapper.getOriginalResource();
        if (wrapper.isSignedFile()) {
            res = ((SignatureFile) wrapper.getSource()).getConvertedPdf();
        }
        if ((res != null || canSaveToAlbum) && UIDevice.isDownloadManagerEnabled(getActivity()) && enableEdit && MXUIFeatureConfig.hasDownload() && (chatConfig == null || chatConfig.isDownloadEnabled()) && (!wrapper.isSignFile() || wrapper.isSignedFile())) {
            ids.put(9, R.string.Download);
        }

        final ArrayAdapter<String> arrayAdapter = AndroidUtils.createArrayAdapter(getActivity(), ids);
        dlgBuilder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int itemId = (int) arrayAdapter.getItemId(which);
                if (wrapper.isFolder()) {
                    handleFolderAction(wrapper, itemId);
                } else {
                    handleFileAction(wrapper, itemId);
                }
            }
        });

        dlgBuilder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // show() returns the dialog, which is kept so onSignatureFilesDeleted can close it. The
        // dismiss listener clears both fields.
        this.actionDialog = dlgBuilder.show();

        actionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                actionDialog = null;
                actionSignFile = null;
            }
        });
    }

    /**
     * Runs the entry picked in showFileActionDialog. file is null when the source is not a
     * BinderFile, and then move, copy and download do nothing.
     */
    private void handleFileAction(final DecoratedFile wrapper, int menuId) {
        BinderFile file = null;
        if (wrapper.getSource() instanceof BinderFile) {
            file = (BinderFile) wrapper.getSource();
        }
        switch (menuId) {
            case MENU_ID_MOVE_TO:
                if (file != null) {
                    List<BinderFile> fileList = new ArrayList<BinderFile>();
                    fileList.add(file);
                    startMoveFiles(fileList);
                }
                break;
            case MENU_ID_COPY_TO:
                if (file != null) {
                    List<BinderFile> fileList = new ArrayList<BinderFile>();
                    fileList.add(file);
                    startCopyFiles(fileList);
                }
                break;
            case 3:
                openSignStatus(wrapper);
                break;
            case MENU_ID_SHARE:
                shareItem(wrapper);
                break;
            case 5:
                showAddTodoDialog(wrapper);
                break;
            case 6:
                rotateFile(wrapper);
                break;
            case MENU_ID_RENAME:
                showRenameDialog(wrapper);
                break;
            case MENU_ID_DELETE:
                showDeleteDialog(wrapper);
                break;
            // Without the enable_download_with_sdk flag, the download goes through onDownloadRes
            // and its permission check. With the flag, a task downloads the file's original
            // resource. If there is none, it uses the first page's resource, and if that page has
            // none either, it downloads the page itself.
            case 9: {
                if (file != null) {
                    if (!Flaggr.getInstance().isEnabled(R.bool.enable_download_with_sdk)) {
                        downloadFile = file;
                        onDownloadRes();
                    } else {
                        downloadFile = file;
                        BinderPage page = null;
                        BinderResource res = downloadFile.getOriginalResource();
                        if (res == null && downloadFile.getFirstPage() != null) {
                            page = downloadFile.getFirstPage();
                            res = page.getOriginalResource();
                        }

                        if (res != null) {
                            fileDownloadTask = new FileDownloadTask(getContext(), res);
                            fileDownloadTask.execute(false);
                        } else if (page != null) {
                            pageDownloadTask = new PageDownloadTask(getContext(), (PageElementsDataProvider) presenter, page);
                            pageDownloadTask.execute(true);
                        }
                    }
                }
            }
            break;
            case 10: {
                saveToAlbum(wrapper);
            }
            break;
        }
    }

    /**
     * When AndroidUtils.checkSelfPermission returns true, storage permission is requested through
     * the delegate with request code 118, and no request is made if there is no delegate.
     * Otherwise the download starts. onRequestPermissionsResult calls this method again once
     * permission is granted.
     */
    public void onDownloadRes() {
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <WRITE_EXTERNAL_STORAGE> permission");
            if (delegate != null) {
                delegate.requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 118);
            }
        } else {
            if (downloadFile != null) {
                // DownloadUtils chooses between a resource download and a page download. Either
                // way the presenter is asked for the download URL, and downloadFile is cleared.
                DownloadUtils.downloadByFile(getActivity(), (PageElementsDataProvider) presenter, downloadFile, new DownloadUtils.OnDownloadCallback() {
                    @Override
                    public void onDownloadResource(String downloadUrl, BinderResource res) {
                        if (presenter != null) {
                            presenter.requestDownloadUrl(downloadUrl, res);
                        }
                        downloadFile = null;
                    }

                    @Override
                    public void onDownloadPages(String downloadUrl, List<BinderPage> pages, boolean isOride) {
                        if (presenter != null) {
                            presenter.requestDownloadUrl(downloadUrl, pages, isOride);
                        }
                        downloadFile = null;
                    }
                });
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void rotateFile(final DecoratedFile wrapper) {
        if(wrapper!=null) {
            EntityBase entity = wrapper.getSource();
            if (entity instanceof BinderFile) {
                if(presenter != null){
                    presenter.rotateFile((BinderFile) entity);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void showAddTodoDialog(final DecoratedFile wrapper) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Add_a_To_Do_item);
        builder.setView(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setOnDismissListener(this);

        Bundle extras = new Bundle();
        EntityBase entity = wrapper.getSource();
        if (entity instanceof BinderFile) {
            BinderFileVO file = new BinderFileVO();
            file.setItemId((entity).getId());
            file.setObjectId(entity.getObjectId());
            extras.putParcelable("entity", Parcels.wrap(file));
        } else if (entity instanceof BinderPage) {
            BinderPageVO file = new BinderPageVO();
            file.setItemId((entity).getId());
            file.setObjectId(entity.getObjectId());
            extras.putParcelable("entity", Parcels.wrap(file));
        }

        builder.setExtras(extras);
        super.showDialog(builder.create(), "create_todo_dlg");
    }

    /**
     * Folders are offered only share, rename and delete, so other ids are ignored.
     */
    private void handleFolderAction(final DecoratedFile wrapper, int menuId) {
        switch (menuId) {
            case MENU_ID_SHARE:
                shareItem(wrapper);
                break;
            case MENU_ID_RENAME:
                showRenameDialog(wrapper);
                break;
            case MENU_ID_DELETE:
                showDeleteDialog(wrapper);
                break;
        }
    }

    /**
     * Folders and files go to different presenter share calls. Any other source type is ignored.
     */
    private void shareItem(final DecoratedFile wrapper) {
        if (wrapper == null) {
            Log.w(TAG, "onMenuShare(), no share object.");
            return;
        }

        if (this.presenter != null) {
            EntityBase entity = wrapper.getSource();
            if (entity instanceof BinderFolder) {
                presenter.shareFolder((BinderFolder) entity);
            } else if (entity instanceof BinderFile) {
                presenter.shareFile((BinderFile) entity);
            }
        }
    }

    /**
     * cleanup runs first on the shared PageFeedShareHelper singleton, so nothing from an earlier
     * use carries over before it is pointed at this activity, the presenter's page data and this
     * file.
     */
    private void saveToAlbum(final DecoratedFile wrapper) {
        PageFeedShareHelper.getInstance().cleanup();
        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) this.presenter);
        PageFeedShareHelper.getInstance().setSource((BinderFile) (wrapper.getSource()));
        PageFeedShareHelper.getInstance().saveToAlbumWithOptions();
    }

    /**
     * Closes the add panel, then routes by row type. The placeholder row opens the new-folder
     * dialog, a folder row opens that folder, and any other row opens as a file.
     */
    @Override
    public void onFileCellClick(View view, int position, long id) {
        if (adapter != null) {
            DecoratedFile entityVO = adapter.getItem(position);
            if (entityVO != null) {
                hideAddPanel();
                if (entityVO.isPlaceholder()) {
                    showCreateFolderDialog();
                } else if (entityVO.isFolder()) {
                    onFolderItemClick(entityVO);
                } else {
                    onFileItemClick(entityVO);
                }
            }
        }
    }

    @Override
    public void onFileCellSelected(View view, int position, long id, boolean isSelected) {
        updateSelectionState();
    }

    /**
     * Only asks for confirmation. The cancel itself happens in onClickPositive under
     * 'cancel_uploading_dlg'.
     */
    @Override
    public void onFileUploadCanceled(View view, int adapterPosition, long id) {
        if (adapter != null) {
            DecoratedFile entityVO = adapter.getItem(adapterPosition);

            if (entityVO != null) {
                EntityBase source = entityVO.getSource();
                if (source instanceof BinderFile) {
                    showCancelUploadDialog((BinderFile) source);
                }
            }
        }
    }

    @Override
    public void onViewModeClick(View view, int position, long id) {
        toggleViewMode();
    }

    /**
     * Does nothing when offline. The cast assumes the row holds a SignatureFile. The fragment's
     * arguments are copied, so the decline screen gets the UserBinderVO as well as the sign file.
     */
    @Override
    public void declineSignFile(int adapterPosition) {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        if (this.adapter != null) {
            DecoratedFile decoratedFile = this.adapter.getItem(adapterPosition);
            if (decoratedFile != null) {
                currentSignFile = (SignatureFile) decoratedFile.getSource();
                creatorName = UserNameUtil.getActorFullName(currentSignFile.getCreator());
                Bundle args = new Bundle(getArguments());
                args.putParcelable("KEY_SIGN_FILE", currentSignFile);
                // the decline reason comes back in onActivityResult with request code 125
                UIDevice.showAdaptiveUIForResult(getActivity(), this, 125, Navigator.getActivity(Navigator.STACK_ACTIVITY), DeclineSignReasonFragment.class.getName(), args);
            }
        }
    }

    /**
     * Does nothing when offline. The file is remembered, and the sign screen opens for this
     * binder.
     */
    @Override
    public void signFile(int adapterPosition) {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        if (this.adapter != null) {
            DecoratedFile decoratedFile = this.adapter.getItem(adapterPosition);
            if (decoratedFile != null) {
                currentSignFile = (SignatureFile) decoratedFile.getSource();
                Navigator.navigateToSignAtFile(getContext(), binderObject, currentSignFile, false);
            }
        }
    }

    /**
     * The ids go into the dialog's arguments, so they stay with the dialog.
     * notifyFilesItemsUpdated reads them back to match the finished upload.
     */
    private void showCancelUploadDialog(BinderFile file) {
        if (file != null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());

            String msg = ApplicationDelegate.getString(R.string.Msg_confirm_cancel_upload);
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.Confirm, this);
            builder.setNegativeButton(R.string.Cancel, this);

            Bundle args = new Bundle();
            args.putString("objectId", file.getObjectId());
            args.putString("itemId", file.getId());

            builder.setExtras(args);

            this.cancelUploadDialog = builder.create();
            super.showDialog(this.cancelUploadDialog, "cancel_uploading_dlg");
        }
    }

    @Override
    public void onFileInfoClick(View view, int index, long id) {
        if (adapter != null) {
            DecoratedFile entityVO = adapter.getItem(index);
            // copy/move/share/delete/rename file
            showFileActionDialog(entityVO);
        }
    }

    @Override
    public void onPreviewSelected(final BinderPage preview, boolean selected) {
        updateSelectionState();
    }

    /**
     * Opens the page viewer at the tapped preview page of this binder.
     */
    @Override
    public void onPreviewClick(BinderPage preview) {
        if (preview != null) {
            Navigator.navigateToPageView(getActivity(), this.binderObject, preview);
        }
    }

    /**
     * The back button and the folder title both go up one folder. Both add buttons open the same
     * add flow. The move button opens the popup with move and copy.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_cancel) {
            cancelButtonPressed();
        } else if (viewId == R.id.btn_file_delete) {
            onDeleteClick();
        } else if (viewId == R.id.btn_back_to_parent) {
            goToParentFolder();
        } else if (viewId == R.id.btn_file_move) {
            showMoreMenu(view);
        } else if (viewId == R.id.btn_file_share) {
            shareSelectedFiles();
        } else if (viewId == R.id.btn_folder_name) {
            goToParentFolder();
        } else if (viewId == R.id.btn_select) {
            enterSelectionMode();
        } else if (viewId == R.id.btn_select_all) {
            onSelectAllClick(view);
        } else if (viewId == R.id.btn_add_file) {
            onAddFilesClick();
        } else if (viewId == R.id.btn_add_a_file) {
            onAddFilesClick();
        } else if (viewId == R.id.btn_close_panel) {
            hideAddPanel();
        }
    }

    /**
     * Reads the tag set by updateSelectionState. 'select_all' selects every item and 'deselect'
     * clears the selection. Selection mode is turned on first if it was off.
     */
    private void onSelectAllClick(View selectAllButton) {
        String tag = (String) selectAllButton.getTag();
        selectMode = true;
        if (adapter != null) {
            adapter.setSelectable(true);

            if ("select_all".equals(tag)) {
                adapter.selectAll();
            } else if ("deselect".equals(tag)) {
                adapter.deselect();
            }
        }

        updateSelectionState();
    }

    private void shareSelectedFiles() {
        List<BinderFile> files = getSelectedFilesOrEmpty();
        if (this.presenter != null) {
            this.presenter.shareFiles(files);
        }
    }

    /**
     * Returns an empty list only when there is no adapter. Otherwise it returns whatever the
     * adapter gives.
     */
    private List<BinderFile> getSelectedFilesOrEmpty() {
        List<BinderFile> files = adapter != null ? adapter.getSelectedFiles() : new ArrayList<BinderFile>();
        return files;
    }

    /**
     * Handles the popup from showMoreMenu and returns false in every case. Move passes the
     * selection on as it is, and startMoveFiles ignores a null list. Copy needs a non-empty
     * selection.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case MENU_ID_MOVE_TO: {
                List<BinderFile> files = adapter != null ? adapter.getSelectedFiles() : null;
                startMoveFiles(files);
                break;
            }
            case MENU_ID_COPY_TO: {
                List<BinderFile> files = getSelectedFilesOrEmpty();
                if (files != null && !files.isEmpty()) {
                    startCopyFiles(files);
                }
                break;
            }
        }

        return false;
    }

    /**
     * The popup is themed through a ContextThemeWrapper. Move to is added only with write access,
     * while Copy, or Forward under enable_forward, is always added.
     */
    private void showMoreMenu(View anchorView) {
        Context wrapper = new ContextThemeWrapper(getActivity(), R.style.MXTheme);
        PopupMenu menu = new PopupMenu(wrapper, anchorView);
        menu.setOnMenuItemClickListener(this);
        if (this.presenter != null && presenter.canWrite()){
            menu.getMenu().add(Menu.NONE, MENU_ID_MOVE_TO, Menu.NONE, R.string.Move_to);
        }
        if(Flaggr.getInstance().isEnabled(R.bool.enable_forward)) {
            menu.getMenu().add(Menu.NONE, MENU_ID_COPY_TO, Menu.NONE, R.string.Forward);
        }else{
            menu.getMenu().add(Menu.NONE, MENU_ID_COPY_TO, Menu.NONE, R.string.Copy_to);
        }

        menu.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled result, is ignored. The reason is sent with the
        // sign file that declineSignFile remembered.
        if (requestCode == 125 && resultCode == Activity.RESULT_OK) {
            String declineReason = data.getStringExtra("KEY_DECLINE_REASON");
            if (this.presenter != null) {
                presenter.declineSign(currentSignFile, declineReason);
            }
        }
    }

    /**
     * Maps adapter-view item ids: 0 adds files, 1 creates a folder, and 2 and 3 both enter
     * selection mode.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int itemId = (int) id;
        switch (itemId) {
            case 0: {
                onAddFilesClick();
                break;
            }
            case 1:
                showCreateFolderDialog();
                break;
            case 2:
            case 3:
                enterSelectionMode();
                break;
        }
    }

    /**
     * When the chat controller has an add-files listener, the resource uploader for this binder is
     * set to null and the listener takes over. Otherwise the built-in import panel opens.
     */
    private void onAddFilesClick() {
        if (chatController != null && chatController.getAddFilesActionListener() != null) {
            MXUICustomizer.setResourceUploader(binderObject, null);
            chatController.getAddFilesActionListener().onAction(null, null);
        } else {
            showAddPanel();
        }
    }

    /**
     * Shows the count badge, makes the rows selectable and flips to the selection toolbar.
     */
    private void enterSelectionMode() {
        selectMode = true;
        selectedNumView.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.setSelectable(true);
        }

        showFlipperChild(1);
    }

    /**
     * Leaves selection mode and reloads the current folder, because add, update and delete
     * notifications were dropped while selecting. It also runs after bulk delete, after merge, and
     * after a successful copy or move made during selection.
     */
    @Override
    public void cancelButtonPressed() {
        selectMode = false;
        this.selectedNumView.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.setSelectable(false);
        }
        if (presenter != null) {
            presenter.reloadCurrentFolder();
        }

        showFlipperChild(0);
    }

    // view mode 0 is list, 1 is grid
    private void toggleViewMode() {
        // Flips the mode and persists it, so the next fresh view starts the same way. 0 becomes 1
        // and writes grid. Any other value becomes 0 and writes list.
        if (mLastViewMode == 0) {
            mLastViewMode = 1;
            switchToGridMode(true);
        } else {
            mLastViewMode = 0;
            switchToListMode(true);
        }
    }

    /**
     * Refused while multi-selection is active, with only a log warning.
     */
    private void showCreateFolderDialog() {
        if (adapter != null && adapter.isSelectable()) {
            Log.w(TAG, "showCreateFolderDialog: disabled for multi selection mode");
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Folder_Name);
        builder.setView(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setOnDismissListener(this);
        super.showDialog(builder.create(), "create_folder_dlg");
    }

    /**
     * Hides the import panel and the close button. The add-file button comes back only with write
     * access. The Select button that showAddPanel hid comes back through updateEmptyState whenever
     * the list is not empty.
     */
    private void hideAddPanel() {
        if (this.addPageContainer != null) {
            this.addPageContainer.setVisibility(View.GONE);
        }

        if (this.addFileButton != null) {
            boolean hasShow = false;
            if(presenter != null && presenter.canWrite()){
                hasShow = true;
            }
            this.addFileButton.setVisibility(hasShow ? View.VISIBLE : View.GONE);
        }
        updateEmptyState();
        if (this.closePanelButton != null) {
            this.closePanelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the import panel and hides the add-file and Select buttons while it is open.
     */
    private void showAddPanel() {
        if (this.addPageContainer != null) {
            this.addPageContainer.setVisibility(View.VISIBLE);
        }

        if (this.addFileButton != null) {
            this.addFileButton.setVisibility(View.GONE);
        }

        if (this.closePanelButton != null) {
            this.closePanelButton.setVisibility(View.VISIBLE);
        }

        if (this.selectButton != null) {
            this.selectButton.setVisibility(View.GONE);
        }
    }

    /**
     * writePersistent is true only for a user toggle, so changes made by beforeFolderOpened are
     * not saved. The decoration is removed before it is added, so repeated calls never stack two
     * dividers.
     */
    private void switchToListMode(boolean writePersistent) {
        if (writePersistent) {
            GlobalSettings.write("file_view_mode", 0);
        }

        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.removeItemDecoration(dividerDecoration);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setLayoutManager(linearLayoutManager);

        if(adapter!=null){
            adapter.setFileViewMode(FilesAdapter.FileViewMode.LIST);
        }
    }

    /**
     * The column count comes from a resource. Header and folder rows span the full width and each
     * file takes one cell. With 3 columns, a folder row spans 3 and files sit three to a row.
     */
    private void switchToGridMode(boolean writePersistent) {
        if (writePersistent) {
            GlobalSettings.write("file_view_mode", 1);
        }

        gridLayoutManager = new GridLayoutManager(getActivity(), ApplicationDelegate.getInteger(R.integer.pages_thumb_grid_columns));
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null && !adapter.isHeader(position)) {
                    DecoratedFile wrapper = adapter.getItem(position);
                    return wrapper !=null && wrapper.isFolder() ? gridLayoutManager.getSpanCount() : 1;
                } else {
                    return gridLayoutManager.getSpanCount();
                }
            }
        });
        recyclerView.removeItemDecoration(dividerDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);

        if(adapter!=null){
            adapter.setFileViewMode(FilesAdapter.FileViewMode.TILE);
        }
    }

    /**
     * Unregisters the observer, cleans up and drops the presenter, resets the shared share helper
     * and cancels any running download tasks. Null-checked calls skip work once the presenter is
     * gone.
     */
    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterDataObserver);
        }

        if (this.presenter != null) {
            this.presenter.cleanup();
            this.presenter = null;
        }

        PageFeedShareHelper.getInstance().cleanup();

        cancelUploadDialog = null;

        if (fileDownloadTask != null) {
            fileDownloadTask.cancel(true);
        }

        if (pageDownloadTask != null) {
            pageDownloadTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Only tells the presenter that the view is gone. The presenter itself lives until onDestroy,
     * because the fragment can get a new view.
     */
    @Override
    public void onDestroyView() {
        if (this.presenter != null) {
            this.presenter.onViewDestroy();
        }

        super.onDestroyView();
    }

    /**
     * Receives the folder now shown, or null at the binder root. It updates the import target, the
     * back button and the title, and saves the folder for restore. The back button slides in only
     * if it was not already visible, but slides out on every null call.
     */
    @Override
    public void navigateTo(BinderFolder folder) {
        if (fileImportFragment != null) {
            fileImportFragment.setCurrentFolder(folder);
        }
        if (this.backToParentButton != null) {
            if (folder != null && this.backToParentButton.getVisibility() != View.VISIBLE) {
                this.backToParentButton.setVisibility(View.VISIBLE);
                this.backToParentButton.startAnimation(this.slideInAnimation);
            } else if (folder == null) {
                this.backToParentButton.setVisibility(View.GONE);
                this.backToParentButton.startAnimation(this.slideOutAnimation);
            }
        }

        if (this.folderNameView != null) {
            this.folderNameView.setVisibility(folder == null ? View.GONE : View.VISIBLE);

            if (this.folderNameView.getVisibility() == View.VISIBLE) {
                this.folderNameView.startAnimation(this.fadeInAnimation);
            } else {
                this.folderNameView.startAnimation(this.fadeOutAnimation);
            }

            // The sign folder always shows a fixed title instead of its own name.
            if (folder != null && folder.isSignFolder()) {
                this.folderNameView.setText(R.string.Signature_Files);
            } else {
                this.folderNameView.setText(folder == null ? "" : folder.getName());
            }
        }

        if (folder != null) {
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.copyFrom(folder);
            mParcelable = Parcels.wrap(folderVO);
        } else {
            mParcelable = null;
        }
    }

    /**
     * Replaces the whole list and refreshes write access, which can have changed since the adapter
     * was built.
     */
    @Override
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files, boolean hasSignFile, boolean hasReceivedSignFile, long lastModifiedTime) {
        if (this.adapter != null) {
            this.adapter.setCanWrite(binderObject.canWrite());
            this.adapter.setListItems(folders, files, hasSignFile, hasReceivedSignFile, lastModifiedTime);
        }
    }

    /**
     * Adds each non-null folder and re-sorts after each one. During selection mode the whole list
     * is skipped.
     */
    @Override
    public void notifyFolderItemsAdded(final List<BinderFolder> folders) {
        if (folders == null) {
            return;
        }

        if (this.adapter != null) {
            for (BinderFolder folder : folders) {
                if (shouldHandleFolder(folder)) {
                    this.adapter.add(folder);
                    this.adapter.sort();
                }
            }
        }
    }

    /**
     * Refreshes the adapter after each folder updated, except during selection.
     */
    @Override
    public void notifyFolderItemsUpdated(List<BinderFolder> folders) {
        if (folders == null) {
            return;
        }

        if (this.adapter != null) {
            for (BinderFolder folder : folders) {
                if (shouldHandleFolder(folder)) {
                    adapter.update(folder);
                    this.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Removes folders one at a time and refreshes after each, except during selection.
     */
    @Override
    public void notifyFolderItemsDeleted(List<BinderFolder> folders) {
        if (folders == null) {
            return;
        }

        if (this.adapter != null) {
            for (BinderFolder folder : folders) {
                if (shouldHandleFolder(folder)) {
                    this.adapter.remove(folder);
                    this.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Files the adapter already holds are not added again, and sorting runs once after the loop.
     */
    @Override
    public void notifyFilesItemsAdded(final List<BinderFile> files) {
        if (files == null) {
            return;
        }

        if (this.adapter != null) {
            for (BinderFile file : files) {
                if (shouldHandleFile(file)) {
                    DecoratedFile wrapper = this.adapter.getItem(file);
                    if (wrapper == null) {
                        this.adapter.add(file);
                    }
                }
            }

            this.adapter.sort();
        }
    }

    /**
     * Updates each file unless selecting. Regardless of selection, it checks whether the open
     * cancel-upload dialog refers to a file that has become a server file with the same object and
     * item id. If so, the dialog is closed, since that upload is no longer in progress.
     */
    @Override
    public void notifyFilesItemsUpdated(final List<BinderFile> files) {
        if (files == null) {
            return;
        }

        if (this.adapter != null) {
            for (BinderFile file : files) {
                if (shouldHandleFile(file)) {
                    this.adapter.update(file);
                }

                if (this.cancelUploadDialog != null && this.cancelUploadDialog.isAdded()) {
                    Bundle args = this.cancelUploadDialog.getArguments();
                    String boardId = args.getString("objectId");
                    String fileId = args.getString("itemId");

                    if (file.isServerFile()) {
                        if (file.getObjectId().equals(boardId) &&
                                file.getId().equals(fileId)) {
                            this.cancelUploadDialog.dismiss();
                            this.cancelUploadDialog = null;
                        }
                    }
                }
            }

            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Re-sorts the current rows in place.
     */
    @Override
    public void notifyFilesOrderUpdated() {
        if (adapter != null) {
            adapter.sort();
        }
    }

    @Override
    public void notifyFolderChanged(BinderFolder from, BinderFolder to) {
    }

    /**
     * If the chat controller has a share listener, the view URL and link name go to it. Otherwise
     * the share helper is reset and shown for the item. Folders get link options, a signature file
     * shares its converted PDF, a plain file reports whether it has annotations, and a list is
     * shared as a group. Nothing happens once the presenter is gone.
     */
    @Override
    public <T> void onFileFolderRequestPublicViewUrlSuccess(T item, String viewUrl, String linkUrl, String linkName) {
        if (this.presenter != null) {
            if (chatController != null && chatController.getShareActionListener() != null) {
                chatController.getShareActionListener().onAction(null, new ShareData(viewUrl, linkName));
            } else {
                PageFeedShareHelper.getInstance().cleanup();
                PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
                PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) this.presenter);
                if (item instanceof BinderFolder) {
                    PageFeedShareHelper.getInstance().setSource((BinderFolder) item);
                    PageFeedShareHelper.getInstance().showPublicLinkOptions(viewUrl, 3);
                } else if (item instanceof BinderFile) {
                    if (item instanceof SignatureFile) {
                        PageFeedShareHelper.getInstance().setSource(((SignatureFile) item).getConvertedPdf());
                        PageFeedShareHelper.getInstance().showShareOptions(true, false, viewUrl,
                                2);
                    } else {
                        PageFeedShareHelper.getInstance().setSource((BinderFile) item);
                        boolean isAnnotated = BinderFileUtil.hasAnnotations((PageElementsDataProvider) presenter, (BinderFile) item);
                        PageFeedShareHelper.getInstance().showShareOptions(true, isAnnotated, viewUrl,
                                3);
                    }
                } else if (item instanceof List) {
                    PageFeedShareHelper.getInstance().setSource(item);
                    PageFeedShareHelper.getInstance().showShareOptions(true, false, viewUrl,
                            3);
                }
            }
        }
    }

    /**
     * The presenter's handler deals with the error. Nothing more happens here either way.
     */
    @Override
    public <T> void onFileFolderRequestPublicViewUrlFailed(T item, int errorCode, String errorMsg) {
        if (this.presenter != null) {
            if (this.presenter.handleShareResourceFailed(errorCode, errorMsg)) {
                return;
            }
        }
    }

    /**
     * Removes files one at a time and refreshes after each, except during selection.
     */
    @Override
    public void notifyFilesItemsDeleted(List<BinderFile> files) {
        if (files == null) {
            return;
        }

        if (adapter != null) {
            for (BinderFile file : files) {
                if (shouldHandleFile(file)) {
                    adapter.remove(file);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void notifyPagesItemsDeleted(List<BinderPage> pages) {

    }

    /**
     * Shows the loading indicator, if the view exists.
     */
    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Back first closes an open import panel, then goes up one folder. At the binder root it
     * returns false so the host handles back. The cast assumes the presenter implements
     * FilesDataProvider.
     */
    public boolean onBackPressed() {

        if (addPageContainer != null && addPageContainer.getVisibility() == View.VISIBLE) {
            hideAddPanel();
            return true;
        }

        if (this.presenter != null) {
            if (((FilesDataProvider) this.presenter).getCurrentFolder() != null) {
                goToParentFolder();
                return true;
            }
        }

        return false;
    }

    private void onDeleteClick() {
        showDeleteSelectedDialog();
    }

    /**
     * No dialog opens for an empty selection. The selection becomes a 'files' extra of
     * BinderFileVOs that hold only ids.
     */
    @SuppressWarnings("deprecation")
    private void showDeleteSelectedDialog() {
        if (adapter != null) {
            List<BinderFile> files = adapter.getSelectedFiles();
            if (files != null && !files.isEmpty()) {
                AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                builder.setTitle(R.string.Confirm);
                builder.setMessage(R.string.Do_you_want_to_delete_the_selected_files);
                builder.setPositiveButton(R.string.Remove, this);
                builder.setNegativeButton(R.string.Cancel, this);

                Bundle extras = new Bundle();
                List<BinderFileVO> entities = new ArrayList<BinderFileVO>();

                for (BinderFile file : files) {
                    BinderFileVO vo = new BinderFileVO();
                    vo.setItemId(file.getId());
                    vo.setObjectId(file.getObjectId());

                    entities.add(vo);
                }
                extras.putParcelable("files", Parcels.wrap(entities));
                builder.setExtras(extras);

                super.showDialog(builder.create(), "delete_file_dlg");
            }
        }
    }

    /**
     * Opening folders is blocked during multi-selection. The cast assumes folder rows hold a
     * BinderFolder.
     */
    private void onFolderItemClick(final DecoratedFile wrapper) {
        if (adapter != null && adapter.isSelectable()) {
            Log.w(TAG, "onFolderItemClick: disabled for multi selection mode");
            return;
        }

        if (wrapper != null) {
            openFolder((BinderFolder) (wrapper.getSource()));
        }
    }

    /**
     * Rows are ignored until isProgressDone is true. A sign file opens in the sign viewer and
     * records its creator's name for showFileWasDeletedError. Other BinderFile rows open in the
     * page viewer.
     */
    private void onFileItemClick(final DecoratedFile wrapper) {
        if (wrapper != null && wrapper.isProgressDone()) {
            EntityBase entity = wrapper.getSource();
            if (wrapper.isSignFile()) {
                creatorName = UserNameUtil.getActorFullName(((SignatureFile) wrapper.getSource()).getCreator());
                Navigator.navigateToViewSignAtFile(getActivity(), binderObject, (SignatureFile) wrapper.getSource(), false);
            } else {
                if (entity instanceof BinderFile) {
                    BinderFile file = (BinderFile) entity;
                    Navigator.navigateToPageView(getActivity(), binderObject, file);
                }
            }
        }
    }

    /**
     * Closes the add panel first, so the parent folder does not open with it still showing.
     */
    private void goToParentFolder() {
        hideAddPanel();
        if (this.presenter != null) {
            this.presenter.backToParentFolder();
        }
    }

    private void openFolder(BinderFolder folder) {
        if (this.presenter != null) {
            this.presenter.openFolder(folder);
        }
    }

    /**
     * Both gates drop incremental updates during selection, so rows are not moved or replaced
     * while selected. cancelButtonPressed reloads the folder afterwards.
     */
    private boolean shouldHandleFolder(BinderFolder folder) {
        return folder != null && !this.selectMode;
    }

    private boolean shouldHandleFile(BinderFile file) {
        return file != null && !this.selectMode;
    }

    /**
     * Shows the empty view when the adapter reports no items and hides the Select button then. The
     * add-a-file button follows write access only.
     */
    private void updateEmptyState() {
        if (this.emptyView == null || this.adapter == null) {
            return;
        }

        boolean visible = this.adapter.showEmpty();
        boolean enableEdit = true;
        if(presenter!=null && presenter.canWrite()){
            enableEdit = true;
        }
        else{
            enableEdit = false;
        }

        this.emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (this.selectButton != null) {
            this.selectButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        addAFileButton.setVisibility(enableEdit ? View.VISIBLE : View.GONE);
    }

    /**
     * A signed file cannot be deleted and gets a generic error. The extras carry only ids plus a
     * sign-file flag, which lets onClickPositive run its status check.
     */
    @SuppressWarnings("deprecation")
    private void showDeleteDialog(DecoratedFile wrapper) {
        if (wrapper != null) {
            if (wrapper.isSignedFile()) {
                showGenericError();
                return;
            }
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setTitle(R.string.Confirm);
            if (wrapper.isFolder()) {
                builder.setMessage(R.string.Do_you_want_to_delete_the_folder);
            } else {
                builder.setMessage(R.string.Do_you_want_to_delete_the_file);
            }
            builder.setPositiveButton(R.string.Remove, this);
            builder.setNegativeButton(R.string.Cancel, this);

            Bundle extras = new Bundle();
            EntityBase src = wrapper.getSource();
            if (src instanceof BinderFolder) {
                BinderFolderVO item = new BinderFolderVO();
                item.setItemId(src.getId());
                item.setObjectId(src.getObjectId());
                extras.putParcelable("entity", Parcels.wrap(item));
            } else if (src instanceof BinderFile) {
                BinderFileVO item = new BinderFileVO();
                item.setItemId(src.getId());
                item.setObjectId(src.getObjectId());
                if (wrapper.isSignFile()) {
                    item.setSignFile(true);
                }
                extras.putParcelable("entity", Parcels.wrap(item));
            }
            builder.setExtras(extras);
            super.showDialog(builder.create(), "delete_file_dlg");
        }
    }

    /**
     * A signed file cannot be renamed. The extras hold the name without its extension for
     * prefilling, plus the ids and the sign-file flag.
     */
    @SuppressWarnings("deprecation")
    private void showRenameDialog(DecoratedFile wrapper) {
        if (wrapper != null) {
            if (wrapper.isSignedFile()) {
                showGenericError();
                return;
            }
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            if (wrapper.isFolder()) {
                builder.setTitle(R.string.Rename_Folder);
            } else {
                builder.setTitle(R.string.Rename_File);
            }

            builder.setPositiveButton(R.string.Rename, this);
            builder.setNegativeButton(R.string.Cancel, this);
            builder.setOnDismissListener(this);
            builder.setView(this);

            Bundle extras = new Bundle();
            extras.putString("defaultText", CoreFileUtil.getFileNameNoExtend(wrapper.getName()));
            EntityBase src = wrapper.getSource();
            if (src instanceof BinderFolder) {
                BinderFolderVO item = new BinderFolderVO();
                item.setItemId(src.getId());
                item.setObjectId(src.getObjectId());
                extras.putParcelable("entity", Parcels.wrap(item));
            } else if (src instanceof BinderFile) {
                BinderFileVO item = new BinderFileVO();
                item.setItemId(src.getId());
                item.setObjectId(src.getObjectId());
                if (wrapper.isSignFile()) {
                    item.setSignFile(true);
                }
                extras.putParcelable("entity", Parcels.wrap(item));
            }
            builder.setExtras(extras);
            super.showDialog(builder.create(), "rename_file_dlg");
        }
    }

    /**
     * Gives the files to the presenter before opening a destination picker. The arguments carry
     * the source binder id, the UserBinderVO and action id 125. When branding allows another
     * binder as the target, the binder picker opens first, with optional create-binder and
     * current-binder entries.
     */
    private void startCopyFiles(List<BinderFile> files) {
        if (this.presenter != null && files != null) {
            this.presenter.setCopiedFiles(files);

            Bundle args = new Bundle();
            String boardId = getBinderIdFromArguments();
            args.putString("sourceBoardId", boardId);
            args.putString("action_type",
                    "action_copy");
            args.putBoolean("only_show_folders", true);
            args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
            args.putBoolean("show_current_binder", true);
            args.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
            args.putInt("action_id", 125);
            if (Branding.getInstance().hasCopyMoveToAnotherBinder()) {//otherwise jump straight to SelectFolderFragment
                UIDevice.showAdaptiveUI(this.getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
            } else {
                args.putBoolean("arg_jump_to_select_folder_fragment", true);
                UIDevice.showAdaptiveUI(this.getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG);
            }
        }
    }

    /**
     * Same flow as copying, with action id 126 and without the create-binder and current-binder
     * options.
     */
    private void startMoveFiles(List<BinderFile> files) {
        if (this.presenter != null && files != null) {
            this.presenter.setMovedFiles(files);

            Bundle args = new Bundle();
            String boardId = getBinderIdFromArguments();
            args.putString("sourceBoardId", boardId);
            args.putBoolean("only_show_folders", true);
            args.putString("action_type",
                    "action_move_files");

            args.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
            args.putInt("action_id", 126);
            if (Branding.getInstance().hasCopyMoveToAnotherBinder()) {//otherwise jump straight to SelectFolderFragment
                UIDevice.showAdaptiveUI(this.getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
            } else {
                args.putBoolean("arg_jump_to_select_folder_fragment", true);
                UIDevice.showAdaptiveUI(this.getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG);
            }
        }
    }

    /**
     * Marks a copy of the file as a sign file and opens the sign status screen with it and the
     * fragment's arguments.
     */
    private void openSignStatus(DecoratedFile wrapper) {
        BinderFileVO binderFileVO = new BinderFileVO();
        binderFileVO.copyFrom((BinderFile) wrapper.getSource());
        binderFileVO.setSignFile(true);
        Bundle bundle = new Bundle(getArguments());
        bundle.putParcelable("BinderFileVO", Parcels.wrap(binderFileVO));
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SignStatusFragment.class, bundle);
    }

    /**
     * Returns null when there are no arguments.
     */
    private String getBinderIdFromArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }

        UserBinderVO userBinderVo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        String boardId = userBinderVo.toUserBinder().getBinderId();
        return boardId;
    }

    /**
     * The toast wording follows the enable_forward flag, and selection mode is left. When the
     * target binder differs from this one, the chat copy listener is notified if present.
     * Otherwise, with enable_jump_after_copy_resource on, the delegate opens the target binder.
     */
    @Override
    public void onFileCopySuccess(UserBinder targetBinder) {
        int messageId = R.string.Copied_Successfully;
        if (Flaggr.getInstance().isEnabled(R.bool.enable_forward)) {
            messageId = R.string.Forwarded_successfully;
        }
        UIDevice.showShortToast(ApplicationDelegate.getContext(), messageId);
        if (selectMode) {
            cancelButtonPressed();
        }
        boolean switchToTargetBinder = false;
        boolean fromCurrentBinder = BinderUtil.isSameUserBinder(targetBinder, getCurrentUserBinder());
        switchToTargetBinder = !fromCurrentBinder;

        if (switchToTargetBinder) {
            if (chatController != null && chatController.getCopyFileEventListener() != null) {
                chatController.getCopyFileEventListener().onEvent(new ChatImpl(targetBinder));
            } else if (delegate != null && Flaggr.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
                delegate.openTargetBinderAfterCopied(targetBinder);
            }
        }
    }

    @Override
    public void onFileCopyFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    /**
     * Leaves selection mode and tells the chat move listener, if any, about the target binder.
     * Unlike copy, there is no jump to the target binder.
     */
    @Override
    public void onFileMoveSuccess(UserBinder targetBinder) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Move_successfully);
        if (selectMode) {
            cancelButtonPressed();
        }
        if (chatController != null && chatController.getMoveFileEventListener() != null) {
            chatController.getMoveFileEventListener().onEvent(new ChatImpl(targetBinder));
        }
    }

    @Override
    public void onFileMoveFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_move);
    }

    /**
     * Returns null when there are no arguments or no UserBinderVO.
     */
    private UserBinder getCurrentUserBinder() {
        if (super.getArguments() != null) {
            UserBinderVO userBinderVo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            if (userBinderVo != null) {
                return userBinderVo.toUserBinder();
            }
        }

        return null;
    }

    @Override
    public void onRequestDownloadUrlSuccess(final String filePath, String tempPDFPath) {
        // Hands the URL, parsed as a Uri, and the temporary PDF path to DownloadUtils.
        DownloadUtils.download(getActivity(), Uri.parse(filePath.toString()), tempPDFPath);
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String message) {

    }

    @Override
    public void addPageButtonClicked() {
        hideAddPanel();
    }

    /**
     * bShow shows or hides the whole footer flipper. The add-file button follows write access, not
     * bShow.
     */
    @Override
    public void showFooter(boolean bShow) {
        boolean hasShow = false;
        if(presenter != null && presenter.canWrite()){
            hasShow = true;
        }
        this.addFileButton.setVisibility(hasShow?View.VISIBLE:View.GONE);

        this.flipper.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void beforeFolderOpened(BinderFolder folder) {
        // This does not change mLastViewMode, so the user's mode returns for the next ordinary
        // folder. The mode toggle icon is hidden here.
        if (folder != null && folder.isSignFolder()) { //force List mode for SignFile folder
            switchToListMode(false);
            adapter.showViewModeIcon(false);
        } else {
            // Other folders use the remembered mode without persisting it again.
            if (mLastViewMode == 1) {
                switchToGridMode(false);
            } else {
                switchToListMode(false);
            }
            adapter.showViewModeIcon(true);
        }
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), com.belrazo.binder.R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showFileWasDeletedError() {
        // The message formats creatorName, which was last set when a sign file was opened or
        // declined.
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, creatorName), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {
            }
        });
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> signFiles) {
        // Closes the action dialog only if it belongs to one of the deleted files, as judged by
        // contains on SignatureFile.
        if (this.actionDialog != null && this.actionSignFile != null && signFiles.contains(this.actionSignFile)) {
            actionDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // 118 matches the request code used in onDownloadRes. Only the first grant result is
            // checked, and a denial leaves downloadFile set.
            case 118: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onDownloadRes();
                }
                return;
            }
        }
    }

    @Override
    public void onDismiss(AlertDialogFragment dialogFragment) {
        hideDialogKeyboard(dialogFragment);
    }

    /**
     * Only the three text-entry dialogs are handled here, so the merge dialog's field is not
     * covered.
     */
    private void hideDialogKeyboard(AlertDialogFragment dialogFragment) {
        String tag = dialogFragment.getTag();

        if ("create_folder_dlg".equals(tag)) {
            EditText etFolderName = (EditText) dialogFragment.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), etFolderName);
        } else if ("rename_file_dlg".equals(tag)) {
            EditText etName = (EditText) dialogFragment.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), etName);
        } else if ("create_todo_dlg".equals(tag)) {
            EditText etTodoName = (EditText) dialogFragment.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), etTodoName);
        }
    }

}
