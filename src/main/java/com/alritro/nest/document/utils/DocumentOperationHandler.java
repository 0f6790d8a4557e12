/*
 * Drives document actions (create folder, rename, delete, save, move, share) and handles the
 * Messages that report their results, as an Android Handler. Each public action first checks the
 * network and shows an info dialog when offline. It then opens dialogs through the
 * HintDialogCallback and calls DocumentRequest with this handler. handleMessage picks the dialog
 * reaction by msg.what, updates the one shared TextInputVerifyDialog for name checks, and then
 * passes every message to the ResponseCallback. Static helpers read beans, ids and failed ids from
 * result messages and build download URLs and the per-user download directory.
 */
package com.alritro.nest.document.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadUtil;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.model.User;
import com.alritro.nest.NSIMService;
import com.alritro.nest.RmadApplication;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.document.view.ShareSelectDialog;
import com.alritro.nest.view.TextInputVerifyDialog;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentOperationHandler extends Handler {

    /**
     * Receives every message after handleMessage has updated the dialogs; it is used without a
     * null check, so it must not be null.
     */
    private DocumentOperation.ResponseCallback mResponseCallback;
    /**
     * May be null; every use is guarded, so a null callback only suppresses the progress, info and
     * result dialogs.
     */
    private DocumentOperation.HintDialogCallback mDialogCallback;
    /**
     * Created once in the constructor and reused by both rename and createFolder, which
     * reconfigure it through its setters before each show().
     */
    private TextInputVerifyDialog mTextInputVerifyDialog;

    public DocumentOperationHandler(Context context, DocumentOperation.ResponseCallback responseCallback, DocumentOperation.HintDialogCallback dialogCallback) {
        mResponseCallback = responseCallback;
        mDialogCallback = dialogCallback;
        mTextInputVerifyDialog = new TextInputVerifyDialog(context);
    }

    /**
     * Acts only while the dialog is showing, so a late result that arrives after the user has
     * closed it is dropped.
     */
    public void setTextVerifySuccess() {
        if (mTextInputVerifyDialog != null && mTextInputVerifyDialog.isShowing()) {
            mTextInputVerifyDialog.setSuccess();
        }
    }

    /**
     * Like setTextVerifySuccess, this is ignored once the dialog is closed. info is shown as the
     * dialog's error text.
     */
    public void setTextVerifyFailure(String info) {
        if (mTextInputVerifyDialog != null && mTextInputVerifyDialog.isShowing()) {
            mTextInputVerifyDialog.setError(info);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Success cases for move, rename and delete only close the progress dialog. Save and share
        // also show a success dialog. Any code not listed here falls to default and is only
        // forwarded below.
        switch (msg.what) {
            case 5: // create folder success
                handleCreateFolderSuccess();
                break;

            case 6: // create folder failure
                handleCreateFolderFailure(msg);
                break;

            case 31: // file name verify success
                handleFileVerify(msg);
                break;

            case 32: // file name verify failure
                handleFileVerifyFailure();
                break;

            case 37: // move success
                if (mDialogCallback != null) {
                    mDialogCallback.onDismissProgressDialog();
                }
                break;
            case 38: // move failure
                if (mDialogCallback != null) {
                    mDialogCallback.onDismissProgressDialog();
                    mDialogCallback.onShowFailDialog(R.string.toast_document_move_failure);
                }
                break;

            case 9: // rename success
                if (mDialogCallback != null) {
                    mDialogCallback.onDismissProgressDialog();
                }
                break;
            case 10: // rename failure
                if (mDialogCallback != null) {
                    mDialogCallback.onDismissProgressDialog();
                    mDialogCallback.onShowFailDialog(R.string.toast_document_rename_failure);
                }
                break;

            case 13: // delete success
                if (mDialogCallback != null) {
                    mDialogCallback.onDismissProgressDialog();
                }
                break;
            case 14: // delete failure
                if (mDialogCallback != null) {
                    mDialogCallback.onDismissProgressDialog();
                    mDialogCallback.onShowFailDialog(R.string.toast_document_delete_failure);
                }
                break;

            case 15: // save success
                if (mDialogCallback != null) {
                    mDialogCallback.onDismissProgressDialog();
                    mDialogCallback.onShowSuccessDialog(R.string.toast_document_save_success);
                }
                break;
            case 16: // save failure
                if (mDialogCallback != null) {
                    mDialogCallback.onDismissProgressDialog();
                    mDialogCallback.onShowFailDialog(R.string.toast_document_save_failure);
                }
                break;

            case 17: // share success
                if (mDialogCallback != null) {
                    mDialogCallback.onDismissProgressDialog();
                    mDialogCallback.onShowSuccessDialog(R.string.toast_document_share_success);
                }
                break;
            case 18: // share failure
                if (mDialogCallback != null) {
                    mDialogCallback.onDismissProgressDialog();
                    mDialogCallback.onShowFailDialog(R.string.toast_document_share_failure);
                }
                break;

            default:
                break;
        }
        // Runs for every msg.what, including unlisted ones, and always after the dialog updates
        // above.
        mResponseCallback.onResponse(msg);
    }

    @SuppressWarnings("unchecked")
    public static List<FileBean> getFileBeansFromMessage(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            return (List<FileBean>) bundle.getSerializable("fileBeans");
        } else {
            return null;
        }
    }

    /**
     * Returns the single bean under "fileBean", or null when the key is absent; a value that is
     * not a FileBean throws ClassCastException.
     */
    public static FileBean getFileBeanFromMessage(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            return (FileBean) bundle.getSerializable("fileBean");
        } else {
            return null;
        }
    }

    /**
     * Returns the string under "filerId", or null when the key is absent.
     */
    public static String getFilerIdFromMessage(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            return bundle.getString("filerId");
        } else {
            return null;
        }
    }

    /**
     * Check file request callback. <br>
     */
    public void handleFileVerify(Message msg) {
        if (msg.obj instanceof NSMeapHttpResponse) {
            NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
            DataBean dataBean = httpResponse.getBody().getResponseBean();
            if (dataBean != null) {
                // The unboxing cast throws if the endpoint value is missing or is not an Integer.
                // A result of 0 marks the name free; -1 shows the name-exists error; any other
                // code is only logged, and the dialog is left waiting.
                int result = (Integer) dataBean.getEndpointValue("fileRelation.result");
                if (result == 0) {
                    setTextVerifySuccess();
                } else if (result == -1){
                    setTextVerifyFailure(RmadApplication.getAppContext().getString(R.string.dialog_new_name_exists));
                } else {
                    NSMeapLogger.e("Check file return error code: " + result);
                }
            } else {
                // With no response bean, only the body's error bean is logged; the dialog gets no
                // feedback on this path.
                DataBean errorBean = httpResponse.getBody().getErrorBean();
                NSMeapLogger.e("Check file errorBean::  " + errorBean.toJson());
            }
        } else {
            NSMeapLogger.e("Check file msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj);
        }
    }

    /**
     * Check file failure, try again.
     */
    public void handleFileVerifyFailure() {
        // Shows the try-again text as the dialog's error, so the user can submit again; it has no
        // effect if the dialog is already closed.
        setTextVerifyFailure(RmadApplication.getAppContext().getString(R.string.try_again));
    }

    // share
    public void selectShareTo(Activity activity, ShareSelectDialog.ActionClick actionClick) {
        // When offline, an info dialog replaces the share chooser and nothing is sent.
        if (!NSMeapNetWorkUtil.isNetworkConnected(activity)) {
            if (mDialogCallback != null) {
                mDialogCallback.onShowInfoDialog(R.string.network_unavailable);
            }
            return;
        }
        ShareSelectDialog dialog = new ShareSelectDialog(activity);
        dialog.setActionClick(actionClick);
        dialog.show();
    }

    public void contactsShare(Activity activity, List<FileBean> fileBeans, List<User> users) {
        // An empty user list only shows a toast. Otherwise the sharing progress dialog opens
        // before the request, and handleMessage closes it on code 17 or 18.
        if (users.size() > 0) {
            if (mDialogCallback != null) {
                mDialogCallback.onShowProgressDialog(R.string.toast_document_sharing);
            }
            DocumentRequest.createShareFiler(activity, this, fileBeans, users);
        } else {
            NSMeapToast.showToast(activity, R.string.toast_document_select_share_to_somebody);
        }
    }

    public void emailShare(Activity activity, List<FileBean> fileBeans) {
        // Each file adds its download URL followed by a blank line. The empty filerType means no
        // ticket is appended, so the links carry only the file token.
        StringBuilder urlBuilder = new StringBuilder();
        for (FileBean fileBean : fileBeans) {
            String url = getFileDownloadUrl(
                    activity,
                    fileBean.getFileToken(),
                    "");
            urlBuilder.append(url).append("\n\n");
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type asks for apps that send email; the chooser is given an empty
        // title.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, urlBuilder.toString());
        activity.startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * Builds fileCentre?handler=download&token=fileToken, and only filerType "3" appends
     * &downloadRefer=ticket,public. For example, token abc and type "" give
     * fileCentre?handler=download&token=abc. filerType must not be null, since equals is called on
     * it.
     */
    public static String getFileDownloadUrl(Context context, String fileToken, String filerType) {
        String fileCentre = AppUtil.getHttpFileCentre(context);
        StringBuilder url = new StringBuilder(fileCentre)
                .append("?").append("handler=download")
                .append("&token=").append(fileToken);
        if (filerType.equals("3")) {
            String ticket = NSIMService.getInstance(context).getSSoTicket();
            url.append("&downloadRefer=")
                    .append(ticket).append(",public");
        }
        return url.toString();
    }

    // rename
    public void rename(Context context, String filerId, FileBean selectedFileBean, DocumentOperation.RenameVerifiedCallback renameClickCallback) {
        // When offline, the rename dialog is not shown.
        if (!NSMeapNetWorkUtil.isNetworkConnected(context)) {
            if (mDialogCallback != null) {
                mDialogCallback.onShowInfoDialog(R.string.network_unavailable);
            }
            return;
        }

        // Files edit only the part before the extension, which getRenameNewName puts back; folders
        // edit their full name.
        String fileName = selectedFileBean.getName();
        String fileExtension = DocumentUtils.getExtensionName(fileName);
        String fileNameNoExtension = DocumentUtils.getFileNameNoExtension(fileName);
        final String extension = fileExtension;

        // max input length, leaving room for "." and the extension
        int maxInputLength = 255;
        // For report.docx, the extension docx (4 chars) leaves 255 - 4 - 1 = 250 characters for
        // the base name. Math.max keeps the limit at zero or more when an extension is very long.
        if (fileExtension.length() != 0) {
            maxInputLength = Math.max(0, maxInputLength - fileExtension.length() - 1);
        }

        final FileBean fileBean = selectedFileBean;
        // Reconfigures the shared dialog for rename. Folders get their full current name as the
        // starting text and a fixed 64-character limit instead of the computed one.
        mTextInputVerifyDialog.setCustomTitle(R.string.dialog_rename_title)
                .setHint(fileBean.isFolder() ? R.string.dialog_new_folder_hint : R.string.dialog_new_file_hint)
                .setText(fileBean.isFolder() ? fileName : fileNameNoExtension)
                .setMaxInputLength(fileBean.isFolder() ? 64 : maxInputLength)
                .setPositiveButton(R.string.button_document_save, new TextInputVerifyDialog.OnVerifyClickListener() {
                    @Override
                    public void onVerify(String text) {
                        // Checks the full new name, extension included, inside filerId, passing
                        // this handler as the receiver of the check result.
                        String newName = getRenameNewName(text, extension, fileBean.isFolder());
                        DocumentRequest.checkFilerRelationByName(context, DocumentOperationHandler.this, filerId, newName);
                    }

                    @Override
                    public void onClick(String text) {
                        // Opens the renaming progress dialog before handing the full new name to
                        // renameClickCallback. handleMessage closes that dialog on code 9 or 10;
                        // with a null callback it stays open.
                        if (mDialogCallback != null) {
                            mDialogCallback.onShowProgressDialog(R.string.toast_document_renaming);
                        }
                        if (renameClickCallback != null) {
                            String newName = getRenameNewName(text, extension, fileBean.isFolder());
                            renameClickCallback.onVerified(newName);
                        }
                    }
                })
                .setNegativeButton(R.string.button_document_cancel, new TextInputVerifyDialog.OnClickListener() {
                    @Override
                    public void onClick(String text) {

                    }
                });

        mTextInputVerifyDialog.show();
    }

    /**
     * Folders and files with no extension keep the typed text as is. Otherwise the extension is
     * appended, so typed report with extension docx gives report.docx.
     */
    private String getRenameNewName(String nameFromDialog, String extension, boolean isFolder) {
        String newName = nameFromDialog;
        if (!isFolder) {
            if (!TextUtils.isEmpty(extension)) {
                newName += "." + extension;
            }
        }
        return newName;
    }

    public void doRename(Context context, FileBean selectedFileBean, String newName) {
        // Folders and files use different DocumentRequest calls. There is no network check or
        // progress dialog here.
        if (selectedFileBean.isFolder()) {
            DocumentRequest.renameFiler(context, this, selectedFileBean, newName);
        } else {
            DocumentRequest.renameFilerRelation(context, this, selectedFileBean, newName);
        }
    }

    // delete: confirm 0 deletes without asking, 2 asks to delete all
    public void delete(final Context context, final List<FileBean> fileBeans, int confirm) {
        if (!NSMeapNetWorkUtil.isNetworkConnected(context)) {
            if (mDialogCallback != null) {
                mDialogCallback.onShowInfoDialog(R.string.network_unavailable);
            }
            return;
        }
        // confirm 0 sends the delete at once with no progress dialog. Any other value shows a
        // confirmation first, using the delete-all text only for 2.
        if (confirm == 0) {
            DocumentRequest.delFilerRelation(context, this, fileBeans);
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(confirm == 2
                        ? R.string.dialog_delete_all_messages
                        : R.string.dialog_delete_message)
                .setPositiveButton(R.string.dialog_delete_button_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The progress dialog opens only after the user confirms, and
                        // handleMessage closes it on code 13 or 14.
                        if (mDialogCallback != null) {
                            mDialogCallback.onShowProgressDialog(R.string.toast_document_deleting);
                        }
                        DocumentRequest.delFilerRelation(context, DocumentOperationHandler.this, fileBeans);
                    }
                }).setNegativeButton(R.string.dialog_delete_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        dialog.show();
    }

    public static void deleteDownloadInfoAndFile(Context context, List<FileBean> fileBeans) {
        for (FileBean fileBean : fileBeans) {
            // Builds the same URL as emailShare, with an empty filerType, and passes it with the
            // user's document directory to NSMeapDownLoadUtil for each file.
            String url = DocumentOperationHandler.getFileDownloadUrl(
                    context,
                    fileBean.getFileToken(),
                    ""
            );
            // Depends only on the current user, so the same directory is computed again for each
            // file.
            String directory = getDownloadDocumentDirectory(context);
            NSMeapDownLoadUtil.deleteDownLoadInfoByUrl(context, directory, url, null);
        }
    }

    public static String getDownloadDocumentDirectory(Context context) {
        String userId = NSIMService.getInstance(context).getNid();
        // Gives appPath/document/nid/, one folder per user id; a null nid becomes the literal
        // segment "null" through string concatenation.
        return FilePathUtil.getAppPath(context) + "/" + "document" + "/" + userId + "/";
    }

    // create folder
    public void createFolder(final Context context, final String parentId) {
        // When offline, the create-folder dialog is not shown.
        if (!NSMeapNetWorkUtil.isNetworkConnected(context)) {
            if (mDialogCallback != null) {
                mDialogCallback.onShowInfoDialog(R.string.network_unavailable);
            }
            return;
        }
        // Unlike rename, onVerify here sends the create request itself and onClick does nothing.
        // The outcome comes back through handleMessage codes 5 and 6.
        mTextInputVerifyDialog.setCustomTitle(R.string.dialog_new_folder_title)
                .setText("")
                .setHint(R.string.dialog_new_folder_hint)
                .setMaxInputLength(64)
                .setPositiveButton(R.string.button_document_save, new TextInputVerifyDialog.OnVerifyClickListener() {
                    @Override
                    public void onVerify(String text) {
                        DocumentRequest.createNewFolder(context, DocumentOperationHandler.this, text, parentId);
                    }

                    @Override
                    public void onClick(String text) {

                    }
                })
                .setNegativeButton(R.string.button_document_cancel, new TextInputVerifyDialog.OnClickListener() {
                    @Override
                    public void onClick(String text) {

                    }
                });

        mTextInputVerifyDialog.show();
    }

    /**
     * Successful callback for created folder.<br>
     */
    private void handleCreateFolderSuccess() {
        // Only marks the shared dialog as verified; code 5 opens no success dialog.
        setTextVerifySuccess();
    }

    /**
     * Failed callback for created folder.
     */
    private void handleCreateFolderFailure(Message msg) {
        if (msg.obj != null) {
            // Server code 1203 keeps the user in the input dialog with the name-exists error.
            // Other server errors show a failure dialog. A non-exception or null obj is only
            // logged.
            if (msg.obj instanceof NSMeapHttpServerErrorException) {
                NSMeapHttpServerErrorException exception = (NSMeapHttpServerErrorException) msg.obj;
                // 1203: a folder with this name already exists
                if (exception.serverCode == 1203) {
                    setTextVerifyFailure(RmadApplication.getAppContext().getString(R.string.dialog_new_name_exists));
                } else {
                    if (mDialogCallback != null) {
                        mDialogCallback.onShowFailDialog(R.string.dialog_new_folder_failure);
                    }
                }
            } else {
                NSMeapLogger.e("Create folder msg.obj is not error exception." + msg.obj);
            }
        } else {
            NSMeapLogger.e("Create folder msg.obj is null.");
        }
    }

    // Save
    public void save(Context context, List<FileBean> fileBeans) {
        if (!NSMeapNetWorkUtil.isNetworkConnected(context)) {
            if (mDialogCallback != null) {
                mDialogCallback.onShowInfoDialog(R.string.network_unavailable);
            }
            return;
        }
        // Only sends the batch name check, with an empty destination id; the save request itself
        // is sent by doSave.
        DocumentRequest.checkFilerRelationByNames(context, this, "", fileBeans);
    }

    public void doSave(Context context, List<FileBean> fileBeans) {
        // Passes null for newNames.
        doSave(context, fileBeans, null);
    }

    public void doSave(Context context, List<FileBean> fileBeans, List<String> newNames) {
        // handleMessage closes this progress dialog on code 15 or 16 and shows the matching result
        // dialog.
        if (mDialogCallback != null) {
            mDialogCallback.onShowProgressDialog(R.string.toast_document_saving);
        }
        DocumentRequest.saveMyFiler(context, this, fileBeans, newNames, "");
    }

    // Move
    public void move(Context context, List<FileBean> fileBeans, String destId) {
        if (!NSMeapNetWorkUtil.isNetworkConnected(context)) {
            if (mDialogCallback != null) {
                mDialogCallback.onShowInfoDialog(R.string.network_unavailable);
            }
            return;
        }
        // Uses the same two steps as save: this only checks names against destId, and doMove sends
        // the move.
        DocumentRequest.checkFilerRelationByNames(context, this, destId, fileBeans);
    }

    public void doMove(Context context, List<FileBean> fileBeans, List<String> newNames, boolean force, String destId) {
        // force and newNames go unchanged to DocumentRequest. handleMessage closes this progress
        // dialog on code 37 or 38.
        if (mDialogCallback != null) {
            mDialogCallback.onShowProgressDialog(R.string.toast_document_moving);
        }
        DocumentRequest.moveFoldersAndFiles(context, this, fileBeans, newNames, force, destId);
    }

    public void getFileBeanById(Context context, String fileId) {
        // Like getSharedUsersByFileBean, this only wraps a DocumentRequest call with this handler,
        // with no network check or dialog.
        DocumentRequest.getFilerRelationById(context, this, fileId);
    }

    public void getSharedUsersByFileBean(Context context, int offset, int size, FileBean fileBean) {
        DocumentRequest.getSharedUsersByFileBean(context, this, offset, size, fileBean);
    }

    /**
     * Get the ids whose status in the message's result is not OK
     */
    public static List<String> getFailedIdsFromMessage(Message msg) {
        // Never returns null. An obj that is not a response, a null response bean or an empty
        // result all give an empty list.
        List<String> failedIds = new ArrayList<>();
        if (msg.obj instanceof NSMeapHttpResponse) {
            NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
            DataBean dataBean = httpResponse.getBody().getResponseBean();
            if (dataBean != null) {
                // Parses result as a JSON array of objects with id and status. For example,
                // [{"id":"a","status":"OK"},{"id":"b","status":"fail"}] gives [b], because OK is
                // compared case-insensitively.
                String result = (String)dataBean.getEndpointValue("result");
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            if (!"OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                                String failedId = jsonObject.getString("id");
                                failedIds.add(failedId);
                            }
                        }
                    } catch (JSONException e) {
                        // A missing id or status, or an array that does not parse, throws
                        // JSONException. That ends the loop, so the ids collected so far are
                        // returned.
                        NSMeapLogger.e("getFailedIdsFromMessage", e.getMessage());
                    }
                }
            } else {
                NSMeapLogger.i("getFailedIdsFromMessage, dataBean is null.");
            }
        }
        return failedIds;
    }
}
