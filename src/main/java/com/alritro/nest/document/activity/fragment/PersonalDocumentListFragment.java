/*
 * Personal-document list screen built on DocumentListFragment. It loads a folder's private objects
 * page by page and, depending on the show mode, either offers the more menu, the sort button and a
 * multi-select edit mode, or acts as a file picker with a selection cap. File operations go
 * through a DocumentOperation created in onActivityCreated; its callbacks remove moved or deleted
 * items, reload after a folder is created and queue new uploads. Pending uploads live in
 * mFileridUploadMap, keyed by folder id. The map is filled from the upload database at startup,
 * grows as files are queued and shrinks as uploads succeed or are cancelled, and the entry for the
 * shown folder is pushed into the adapter's upload section. Results from the picker, move-target
 * and contact screens arrive through onActivityResult, and messages go to the host activity when
 * it implements ShowMessageCallback.
 */
package com.alritro.nest.document.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alritro.UcManager;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadBean;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadHelper;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.model.User;
import com.alritro.nest.AppManager;
import com.alritro.nest.document.activity.DocumentDetailActivity;
import com.alritro.nest.document.activity.MoveTargetFolderSelectActivity;
import com.alritro.nest.document.activity.adapter.FileUploadAdapter;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.utils.DocumentOperation;
import com.alritro.nest.document.view.ShareSelectDialog;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.SelectUserActivity;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.view.MobileDataAlertDialogHelper;
import com.alritro.nest.view.SimpleHintDialog;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 个人文档列表
 */
public class PersonalDocumentListFragment extends DocumentListFragment {

    public static final String TAG_FRAG_PERSONAL_DOCUMENT_LIST = "PersonalDocumentListFragment";
    /**
     * Bundle key under which onSaveInstanceState records whether multi-select mode was on, so that
     * onActivityCreated can re-enter it after the fragment is recreated.
     */
    private static final String EXTRA_IS_EDIT_MODE = "isEditMode";

    //更多操作按钮和 弹出的“更多”框
    private ImageView mMoreView;
    /**
     * Created lazily on the first popupMore call and reused afterwards; its content view is
     * replaced on every call.
     */
    private PopupWindow mPopupWindowMore;

    //多选操作模式下，标题栏上的操作按钮
    private View mMultiModeTitleView;
    /**
     * Select-all and deselect-all are shown alternately: the click handlers, onDocumentItemClick,
     * handleSuccess and the edit-mode methods swap their visibility.
     */
    private TextView mMultiModeSelectAll;
    private TextView mMultiModeDeselectAll;
    private ImageView mMultiModeExit;

    //多选操作模式下，底部的操作按钮
    private View mMultiModeActionView;
    private TextView mMultiModeActionDelete;
    private TextView mMultiModeActionMove;

    /**
     * Item picked for a single-item move by onMove; getSelectedFileBeans returns it alone when not
     * in edit mode and not in show mode 2.
     */
    private FileBean mSelectedFile;

    /**
     * Builds the fragment for the move flow, storing the show mode and the ids of the folders
     * being moved in its arguments under "showMode" and "moveFolderIds".
     */
    public static PersonalDocumentListFragment newInstance(int showMode, ArrayList<String> moveFolderIds) {
        PersonalDocumentListFragment fragment = new PersonalDocumentListFragment();
        Bundle args = new Bundle();
        args.putInt("showMode", showMode);
        args.putSerializable("moveFolderIds", moveFolderIds);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the fragment for selection use; the bundle is sized for its two entries, the show
     * mode and the maximum selection count.
     */
    public static PersonalDocumentListFragment newInstance(int showMode, int maxSelectCount) {
        PersonalDocumentListFragment fragment = new PersonalDocumentListFragment();
        Bundle args = new Bundle(2);
        args.putInt("showMode", showMode);
        args.putInt("maxSelectCount", maxSelectCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lets the host activity show operation messages itself. onAttach picks the host up when it
     * implements this interface, and showFailDialog and showSuccessDialog fall back to
     * SimpleHintDialog while it is null.
     */
    public interface ShowMessageCallback {
        /**
         * 显示操作失败的信息
         *
         * @param message 显示信息
         */
        void showFailDialog(String message);

        /**
         * 显示操作成功的信息
         *
         * @param message 显示信息
         */
        void showSuccessDialog(String message);
    }

    /**
     * Cleared in onDetach, so the fragment keeps no reference to an activity it has left.
     */
    private ShowMessageCallback mShowMessageCallback;

    /**
     * Both onAttach overloads are overridden because which one the framework calls depends on the
     * platform level; each captures the callback only when the host implements it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ShowMessageCallback) {
            mShowMessageCallback = (ShowMessageCallback) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ShowMessageCallback) {
            mShowMessageCallback = (ShowMessageCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mShowMessageCallback = null;
    }

    /**
     * Edit mode is restored before mDocumentOperation is created; this relies on onViewCreated
     * having already found the multi-mode views. The upload map must be loaded from the database
     * before the current folder's entry is shown.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(EXTRA_IS_EDIT_MODE)) {
                enterEditMode();
            }
        }
        // Each success callback keeps the visible list in step: move and delete remove the
        // affected items, rename only redraws, and folder creation reloads the folder.
        mDocumentOperation = new DocumentOperation(this, new DocumentOperation.DocumentOperationCallback() {
            @Override
            public void onMoveSuccess(List<FileBean> fileBeans) {
                handleDeleteOrMoveFiles(fileBeans);
            }

            @Override
            public void onRenameSuccess(FileBean fileBean) {
                handleRenameFile();
            }

            @Override
            public void onDeleteSuccess(List<FileBean> fileBeans) {
                handleDeleteOrMoveFiles(fileBeans);
                // 删除成功后退出多选模式
                exitEditMode();
            }

            @Override
            public void onCreateFolderSuccess() {
                // Reloads from page 0, with 1 and 2 as the success and failure message codes
                // delivered to mHandler.
                mPage = 0;
                sendRequest(mHandler, 1, 2);
            }

            @Override
            public void onUploadCheckDupMultiFilesFailure(Message msg) {
                handleFailure(getContext(), msg);
            }

            @Override
            public void onUploadShowFilebeansInList(final ArrayList<FileBean> fileBeans, final String newName) {
                // A new name can only apply to one file. A non-empty newName with any other count
                // is rejected; for example, two beans plus a new name throws. A null list skips
                // this check.
                if (fileBeans != null && fileBeans.size() != 1 && !TextUtils.isEmpty(newName)) {
                    throw new UnsupportedOperationException("bad logic!!! size = "
                            + fileBeans.size() + ", newName = " + newName);
                }

                // Nothing to upload for a null or empty list.
                if (fileBeans == null || fileBeans.size() == 0) {
                    return;
                }
                //检查移动网络上传权限
                MobileDataAlertDialogHelper.check(mContext, new MobileDataAlertDialogHelper.AbstractOperationListener() {
                    // Copied into the listener, so later changes to the caller's list do not
                    // change what is uploaded once the mobile-data check passes.
                    ArrayList<FileBean> cachedFileBeans = new ArrayList<FileBean>(fileBeans);

                    @Override
                    public void onNext() {
                        startUpload(cachedFileBeans, newName);
                    }

                    @Override
                    public void onNoNetwork() {
                        dismissDialogAfterOneSecond(SimpleHintDialog.showFailDialog(getActivity(), R.string.network_unavailable));
                    }
                });
            }
        });
        mAdapter.initFileUploadAdapter(mContext, mUploadCallback);
        getUploadBeanListFromDB();
        insertUploadBean(mFileridUploadMap.get(mFilerId));
    }

    /**
     * 将选择的文件转换成NSMeapUploadBean，按照filerId插入mFileridUploadMap，并加入上传列表
     */
    private void startUpload(ArrayList<FileBean> fileBeans, String newName) {
        // Builds one upload bean per file that is not already queued, all stamped with the same
        // insertTime and the current folder id. For example, picking a.txt and b.txt while a.txt
        // is already pending under any folder adds only b.txt.
        ArrayList<NSMeapUploadBean> uploadBeans = new ArrayList<>();
        long insertTime = new Date().getTime();
        for (FileBean fileBean : fileBeans) {
            //跳过已在上传列表中的相同路径文件
            boolean shouldSkip = false;
            // The duplicate check scans every folder's pending list, not only the current one, and
            // compares absolute file paths.
            for (ArrayList<NSMeapUploadBean> uploadBeanArrayList : mFileridUploadMap.values()) {
                for (NSMeapUploadBean uploadBean : uploadBeanArrayList) {
                    if (fileBean.getFile().getAbsolutePath().equals(uploadBean.getFilePath())) {
                        shouldSkip = true;
                        break;
                    }
                }
                if (shouldSkip) {
                    break;
                }
            }
            if (!shouldSkip) {
                // When newName is set it replaces the file's own name; the check in
                // onUploadShowFilebeansInList guarantees that there is then a single file.
                NSMeapUploadBean bean = new NSMeapUploadBean(TextUtils.isEmpty(newName) ? fileBean.getName() : newName, fileBean.getFile().getAbsolutePath(), null, null, fileBean.getSize(),
                        5, null, insertTime, mFilerId);
                bean.setImmediateStart(true);
                uploadBeans.add(bean);
            }
        }
        if (mFileridUploadMap == null) {
            mFileridUploadMap = new HashMap<>();
        }
        // The first batch for a folder becomes the map entry itself. Later batches are appended to
        // it, so uploads that are still pending stay listed.
        if (mFileridUploadMap.get(mFilerId) == null) {
            mFileridUploadMap.put(mFilerId, uploadBeans);
        } else {
            mFileridUploadMap.get(mFilerId).addAll(uploadBeans);
        }
        // This shows the folder's whole pending list, earlier batches included.
        insertUploadBean(mFileridUploadMap.get(mFilerId));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The operation helper is ended together with the view; the next onActivityCreated creates
        // a new one.
        mDocumentOperation.terminate();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only show mode 0 wires the more menu, the sort button and the multi-select bars, looked
        // up in both the activity and the fragment view. enterEditMode and exitEditMode rely on
        // the views found here.
        if (mShowMode == 0) {
            // 初始化更多操作按钮
            mMoreView = (ImageView) getActivity().findViewById(R.id.document_more);
            mMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The more menu opens only while a network connection is present; otherwise
                    // the failure message is shown through showFailDialog.
                    if (!NSMeapNetWorkUtil.isNetworkConnected(getContext())) {
                        showFailDialog(getString(R.string.network_unavailable));
                    } else {
                        popupMore();
                    }
                }
            });

            mSortView = (ImageView) getActivity().findViewById(R.id.document_sort_personal);
            mSortView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupSort();
                }
            });

            // 多选操作模式下的标题栏初始化
            mMultiModeTitleView = getActivity().findViewById(R.id.document_multi_mode_title);
            mMultiModeSelectAll = (TextView) mMultiModeTitleView.findViewById(R.id.select_all);
            mMultiModeSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks every loaded item, then swaps the title button to deselect-all.
                    for (FileBean fileBean : mFileBeanList) {
                        fileBean.setIsSelected(true);
                    }
                    mAdapter.notifyDataSetChanged();
                    mMultiModeSelectAll.setVisibility(View.GONE);
                    mMultiModeDeselectAll.setVisibility(View.VISIBLE);
                }
            });
            mMultiModeDeselectAll = (TextView) mMultiModeTitleView.findViewById(R.id.deselect_all);
            mMultiModeDeselectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unmarks every loaded item and swaps the title back to select-all.
                    for (FileBean fileBean : mFileBeanList) {
                        fileBean.setIsSelected(false);
                    }
                    mAdapter.notifyDataSetChanged();
                    mMultiModeSelectAll.setVisibility(View.VISIBLE);
                    mMultiModeDeselectAll.setVisibility(View.GONE);
                }
            });
            mMultiModeExit = (ImageView) mMultiModeTitleView.findViewById(R.id.exit_multi_mode);
            mMultiModeExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitEditMode();
                }
            });

            // 多选操作模式下的底部动作按钮栏初始化
            mMultiModeActionView = view.findViewById(R.id.multi_action_view);
            mMultiModeActionDelete = (TextView) view.findViewById(R.id.multi_action_delete);
            mMultiModeActionDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<FileBean> fileBeanList = getSelectedFileBeans();
                    if (fileBeanList.size() > 0) {
                        // Passes 2 when the selection covers every loaded item and 1 otherwise;
                        // for example, 3 selected out of 3 gives 2, and 2 out of 3 gives 1.
                        boolean isAll = fileBeanList.size() == mFileBeanList.size();
                        mDocumentOperation.delete(fileBeanList, isAll ? 2 : 1);
                    } else {
                        NSMeapToast.showToast(getContext(), R.string.toast_document_select_delete);
                    }
                }
            });
            mMultiModeActionMove = (TextView) view.findViewById(R.id.multi_action_move);
            mMultiModeActionMove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<FileBean> fileBeanList = getSelectedFileBeans();
                    if (fileBeanList.size() > 0) {
                        // The chosen target folder comes back through onActivityResult with
                        // request code 101, where the selection is read again.
                        showMoveFolderSelectActivity();
                    } else {
                        NSMeapToast.showToast(getContext(), R.string.toast_document_select_move);
                    }
                }
            });

        } else if (mShowMode == 2) {
            // In show mode 2 the breadcrumb is made visible so the user can move between folders
            // while picking.
            mBreadcrumbView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 hands the picked files to DocumentOperation. Request 101 carries the move
        // target from showMoveFolderSelectActivity, and the selection is read again here, so it
        // must still be intact when the result arrives.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && null != data) {
            mDocumentOperation.processDataToUpload(data);
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            String toFilerId = data.getStringExtra("moveTargetFilerId");
            List<FileBean> fileBeans = getSelectedFileBeans();
            if (fileBeans.size() > 0) {
                mDocumentOperation.move(fileBeans, toFilerId);
                // exitEditMode clears the selection, so it runs only after move has been given the
                // list.
                if (mAdapter.isEditMode()) {
                    exitEditMode();
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 102 && data != null) {
            // Only result codes 10 and 11 carry a fileBeans list to remove from the view; other
            // results for this request are ignored.
            if (resultCode == 10 || resultCode == 11) {
                @SuppressWarnings("unchecked")
                List<FileBean> fileBeans = (List<FileBean>) data
                        .getSerializableExtra("fileBeans");
                handleDeleteOrMoveFiles(fileBeans);
            }
        } else if (requestCode == 2000
                && resultCode == Activity.RESULT_OK) {
            // Request 2000 is started by onContactShare with the beans in the intent; the selected
            // users come back alongside them.
            @SuppressWarnings("unchecked")
            ArrayList<FileBean> selectedBeans = (ArrayList<FileBean>) data
                    .getSerializableExtra("fileBeans");
            @SuppressWarnings("unchecked")
            ArrayList<User> users = (ArrayList<User>) data
                    .getSerializableExtra("users");

            mDocumentOperation.contactShare(selectedBeans, users);
        }
    }

    /**
     * Public hook that tears down the adapter's upload section; nothing in this class calls it.
     */
    public void onActivityDestroy() {
        mAdapter.getFileUploadAdapter().onDestroy();
    }

    /**
     * Pending uploads per folder id. The success and cancel callbacks remove an entry as soon as
     * its list becomes empty.
     */
    private HashMap<String, ArrayList<NSMeapUploadBean>> mFileridUploadMap;

    /**
     * Set in getUploadBeanListFromDB from an instance bound to the user database path;
     * onOneUploadDone asks it for the next upload to run.
     */
    private NSMeapUploadHelper mUploadHelper;

    /**
     * 将上传数据显示到列表中
     */
    private void insertUploadBean(ArrayList<NSMeapUploadBean> uploadBeans) {
        // uploadBeans may be null when the folder has no entry in the map, for example in
        // onFilerIdChanged.
        mAdapter.getFileUploadAdapter().setData(uploadBeans);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 根据是否已经连接外层Activity的回调，来决定是下层组件自行弹框还是使用外层Activity的弹框
     */
    public void showFailDialog(String msg){
        if(mShowMessageCallback != null){
            mShowMessageCallback.showFailDialog(msg);
        } else{
            //如果外层没定义回调用于显示对话框，则自行弹框
            dismissDialogAfterOneSecond(SimpleHintDialog
                    .showFailDialog(mContext, msg));
        }
    }

    private void showSuccessDialog(String msg){
        //若外层连接定义方法用来弹框，则使用之
        if(mShowMessageCallback != null){
            mShowMessageCallback.showSuccessDialog(msg);
        }else{
            //否则弹框显示
            dismissDialogAfterOneSecond(SimpleHintDialog
                    .showSuccessDialog(mContext, msg));
        }
    }

    /**
     * 上传状态变化的回调
     */
    private FileUploadAdapter.Callback mUploadCallback = new FileUploadAdapter.Callback() {
        @Override
        public void onUploadCountChanged(int uploadCount) {
            // Sorting is disabled while any upload is counted: a count of 2 disables it and 0
            // enables it again. In this class mSortView is only assigned in show mode 0.
            if (mSortView != null) {
                mSortView.setEnabled(uploadCount == 0);
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onUploadSuccess(NSMeapUploadBean uploadBean){
            showSuccessDialog(getString(R.string.toast_document_upload_success));
            // The finished bean is removed from its own folder's list, which may not be the folder
            // on screen, and that entry is dropped once it is empty.
            String curFileId = uploadBean.getFilerId();
            mFileridUploadMap.get(curFileId).remove(uploadBean);
            if (mFileridUploadMap.get(curFileId).isEmpty()) {
                mFileridUploadMap.remove(curFileId);
            }
            showDialogLoading();
            mPage = 0;
            // A dedicated handler is used so the loading dialog is dismissed however the request
            // ends; codes 1 and 2 lead to handleSuccess and handleFailure.
            sendRequest(new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    dismissProgressDialog();
                    switch (msg.what) {
                        case 1:
                            handleSuccess(mContext, msg);
                            break;
                        case 2:
                            handleFailure(msg);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            }), 1, 2);
        }

        @Override
        public void onUploadFail(NSMeapUploadBean uploadBean) {
            String failInfo;
            // The message depends on connectivity when the failure is reported: offline gives the
            // general network message, otherwise the file name is included.
            if (NSMeapNetWorkUtil.isNetworkConnected(mContext)) {
                failInfo = getString(R.string.upload_failure_text, uploadBean.getFileName());
            } else {
                failInfo = getString(R.string.network_unavailable);
            }
            showFailDialog(failInfo);
        }

        @Override
        public void onUploadCancel(NSMeapUploadBean uploadBean) {
            // Same bookkeeping as a success, but with no message and no reload.
            String curFileId = uploadBean.getFilerId();
            mFileridUploadMap.get(curFileId).remove(uploadBean);
            if (mFileridUploadMap.get(curFileId).isEmpty()) {
                mFileridUploadMap.remove(curFileId);
            }
        }

        @Override
        public void onOneUploadDone(String filerId){
            // Looks up the first upload in state 0 for the pair of folder ids. When none is found
            // nothing further starts.
            final NSMeapUploadBean uploadBean = mUploadHelper.getFirstUploadOfState(mFilerId,filerId,0);
            if (uploadBean != null){
                // Posted rather than started directly, so it runs on mHandler's thread after this
                // callback has returned.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startAnExistingUpload(uploadBean);
                    }
                });
            }
        }
    };

    private void startAnExistingUpload(NSMeapUploadBean uploadBean) {
        mAdapter.getFileUploadAdapter().startAnExistingUpload(uploadBean);
    }

    private void popupMore() {
        // The content is inflated again on each call, so the edit item's enabled state reflects
        // the current item count.
        View moreView = View.inflate(getContext(), R.layout.popup_document_more_actions, null);
        if (mPopupWindowMore == null) {
            mPopupWindowMore = new PopupWindow(mContext);
            mPopupWindowMore.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindowMore.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindowMore.setOutsideTouchable(true);
            mPopupWindowMore.setFocusable(true);
        }
        mPopupWindowMore.setContentView(moreView);
        mPopupWindowMore.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_shadow_bg_drawable));

        TextView uploadFile = (TextView) moreView.findViewById(R.id.document_upload_file);
        uploadFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindowMore.dismiss();
                mDocumentOperation.chooseFileToUpload(mFilerId);
            }
        });
        TextView createFolder = (TextView) moreView.findViewById(R.id.document_create_folder);
        createFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindowMore.dismiss();
                createFolder();
            }
        });
        TextView edit = (TextView) moreView.findViewById(R.id.document_edit);
        // With an empty list the edit item is disabled, so this menu cannot enter edit mode when
        // there is nothing to select.
        edit.setEnabled(mAdapter.getCount() > 0);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindowMore.dismiss();
                enterEditMode();
            }
        });
        // Anchored to the top-end corner and pushed down by the status bar height so it sits below
        // the bar.
        mPopupWindowMore.showAtLocation(mMoreView, Gravity.END | Gravity.TOP, 0, AppUtil.getStatusBarHeight(getActivity()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存当前是否处于多选操作状态
        outState.putBoolean(EXTRA_IS_EDIT_MODE, mAdapter.isEditMode());
    }

    @Override
    protected boolean isPersonalDocumentList() {
        return true;
    }

    @Override
    protected String getBreadcrumbRootText() {
        return getString(R.string.radio_button_document_personal);
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves edit mode and consumes the event; only outside edit mode does the base
        // class handle it.
        if (mAdapter.isEditMode()) {
            exitEditMode();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onDocumentItemClick(View view, int position) {
        // The selected items are counted again after each toggle. With 4 items, selecting the
        // fourth hides select-all and shows deselect-all; deselecting any one switches them back.
        if (mAdapter.isEditMode()) {
            Object object = mAdapter.getItem(position);
            if (object instanceof FileBean) {
                FileBean fileBean = (FileBean) object;
                fileBean.setIsSelected(!fileBean.isSelected());
                mAdapter.notifyDataSetChanged();

                int selectedCount = 0;
                for (FileBean bean : mFileBeanList) {
                    if (bean.isSelected()) {
                        selectedCount++;
                    }
                }
                if (selectedCount == mFileBeanList.size()) {
                    mMultiModeSelectAll.setVisibility(View.GONE);
                    mMultiModeDeselectAll.setVisibility(View.VISIBLE);
                } else {
                    mMultiModeSelectAll.setVisibility(View.VISIBLE);
                    mMultiModeDeselectAll.setVisibility(View.GONE);
                }
            }
        } else if (mShowMode == 2) {
            Object object = mAdapter.getItem(position);
            if (object instanceof FileBean) {
                FileBean fileBean = (FileBean) object;

                // Folders still open on tap in selection mode; only files can be selected.
                if(fileBean.isFolder()){
                    super.onDocumentItemClick(view,position);
                    return;
                }

                // Read before the toggle, from mDocuments, since edit mode is off on this path.
                List<FileBean> selectedFiles = getSelectedFileBeans();
                // Selection cap: with mMaxSelectCount 1 a new pick first clears the previous one.
                // With a cap of 3, a fourth unselected file is ignored, and 0 means no cap.
                // Deselecting is allowed in every case because both checks need an unselected
                // item.
                if (mMaxSelectCount == 1 && !fileBean.isSelected()) {
                    clearSelectedState(selectedFiles);
                } else if (mMaxSelectCount != 0 && selectedFiles.size() >= mMaxSelectCount
                        && !fileBean.isSelected()) {
                    return;
                }
                fileBean.setIsSelected(!fileBean.isSelected());
                mAdapter.notifyDataSetChanged();

                // The listener receives the selection as it stands after the toggle.
                if (mDocumentSelectListenr != null) {
                    mDocumentSelectListenr.onDocumentSelect(getSelectedFileBeans());
                }
            }
        } else {
            super.onDocumentItemClick(view, position);
        }
    }

    @Override
    protected boolean onFilerIdChanged(String filerId) {
        boolean shouldSendRequest;
        // When the base class returns true, only the upload list for the new folder is shown and
        // false is returned; otherwise true tells the caller to send a request.
        if(super.onFilerIdChanged(filerId)){
            if (mFileridUploadMap != null) {
                insertUploadBean(mFileridUploadMap.get(filerId));
            }
            shouldSendRequest = false;
        } else {
            shouldSendRequest = true;
        }
        return shouldSendRequest;
    }

    @Override
    public void sendRequest(Handler handler, int success, int failure) {
        // Asks for 10 items at page mPage in the current folder; show mode 1 adds the "filer"
        // argument, and other modes pass an empty string.
        DocumentRequest.getPrivateObjects(mContext, handler, mPage, 10, mFilerId,
                mShowMode == 1 ? "filer" : "",
                success, failure);
    }

    @Override
    protected void handleSuccess(Context context, Message msg) {
        super.handleSuccess(context, msg);
        // After a reload in edit mode, the title offers select-all again.
        if (mAdapter.isEditMode()) {
            mMultiModeSelectAll.setVisibility(View.VISIBLE);
            mMultiModeDeselectAll.setVisibility(View.GONE);
        }
    }

    @Override
    public void viewDocument(FileBean fileBean) {
        // Opens the detail screen for a result, passing the current folder id and the
        // personal-list label.
        DocumentDetailActivity.startActivityForResult(this, fileBean, mFilerId,
                getString(R.string.radio_button_document_personal));
    }

    public String getCurrentFilerId() {
        return mFilerId;
    }

    /**
     * 在当前目录下创建文件夹
     */
    public void createFolder() {
        mDocumentOperation.createFolder(mFilerId);
    }

    @Override
    public void onShare(int position) {
        Object object = mAdapter.getItem(position);
        if (object instanceof FileBean) {
            // The single item is wrapped in a list for both share routes. The contact route opens
            // SelectUserActivity, whose result returns as request 2000.
            final ArrayList<FileBean> list = new ArrayList<>();
            list.add((FileBean) object);
            mDocumentOperation.selectShareTo(new ShareSelectDialog.ActionClick() {
                @Override
                public void onClose() {

                }

                @Override
                public void onContactShare() {
                    Intent intent = new Intent(getContext(), SelectUserActivity.class);
                    intent.putExtra("fileBeans", list);
                    AppManager.getAppManager().startActivityForResult(PersonalDocumentListFragment.this,
                            intent, 2000, "");
                }

                @Override
                public void onEmailShare() {
                    mDocumentOperation.emailShare(list);
                }
            });
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMove(int position) {
        Object object = mAdapter.getItem(position);
        if (object instanceof FileBean) {
            // Remembered so that getSelectedFileBeans can return it when the move result arrives
            // while not in edit mode.
            mSelectedFile = (FileBean) object;
            showMoveFolderSelectActivity();
        }
    }

    private void showMoveFolderSelectActivity() {
        Intent intent = new Intent();
        // Passes the current folder id and the ids of the selected folders; for a single move that
        // list holds mSelectedFile's id only if it is a folder.
        intent.putExtra("moveParentFolderId", mFilerId);
        intent.putExtra("moveFolderIds", assembleFolderIdList());
        intent.setClass(mContext, MoveTargetFolderSelectActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * 从所有选中的文件中，筛选出文件夹的ID集合
     */
    private ArrayList<String> assembleFolderIdList() {
        ArrayList<String> folderIdList = new ArrayList<>();
        List<FileBean> list = getSelectedFileBeans();
        for (FileBean fileBean : list) {
            if (fileBean.isFolder()) {
                folderIdList.add(fileBean.getId());
            }
        }
        return folderIdList;
    }

    @Override
    public void onRename(int position) {
        Object object = mAdapter.getItem(position);
        if (object instanceof FileBean) {
            mDocumentOperation.rename(mFilerId, (FileBean) object);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDelete(int position) {
        Object object = mAdapter.getItem(position);
        if (object instanceof FileBean) {
            List<FileBean> fileBeanList = new ArrayList<>();
            fileBeanList.add((FileBean) object);
            // A single delete always passes 1, unlike the multi-select delete.
            mDocumentOperation.delete(fileBeanList, 1);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The source depends on the mode: edit mode reads flags from mFileBeanList, show mode 2 reads
     * them from mDocuments, and otherwise only the mSelectedFile set by onMove is returned.
     */
    public List<FileBean> getSelectedFileBeans() {
        List<FileBean> fileBeanList = new ArrayList<>();
        if (mAdapter.isEditMode()) {   //多选模式
            for (FileBean fileBean : mFileBeanList) {
                if (fileBean.isSelected()) {
                    fileBeanList.add(fileBean);
                }
            }
        } else {
            if (mShowMode == 2) {       // 文档选择列表
                for (FileBean fileBean : mDocuments) {
                    if (fileBean.isSelected()) {
                        fileBeanList.add(fileBean);
                    }
                }
            } else {
                fileBeanList.add(mSelectedFile);
            }
        }
        return fileBeanList;
    }

    private void handleRenameFile() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 处理删除或移动成功的操作
     */
    private void handleDeleteOrMoveFiles(List<FileBean> fileBeans) {
        // A null list is ignored; otherwise the base class drops the beans and refreshes the list.
        if (fileBeans != null) {
            deleteFileBeansAndRefresh(fileBeans);
        }
    }

    /**
     * Needs the multi-mode views found in onViewCreated, which are set only in show mode 0.
     */
    private void enterEditMode() {
        mMultiModeTitleView.setVisibility(View.VISIBLE);
        mMultiModeActionView.setVisibility(View.VISIBLE);
        mMultiModeSelectAll.setVisibility(View.VISIBLE);
        mMultiModeDeselectAll.setVisibility(View.GONE);

        if (getActivity() instanceof MainActivity) {
            //隐藏底部导航栏
            ((MainActivity) getActivity()).setVisibilityOfBottomNavigation(false);
        }

        mAdapter.enterEditMode();
    }

    private void exitEditMode() {
        // Selection is cleared first, so the next time edit mode is entered it starts with nothing
        // selected.
        clearSelectedState(mFileBeanList);

        mMultiModeTitleView.setVisibility(View.GONE);
        mMultiModeActionView.setVisibility(View.GONE);
        mMultiModeSelectAll.setVisibility(View.GONE);
        mMultiModeDeselectAll.setVisibility(View.VISIBLE);

        if (getActivity() instanceof MainActivity) {
            //显示底部导航栏
            ((MainActivity) getActivity()).setVisibilityOfBottomNavigation(true);
        }
        mAdapter.exitEditMode();
    }

    private void clearSelectedState(List<FileBean> fileBeans) {
        for (FileBean fileBean : fileBeans) {
            if (fileBean.isSelected()) {
                fileBean.setIsSelected(false);
            }
        }
    }

    /**
     * 从数据库中获取上传数据，存入mFileridUploadMap，以filerId为关键字
     */
    private void getUploadBeanListFromDB() {
        // An existing map is cleared rather than replaced, so running this again rebuilds it from
        // the database.
        if (mFileridUploadMap == null) {
            mFileridUploadMap = new HashMap<>();
        } else {
            mFileridUploadMap.clear();
        }

        mUploadHelper = NSMeapUploadHelper.getInstance(getContext(), UcManager.getInstance(getContext()).getDatabasePath());
        List<NSMeapUploadBean> tempList = mUploadHelper.getAllUploadBean();
        for (NSMeapUploadBean tempBean : tempList) {
            // Beans in state 4 are left out; each other stored upload is grouped under its folder
            // id, creating the list on first use.
            if (tempBean.getState() != 4) {
                if (mFileridUploadMap.get(tempBean.getFilerId()) == null) {
                    mFileridUploadMap.put(tempBean.getFilerId(), new ArrayList<NSMeapUploadBean>());
                }
                //标记可以立即启动上传
                tempBean.setImmediateStart(true);
                mFileridUploadMap.get(tempBean.getFilerId()).add(tempBean);
            }
        }
    }

}
