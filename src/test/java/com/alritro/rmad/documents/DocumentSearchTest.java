/*
 * Tests the document search tab. search() logs in and opens DocumentActivity, then taps the shown
 * tab's title icon to start SearchTabActivity. It types a keyword and fires the keyboard's search
 * action. One test expects both matching documents and opens one in
 * DownloadSingleDocumentActivity; the other expects a blank keyword to give only a prompt toast.
 */
package com.alritro.rmad.documents;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alritro.nest.document.activity.DownloadSingleDocumentActivity;
import com.alritro.nest.document.activity.DocumentActivity;
import com.alritro.nest.search.activity.SearchTabActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The document tabs' search icon opens the document search tab, which finds documents on the server. */
@RunWith(RobolectricTestRunner.class)
public class DocumentSearchTest {

    @Before
    public void setUp() {
        StubServer.reset();
    }

    private static SearchTabActivity search(String keyword) throws Exception {
        DocFlow.login();
        // DocumentActivity is started directly; waiting for a personal document confirms that its
        // first tab has loaded before the title icon is tapped.
        DocumentActivity p = Screens.start(new Intent(RuntimeEnvironment.getApplication(), DocumentActivity.class));
        DocFlow.waitShows(p, "周报.txt");
        DocFlow.shown(p).findViewById(R.id.title_right_layout).performClick();
        SearchTabActivity tab = DocFlow.open(p, SearchTabActivity.class);
        EditText text = tab.findViewById(R.id.edittext_search);
        // Marking the field as the activity's focused view before the editor action, as when the
        // keyboard is on it.
        Shadows.shadowOf(tab).setCurrentFocus(text);
        text.setText(keyword);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return tab;
    }

    @Test
    public void findsMyOwnAndSharedDocumentsAndOpensOne() throws Exception {
        SearchTabActivity tab = search("季度");
        assertTrue(Screens.waitFor(() -> tab.findViewById(R.id.listview_search_result) != null));
        AdapterView<?> list = DocFlow.list(tab, R.id.listview_search_result);
        assertTrue(Screens.waitFor(() -> DocFlow.names(list).size() == 2));
        // Compared as sets, since the order of results is not checked.
        assertEquals(new HashSet<>(Arrays.asList("季度计划.pdf", "季度总结.xlsx")), new HashSet<>(DocFlow.names(list)));

        // The row view is passed as null; the position locates the tapped document.
        list.performItemClick(null, DocFlow.position(list, "季度计划.pdf"), 0);
        DownloadSingleDocumentActivity one = DocFlow.open(tab, DownloadSingleDocumentActivity.class);
        DocFlow.waitShows(one, "季度计划.pdf");
    }

    @Test
    public void anEmptyKeywordAsksForOne() throws Exception {
        SearchTabActivity tab = search("  ");
        Screens.idle();
        assertEquals("请输入要搜索的文档", ShadowToast.getTextOfLatestToast());
        // A blank keyword must not request any next screen.
        assertNull(Screens.next(tab));
    }
}
