/*
 * Tests DocumentSelectActivity's document picking. pick() builds the activity with EXTRA_MAX_COUNT
 * and waits for the list, and tap() presses a row's item layout. returned() reads the finished
 * activity's result. The tests cover the count text and removal in the dialog of picks. They also
 * cover the maximum, a single allowed pick being replaced, and cancelling, which leaves
 * RESULT_CANCELED and no intent.
 */
package com.alritro.rmad.documents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.alritro.nest.document.activity.DocumentSelectActivity;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Documents picked for a caller in DocumentSelectActivity (started here as a caller would start it
 * for a result; nothing in the program starts it) and its dialog of picks, returned under "file_list".
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentSelectTest {

    @Before
    public void setUp() {
        StubServer.reset();
    }

    /** The picking screen with the personal documents listed, at most max picks (0: no limit). */
    private static DocumentSelectActivity pick(int max) throws Exception {
        // DocFlow.login binds the upload and download services and logs in before the screen is
        // built.
        return pick(DocFlow.login(), max);
    }

    private static DocumentSelectActivity pick(MainAppActivity main, int max) {
        // The maximum travels under EXTRA_MAX_COUNT; the tests pass 0 for no limit.
        Intent intent = new Intent(main, DocumentSelectActivity.class).putExtra(DocumentSelectActivity.EXTRA_MAX_COUNT, max);
        DocumentSelectActivity select = Robolectric.buildActivity(DocumentSelectActivity.class, intent).setup().get();
        // Waiting for the folder name makes sure the personal list has loaded before any tap.
        DocFlow.waitShows(select, "会议纪要");
        return select;
    }

    /** Taps the row of the named document in the list of the given id (the row's item view, as a finger does), scrolled into view. */
    static void tapRow(android.view.View root, int listId, String name) {
        ListView list = (ListView) root.findViewById(listId);
        // Searches the adapter's items rather than the views, so documents below the visible rows
        // are found too.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof FileBean && name.equals(((FileBean) item).getName())) {
                // setSelection scrolls the row into view; after idling, DocFlow.position asserts
                // that it is laid out before its child view is used.
                list.setSelection(i);
                Screens.idle();
                DocFlow.position(list, name);
                // The child index is the adapter position minus the first visible position; e.g.
                // item 7 with first visible 4 is child 3.
                list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.item_layout).performClick();
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("no document " + name);
    }

    private static void tap(Activity select, String name) {
        tapRow(select.getWindow().getDecorView(), R.id.document_list, name);
    }

    /** The names of the documents that the screen handed back to its caller. */
    @SuppressWarnings("unchecked")
    private static List<String> returned(Activity select) {
        // Asserts the screen finished with RESULT_OK before reading the FileBean list stored under
        // "file_list".
        ShadowActivity shadow = Shadows.shadowOf(select);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        List<String> names = new ArrayList<>();
        for (FileBean f : (ArrayList<FileBean>) shadow.getResultIntent().getSerializableExtra("file_list")) {
            names.add(f.getName());
        }
        return names;
    }

    @Test
    public void thePickedDocumentsAreReturnedUnderFileList() throws Exception {
        DocumentSelectActivity select = pick(0);
        tap(select, "周报.txt");
        tap(select, "季度计划.pdf");
        // Without a maximum, the count text takes only the number of picks, here 2.
        assertTrue(DocFlow.shows(select, select.getString(R.string.document_count_text_without_max, 2)));

        select.findViewById(R.id.title_right_text).performClick();
        List<String> names = returned(select);
        assertEquals(2, names.size());
        assertTrue(names.contains("周报.txt") && names.contains("季度计划.pdf"));
    }

    @Test
    public void aPickTakenOutInTheDialogIsNotReturned() throws Exception {
        DocumentSelectActivity select = pick(3);
        tap(select, "周报.txt");
        tap(select, "季度计划.pdf");

        // Tapping the count layout opens the dialog that lists the current picks.
        select.findViewById(R.id.document_count_layout).performClick();
        Screens.idle();
        Dialog dialog = DocFlow.dialog();
        ListView picks = (ListView) dialog.findViewById(R.id.document_select_dialog_list);
        int row = DocFlow.position(picks, "周报.txt");
        // Each pick row has its own clear button; pressing it for one document drops only that
        // pick.
        picks.getChildAt(row - picks.getFirstVisiblePosition()).findViewById(R.id.item_document_clear).performClick();
        Screens.idle();
        // The count text now shows 1 pick out of a maximum of 3.
        assertTrue(Screens.describe(select).toString().contains(select.getString(R.string.document_count_text, 1, 3)));

        select.findViewById(R.id.title_right_text).performClick();
        assertEquals(java.util.Collections.singletonList("季度计划.pdf"), returned(select));
    }

    @Test
    public void picksStopAtTheMaximumAndOneAllowedPickReplacesTheLast() throws Exception {
        MainAppActivity main = DocFlow.login();
        DocumentSelectActivity two = pick(main, 2);
        tap(two, "周报.txt");
        tap(two, "季度计划.pdf");
        // A third pick with a maximum of 2 must not be added.
        tap(two, "团队合影.png");
        two.findViewById(R.id.title_right_text).performClick();
        assertFalse(returned(two).contains("团队合影.png"));

        DocumentSelectActivity one = pick(main, 1);
        tap(one, "周报.txt");
        // With a maximum of 1, the second pick replaces the first rather than being refused.
        tap(one, "团队合影.png");
        one.findViewById(R.id.title_right_text).performClick();
        assertEquals(java.util.Collections.singletonList("团队合影.png"), returned(one));
    }

    @Test
    public void cancelReturnsNothing() throws Exception {
        DocumentSelectActivity select = pick(0);
        tap(select, "周报.txt");
        // This title control cancels: the result stays RESULT_CANCELED and no intent is set.
        select.findViewById(R.id.title_se_right_text).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(select).getResultCode());
        assertNull(Shadows.shadowOf(select).getResultIntent());
    }
}
