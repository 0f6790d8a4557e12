/*
 * Renders one page into a bitmap and writes it as a full-quality PNG in the app's external
 * Downloads directory. It then hands the file to FileDownloadTask's saved step along with the open
 * flag; the file is null when rendering or writing failed. The cancelled flag is read only once,
 * at the start of execute, so a cancel stops the work only if it comes before execute runs.
 */
package com.belrazo.binder.ui.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.BinderPageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a page, drawn with its annotations, as a picture in the Downloads folder; with open set,
 * the picture is then opened in another app.
 */
public class PageDownloadTask {

    private final Context context;
    private final PageElementsDataProvider dataProvider;
    private final BinderPage page;
    private boolean cancelled;

    public PageDownloadTask(Context context, PageElementsDataProvider dataProvider, BinderPage page) {
        // Only the application context is kept, not the context the caller passed in.
        this.context = context.getApplicationContext();
        this.dataProvider = dataProvider;
        this.page = page;
    }

    public void execute(boolean open) {
        if (cancelled) {
            return;
        }
        File file = null;
        Bitmap bitmap = BinderPageUtil.renderPage(dataProvider, page, true);
        if (bitmap != null) {
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // Wrapping the page name in a File and keeping only getName() drops any directory
            // part, so the PNG always lands directly in the Downloads directory; for example a
            // page name "a/b" gives b.png.
            file = new File(dir, new File(BinderPageUtil.getPageName(page) + ".png").getName());
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // A failed write sends null on to saved instead of the partly written file.
                file = null;
            }
        }
        new FileDownloadTask(context, null).saved(file, open);
    }

    public void cancel(boolean mayInterrupt) {
        cancelled = true;
    }
}
