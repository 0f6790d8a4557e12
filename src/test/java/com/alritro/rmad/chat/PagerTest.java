/*
 * Each test has peer lisi add images, notes, links or grouped pages to a conversation, then opens
 * the page viewer from the Files tab, a message or a sent video. It drives the viewer's More menu
 * and checks the effects through lisi's view of the server or through the intents the viewer
 * starts. open waits for an intent naming PagerActivity and builds the activity with a controller
 * the caller owns. viewerOf finds the viewer fragment and waits for a page. more finds a menu
 * button by its text, and answer fills and confirms a dialog fragment found by its tag.
 */
package com.alritro.rmad.chat;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.files.FilesFragment;
import com.belrazo.binder.ui.page.media.MediaPageContainer;
import com.belrazo.binder.ui.page.web.WebPageContainer;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.pageview.PagerFragmentImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page viewer: a file of the conversation opens in the pager from the Files tab or from its
 * message (Navigator.navigateToPageView -> PagerActivity -> PagerFragmentImpl); its pages swipe; the More menu
 * rotates, renames, deletes, copies, downloads and shares (its link, or the page itself: open in), each on the chat
 * engine, where the other member sees it.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerTest {

    /**
     * Set again in setUp for each test; ChatPeer.signIn uses it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Resetting before each test keeps pages and files from an earlier test out of the next
        // one.
        server = StubServer.reset();
    }

    /** A small picture of the peer's phone. */
    static String picture() throws Exception {
        // Writes a 40 by 30 RGB PNG, all black, to a new temp file. It is wider than it is high,
        // which the rotation test relies on.
        File f = File.createTempFile("page", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getAbsolutePath();
    }

    /** Starts the viewer the screen opened (closed with destroy() at the end, as the system does). */
    static ActivityController<PagerActivity> open(Activity from) {
        // A lambda can only capture effectively final locals, so the matching intent is kept in
        // this one-slot array.
        Intent[] started = new Intent[1];
        assertTrue("the viewer opens", Screens.waitFor(() -> {
            Intent next = Screens.next(from);
            // Intents for other screens are taken off the queue and ignored; polling goes on until
            // one names PagerActivity.
            if (next != null && next.getComponent() != null
                    && PagerActivity.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        }));
        // setup runs the activity through creation and resume; the caller ends it with pause, stop
        // and destroy.
        ActivityController<PagerActivity> controller = Robolectric.buildActivity(PagerActivity.class, started[0]).setup();
        Screens.idle();
        return controller;
    }

    /** Opens the conversation and, from its files tab, the file of the name in the viewer. */
    static ActivityController<PagerActivity> openFromFilesTab(MainActivity main, String board, String name) throws Exception {
        ChatDetailsActivity chat = ConversationTest.open(main, board);
        // The Files tab helper, row lookup and tap all come from FilesTabTest; the wait holds
        // until the file's row exists.
        FilesFragment files = FilesTabTest.filesTab(chat);
        assertTrue(Screens.waitFor(() -> FilesTabTest.row(files, name) >= 0));
        FilesTabTest.tap(files, name, false);
        return open(chat);
    }

    /** The viewer of the activity, once it shows a page. */
    static PagerFragmentImpl viewerOf(ActivityController<PagerActivity> controller) {
        // The viewer fragment is looked up by PagerFragmentImpl.TAG; a missing fragment fails the
        // assertion below.
        PagerFragmentImpl pager = (PagerFragmentImpl) controller.get().getSupportFragmentManager()
                .findFragmentByTag(PagerFragmentImpl.TAG);
        assertNotNull(pager);
        // Waits until getCurrentPage is non-null, so callers can read the page at once.
        assertTrue("a page shows", Screens.waitFor(() -> pager.getCurrentPage() != null));
        return pager;
    }

    /** The name of the file of the page the viewer shows. */
    static String shownFile(PagerFragmentImpl pager) {
        // Casts the current page to BinderPage and takes the name of its file.
        return ((BinderPage) pager.getCurrentPage()).getFile().getName();
    }

    /** The title the viewer's panel shows. */
    static String title(PagerFragmentImpl pager) {
        return ((TextView) pager.getView().findViewById(R.id.tv_page_title)).getText().toString();
    }

    /** Opens the More menu (an action sheet on a phone); its sheet. */
    static DialogFragment menu(PagerFragmentImpl pager) {
        pager.getView().findViewById(R.id.page_more).performClick();
        Screens.idle();
        // The menu is a DialogFragment added under the tag "action_sheet".
        DialogFragment sheet = (DialogFragment) pager.getFragmentManager().findFragmentByTag("action_sheet");
        assertNotNull("the menu shows", sheet);
        return sheet;
    }

    /** Opens the More menu and picks the entry. */
    static void more(PagerFragmentImpl pager, int entry) {
        // The entry is a string resource id; its localized text is what the button is matched by.
        String text = pager.getString(entry);
        // The search starts from the dialog's content root, so buttons in any nested layout are
        // found.
        Button button = find(menu(pager).getDialog().findViewById(android.R.id.content), text);
        assertNotNull("the menu offers " + text, button);
        button.performClick();
        Screens.idle();
    }

    /** The entries of the menu's sheet, its cancel button last. */
    static List<String> entries(DialogFragment sheet) {
        List<String> out = new ArrayList<>();
        // The Cancel button's parent is taken as the container of all entries. Each of its
        // children is cast to Button and read in child order.
        ViewGroup buttons = (ViewGroup) find(sheet.getDialog().findViewById(android.R.id.content),
                sheet.getString(R.string.Cancel)).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            out.add(((Button) buttons.getChildAt(i)).getText().toString());
        }
        return out;
    }

    private static Button find(View v, String text) {
        // The text must match exactly. The search is depth-first in child order, and the first
        // match wins.
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return (Button) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = find(((ViewGroup) v).getChildAt(i), text);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** Types the text (if any) in the viewer's dialog of the tag and presses its positive button. */
    static void answer(PagerFragmentImpl pager, String tag, String text) {
        DialogFragment[] f = new DialogFragment[1];
        // The assignment inside the condition keeps the fragment found; the wait needs both the
        // fragment and its dialog to exist.
        assertTrue(tag, Screens.waitFor(() -> (f[0] = (DialogFragment) pager.getFragmentManager().findFragmentByTag(tag)) != null
                && f[0].getDialog() != null));
        AlertDialog dialog = (AlertDialog) f[0].getDialog();
        // Null skips typing, for dialogs that only confirm, such as delete and rotate.
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        }
        // Presses the positive button, then idles so the action it starts can run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    @Test
    public void aFileOfTheFilesTabOpensSwipesAndIsRotatedRenamedAndDeleted() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        lisi.addImage(board, "plan.png", picture());
        lisi.addImage(board, "map.png", picture());
        // The first page id is taken as the page of plan.png, the first image added.
        String planPage = lisi.pageIds(board).get(0);

        ActivityController<PagerActivity> viewer = openFromFilesTab(main, board, "plan.png");
        PagerFragmentImpl pager = viewerOf(viewer);
        assertEquals("plan.png", shownFile(pager));
        assertEquals("plan.png", title(pager));

        ViewPager pages = (ViewPager) pager.getView().findViewById(R.id.pager);
        // Both images are pages of the conversation, so the pager holds two.
        assertEquals("the conversation's pages", 2, pages.getAdapter().getCount());
        pages.setCurrentItem(1);
        Screens.idle();
        assertEquals("map.png", title(pager));
        // Swiping back to page 0 makes the menu actions below apply to plan.png.
        pages.setCurrentItem(0);
        Screens.idle();

        more(pager, R.string.Rotate_Page);
        // The server keeps the total rotation, so one turn gives "90" and a second gives "180", 90
        // degrees added per turn.
        assertTrue("lisi sees the page turned", Screens.waitFor(() -> "90".equals(lisi.itemProperty(board, planPage, "rotate"))));
        more(pager, R.string.Rotate_Page);
        assertTrue("a second turn goes on from there", Screens.waitFor(() -> "180".equals(lisi.itemProperty(board, planPage, "rotate"))));

        more(pager, R.string.Rename_File);
        // The new name is typed without an extension; the server then lists it as "route.png".
        answer(pager, "rename_dlg", "route");
        assertTrue("lisi sees the new name, its extension kept",
                Screens.waitFor(() -> lisi.names(board, "", "files").contains("route.png")));
        assertTrue("the title follows", Screens.waitFor(() -> "route.png".equals(title(pager))));

        more(pager, R.string.Delete_File);
        answer(pager, "delete_file_dlg", null);
        assertTrue("lisi no longer has it", Screens.waitFor(() -> !lisi.names(board, "", "files").contains("route.png")));
        // After the delete, the adapter shrinks to one page and the viewer shows map.png.
        assertTrue("the viewer goes on with the other page",
                Screens.waitFor(() -> pages.getAdapter().getCount() == 1 && "map.png".equals(shownFile(pager))));

        more(pager, R.string.Delete_File);
        answer(pager, "delete_file_dlg", null);
        // Deleting the only page left makes the viewer's activity finish.
        assertTrue("with no page left the viewer closes", Screens.waitFor(() -> pager.getActivity().isFinishing()));
        viewer.pause().stop().destroy();
    }

    @Test
    public void aFileMessageOpensItsPageWhichIsCopiedDownloadedAndShared() throws Exception {
        // Write access is granted before sign-in, so Download can save without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        lisi.addImage(board, "plan.png", picture());
        // The group is only a target for the Forward below.
        String group = lisi.createGroup("项目组", Session.user());

        ChatDetailsActivity chat = ConversationTest.open(main, board);
        assertTrue("the message shows", Screens.waitFor(() -> ConversationTest.shows(chat, "plan.png")));
        ListView list = (ListView) chat.findViewById(R.id.lv_chat_content_list);
        TextView message = null;
        // Searches only the rows currently laid out and stops at the first view whose text
        // contains the name.
        for (int i = 0; i < list.getChildCount() && message == null; i++) {
            message = findText(list.getChildAt(i), "plan.png");
        }
        assertNotNull(message);
        message.performClick();
        ActivityController<PagerActivity> viewer = open(chat);
        PagerFragmentImpl pager = viewerOf(viewer);
        assertEquals("plan.png", shownFile(pager));
        FragmentActivity host = pager.getActivity();

        more(pager, R.string.Forward);
        Intent[] chooser = new Intent[1];
        // The assignment inside the condition keeps the chooser intent once the viewer has started
        // one.
        assertTrue("the binder chooser opens", Screens.waitFor(() -> (chooser[0] = Screens.next(host)) != null));
        TodoTabTest.chooseBinder(Screens.start(chooser[0]), group, "the group is offered");
        assertTrue("the group gets the page as a file", Screens.waitFor(() -> lisi.names(group, "", "files").contains("plan.png")));
        // Exactly one page reaches the group, so the forward copied the page along with the file.
        assertEquals("with its page", 1, lisi.pageIds(group).size());

        more(pager, R.string.Download);
        // The download is expected under the file's own name in the app's external Downloads
        // directory.
        File saved = new File(host.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "plan.png");
        assertTrue("the picture is in Downloads", Screens.waitFor(saved::isFile));

        more(pager, R.string.Share);
        // Share offers a choice between sharing and opening in another app; FilesTabTest.choose
        // picks the entry by its text.
        FilesTabTest.choose(pager.getString(R.string.Share));
        Intent shared = chosen(host, "the link goes to the share chooser");
        // The shared text must hold a "/view/" link, and the subject is the file's name.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("/view/"));
        assertEquals("plan.png", shared.getStringExtra(Intent.EXTRA_SUBJECT));

        // or the page itself goes to another app, as a picture
        more(pager, R.string.Share);
        FilesTabTest.choose(pager.getString(R.string.Open_in));
        Intent opened = chosen(host, "the page goes to the open-in chooser");
        // Open in hands the page on as an image with a stream extra.
        assertEquals("image/*", opened.getType());
        assertNotNull(opened.getParcelableExtra(Intent.EXTRA_STREAM));
        viewer.pause().stop().destroy();
    }

    @Test
    public void aTurnedPageGoesToAnotherAppTurned() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        lisi.addImage(board, "plan.png", picture());
        String page = lisi.pageIds(board).get(0);

        ActivityController<PagerActivity> viewer = openFromFilesTab(main, board, "plan.png");
        PagerFragmentImpl pager = viewerOf(viewer);
        more(pager, R.string.Rotate_Page);
        assertTrue(Screens.waitFor(() -> "90".equals(lisi.itemProperty(board, page, "rotate"))));
        more(pager, R.string.Share);
        FilesTabTest.choose(pager.getString(R.string.Open_in));
        Intent opened = chosen(pager.getActivity(), "the page goes to the open-in chooser");
        // Reads back, through the content resolver, the picture handed to the chooser.
        BufferedImage image = ImageIO.read(RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream((Uri) opened.getParcelableExtra(Intent.EXTRA_STREAM)));
        // The picture is 40 wide and 30 high; turned by 90 degrees it becomes 30 by 40, so its
        // height exceeds its width.
        assertTrue("the wide picture, turned a quarter, is high", image.getHeight() > image.getWidth());
        viewer.pause().stop().destroy();
    }

    @Test
    public void aFileOfTwoPagesOpensItsPageGroupWhichJumpsToThePagePicked() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        lisi.addImage(board, "a.png", picture());
        lisi.addImage(board, "b.png", picture());
        List<String> pageIds = lisi.pageIds(board);
        // Both pages are grouped under one file, book.png, so the viewer shows one file of two
        // pages.
        lisi.filePages(board, "book.png", pageIds.get(0), pageIds.get(1));

        ActivityController<PagerActivity> viewer = openFromFilesTab(main, board, "book.png");
        PagerFragmentImpl pager = viewerOf(viewer);
        assertEquals("book.png", shownFile(pager));
        TextView pagination = (TextView) pager.getView().findViewById(R.id.pagination_view);
        // The pagination text must equal the string resource formatted with index 1 and count 2.
        assertEquals(pager.getString(R.string.page_index_of_page_number, 1, 2), pagination.getText().toString());

        pagination.performClick();
        Intent[] group = new Intent[1];
        // Tapping the pagination starts a screen of page previews, taken here from the viewer's
        // activity.
        assertTrue("the page group opens", Screens.waitFor(() -> (group[0] = Screens.next(viewer.get())) != null));
        FragmentActivity stack = Screens.start(group[0]);
        GridView previews = (GridView) stack.findViewById(R.id.multi_pages_container);
        assertTrue("with the file's two pages", Screens.waitFor(() -> previews.getAdapter().getCount() == 2));
        // Position 1 and id 1 select the second preview.
        previews.performItemClick(null, 1, 1);
        Screens.idle();
        // The file name stays book.png while the pagination moves to index 2 of 2.
        assertTrue("the viewer shows the second page", Screens.waitFor(() -> "book.png".equals(shownFile(pager))
                && pager.getString(R.string.page_index_of_page_number, 2, 2).equals(pagination.getText().toString())));
        viewer.pause().stop().destroy();
    }

    @Test
    public void aMemberWhoOnlyViewsCanOnlyForwardAndSeeTheOriginal() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        // The user joins this group as a member who can only view.
        String group = lisi.createViewOnlyGroup("公告", Session.user());
        lisi.addImage(group, "notice.png", picture());

        ActivityController<PagerActivity> viewer = openFromFilesTab(main, group, "notice.png");
        PagerFragmentImpl pager = viewerOf(viewer);
        // The whole list is compared in order, so any extra entry, such as rotate or share, fails
        // it.
        assertEquals("no rotate, rename, delete, download or share", Arrays.asList(pager.getString(R.string.Forward),
                pager.getString(R.string.View_Original_Image), pager.getString(R.string.Cancel)), entries(menu(pager)));
        viewer.pause().stop().destroy();
    }

    @Test
    public void anAnnotatedPageTurnsOnlyOnceTheUserAgrees() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        lisi.addImage(board, "plan.png", picture());
        // Adds a drawn path, so the page now carries an annotation.
        lisi.draw(board, "<path d=\"M0 0L10 10\"/>");
        String page = lisi.pageIds(board).get(0);

        ActivityController<PagerActivity> viewer = openFromFilesTab(main, board, "plan.png");
        PagerFragmentImpl pager = viewerOf(viewer);
        more(pager, R.string.Rotate_Page);
        // Checked at once, before the dialog is answered, so no rotation has reached the server
        // yet.
        assertEquals("asked first, not turned", "", lisi.itemProperty(board, page, "rotate"));
        // Agreeing in the rotate dialog is what sends the rotation.
        answer(pager, "rotate_page_dlg", null);
        assertTrue("turned once agreed", Screens.waitFor(() -> "90".equals(lisi.itemProperty(board, page, "rotate"))));
        viewer.pause().stop().destroy();
    }

    /** A note and a link open in the viewer's web view, the note with its text, the link at its address. */
    @Test
    public void aNoteAndALinkShowInTheViewersWebView() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        File note = File.createTempFile("note", ".html");
        // The note's file holds a paragraph with the text the web view must later be given.
        java.nio.file.Files.write(note.toPath(), "<p dir=\"ltr\">the plan</p>".getBytes("UTF-8"));
        lisi.addNote(board, "Note-plan", note.getAbsolutePath());
        // The link's address is what the web view must load when its page shows.
        lisi.addLink(board, "http://127.0.0.1:18080/plan");

        ActivityController<PagerActivity> viewer = openFromFilesTab(main, board, "Note-plan");
        PagerFragmentImpl pager = viewerOf(viewer);
        // Only the web view of the current page is looked at; the note's text arrives through
        // loadDataWithBaseURL.
        assertTrue("the note's text", Screens.waitFor(() -> {
            WebView web = webView(pager.getView(), pager.getCurrentPage());
            return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null
                    && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("the plan");
        }));
        ViewPager pages = (ViewPager) pager.getView().findViewById(R.id.pager);
        // 1 minus the current index flips between 0 and 1, so this works whichever of the two
        // pages opened first.
        pages.setCurrentItem(1 - pages.getCurrentItem());
        Screens.idle();
        assertTrue("the link's address", Screens.waitFor(() -> {
            WebView web = webView(pager.getView(), pager.getCurrentPage());
            // The link page loads its address as a URL, not as data.
            return web != null && "http://127.0.0.1:18080/plan".equals(shadowOf(web).getLastLoadedUrl());
        }));
        viewer.pause().stop().destroy();
    }

    /** Play on a video page (a video the user sent from the Files tab) hands it to the phone's player, allowed to read it. */
    @Test
    public void playOnAVideoPageHandsTheVideoToThePlayerThroughTheFileProvider() throws Exception {
        // Read access is granted before sign-in, so sending the video from the Files tab does not
        // stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        ChatDetailsActivity chat = ConversationTest.open(main, board);
        FilesFragment files = FilesTabTest.filesTab(chat);
        files.getView().findViewById(R.id.btn_add_file).performClick();
        Screens.idle();
        // The add button shows a panel of sources; its Videos entry is found by its text.
        LocationShareTest.withText(files.getView().findViewById(R.id.add_page_container), chat.getString(R.string.Videos)).performClick();
        Screens.idle();
        File video = new File(SigningTest.aFile(".mp4"));
        // The video picker's answer is faked by passing the chosen file's URI as the result of the
        // intent the chat screen started.
        shadowOf(chat).receiveResult(Screens.next(chat), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertTrue("the video is sent", Screens.waitFor(() -> FilesTabTest.row(files, video.getName()) >= 0));
        FilesTabTest.tap(files, video.getName(), false);
        ActivityController<PagerActivity> viewer = open(chat);
        PagerFragmentImpl pager = viewerOf(viewer);

        MediaPageContainer[] media = new MediaPageContainer[1];
        assertTrue("the video page shows", Screens.waitFor(() -> (media[0] = media(pager.getView())) != null));
        // The media container's second child is the control clicked to play.
        media[0].getChildAt(1).performClick();
        Intent[] play = new Intent[1];
        assertTrue("the video goes to the player", Screens.waitFor(() -> {
            // Read from the application's shadow and skipping non-VIEW intents until the player's
            // intent shows up.
            Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                play[0] = next;
            }
            return play[0] != null;
        }));
        assertEquals("video/*", play[0].getType());
        // A content URI with the read-grant flag lets the player read the file without storage
        // access of its own.
        assertEquals("content", play[0].getData().getScheme());
        assertTrue((play[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The bytes served through the content URI must equal the expected text of the sent file.
        assertEquals("%PDF-1.4 contract", new String(RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream(play[0].getData()).readAllBytes(), "UTF-8"));
        viewer.pause().stop().destroy();
    }

    /** The media page's view in the viewer, or null. */
    private static MediaPageContainer media(View v) {
        // Depth-first in child order; the first media container found wins.
        if (v instanceof MediaPageContainer) {
            return (MediaPageContainer) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            MediaPageContainer m = media(((ViewGroup) v).getChildAt(i));
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    /** The web view of the page's view in the viewer, or null. */
    private static WebView webView(View v, Object page) {
        // Only the container whose tag equals the current page matches, so a neighbouring page's
        // web view is skipped; a null page matches nothing.
        if (v instanceof WebPageContainer && page != null && page.equals(v.getTag())) {
            return (WebView) v.findViewById(R.id.webview);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView web = webView(((ViewGroup) v).getChildAt(i), page);
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    /** Waits until the screen opens a chooser; gives the intent it offers. */
    private static Intent chosen(Activity host, String what) {
        Intent[] offered = new Intent[1];
        assertTrue(what, Screens.waitFor(() -> {
            Intent next = Screens.next(host);
            // Only chooser intents count, and the intent wrapped in EXTRA_INTENT is what is
            // returned; other started intents are taken off the queue and ignored.
            if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
                offered[0] = next.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            return offered[0] != null;
        }));
        return offered[0];
    }

    private static TextView findText(View v, String text) {
        // Matches by contains, so a message whose text holds the name among other words is found;
        // the first match in depth-first order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = findText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
