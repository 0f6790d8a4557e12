/*
 * Robolectric test of the file explorer. It fills a folder on external storage and opens the
 * explorer on it, then checks the default order. Next it changes the sort settings in shared
 * preferences and relists. Last, it cancels a folder listing from its progress dialog while the
 * background task is held back. The helpers build folders from short name:size specs and read
 * names from the list adapter.
 */
package com.alritro.rmad.sdks;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.rmad.Screens;
import com.obvivex.fileexplorer.BaseFileListActivity;
import com.obvivex.fileexplorer.R;
import com.obvivex.fileexplorer.model.FileListEntry;
import com.obvivex.fileexplorer.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The file explorer: a folder's files listed and sorted as its settings say; a listing cancelled. */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerTest {

    /**
     * Each spec is either a folder ending in a slash or name:size, which writes that many zero
     * bytes. For example, a.doc:10 becomes a 10-byte file. A file spec without a colon throws.
     */
    private static File folder(String name, String... files) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        for (String f : files) {
            if (f.endsWith("/")) {
                new File(dir, f).mkdirs();
            } else {
                String[] nameSize = f.split(":");
                Files.write(new File(dir, nameSize[0]).toPath(), new byte[Integer.parseInt(nameSize[1])]);
            }
        }
        return dir;
    }

    /**
     * Reads the adapter's items rather than laid-out child views, so rows off screen are counted
     * too.
     */
    private static List<String> shown(BaseFileListActivity explorer) {
        ListView list = (ListView) explorer.findViewById(R.id.lv_explorer);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FileListEntry) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void listsSortsAndCancels() throws Exception {
        File reports = folder("reports", "b.txt:3", "a.doc:10", "docs/", "C.pdf:5");
        BaseFileListActivity explorer = Screens.start(new Intent(RuntimeEnvironment.getApplication(),
                BaseFileListActivity.class).putExtra(BaseFileListActivity.EXTRA_PATH, reports.getPath()));
        // Listing runs in the background, so the test waits until all four entries are in the
        // adapter.
        assertTrue(Screens.waitFor(() -> shown(explorer).size() == 4));
        // C.pdf coming after b.txt shows that names are compared ignoring case, since a plain
        // comparison would put uppercase C before any lowercase letter.
        assertEquals("folders first, then by name", Arrays.asList("docs", "a.doc", "b.txt", "C.pdf"), shown(explorer));
        ListView list = (ListView) explorer.findViewById(R.id.lv_explorer);
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("a.doc", ((TextView) row.findViewById(R.id.explorer_resName)).getText().toString());

        explorer.getSharedPreferences("fileexplorer", 0).edit().putString(PreferenceHelper.KEY_SORT_FIELD, "SIZE")
                .putInt(PreferenceHelper.KEY_SORT_DIR, -1).commit();
        explorer.listContents(reports);
        assertTrue(Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // The folder stays first; the files follow by size, a.doc 10, C.pdf 5, b.txt 3.
        assertEquals("largest first", Arrays.asList("docs", "a.doc", "C.pdf", "b.txt"), shown(explorer));

        // a folder tapped is listed, but its listing is cancelled from the progress dialog while it runs: the list stays
        List<Runnable> running = new ArrayList<>();
        // Task runnables are collected instead of run, so the listing is still pending when its
        // progress dialog is cancelled.
        ShadowPausedAsyncTask.overrideExecutor(running::add);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().cancel();
        Screens.idle();
        // The held tasks run only after the cancel; the current folder and the list must stay as
        // they were, and a cancel toast is shown.
        running.forEach(Runnable::run);
        Screens.idle();
        assertEquals(reports, explorer.getCurrentDir());
        assertEquals(Arrays.asList("docs", "a.doc", "C.pdf", "b.txt"), shown(explorer));
        assertEquals(explorer.getString(android.R.string.cancel), ShadowToast.getTextOfLatestToast());
    }
}
