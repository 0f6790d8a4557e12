/*
 * Robolectric tests of the page viewer's action panel and of notes in a conversation. openPicture
 * signs in, has a peer start a conversation and add a picture, opens it from the Files tab and
 * returns the viewer's pager fragment. The viewer is kept in a field so that @After can close it.
 * click presses a view in the pager and lets the main looper finish the queued work, and shown
 * reads a view's visibility. Together they check the tray's tool selection, the tools screen, the
 * panel's idle hiding and the colour each tool draws in. The peer's side of the conversation
 * (elements, pages, note text, note lock) shows what the app sent to the server.
 */
package com.alritro.rmad.chat;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.PagerFragmentImpl;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsFragment;
import com.belrazo.binder.ui.util.UIDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The page viewer's action panel: the annotation tray gives the page the tool chosen in it and starts
 * again with the last one; the tools screen behind "More" chooses the tray's tools; the panel, left idle, hides.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionPanelTest {

    /**
     * The stub server for this test; the peer signs in against it.
     */
    private StubServer server;
    /**
     * Set only when a test opens the viewer, so closeViewer knows whether there is an activity to
     * take down.
     */
    private ActivityController<PagerActivity> viewer;
    /**
     * A second member of the conversation; the tests read through this peer what the app sent.
     */
    private ChatPeer lisi;
    /**
     * The id of the conversation the peer started, used for every peer call.
     */
    private String board;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    @After
    public void closeViewer() {
        if (viewer != null) {
            // The activity is taken through pause, stop and destroy in that order, the order the
            // lifecycle requires.
            viewer.pause().stop().destroy();
        }
    }

    /** lisi's picture, opened from the conversation's Files tab: the viewer. */
    private PagerFragmentImpl openPicture() throws Exception {
        MainActivity main = ChatSession.signIn();
        lisi = ChatPeer.signIn(server, "lisi");
        board = lisi.startConversation(Session.user());
        lisi.addImage(board, "picture.png", PagerTest.picture());
        ChatDetailsActivity chat = ConversationTest.open(main, board);
        FilesFragment files = FilesTabTest.filesTab(chat);
        // The picture reaches the Files tab only after the peer's upload arrives, so the test
        // waits for its row.
        assertTrue(Screens.waitFor(() -> FilesTabTest.row(files, "picture.png") >= 0));
        FilesTabTest.tap(files, "picture.png", false);
        viewer = PagerTest.open(chat);
        PagerFragmentImpl pager = PagerTest.viewerOf(viewer);
        // The page fragment is created later, so the wait gives the viewer time to show the first
        // page.
        assertTrue("the page shows", Screens.waitFor(() -> pager.getPrimaryFragment() != null));
        return pager;
    }

    /**
     * Idling after the click lets the panel's posted updates run before the caller checks
     * visibility or tools.
     */
    private static void click(PagerFragmentImpl pager, int id) {
        pager.getView().findViewById(id).performClick();
        Screens.idle();
    }

    private static int shown(PagerFragmentImpl pager, int id) {
        return pager.getView().findViewById(id).getVisibility();
    }

    @Test
    public void theTrayGivesThePageItsToolAndStartsAgainWithTheLast() throws Exception {
        PagerFragmentImpl pager = openPicture();
        RadioGroup tools = (RadioGroup) pager.getView().findViewById(R.id.rg_annotation_tools);

        // Opening the tray hides the main toolbar and puts the page into editing with the pen,
        // which draws Points.
        click(pager, R.id.page_annotation);
        assertEquals("the tray takes the toolbar's place", View.VISIBLE, shown(pager, R.id.annotation_tray));
        assertEquals(View.GONE, shown(pager, R.id.main_toolbar));
        assertEquals("the pen first", R.id.btn_tool_pen, tools.getCheckedRadioButtonId());
        assertTrue(pager.getPrimaryFragment().isEditing());
        assertEquals(ShapeDrawStyle.Points, pager.getPrimaryFragment().getCurrentAnnotationTool());

        // Choosing Rect in the tray changes the page's current tool straight away.
        click(pager, R.id.btn_tool_rect);
        assertEquals(ShapeDrawStyle.Rect, pager.getPrimaryFragment().getCurrentAnnotationTool());

        click(pager, R.id.btn_done_annotation);
        assertEquals(View.GONE, shown(pager, R.id.annotation_tray));
        assertEquals(View.VISIBLE, shown(pager, R.id.main_toolbar));
        assertFalse(pager.getPrimaryFragment().isEditing());

        // The tray reopens with Rect, the tool chosen before it was closed, not with the pen.
        click(pager, R.id.page_annotation);
        assertEquals("the last tool again", R.id.btn_tool_rect, tools.getCheckedRadioButtonId());
        assertEquals(ShapeDrawStyle.Rect, pager.getPrimaryFragment().getCurrentAnnotationTool());
    }

    @Test
    public void theToolsScreenChoosesTheTraysTools() throws Exception {
        PagerFragmentImpl pager = openPicture();
        click(pager, R.id.page_annotation);
        click(pager, R.id.btn_more_tools);
        // The More button starts a generic host activity, and the intent's fragment-class extra
        // names the tools fragment it shows.
        Intent more = Screens.next(pager.getActivity());
        assertEquals(ToolsFragment.class.getName(), more.getStringExtra(UIDevice.KEY_FRAGMENT_CLASS));
        FragmentActivity screen = Screens.start(more);
        // The host's first fragment's view is the list of checkboxes, one per tool.
        ViewGroup boxes = (ViewGroup) screen.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("every tool, each offered", 8, boxes.getChildCount());
        CheckBox pen = (CheckBox) boxes.getChildAt(0);
        assertEquals(screen.getString(R.string.Pen), pen.getText().toString());
        assertTrue(pen.isChecked());

        // Unchecking the pen takes effect in the open tray at once: the pen button is hidden and
        // the highlighter is still shown.
        pen.performClick();
        Screens.idle();
        assertEquals("the tray no longer offers the pen", View.GONE, shown(pager, R.id.btn_tool_pen));
        assertEquals(View.VISIBLE, shown(pager, R.id.btn_tool_highlight));

        click(pager, R.id.btn_done_annotation);
        // When the tray is reopened, its first offered tool is now Highlight, because the pen is
        // no longer offered.
        click(pager, R.id.page_annotation);
        assertEquals("the first tool still offered", ShapeDrawStyle.Highlight,
                pager.getPrimaryFragment().getCurrentAnnotationTool());
    }

    @Test
    public void theIdlePanelHidesButNotWhileAnnotating() throws Exception {
        PagerFragmentImpl pager = openPicture();
        pager.showActionPanel();
        // Advancing the main looper clock by five seconds runs the panel's delayed hide.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("left idle, the panel hides", View.GONE, shown(pager, R.id.title_bar));
        assertEquals(View.GONE, shown(pager, R.id.main_toolbar));

        pager.showActionPanel();
        click(pager, R.id.page_annotation);
        // Time advances the same way, but while the annotation tray is open the tray stays
        // visible.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("the tray stays", View.VISIBLE, shown(pager, R.id.annotation_tray));
    }

    /** Each tool draws in its own colour; one picked stays with the tool it was picked for (all shapes share one). */
    @Test
    public void aPickedColourStaysWithItsTool() throws Exception {
        PagerFragmentImpl pager = openPicture();
        View root = pager.getActivity().getWindow().getDecorView();
        // Gives the window an exact 600 by 800 size so that the page has real dimensions before
        // strokes are drawn on it.
        root.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 600, 800);
        ImagePageContainer page = AnnotationTest.page(root);
        // Strokes are drawn over the page's background layer, which is ready only once its bitmap
        // has loaded.
        assertTrue(Screens.waitFor(() -> page.getAnnotationView().getBackgroundLayer().getBitmap() != null));

        click(pager, R.id.page_annotation);
        click(pager, R.id.btn_tool_rect);
        ((ViewGroup) pager.getView().findViewById(R.id.color_bar)).getChildAt(2).performClick();
        AnnotationTest.stroke(page, 100, 300, 200, 400);
        click(pager, R.id.btn_tool_pen);
        AnnotationTest.stroke(page, 100, 300, 150, 320, 200, 350);
        click(pager, R.id.btn_tool_line);
        AnnotationTest.stroke(page, 100, 300, 200, 400);
        // Each stroke reaches the peer as a separate element; the test waits until all three have
        // arrived before checking them.
        assertTrue(Screens.waitFor(() -> lisi.elements(board).size() == 3));
        List<String> drawn = lisi.elements(board);
        // Elements arrive in drawing order: rectangle, pen, line. The line was never given a
        // colour, so its stroke shows that the shapes share one.
        assertTrue("the rectangle in the colour picked: " + drawn, drawn.get(0).contains("stroke=\"#FF0000\""));
        assertTrue("the pen in its own", drawn.get(1).contains("stroke=\"#0066DE\""));
        assertTrue("the line in the shapes' colour", drawn.get(2).contains("stroke=\"#FF0000\""));
    }

    /**
     * The editor's first fragment's view is itself the text field.
     */
    private static EditText editorText(FragmentActivity editor) {
        return (EditText) editor.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** The add-file panel's Note saves a note; the viewer's edit opens it with its text, one member at a time. */
    @Test
    public void aNoteIsWrittenAndEditedByOneMemberAtATime() throws Exception {
        MainActivity main = ChatSession.signIn();
        lisi = ChatPeer.signIn(server, "lisi");
        board = lisi.startConversation(Session.user());
        ChatDetailsActivity chat = ConversationTest.open(main, board);
        chat.findViewById(R.id.iv_addbutton).performClick();
        Screens.idle();
        // The add button opens the panel of chat buttons, and the one labelled Note is found by
        // its text.
        LocationShareTest.withText(chat.findViewById(R.id.layout_chat_buttons), chat.getString(R.string.Note)).performClick();
        Screens.idle();
        Intent create = Screens.next(chat);
        assertNotNull("the note editor opens", create);
        FragmentActivity editor = Screens.start(create);
        editorText(editor).setText("the plan");
        editor.findViewById(R.id.btn_right_text).performClick();
        assertTrue("lisi gets the note", Screens.waitFor(() -> lisi.pages(board).size() == 1));
        // The peer sees exactly one page, and its leading token marks it as a note page.
        assertTrue("a note page", lisi.pages(board).get(0).startsWith("20 "));
        assertTrue(lisi.noteText(board).contains("the plan"));
        assertTrue("the editor closes", editor.isFinishing());

        FilesFragment files = FilesTabTest.filesTab(chat);
        // The note's file name is taken from the peer's file list, since the app named it.
        String name = lisi.names(board, "", "files").get(0);
        assertTrue(Screens.waitFor(() -> FilesTabTest.row(files, name) >= 0));
        FilesTabTest.tap(files, name, false);
        viewer = PagerTest.open(chat);
        PagerFragmentImpl pager = PagerTest.viewerOf(viewer);
        assertEquals("the note's edit button", View.VISIBLE, shown(pager, R.id.page_annotation));

        // lockNote returns whether the lock was granted; here the peer holds it, so the app must
        // refuse to edit.
        assertTrue("lisi edits it", lisi.lockNote(board, true));
        click(pager, R.id.page_annotation);
        String told = pager.getString(R.string.Another_user_is_editing_this_note);
        assertTrue("he is told", Screens.waitFor(() -> Screens.describeDialog().contains(told)));
        // Instead of an editor, the app shows a dialog saying another user is editing the note.
        assertNull("no editor", Screens.next(pager.getActivity()));
        // The dialog is dismissed so that the next dialog looked up is a new one.
        ShadowDialog.getLatestDialog().dismiss();

        lisi.lockNote(board, false);
        click(pager, R.id.page_annotation);
        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] edit = new Intent[1];
        assertTrue("the editor opens", Screens.waitFor(() -> (edit[0] = Screens.next(pager.getActivity())) != null));
        FragmentActivity note = Screens.start(edit[0]);
        assertEquals("with its text", "the plan", editorText(note).getText().toString());
        // While this member has the note open, the peer's lock request is refused.
        assertFalse("lisi can't edit it meanwhile", lisi.lockNote(board, true));
        editorText(note).setText("the new plan");
        note.findViewById(R.id.btn_right_text).performClick();
        Screens.idle();
        // Robolectric does not return activity results by itself, so the editor's result code and
        // intent are handed to the viewer as they would be on return.
        Shadows.shadowOf(viewer.get()).receiveResult(edit[0], Shadows.shadowOf(note).getResultCode(),
                Shadows.shadowOf(note).getResultIntent());
        assertTrue("lisi reads the new text", Screens.waitFor(() -> lisi.noteText(board).contains("the new plan")));
        // After the save, the app releases the lock, and the peer can take it again.
        assertTrue("and may edit it again", Screens.waitFor(() -> lisi.lockNote(board, true)));
    }
}
