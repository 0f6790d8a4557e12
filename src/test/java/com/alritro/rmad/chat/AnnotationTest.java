/*
 * Drives the pager's annotation tools under Robolectric and checks each result from the other
 * member's side. Each test uses openPicture, which has the peer lisi post a 300 x 200 PNG into a
 * one-to-one conversation, opens it from the Files tab, and lays the pager window out at 600 x
 * 800. Touches go straight to the image page found in the view tree, and toolbar buttons are
 * clicked by id. Outcomes are read back as SVG tags through lisi's own chat core, or from the
 * page's drawer layer. The fields lisi, board and viewer are filled by openPicture, so shapes and
 * closeViewer rely on it having run.
 */
package com.alritro.rmad.chat;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.pageview.PagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Annotations: a picture opened from the Files tab shows in the pager; a free line and a
 * rectangle drawn on it, undone and redone, each reach the other member's engine as the page's elements.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationTest {

    private StubServer server;
    /**
     * Set by openPicture; shapes lists elements through this peer's core, so a test must open the
     * picture before calling it.
     */
    private ChatPeer lisi;
    private String board;
    private ActivityController<PagerActivity> viewer;

    @Before
    public void setUp() throws Exception {
        // A fresh server state for every test, so elements drawn by one test never show up in the
        // next test's element lists.
        server = StubServer.reset();
    }

    /** lisi's 300 x 200 picture, opened from the conversation's Files tab in the pager; the pager screen. */
    private Activity openPicture() throws Exception {
        MainActivity main = ChatSession.signIn();
        lisi = ChatPeer.signIn(server, "lisi");
        // Every element check later lists the pages of this board, the conversation between lisi
        // and the signed-in user.
        board = lisi.startConversation(Session.user());
        File png = File.createTempFile("picture", ".png");
        // A blank RGB image; the test only relies on its size, waiting later for a background
        // bitmap 300 pixels wide.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        lisi.addImage(board, "picture.png", png.getAbsolutePath());
        ChatDetailsActivity chat = ConversationTest.open(main, board);
        FilesFragment files = FilesTabTest.filesTab(chat);
        // row gives a negative index while the file is not listed yet, so the tap waits until it
        // is.
        assertTrue(Screens.waitFor(() -> FilesTabTest.row(files, "picture.png") >= 0));
        FilesTabTest.tap(files, "picture.png", false);
        viewer = PagerTest.open(chat);
        View root = viewer.get().getWindow().getDecorView();
        // An exact 600 x 800 measure and layout gives the page a real size, so the screen points
        // passed to stroke and to the double tap fall inside it.
        root.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 600, 800);
        return viewer.get();
    }

    @After
    public void closeViewer() {
        // viewer stays null when a test fails before the pager opens, and then there is nothing to
        // close.
        if (viewer != null) {
            viewer.pause().stop().destroy();
        }
    }

    /**
     * Depth-first search that returns the first image page in pre-order, or null; the instanceof
     * test in the loop condition keeps the loop from running on leaf views.
     */
    static ImagePageContainer page(View v) {
        if (v instanceof ImagePageContainer) {
            return (ImagePageContainer) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ImagePageContainer found = page(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger drawn on the page through the given points. */
    static void stroke(View page, float... xy) {
        // xy holds x, y pairs, so its length must be even. All events share the down time t, and
        // event i is stamped t + i. With six floats you get DOWN at t, MOVE at t + 2 and UP at t +
        // 4; with four floats, DOWN then UP with no MOVE.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
        // Lets queued work run, so the effects of the touches are in place before the caller
        // asserts.
        Screens.idle();
    }

    static void click(Activity activity, int id) {
        View button = activity.findViewById(id);
        // The message names the button's resource entry, so a missing button shows which one it
        // was.
        assertNotNull("button " + activity.getResources().getResourceEntryName(id), button);
        button.performClick();
        Screens.idle();
    }

    /**
     * True only when lisi's list has exactly as many elements as tags, in the same order, each
     * starting with "<tag ". The trailing space keeps "rect" from matching a longer tag name. With
     * no tags, it is true only for an empty list.
     */
    private boolean shapes(String... tags) {
        List<String> elements = lisi.elements(board);
        if (elements.size() != tags.length) {
            return false;
        }
        for (int i = 0; i < tags.length; i++) {
            if (!elements.get(i).startsWith("<" + tags[i] + " ")) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void aFreeLineAndARectangleAreDrawnUndoneAndRedone() throws Exception {
        Activity pager = openPicture();
        ImagePageContainer page = page(pager.getWindow().getDecorView());
        assertNotNull("the picture opens in an image page", page);
        // Drawing waits until the background bitmap exists and is 300 wide, the width of the
        // picture lisi sent.
        assertTrue("the page shows the picture", Screens.waitFor(() ->
                page.getAnnotationView().getBackgroundLayer().getBitmap() != null
                        && page.getAnnotationView().getBackgroundLayer().getBitmap().getWidth() == 300));

        // Annotation mode has to be entered and a tool picked before a stroke draws anything.
        click(pager, R.id.page_annotation);
        click(pager, R.id.btn_tool_pen);
        stroke(page, 100, 300, 150, 320, 200, 350);
        assertTrue("lisi sees the free line", Screens.waitFor(() -> shapes("polyline")));
        click(pager, R.id.btn_tool_rect);
        stroke(page, 100, 300, 200, 400);
        assertTrue("lisi sees the rectangle", Screens.waitFor(() -> shapes("polyline", "rect")));

        click(pager, R.id.btn_undo);
        assertTrue("undo takes the rectangle away", Screens.waitFor(() -> shapes("polyline")));
        // Undo also removes the rectangle from the local drawer layer, leaving one id; after redo
        // there are two again.
        assertEquals(1, page.getAnnotationView().getDrawerLayer().getIds().size());
        click(pager, R.id.btn_redo);
        assertTrue("redo makes it again", Screens.waitFor(() -> shapes("polyline", "rect")));
        assertEquals(2, page.getAnnotationView().getDrawerLayer().getIds().size());
    }

    /** A tap draws nothing; a stroke after an undo drops what was undone; the eraser deletes; after Done a stroke draws nothing. */
    @Test
    public void aTapDrawsNothingAndANewStrokeDropsWhatWasUndone() throws Exception {
        Activity pager = openPicture();
        ImagePageContainer page = page(pager.getWindow().getDecorView());
        click(pager, R.id.page_annotation);
        click(pager, R.id.btn_tool_pen);
        // Down and up at the same point count as a tap. They make no element and no undo entry,
        // which the next two checks read at once without waiting.
        stroke(page, 100, 300, 100, 300);
        assertTrue(lisi.elements(board).isEmpty());
        assertFalse("nothing to undo", pager.findViewById(R.id.btn_undo).isEnabled());

        stroke(page, 100, 300, 200, 350);
        assertTrue(Screens.waitFor(() -> shapes("polyline")));
        click(pager, R.id.btn_undo);
        assertTrue(Screens.waitFor(() -> shapes()));
        assertTrue("the line can be redone", pager.findViewById(R.id.btn_redo).isEnabled());
        // A new stroke after an undo clears the redo history, so the redo click that follows
        // changes nothing and the count stays at 1.
        stroke(page, 300, 300, 400, 500);
        assertTrue(Screens.waitFor(() -> shapes("polyline")));
        assertFalse("the undone line can no longer be redone", pager.findViewById(R.id.btn_redo).isEnabled());
        click(pager, R.id.btn_redo);
        assertEquals(1, lisi.elements(board).size());

        click(pager, R.id.btn_tool_eraser);
        // The eraser runs along y = 400. The remaining line, from (300,300) to (400,500), crosses
        // y = 400 at x = 350, the stroke's middle point.
        stroke(page, 50, 400, 350, 400, 550, 400);
        assertTrue("the eraser deletes the line it passes over", Screens.waitFor(() -> shapes()));
        click(pager, R.id.btn_undo);
        assertTrue("undo brings it back", Screens.waitFor(() -> shapes("polyline")));

        click(pager, R.id.btn_done_annotation);
        // After Done the same stroke no longer draws, so the count is still 1 right away.
        stroke(page, 100, 300, 200, 350);
        assertEquals("after Done a stroke moves the page", 1, lisi.elements(board).size());
    }

    /** What the other member draws on the page shows on the open page. */
    @Test
    public void theOtherMembersDrawingShows() throws Exception {
        Activity pager = openPicture();
        ImagePageContainer page = page(pager.getWindow().getDecorView());
        // The tag must come back character for character from the drawer layer, so the check
        // compares it in full.
        String line = "<line x1=\"10\" y1=\"10\" x2=\"90\" y2=\"90\" stroke=\"#FF0000\" stroke-width=\"2\" fill=\"none\"/>";
        lisi.draw(board, line);
        assertTrue(Screens.waitFor(() -> page.getAnnotationView().getDrawerLayer().getIds().size() == 1));
        String id = page.getAnnotationView().getDrawerLayer().getIds().get(0);
        assertEquals(line, page.getAnnotationView().getDrawerLayer().getSvgTag(id));
    }

    /** The text tool: a tap opens a box where it was tapped, the next tap writes what was typed onto the page. */
    @Test
    public void aTextIsWrittenOnThePage() throws Exception {
        Activity pager = openPicture();
        ImagePageContainer page = page(pager.getWindow().getDecorView());
        click(pager, R.id.page_annotation);
        click(pager, R.id.btn_tool_text);
        stroke(page, 100, 300, 100, 300);
        // The text tool's box is the annotation view's focused child after the first tap.
        EditText box = (EditText) page.getAnnotationView().getFocusedChild();
        assertNotNull("a box to type in", box);
        box.setText("Approved");
        // A tap at another point ends typing and writes the text as a <text> element.
        stroke(page, 300, 500, 300, 500);
        assertTrue(Screens.waitFor(() -> shapes("text")));
        assertTrue(lisi.elements(board).get(0).endsWith(">Approved</text>"));
    }

    /** A double tap zooms the page in; what is drawn then keeps its place and size on the page, not on the screen. */
    @Test
    public void aShapeDrawnOnTheZoomedPageIsKeptInPagePoints() throws Exception {
        Activity pager = openPicture();
        ImagePageContainer page = page(pager.getWindow().getDecorView());
        assertTrue(Screens.waitFor(() -> page.getAnnotationView().getBackgroundLayer().getBitmap() != null));
        click(pager, R.id.page_annotation);
        click(pager, R.id.btn_tool_rect);
        stroke(page, 200, 300, 300, 400);
        assertTrue(Screens.waitFor(() -> shapes("rect")));
        click(pager, R.id.btn_done_annotation);

        long t = SystemClock.uptimeMillis();
        // Two DOWN/UP pairs at (300,400), stamped t, t + 60, t + 120 and t + 180, make a double
        // tap.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 60, actions[i], 300, 400, 0));
        }
        Screens.idle();
        assertTrue("the page is zoomed", page.isScaled());
        click(pager, R.id.page_annotation);
        click(pager, R.id.btn_tool_rect);
        stroke(page, 200, 300, 300, 400);
        assertTrue(Screens.waitFor(() -> shapes("rect", "rect")));
        // The first rectangle spans 100 screen pixels at the unzoomed scale. If the double tap
        // doubles the scale, the same stroke covers half as many page points. The tolerance is
        // 0.2.
        assertEquals("the same stroke covers half as much of the zoomed page",
                width(lisi.elements(board).get(0)) / 2, width(lisi.elements(board).get(1)), 0.2);
    }

    private static float width(String rect) {
        // Takes the first width="..." attribute. Only digits and dots match, and the assertion
        // fails with the whole tag as its message when no attribute is found.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("width=\"([0-9.]+)\"").matcher(rect);
        assertTrue(rect, m.find());
        return Float.parseFloat(m.group(1));
    }
}
