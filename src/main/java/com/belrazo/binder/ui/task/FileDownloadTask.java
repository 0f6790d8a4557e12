/*
 * Wraps one resource download. execute starts it, and on completion the callback copies the file
 * into the app's external Downloads directory, toasts the outcome and, if asked, launches a view
 * intent for the copy. cancel does not reach the download itself; it sets a flag that makes both
 * callbacks do nothing. A failed download and a failed copy end in the same failure toast.
 */
package com.belrazo.binder.ui.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.util.MimeUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Downloads a file's resource through the chat engine and keeps it in the Downloads folder; with
 * open set, the file is then opened in another app.
 */
public class FileDownloadTask {

    private final Context context;
    private final BinderResource resource;
    /**
     * Read only inside the callbacks; once set, neither a result nor an error produces a toast.
     */
    private boolean cancelled;

    public FileDownloadTask(Context context, BinderResource resource) {
        // Keeps the application context, so a late toast or launch does not hold on to the
        // caller's screen.
        this.context = context.getApplicationContext();
        this.resource = resource;
    }

    public void execute(final boolean open) {
        resource.download(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String requestId, long received, long total) {
            }

            @Override
            public void onError(String requestId, int errorCode, String errorDescription) {
                if (!cancelled) {
                    Toast.makeText(context, R.string.Download_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onComplete(String requestId, String filePath) {
                if (!cancelled) {
                    // A null path or a failed copy gives null, which saved reports as a failed
                    // download.
                    saved(copyToDownloads(context, filePath, resource.getName()), open);
                }
            }
        });
    }

    void saved(File file, boolean open) {
        if (file == null) {
            Toast.makeText(context, R.string.Download_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(context, context.getString(R.string.Downloaded_to, file.getPath()), Toast.LENGTH_SHORT).show();
        if (open) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), MimeUtil.getMimeType(file.getName()));
            // NEW_TASK is required because the intent starts from the application context rather
            // than an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With no app able to view this type, the launch exception is swallowed and the file
            // stays where it was copied.
            try {
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                // nothing opens this type; the file stays in Downloads
            }
        }
    }

    static File copyToDownloads(Context context, String path, String name) {
        if (path == null) {
            return null;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Only the last path segment of the name is used, so "docs/b.pdf" is saved as b.pdf in the
        // folder. Without a name, the source file's own name is used.
        File dest = new File(dir, new File(name != null ? name : path).getName());
        try {
            // FileUtils.copyFile overwrites an existing file of the same name; any IOException
            // becomes a null result.
            FileUtils.copyFile(new File(path), dest);
            return dest;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Only sets the flag that both callbacks check.
     */
    public void cancel(boolean mayInterrupt) {
        cancelled = true;
    }
}
