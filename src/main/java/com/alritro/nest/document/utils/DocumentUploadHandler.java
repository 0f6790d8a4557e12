package com.alritro.nest.document.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.RmadApplication;
import com.alritro.nest.document.activity.fragment.PersonalDocumentListFragment;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.net.json.DocumentListJson;
import com.alritro.nest.document.view.UploadSelectDialog;
import com.alritro.nest.utils.UriToPath;
import com.alritro.nest.view.TextInputVerifyDialog;
import com.alritro.rmad.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Bridges the upload flow: pick files, drop empty files and links, check for name clashes on the
 * server, then hand the list to the callback. Request results come back as messages. Context and
 * fragment are held weakly so a pending request does not keep the screen alive.
 */
public final class DocumentUploadHandler extends Handler {

    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * 上下文对象
     */
    private WeakReference<Context> mContext;

    private WeakReference<BaseFragment> mBaseFragment;

    /**
     * 文件夹id
     */
    private String mFilerId;

    /**
     * 选中要上传的文件
     */
    private ArrayList<FileBean> mSelectedFiles;

    /**
     * 大小为0的文件以及软连接文件的名称
     */
    private ArrayList<String> mZeroSizeFiles;

    private Callback mCallback;

    DocumentUploadHandler(Context context, BaseFragment baseFragment, Callback callback) {
        this.mContext = new WeakReference<>(context);
        this.mBaseFragment = new WeakReference<>(baseFragment);
        this.mCallback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        final Context context = mContext.get();
        final BaseFragment baseFragment = mBaseFragment.get();
        // Results that arrive after the screen is gone are dropped. The context must be an
        // Activity or this cast throws.
        if (context == null || baseFragment == null || ((Activity) context).isFinishing()) {
            return;
        }

        // Every check sets a progress dialog before its request, so each reply closes it first,
        // whatever the outcome.
        baseFragment.dismissProgressDialog();
        // 31 and 32 go to the single-name check from the rename dialog, 33 and 34 to the batch
        // check of all selected files.
        switch (msg.what) {
            case 32:
                handleCheckDupSingleFileFailureToUpload();
                break;
            case 31:
                handleCheckDupSingleFileToUpload(msg);
                break;
            case 33:
                handleCheckDupMultiFilesToUpload(msg, context);
                break;
            case 34:
                if (mCallback != null) {
                    mCallback.onCheckDupMultiFilesFailure(msg);
                }
                break;
            default:
        }
    }

    /**
     * 弹出文件选择列表
     *
     * @param context    上下文
     * @param fragment   目标Fragment
     * @param filerId 上传到哪个筐
     */
    void chooseFileToUpload(final Context context, final Fragment fragment, final String filerId) {
        final RxPermissions rxPermissions = new RxPermissions((Activity) context);
        // The chooser opens only after read access is granted. A denial does nothing and leaves
        // the previous folder id in place.
        rxPermissions.request(REQUIRED_PERMISSIONS).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    mFilerId = filerId;
                    UploadSelectDialog selectDialog = new UploadSelectDialog(context);
                    selectDialog.setActionClick(new UploadSelectDialog.ActionClick() {
                        @Override
                        public void onLocalFile() {
                            Intent intent = createIntent("*/*");
                            // Both choices use request code 100, so the returned result cannot
                            // tell a local file from a gallery pick.
                            fragment.startActivityForResult(
                                    Intent.createChooser(intent, null),
                                    100);
                        }

                        @Override
                        public void onGallery() {
                            Intent intent = createIntent("image/*");
                            fragment.startActivityForResult(
                                    Intent.createChooser(intent, null),
                                    100);
                        }

                        @Override
                        public void onClose() {

                        }

                        private Intent createIntent(final String type) {
                            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            } else {
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            }

                            // With multiple selection the picker may return a ClipData instead of
                            // a single Uri, which is why processDataToUpload reads both.
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                            intent.setType(type);
                            return intent;
                        }
                    });
                    selectDialog.show();
                }
            }
        });
    }

    /**
     * 将要上传的文件添加到{@link #mSelectedFiles} 以供后续使用
     *
     * @param intent {@link Intent}
     */
    void processDataToUpload(Intent intent) {
        final Context context = mContext.get();
        final BaseFragment baseFragment = mBaseFragment.get();
        if (context == null || baseFragment == null) {
            return;
        }
        // Several picks arrive as ClipData items, a single pick as getData. Entries are appended
        // to the lists, which stay filled until onUploadFinished clears them.
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
            int clipDataCount = clipData.getItemCount();
            for (int i = 0; i < clipDataCount; i++) {
                processOneFileToUpload(clipData.getItemAt(i).getUri(), context);
            }
        } else {
            processOneFileToUpload(intent.getData(), context);
        }

        checkZeroSizeFilesToUpload(context);
    }

    private void processOneFileToUpload(final Uri uri, final Context context) {
        // A null Uri, or one without a path or resolvable real path, is skipped silently.
        if (uri == null || TextUtils.isEmpty(uri.getPath())) {
            return;
        }

        // 获取真实路径
        String realPath = UriToPath.getPath(context, uri);
        if (TextUtils.isEmpty(realPath)) {
            return;
        }

        // 过滤掉大小为0的文件，以及软连接文件
        File file = new File(realPath);
        // Directories also report length 0, so isFile keeps folders out of the empty-file list. A
        // link is listed there whatever its size, and neither kind is uploaded.
        if ((file.length() == 0 && file.isFile()) || isSymlink(file)) {
            if (mZeroSizeFiles == null) {
                mZeroSizeFiles = new ArrayList<>();
            }

            mZeroSizeFiles.add(file.getName());
        } else {
            if (mSelectedFiles == null) {
                mSelectedFiles = new ArrayList<>();
            }

            mSelectedFiles.add(getFileBean(context, file));
        }
    }

    /**
     * 检测是不是有大小为0的文件，如果有，则提示用户
     *
     * @param context The {@link Context}
     */
    private void checkZeroSizeFilesToUpload(final Context context) {
        if (mZeroSizeFiles != null && mZeroSizeFiles.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Not cancelable, so the only way out is the button, which always continues to the
            // duplicate check.
            builder.setCancelable(false);
            builder.setItems(mZeroSizeFiles.toArray(new String[0]), null);
            builder.setTitle(R.string.zero_size_files_dialog_title);
            builder.setPositiveButton(R.string.zero_size_files_dialog_button,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkDupFilesToUpload(context);
                        }
                    });

            builder.show();
        } else {
            checkDupFilesToUpload(context);
        }
    }

    /**
     * 检测是不是有重复文件，如果有，则提示用户
     *
     * @param context The {@link Context}
     */
    private void checkDupFilesToUpload(final Context context) {
        BaseFragment baseFragment = mBaseFragment.get();
        if (baseFragment == null) {
            return;
        }

        // Nothing left to upload, so the state is reset and no request is sent.
        if (mSelectedFiles == null || mSelectedFiles.size() == 0) {
            onUploadFinished();
        } else {
            if (!NSMeapNetWorkUtil.isNetworkConnected(context)) {
                ((PersonalDocumentListFragment) baseFragment).showFailDialog(
                        context.getString(R.string.network_unavailable));
                onUploadFinished();
            } else {
                baseFragment.showProgressDialog(R.string.dup_file_check_message);
                // The reply arrives on this handler as message 33 or 34.
                DocumentRequest.checkFilerRelationByNames(context, this, mFilerId, mSelectedFiles);
            }
        }
    }

    private void handleCheckDupMultiFilesToUpload(final Message msg, final Context context) {
        try {
            DataBean dataBean;
            if (msg.obj instanceof NSMeapHttpResponse) {
                NSMeapHttpResponse data = (NSMeapHttpResponse) msg.obj;
                dataBean = data.getBody().getResponseBean();
                if (dataBean != null) {
                    String[] existFilenames = DocumentListJson.getExistFilenameArray(dataBean);
                    // The server returns the selected names that already exist in the folder.
                    if (existFilenames.length > 0) {// 有重复的文件
                        showDupFileToUpload(existFilenames, context);
                    } else {
                        // A null name tells the callback to keep every original file name.
                        showSelectedUploadFilesInList(null);
                    }
                } else {
                    DataBean errorBean = data.getBody().getErrorBean();
                    NSMeapLogger.e("errorBean::  " + errorBean.toJson());
                }
            } else {
                NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleCheckDupSingleFileToUpload(final Message msg) {
        if (msg.obj instanceof NSMeapHttpResponse) {
            NSMeapHttpResponse nsMeapHttpResponse = (NSMeapHttpResponse) msg.obj;
            DataBean dataBean = nsMeapHttpResponse.getBody().getResponseBean();
            if (dataBean != null) {
                // 1. 获取返回结果
                int result = (Integer) dataBean.getEndpointValue("fileRelation.result");
                // 2. 如果文件名没有找到重复 则校验通过
                if (result == 0) {
                    setTextVerifySuccess();
                } else if (result == -1) {
                    // 3. 如果文件名重复 则给出提示
                    setTextVerifyFailure(
                            RmadApplication.getAppContext().getString(R.string.dialog_new_name_exists));

                } else {
                    NSMeapLogger.e("Check file return error code: " + result);
                }
            }
        }
    }

    private void handleCheckDupSingleFileFailureToUpload() {
        setTextVerifyFailure(RmadApplication.getAppContext().getString(R.string.try_again));
    }

    private void showDupFileToUpload(final String[] existFilenames, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setItems(existFilenames, null);
        builder.setTitle(R.string.dup_files_dialog_title);
        // One clash offers a rename, several offer to skip them, since a rename dialog handles
        // only one name.
        final boolean singleFile = existFilenames.length == 1;
        builder.setPositiveButton(
                singleFile ? R.string.dup_files_dialog_button_rename : R.string.dup_files_dialog_button_skip,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (singleFile) {
                            showRenameDialogToUpload(existFilenames[0], context);
                        } else {
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException. Names match only when exactly
                            // equal, case included.
                            final Iterator<FileBean> iterator = mSelectedFiles.iterator();
                            FileBean fileBean;
                            while (iterator.hasNext()) {
                                fileBean = iterator.next();
                                for (String existFilename : existFilenames) {
                                    if (existFilename.equals(fileBean.getName())) {
                                        iterator.remove();
                                    }
                                }
                            }

                            // If every selected file was a duplicate, nothing is passed to the
                            // callback.
                            if (mSelectedFiles.size() > 0) {
                                showSelectedUploadFilesInList(null);
                            } else {
                                onUploadFinished();
                            }
                        }
                    }
                });
        builder.setNeutralButton(singleFile ? R.string.dup_files_dialog_button_cancel
                                 : R.string.dup_files_dialog_button_cancel_all,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onUploadFinished();
                    }
                });
        // Overwrite passes the full list, duplicates included, with their original names.
        builder.setNegativeButton(R.string.dup_files_dialog_button_overwrite,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSelectedUploadFilesInList(null);

                    }
                });

        builder.show();
    }

    /**
     * Created once and reused for later renames.
     */
    private TextInputVerifyDialog mTextInputVerifyDialog;

    private void showRenameDialogToUpload(String existFilename, final Context context) {
        final BaseFragment baseFragment = mBaseFragment.get();
        if (baseFragment == null) {
            return;
        }

        final FileBean fileBean = getFileBean(context, new File(existFilename));
        final String extension = DocumentUtils.getExtensionName(fileBean.getName());
        final String nameNoExtension = DocumentUtils.getFileNameNoExtension(fileBean.getName());
        if (mTextInputVerifyDialog == null) {
            mTextInputVerifyDialog = new TextInputVerifyDialog(context);
        }
        mTextInputVerifyDialog
                .setCustomTitle(R.string.dialog_rename_title)
                .setHint(nameNoExtension)
                .setText(nameNoExtension)
                .setPositiveButton(R.string.button_document_save,
                new TextInputVerifyDialog.OnVerifyClickListener() {
                    private String mNewName;

                    @Override
                    public void onVerify(String input) {
                        // The extension is appended again to the typed base name, e.g. "report2"
                        // with extension "pdf" gives "report2.pdf". Folders keep the input as
                        // typed.
                        mNewName = fileBean.isFolder() ? input : (input + "." + extension);
                        baseFragment.showProgressDialog(R.string.dup_file_check_message);
                        // The reply comes back as message 31 or 32 and marks the dialog as
                        // accepted or in error.
                        DocumentRequest.checkFilerRelationByName(context,
                                DocumentUploadHandler.this, mFilerId, mNewName);
                    }

                    @Override
                    public void onClick(String input) {
                        // Uses the name from the most recent onVerify call, and stays null if that
                        // never ran.
                        showSelectedUploadFilesInList(mNewName);
                    }
                })
                .setNegativeButton(R.string.button_document_cancel,
                new TextInputVerifyDialog.OnClickListener() {
                    @Override
                    public void onClick(String input) {
                        onUploadFinished();
                    }
                });

        mTextInputVerifyDialog.show();
    }

    /**
     * The list is cleared right after the callback returns, so the callback must copy what it
     * needs.
     */
    private void showSelectedUploadFilesInList(String name) {
        if (mCallback != null) {
            mCallback.showFilebeansInList(mSelectedFiles, name);
        }

        onUploadFinished();
    }

    /**
     * Resets for the next pick. The lists are emptied, not dropped, so later appends reuse them.
     */
    private void onUploadFinished() {
        if (mSelectedFiles != null) {
            mSelectedFiles.clear();
        }

        if (mZeroSizeFiles != null) {
            mZeroSizeFiles.clear();
        }
    }

    private void setTextVerifySuccess() {
        // Replies that arrive while the rename dialog is not showing are ignored.
        if (mTextInputVerifyDialog != null && mTextInputVerifyDialog.isShowing()) {
            mTextInputVerifyDialog.setSuccess();
        }
    }

    private void setTextVerifyFailure(String error) {
        if (mTextInputVerifyDialog != null && mTextInputVerifyDialog.isShowing()) {
            mTextInputVerifyDialog.setError(error);
        }
    }

    /**
     * The parent is resolved first, so only a link in the last path part is detected. Links in
     * parent folders leave the canonical and absolute paths equal. A path without a parent is
     * compared as given. An IOException counts as not a link.
     */
    private static boolean isSymlink(File file) {
        boolean isSymlink = false;
        if (file != null) {
            try {
                File canon;
                if (file.getParent() == null) {
                    canon = file;
                } else {
                    File canonDir = file.getParentFile().getCanonicalFile();
                    canon = new File(canonDir, file.getName());
                }

                isSymlink = !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
            } catch (IOException e) {
                isSymlink = false;
            }
        }

        return isSymlink;
    }

    /**
     * 将文件信息封装为{@link FileBean} 对象
     *
     * @param context 上下文
     * @param file    要封装的文件
     * @return {@link FileBean} 对象
     */
    private static FileBean getFileBean(final Context context, final File file) {
        final FileBean fileBean = new FileBean();
        fileBean.setFile(file);
        // The modification time is stored as year-month-day text in the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String data = sdf.format(new Date(file.lastModified()));
        fileBean.setTime(data);
        // Anything that is not a regular file gets size 0.
        if (file.isFile()) { // 获取文件大小
            fileBean.setSize(file.length());
        } else {
            fileBean.setSize(0L);
        }
        if (file.isDirectory()) { // 判断是文件夹还是文件
            fileBean.setIsFolder(true);
            fileBean.setIcon(R.drawable.icon_doc_folder);
        } else { // 文件
            fileBean.setIcon(DocumentUtils.getFileIcon(context, fileBean.getName()));
            fileBean.setIsEdit(true);
        }

        fileBean.setName(file.getName());
        return fileBean;
    }

    /**
     * Receives the files to show once checks pass. singleFilename is the new name after a rename,
     * or null to keep the original names.
     */
    public interface Callback {
        void showFilebeansInList(ArrayList<FileBean> fileBeans, String singleFilename);

        void onCheckDupMultiFilesFailure(final Message msg);
    }
}
