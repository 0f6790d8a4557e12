package com.alritro.nest.document.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.model.User;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.bean.SharedUserBean;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.document.view.ShareSelectDialog;
import com.alritro.nest.view.SimpleHintDialog;
import com.alritro.rmad.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 文档操作.
 */
public class DocumentOperation {

    /** 用于标识“移动”操作返回时移动的目标文档仓Id. */
    public static final String MOVE_TARGET_FILER_ID = "moveTargetFilerId";

    /** 选择上传文件Activity的请求码. */
    public static final int REQ_CODE_UPLOAD_SELECT = 100;
    /** 选择目标文件夹的请求码. */
    public static final int REQ_CODE_MOVE_TARGET_FOLDER_SELECT = 101;
    /** FileDetailActivity的请求码. */
    public static final int REQ_CODE_SHOW_FILE_DETAIL = 102;

    /** FileDetailActivity的“移动”操作返回结果码. */
    public static final int RESULT_FILE_DETAIL_ACTION_MOVE = 10;
    /** FileDetailActivity的“删除”操作返回结果码. */
    public static final int RESULT_FILE_DETAIL_ACTION_DELETE = 11;
    /** FileDetailActivity的“重命名”操作返回结果码. */
    public static final int RESULT_FILE_DETAIL_ACTION_RENAME = 12;

    /** 没有弹出删除确认离开. */
    public final static int DELETE_CONFIRM_NONE = 0;

    /** 只有部分需要确认，弹出确认对话框 . */
    public final static int DELETE_CONFIRM_PARTIAL = 1;

    /** 都需要确认，弹出确认对话框. */
    public final static int DELETE_CONFIRM_ALL = 2;

    /** 提示对话框的回调 */
    public interface HintDialogCallback {
        void onShowInfoDialog(@StringRes int textId);

        void onShowSuccessDialog(@StringRes int textId);

        void onShowFailDialog(@StringRes int textId);

        void onShowProgressDialog(@StringRes int textId);

        void onDismissProgressDialog();
    }

    /**
     * 响应的回调.
     */
    public interface ResponseCallback {

        /**
         * 获得响应结果.
         *
         * @param msg
         *            Message
         */
        void onResponse(Message msg);
    }

    /**
     * 重命名后的验证回调.
     */
    public interface RenameVerifiedCallback {

        /**
         * 文件名验证通过.
         *
         * @param newName
         *            新文件名
         */
        void onVerified(String newName);
    }

    /**
     * 文档操作后的回调.
     */
    public static class DocumentOperationCallback {

        /**
         * 保存到个人文件夹操作成功回调.
         */
        public void onSaveToPersonalSuccess() {

        }

        /**
         * 分享操作成功回调.
         */
        public void onShareSuccess() {

        }

        /**
         * 移动操作成功回调.
         * 
         * @param fileBeans
         *            移动成功的FileBean的List
         */
        public void onMoveSuccess(List<FileBean> fileBeans) {

        }

        /**
         * 重命名操作成功回调.
         * 
         * @param fileBean
         *            重命名成功的FileBean
         */
        public void onRenameSuccess(FileBean fileBean) {

        }

        /**
         * 删除操作成功回调.
         * 
         * @param fileBeans
         *            删除成功的FileBean的List
         */
        public void onDeleteSuccess(List<FileBean> fileBeans) {

        }

        /**
         * 创建文件夹操作成功回调.
         */
        public void onCreateFolderSuccess() {

        }

        /**
         * 通过文档Id获取FileBean操作成功回调.
         * 
         * @param fileBean
         *            FileBean
         */
        public void onGetFileBeanByIdSuccess(FileBean fileBean) {

        }

        /**
         * 通过FileBean获取共享用户列表操作成功回调.
         * 
         * @param totalCount
         *            总共共享用户个数
         * @param userBeans
         *            共享用户列表
         */
        public void onGetSharedUsersByFileBeanSuccess(long totalCount, List<SharedUserBean> userBeans) {

        }

        /**
         * 检查文件是否重复多次失败时的回调.
         *
         * @param msg
         *            错误消息
         */
        public void onUploadCheckDupMultiFilesFailure(Message msg) {

        }

        /**
         * 在列表中显示文档信息的回调(上传时).
         *
         * @param fileBeans
         *            上传操作产生的新文件的文档信息
         * @param newName
         *            名称
         */
        public void onUploadShowFilebeansInList(ArrayList<FileBean> fileBeans, String newName) {

        }

    }

    /**
     * 提示对话框的回调 .
     */
    private HintDialogCallback mHintDialogCallback = new HintDialogCallback() {
        @Override
        public void onShowInfoDialog(@StringRes int textId) {
            // Only one of the two references is set, depending on which constructor ran. The
            // activity wins while it is alive and not finishing; otherwise the fragment is used.
            // If neither is available, nothing is shown.
            BasicActivity activity = mActivity == null ? null : mActivity.get();
            BaseFragment fragment = mFragment == null ? null : mFragment.get();
            if (activity != null && !activity.isFinishing()) {
                // The dialog is handed to the host, whose dismissDialogAfterOneSecond closes it,
                // so the handlers never have to dismiss hint dialogs themselves.
                activity.dismissDialogAfterOneSecond(SimpleHintDialog.showInfoDialog(activity, textId));
            } else if (fragment != null) {
                // The fragment's context is read at show time, not the one stored in mContext, so
                // a fragment that has been re-attached shows the dialog in its current context.
                fragment.dismissDialogAfterOneSecond(SimpleHintDialog.showInfoDialog(fragment.getContext(), textId));
            }
        }

        @Override
        public void onShowSuccessDialog(@StringRes int textId) {
            BasicActivity activity = mActivity == null ? null : mActivity.get();
            BaseFragment fragment = mFragment == null ? null : mFragment.get();
            if (activity != null && !activity.isFinishing()) {
                activity.dismissDialogAfterOneSecond(SimpleHintDialog.showSuccessDialog(activity, textId));
            } else if (fragment != null) {
                fragment.dismissDialogAfterOneSecond(SimpleHintDialog.showSuccessDialog(fragment.getContext(), textId));
            }
        }

        @Override
        public void onShowFailDialog(@StringRes int textId) {
            BasicActivity activity = mActivity == null ? null : mActivity.get();
            BaseFragment fragment = mFragment == null ? null : mFragment.get();
            if (activity != null && !activity.isFinishing()) {
                activity.dismissDialogAfterOneSecond(SimpleHintDialog.showFailDialog(activity, textId));
            } else if (fragment != null) {
                fragment.dismissDialogAfterOneSecond(SimpleHintDialog.showFailDialog(fragment.getContext(), textId));
            }
        }

        @Override
        public void onShowProgressDialog(@StringRes int textId) {
            BasicActivity activity = mActivity == null ? null : mActivity.get();
            BaseFragment fragment = mFragment == null ? null : mFragment.get();
            if (activity != null && !activity.isFinishing()) {
                // The progress dialog belongs to the host, so the matching onDismissProgressDialog
                // must reach the same host. If the activity starts finishing in between, the
                // activity branch is skipped in both methods.
                activity.showProgressDialog(textId);
            } else if (fragment != null) {
                fragment.showProgressDialog(textId);
            }
        }

        @Override
        public void onDismissProgressDialog() {
            BasicActivity activity = mActivity == null ? null : mActivity.get();
            BaseFragment fragment = mFragment == null ? null : mFragment.get();
            if (activity != null && !activity.isFinishing()) {
                activity.dismissProgressDialog();
            } else if (fragment != null) {
                fragment.dismissProgressDialog();
            }
        }
    };

    /**
     * Routes responses from mSaveToPersonalFolderHandler. Code 15 reports a finished save, and
     * code 33 carries the name-conflict check that handleCheckFilesForSave turns into a direct
     * save or a prompt.
     */
    private ResponseCallback mSaveToPersonalFolderCallback = new ResponseCallback() {
        @Override
        public void onResponse(Message msg) {
            switch (msg.what) {
            case 15:
                // The listener is null after terminate(), so a save that completes after the host
                // went away is silently dropped here.
                if (mOperationCallback != null) {
                    mOperationCallback.onSaveToPersonalSuccess();
                }
                break;

            case 33:
                handleCheckFilesForSave(msg);
                break;

            default:
                break;
            }
        }
    };

    /**
     * Routes responses from mMoveFilesHandler. Code 33 is the same conflict-check code as in the
     * save flow, but here it goes to the move-specific handling, which also reads the target filer
     * id.
     */
    private ResponseCallback mMoveFilesCallback = new ResponseCallback() {
        @Override
        public void onResponse(Message msg) {
            switch (msg.what) {
            case 37:
                if (mOperationCallback != null) {
                    // The move may succeed only in part, so the list passed on has had the failed
                    // ids filtered out.
                    List<FileBean> fileBeans = getSuccessMovedFileBeans(msg);
                    mOperationCallback.onMoveSuccess(fileBeans);
                }
                break;

            case 33:
                handleCheckFilesForMove(msg);
                break;

            default:
                break;
            }
        }
    };

    /**
     * Handles rename results only. The FileBean in the message is the renamed one and is passed on
     * unchanged.
     */
    private ResponseCallback mRenameFileCallback = new ResponseCallback() {
        @Override
        public void onResponse(Message msg) {
            switch (msg.what) {
            case 9:
                if (mOperationCallback != null) {
                    FileBean fileBean = DocumentOperationHandler.getFileBeanFromMessage(msg);
                    mOperationCallback.onRenameSuccess(fileBean);
                }
                break;

            default:
                break;
            }
        }
    };

    /**
     * One callback serves sharing, deleting, loading a FileBean by id and loading shared users,
     * because all four run on mCommonOperationHandler.
     */
    private ResponseCallback mCommonOperationCallback = new ResponseCallback() {
        @Override
        public void onResponse(Message msg) {
            switch (msg.what) {
            case 17:
                if (mOperationCallback != null) {
                    mOperationCallback.onShareSuccess();
                }
                break;

            case 13:
                // The deleted list is read before the listener check, so the local cleanup below
                // still runs after terminate().
                List<FileBean> deletedFileBeans = DocumentOperationHandler.getFileBeansFromMessage(msg);
                if (mOperationCallback != null) {
                    mOperationCallback.onDeleteSuccess(deletedFileBeans);
                }
                
                // Local download records and files for the deleted entries are removed after the
                // listener has been told, using the same list instance the listener received.
                deleteDownloadInfoAndFile(deletedFileBeans);
                break;

            case 27:
                if (mOperationCallback != null) {
                    // Parsing happens only when a listener exists. The listener can receive null
                    // if the context is gone or the response had no data bean.
                    FileBean fileBean = handleGetFilerRelationById(msg);
                    mOperationCallback.onGetFileBeanByIdSuccess(fileBean);
                }
                break;

            case 35:
                // handleSharedUsers does its own listener check and returns early without parsing
                // when none is set.
                handleSharedUsers(msg);
                break;

            default:
                break;
            }
        }
    };

    /**
     * Handles folder-creation results only, forwarding success with no payload.
     */
    private ResponseCallback mCreateFolderCallback = new ResponseCallback() {
        @Override
        public void onResponse(Message msg) {
            switch (msg.what) {
            case 5:
                if (mOperationCallback != null) {
                    mOperationCallback.onCreateFolderSuccess();
                }
                break;

            default:
                break;
            }
        }
    };
    /**
     * Forwards the upload handler's events to the listener unchanged. The upload handler does not
     * use mHintDialogCallback.
     */
    private DocumentUploadHandler.Callback mDocumentUploadCallback = new DocumentUploadHandler.Callback() {

        @Override
        public void onCheckDupMultiFilesFailure(Message msg) {
            if (mOperationCallback != null) {
                mOperationCallback.onUploadCheckDupMultiFilesFailure(msg);
            }
        }

        @Override
        public void showFilebeansInList(ArrayList<FileBean> fileBeans, String newName) {
            if (mOperationCallback != null) {
                mOperationCallback.onUploadShowFilebeansInList(fileBeans, newName);
            }
        }
    };

    /**
     * Taken once in the constructor: the activity itself, or the fragment's context at
     * construction time. Every ensure method returns false once it is cleared.
     */
    private WeakReference<Context> mContext;
    /**
     * Set only by the activity constructor; it stays null for fragment-built instances.
     */
    private WeakReference<BasicActivity> mActivity;
    /**
     * Set only by the fragment constructor, and required for uploads.
     */
    private WeakReference<BaseFragment> mFragment;
    /**
     * Null after terminate(), and every forwarding path checks for that.
     */
    private DocumentOperationCallback mOperationCallback;

    /**
     * Each handler is created on first use and then reused, one per operation kind, so that each
     * gets its own ResponseCallback routing. All share mHintDialogCallback.
     */
    private DocumentOperationHandler mSaveToPersonalFolderHandler;
    private DocumentOperationHandler mMoveFilesHandler;
    private DocumentOperationHandler mRenameFileHandler;
    private DocumentOperationHandler mCommonOperationHandler;
    private DocumentOperationHandler mCreateFolderHandler;
    /**
     * Only ever created for fragment-built instances, because ensureDocumentUploadHandler requires
     * a fragment.
     */
    private DocumentUploadHandler mDocumentUploadHandler;

    /**
     * 构造函数.
     * 
     * @param activity
     *            所在的Activity
     * @param operationCallback
     *            Activity的回调接口
     */
    public DocumentOperation(BasicActivity activity, DocumentOperationCallback operationCallback) {
        mActivity = new WeakReference<BasicActivity>(activity);
        // The activity serves as both dialog host and context.
        mContext = new WeakReference<Context>(activity);
        mOperationCallback = operationCallback;
    }

    /**
     * 构造函数.
     * 
     * @param fragment
     *            所在的Fragment
     * @param operationCallback
     *            Activity的回调接口
     */
    public DocumentOperation(BaseFragment fragment, DocumentOperationCallback operationCallback) {
        mFragment = new WeakReference<BaseFragment>(fragment);
        // If the fragment is not attached yet, getContext() returns null and every action on this
        // instance does nothing.
        mContext = new WeakReference<Context>(mFragment.get().getContext());
        mOperationCallback = operationCallback;
    }

    /**
     * All the ensure methods follow the same pattern: return false when the context has been
     * collected, otherwise create the handler once with the context current at that moment and
     * keep it.
     */
    private boolean ensureSaveToMyFolderHandler() {
        Context context = mContext.get();
        if (context == null) {
            return false;
        }

        if (mSaveToPersonalFolderHandler == null) {
            mSaveToPersonalFolderHandler = new DocumentOperationHandler(context, mSaveToPersonalFolderCallback,
                    mHintDialogCallback);
        }

        return true;
    }

    private boolean ensureMoveFilesHandler() {
        Context context = mContext.get();
        if (context == null) {
            return false;
        }

        if (mMoveFilesHandler == null) {
            mMoveFilesHandler = new DocumentOperationHandler(context, mMoveFilesCallback, mHintDialogCallback);
        }

        return true;
    }

    private boolean ensureRenameFileHandler() {
        Context context = mContext.get();
        if (context == null) {
            return false;
        }

        if (mRenameFileHandler == null) {
            mRenameFileHandler = new DocumentOperationHandler(context, mRenameFileCallback, mHintDialogCallback);
        }

        return true;
    }

    private boolean ensureCommonOperationHandler() {
        Context context = mContext.get();
        if (context == null) {
            return false;
        }

        if (mCommonOperationHandler == null) {
            mCommonOperationHandler = new DocumentOperationHandler(context, mCommonOperationCallback, mHintDialogCallback);
        }

        return true;
    }

    private boolean ensureCreateFolderHandler() {
        Context context = mContext.get();
        if (context == null) {
            return false;
        }

        if (mCreateFolderHandler == null) {
            mCreateFolderHandler = new DocumentOperationHandler(context, mCreateFolderCallback, mHintDialogCallback);
        }

        return true;
    }

    private boolean ensureDocumentUploadHandler() {
        Context context = mContext.get();
        // Activity-built instances always return false here, so upload calls on them do nothing.
        BaseFragment fragment = mFragment == null ? null : mFragment.get();
        if (context == null || fragment == null) {
            return false;
        }

        if (mDocumentUploadHandler == null) {
            mDocumentUploadHandler = new DocumentUploadHandler(context, fragment, mDocumentUploadCallback);
        }

        return true;
    }

    /**
     * 终止操作.
     */
    public void terminate() {
        // A null token clears every pending message and runnable on the handler, so no response is
        // delivered after this.
        if (mSaveToPersonalFolderHandler != null) {
            mSaveToPersonalFolderHandler.removeCallbacksAndMessages(null);
        }
        if (mMoveFilesHandler != null) {
            mMoveFilesHandler.removeCallbacksAndMessages(null);
        }
        if (mRenameFileHandler != null) {
            mRenameFileHandler.removeCallbacksAndMessages(null);
        }
        if (mCommonOperationHandler != null) {
            mCommonOperationHandler.removeCallbacksAndMessages(null);
        }
        if (mCreateFolderHandler != null) {
            mCreateFolderHandler.removeCallbacksAndMessages(null);
        }
        if (mDocumentUploadHandler != null) {
            mDocumentUploadHandler.removeCallbacksAndMessages(null);
        }

        // The handlers stay allocated. A later action call still reuses them, but its results
        // reach no listener.
        mOperationCallback = null;
    }

    /**
     * <pre>
     * 保存到我的文件夹.
     *   1. 先检查同名文件.
     *   1.1 同名文件不存在的情况下，直接保存.
     *   1.2 同名文件存在的情况下，提示用户展示同名文件列表，并等待用户选择操作.
     *         1> 重命名保存 -> 请输入文件名，保存
     *         2> 覆盖保存
     *         3> 取消，什么也不做
     * </pre>
     *
     * @param fileBeans
     *            要保存到个人文件夹的FileBean的List
     */
    public void saveToPersonalFolder(List<FileBean> fileBeans) {
        // This only starts the name-conflict check. The outcome comes back on
        // mSaveToPersonalFolderCallback with the file list inside the message.
        if (ensureSaveToMyFolderHandler()) {
            mSaveToPersonalFolderHandler.save(mContext.get(), fileBeans);
        }
    }

    /**
     * 选择分享到什么样的方式分享.
     * 
     * @param actionClick
     *            回调
     */
    public void selectShareTo(ShareSelectDialog.ActionClick actionClick) {
        // This prefers the activity reference. A fragment-built instance falls back to the
        // fragment's hosting activity, and the method returns without sharing when no activity is
        // found.
        Activity activity = mActivity == null ? null : mActivity.get();
        if (activity == null) {
            activity = mFragment == null ? null : mFragment.get().getActivity();
            if (activity == null) {
                return;
            }
        }

        if (ensureCommonOperationHandler()) {
            mCommonOperationHandler.selectShareTo(activity, actionClick);
        }
    }

    /**
     * Shares the files with the chosen users through the common handler. A success response is
     * routed to onShareSuccess, and it resolves the activity the same way as selectShareTo.
     */
    public void contactShare(List<FileBean> fileBeans, List<User> users) {
        Activity activity = mActivity == null ? null : mActivity.get();
        if (activity == null) {
            activity = mFragment == null ? null : mFragment.get().getActivity();
            if (activity == null) {
                return;
            }
        }

        if (ensureCommonOperationHandler()) {
            mCommonOperationHandler.contactsShare(activity, fileBeans, users);
        }
    }

    /**
     * Shares the files by email through the common handler, resolving the activity the same way as
     * selectShareTo.
     */
    public void emailShare(List<FileBean> fileBeans) {
        Activity activity = mActivity == null ? null : mActivity.get();
        if (activity == null) {
            activity = mFragment == null ? null : mFragment.get().getActivity();
            if (activity == null) {
                return;
            }
        }

        if (ensureCommonOperationHandler()) {
            mCommonOperationHandler.emailShare(activity, fileBeans);
        }
    }

    /**
     * <pre>
     * 移动文档.
     *   1. 先验证有没有同名文件.
     *   1.1 移动的目标文件夹有同名文件
     *        1> 重命名保存 -> 请输入文件名，保存.
     *        2> 覆盖保存.
     *        3> 取消，什么也不做.
     *   1.2 不存在同名文件,则直接移动文档.
     * </pre>
     *
     * @param fileBeans
     *            要移动的FileBean的List
     * @param toFilerId
     *            要移动目标文件夹的文档仓id
     */
    public void move(List<FileBean> fileBeans, String toFilerId) {
        // Starts the conflict check only. toFilerId travels inside the response message and is
        // read back in handleCheckFilesForMove.
        if (ensureMoveFilesHandler()) {
            mMoveFilesHandler.move(mContext.get(), fileBeans, toFilerId);
        }
    }

    /**
     * 重命名.
     * 
     * @param filerId
     *            文档仓ID
     * @param fileBean
     *            重命名的FileBean
     */
    public void rename(String filerId, final FileBean fileBean) {
        if (ensureRenameFileHandler()) {
            // The handler first asks for and checks a new name inside filerId. Only a name that
            // passes reaches onVerified, which then sends the actual rename for the same bean.
            mRenameFileHandler.rename(mContext.get(), filerId, fileBean, new RenameVerifiedCallback() {
                @Override
                public void onVerified(String newName) {
                    mRenameFileHandler.doRename(mContext.get(), fileBean, newName);
                }
            });
        }
    }

    /**
     * 删除文档.
     * 
     * @param fileBeans
     *            要删除的FileBean的List
     * @param deleteConfirm
     *            删除确认类型
     */
    public void delete(List<FileBean> fileBeans, int deleteConfirm) {
        if (ensureCommonOperationHandler()) {
            // deleteConfirm is passed through unchanged; its values are the DELETE_CONFIRM_*
            // constants declared above. The result arrives on mCommonOperationCallback.
            mCommonOperationHandler.delete(mContext.get(), fileBeans, deleteConfirm);
        }
    }
    
    /**
     * 删除下载信息和文档文件.
     */
    private void deleteDownloadInfoAndFile(List<FileBean> fileBeans) {
        // If the context has already been collected, the local download records and files stay on
        // the device.
        Context context = mContext.get();
        if (context != null) {
            DocumentOperationHandler.deleteDownloadInfoAndFile(context, fileBeans);
        }
    }

    /**
     * 创建文件夹.
     *
     * @param filerId
     *            在filerId对应的文件夹下创建文件夹
     */
    public void createFolder(String filerId) {
        if (ensureCreateFolderHandler()) {
            // The result arrives on mCreateFolderCallback, which reports success with no details.
            mCreateFolderHandler.createFolder(mContext.get(), filerId);
        }
    }

    /**
     * Second step of saving: read the names that already exist at the target, then save directly
     * or ask the user. It does nothing when the context is gone or the message carries no file
     * list.
     */
    private void handleCheckFilesForSave(Message msg) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }

        String[] existNames;
        if (msg.obj instanceof NSMeapHttpResponse) {
            NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
            // A null response bean means the server answered with an error body. That is only
            // logged, and no listener callback fires.
            DataBean dataBean = httpResponse.getBody().getResponseBean();
            if (dataBean != null) {
                existNames = DocumentListJson.getExistFilenameArray(dataBean);

                // The files being saved travel in the same message as the check result, so nothing
                // here has to remember them between the two rounds.
                final List<FileBean> fileBeans = DocumentOperationHandler.getFileBeansFromMessage(msg);
                if (fileBeans == null) {
                    return;
                }

                // For example, saving a.doc and b.doc with no conflicts saves both at once. If
                // b.doc already exists, the prompt lists b.doc and nothing is saved until the user
                // chooses.
                if (existNames.length == 0) {
                    mSaveToPersonalFolderHandler.doSave(context, fileBeans);
                } else {
                    showSaveFileExistPromptDialog(fileBeans, existNames);
                }

            } else {
                DataBean errorBean = httpResponse.getBody().getErrorBean();
                NSMeapLogger.e("errorBean::  " + errorBean.toJson());
            }
        } else {
            NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
        }
    }

    /**
     * The conflicting names are shown as a plain list with no item listener. Only the three
     * buttons lead anywhere.
     */
    private void showSaveFileExistPromptDialog(final List<FileBean> fileBeans, String[] existNames) {
        final Context context = mContext.get();
        if (context == null) {
            return;
        }

        new AlertDialog.Builder(context).setTitle(R.string.dialog_cover_file_title).setItems(existNames, null)
                .setPositiveButton(R.string.button_document_rename, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rename takes one file and one new name, so it acts only when exactly one
                        // file is being saved. With more files, pressing it just closes the
                        // dialog.
                        if (fileBeans.size() == 1) {
                            renameSaveFile(fileBeans.get(0));
                        }
                    }
                }).setNegativeButton(R.string.button_document_overwrite, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This is the same doSave call as the no-conflict path, and unlike the
                        // move flow no overwrite flag is passed.
                        mSaveToPersonalFolderHandler.doSave(context, fileBeans);
                    }
                }).setNeutralButton(R.string.button_document_save_cancel, null).create().show();
    }

    private void renameSaveFile(final FileBean fileBean) {
        final Context context = mContext.get();
        if (context == null) {
            return;
        }

        // An empty filer id is passed to the rename check here, while the move flow passes the
        // target folder id.
        mSaveToPersonalFolderHandler.rename(context, "", fileBean, new RenameVerifiedCallback() {
            @Override
            public void onVerified(String newName) {
                List<FileBean> fileBeans = new ArrayList<FileBean>();
                fileBeans.add(fileBean);
                List<String> newNames = new ArrayList<String>();
                newNames.add(newName);
                // doSave is given parallel one-element lists: the bean and the name the user
                // confirmed for it.
                mSaveToPersonalFolderHandler.doSave(context, fileBeans, newNames);
            }
        });
    }

    /**
     * Mirrors handleCheckFilesForSave but also reads the target filer id from the message, so the
     * follow-up move goes to the same folder the check ran against.
     */
    private void handleCheckFilesForMove(Message msg) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }

        String[] existNames;

        if (msg.obj instanceof NSMeapHttpResponse) {
            NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
            DataBean dataBean = httpResponse.getBody().getResponseBean();
            if (dataBean != null) {
                existNames = DocumentListJson.getExistFilenameArray(dataBean);
                final List<FileBean> fileBeans = DocumentOperationHandler.getFileBeansFromMessage(msg);
                final String tofilerId = DocumentOperationHandler.getFilerIdFromMessage(msg);

                if (fileBeans == null) {
                    return;
                }

                if (existNames.length == 0) {
                    // The boolean passed to doMove is true only from the overwrite buttons. The
                    // no-conflict path and the ignore button both pass false.
                    mMoveFilesHandler.doMove(context, fileBeans, null, false, tofilerId);
                } else {
                    showMoveFileExistPromptDialog(fileBeans, existNames, tofilerId);
                }

            } else {
                DataBean errorBean = httpResponse.getBody().getErrorBean();
                NSMeapLogger.e("errorBean::  " + errorBean.toJson());
            }
        } else {
            NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
        }
    }

    private void showMoveFileExistPromptDialog(final List<FileBean> fileBeans, String[] existNames,
            final String tofilerId) {
        final Context context = mContext.get();
        if (context == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_cover_file_title).setItems(existNames, null);
        // With one file whose name conflicts the user can rename, overwrite or cancel. Otherwise
        // the user can overwrite all, ignore or cancel all; rename is not offered, because it
        // takes a single file and a single new name.
        if (existNames.length == 1 && fileBeans.size() == 1) {
            builder.setPositiveButton(R.string.button_document_rename, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The rename is checked against the target folder, so the new name is
                    // validated where the file is going.
                    renameMoveFile(fileBeans.get(0), tofilerId);
                }
            });

            builder.setNegativeButton(R.string.button_document_overwrite, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Overwriting moves the whole list with the flag set. There is only one file
                    // in this branch.
                    mMoveFilesHandler.doMove(context, fileBeans, null, true, tofilerId);
                }
            });

            builder.setNeutralButton(R.string.button_document_move_cancel, null);
        } else {
            builder.setPositiveButton(R.string.button_document_overwrite, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // In the multi-file branch, overwrite applies to every listed file at once.
                    mMoveFilesHandler.doMove(context, fileBeans, null, true, tofilerId);
                }
            });

            builder.setNegativeButton(R.string.button_document_ignore, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Ignore sends the same call as the no-conflict path, passing false and no new
                    // names.
                    mMoveFilesHandler.doMove(context, fileBeans, null, false, tofilerId);
                }
            });

            // A null listener means the button only closes the dialog, and nothing is moved.
            builder.setNeutralButton(R.string.button_document_move_cancel_all, null);
        }

        builder.create().show();
    }

    /**
     * Asks for a new name for one conflicting file, then moves just that file under the new name
     * with the overwrite flag false.
     */
    private void renameMoveFile(final FileBean fileBean, final String tofilerId) {
        final Context context = mContext.get();
        if (context == null) {
            return;
        }

        mMoveFilesHandler.rename(context, tofilerId, fileBean, new RenameVerifiedCallback() {
            @Override
            public void onVerified(String newName) {
                List<FileBean> fileBeans = new ArrayList<FileBean>();
                fileBeans.add(fileBean);
                List<String> newNames = new ArrayList<String>();
                newNames.add(newName);
                // doMove is given parallel one-element lists pairing the bean with the name the
                // user confirmed.
                mMoveFilesHandler.doMove(context, fileBeans, newNames, false, tofilerId);
            }
        });
    }

    /**
     * 获取移动成功的FileBeans.
     * 
     * @param msg
     *            Message
     * @return 移动成功的FileBeans否则为null
     */
    private List<FileBean> getSuccessMovedFileBeans(Message msg) {
        // Each bean whose id matches any failed id, ignoring case, is removed in place. For
        // example, beans A, B and C with failed id "b" leave A and C. The result is null if the
        // message carried no beans.
        List<FileBean> fileBeans = DocumentOperationHandler.getFileBeansFromMessage(msg);
        if (fileBeans != null) {
            List<String> failedIds = DocumentOperationHandler.getFailedIdsFromMessage(msg);
            for (String failedId : failedIds) {
                Iterator<FileBean> iterator = fileBeans.iterator();
                while (iterator.hasNext()) {
                    FileBean fileBean = iterator.next();
                    if (fileBean.getId().equalsIgnoreCase(failedId)) {
                        iterator.remove();
                    }
                }
            }
        }

        return fileBeans;
    }

    /**
     * 通过文档Id获取FileBean.
     * 
     * @param fileId
     *            文档Id
     */
    public void getFileBeanById(String fileId) {
        if (ensureCommonOperationHandler()) {
            // The result comes back on mCommonOperationCallback and is parsed by
            // handleGetFilerRelationById.
            mCommonOperationHandler.getFileBeanById(mContext.get(), fileId);
        }
    }

    /**
     * Returns null when the context is gone, when the message object is not a response, or when
     * the response has only an error bean. Each of those reaches the listener as null.
     */
    private FileBean handleGetFilerRelationById(Message msg) {
        FileBean fileBean = null;

        Context context = mContext.get();
        if (context == null) {
            return fileBean;
        }

        if (msg.obj instanceof NSMeapHttpResponse) {
            NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
            DataBean dataBean = httpResponse.getBody().getResponseBean();
            if (dataBean != null) {
                fileBean = DocumentListJson.getFileBean(context, dataBean);
            } else {
                DataBean errorBean = httpResponse.getBody().getErrorBean();
                NSMeapLogger.e("errorBean::  " + errorBean.toJson());
            }
        } else {
            NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
        }

        return fileBean;
    }

    /**
     * 获取FileBean的共享用户列表.
     * 
     * @param context
     *            Context
     * @param offset
     *            起始位置
     * @param size
     *            每页数量
     * @param fileBean
     *            查找共享用户的FileBean
     */
    public void getSharedUsersByFileBean(Context context, int offset, int size, FileBean fileBean) {
        // The passed context is used for the request, but the handler itself is still created with
        // mContext, so it returns without a request if that has been cleared.
        if (ensureCommonOperationHandler()) {
            mCommonOperationHandler.getSharedUsersByFileBean(context, offset, size, fileBean);
        }
    }

    /**
     * This returns before parsing when the listener is gone, so a late response after terminate()
     * costs nothing.
     */
    private void handleSharedUsers(Message msg) {
        Context context = mContext.get();
        if (context == null || mOperationCallback == null) {
            return;
        }

        if (msg.obj instanceof NSMeapHttpResponse) {
            NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
            DataBean dataBean = httpResponse.getBody().getResponseBean();
            if (dataBean != null) {
                // The total and the page list are read separately from the same bean and handed to
                // the listener together, with offset and size as given to
                // getSharedUsersByFileBean.
                long totalCount = DocumentListJson.getSharedUserTotalCount(dataBean);
                List<SharedUserBean> sharedUserBeans = DocumentListJson.getSharedUserList(dataBean);
                mOperationCallback.onGetSharedUsersByFileBeanSuccess(totalCount, sharedUserBeans);
            } else {
                DataBean errorBean = httpResponse.getBody().getErrorBean();
                NSMeapLogger.e("errorBean::  " + errorBean.toJson());
            }
        } else {
            NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
        }
    }

    /**
     * 选择上传文件(会启动文件选择Activity).
     *
     * @param filerId
     *            上传目标文件夹ID
     */
    public void chooseFileToUpload(String filerId) {
        // This works only for fragment-built instances. It is also the only call that creates
        // mDocumentUploadHandler.
        if (ensureDocumentUploadHandler()) {
            mDocumentUploadHandler.chooseFileToUpload(mContext.get(), mFragment.get(), filerId);
        }
    }

    /**
     * 处理选择上传的文件Intent, 进行上传文件的处理.
     *
     * @param data
     *            上传文件的Intent（包含上传文件信息）
     */
    public void processDataToUpload(Intent data) {
        // This uses the upload handler without the ensure step, so chooseFileToUpload must have
        // run earlier on this same instance.
        mDocumentUploadHandler.processDataToUpload(data);
    }
}
