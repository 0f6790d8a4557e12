/*
 * Preference that clears cached files after the user confirms. The positive button runs cleanCache
 * synchronously in the dialog click: it deletes the organization and target file paths from
 * UcManager and, only when no download thread is registered, also removes finished-download
 * records from the download database and deletes the default download directory. It then shows a
 * success notice that closes after one second and notifies the optional OnCleanCacheListener.
 */
package com.alritro.nest.setting.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import com.alritro.UcManager;
import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.nest.market.service.NSMeapDownloadThreadManager;
import com.alritro.nest.market.utils.FileSafeDelete;
import com.alritro.nest.view.SimpleHintDialog;
import com.alritro.rmad.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CleanCachePreference extends BasicPreference implements
        DialogInterface.OnClickListener {

    /**
     * Progress dialog shown and closed within the same cleanCache call.
     */
    private Dialog mCleaningDialog;

    private OnCleanCacheListener mCleanCacheListener;

    public void setCleanCacheListener(OnCleanCacheListener listener) {
        mCleanCacheListener = listener;
    }

    public CleanCachePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CleanCachePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CleanCachePreference(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
        super.onClick();
        showCleanCacheDialog();
    }

    private void showCleanCacheDialog() {
        createAlertDialog(getContext(), R.string.clean_cache_dialog_msg)
                .setPositiveButton(R.string.dialog_button_continue, this)
                .setNegativeButton(R.string.cancel, this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                cleanCache();
                break;
            default:
                break;
        }
    }

    private void cleanCache() {
        mCleaningDialog = SimpleHintDialog.showProgressDialog(getContext(), R.string.cache_cleaning);
        String contactFilePath = UcManager.getInstance(getContext()).getOrganizationFilePath();
        String filePath = UcManager.getInstance(getContext()).getTargetFilePath();
        String downPath = FilePathUtil.getDefaultDownLoadPath(getContext());
        List<File> files = new ArrayList<File>();
        files.add(new File(contactFilePath));
        files.add(new File(filePath));
        // With even one entry in the shared download-thread map, the database rows and download
        // directory are left alone and only the two UcManager paths are cleared.
        if (NSMeapDownloadThreadManager.mDownLoadThreads.size() < 1) {
            NSMeapDownloadHelper mInstance = NSMeapDownloadHelper.getInstance(getContext(), FilePathUtil.getDefaultDataBasePath(getContext()));
            try {
                // Removes only rows whose m_state equals the SUCCESS value, passed as a bound
                // argument; rows in any other state remain.
                String sql = "delete from DownloadInfo  where m_state = ? ";
                Object[] bindArgs = new Object[]{DataTransferThread.State.SUCCESS.value()};
                mInstance.getWritableDatabase().execSQL(sql, bindArgs);
                FileSafeDelete.deleteFile(new File(downPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != mCleaningDialog) {
            mCleaningDialog.dismiss();
        }
        NSMeapFileUtil.delete(files);
        displayAutoDismissDialog(SimpleHintDialog.showSuccessDialog(getContext(),
                R.string.toast_clean_cache_success));

        // Called on each run that reaches this point, whether or not the database step failed.
        if (mCleanCacheListener != null) {
            mCleanCacheListener.onCacheCleanSuccess();
        }
    }

    public interface OnCleanCacheListener {
        void onCacheCleanSuccess();
    }
}
