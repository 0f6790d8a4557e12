/*
 * The tests run a meeting between the signed-in user and a stub peer. They drive the share menu,
 * then read both the screen and the peer's view of the board (pages, sharing page, properties) to
 * confirm what was shared. Presenter tests start the meeting with JoinMeetTest.newMeeting and let
 * the peer join by number. Participant tests use joinMeeting, which waits until the roster counts
 * two. Helpers find fragments and views by text, open the share menu's files panel, and forward
 * results from screens opened for a result.
 */
package com.alritro.rmad.meet;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.JoinMeetActivity;
import com.alritro.nest.message.activity.MeetSessionActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.alritro.rmad.chat.ChatPeer;
import com.alritro.rmad.chat.ChatSession;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * In a meeting, the presenter shares a conversation's file through the share
 * menu's files panel (ShareFileHelper: Conversations, the binder and file choosers); the engine
 * copies it into the meet and shares its first page, which the other participant sees, then the
 * page the presenter turns to; sharing stops.
 */
@RunWith(RobolectricTestRunner.class)
public class FileShareTest {

    private StubServer server;

    @Before
    public void setUp() {
        // Each test seeds this server from scratch, so nothing set up here is shared between
        // tests.
        server = StubServer.reset();
    }

    /**
     * Writes a blank 40 by 30 RGB PNG to a new temp file and returns its absolute path; every page
     * added in these tests is such an image.
     */
    private static String picture() throws Exception {
        File f = File.createTempFile("page", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getAbsolutePath();
    }

    /**
     * Returns the first fragment of the given type among the activity's support fragments, or null
     * when none is attached yet, so callers can poll with it inside Screens.waitFor.
     */
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly, checking
     * a view before its children; returns null when nothing in the tree matches.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user joins by its number the meeting the host starts; its screen, once both are in its roster. */
    private static MeetSessionActivity joinMeeting(MainActivity main, MeetPeer host) throws Exception {
        // The host starts the meeting, and the user joins by its number with voice and video off.
        String number = host.start("review");
        JoinMeetActivity join = JoinMeetTest.joinScreen(main);
        JoinMeetTest.join(join, number, false, false);
        assertTrue(Screens.waitFor(() -> JoinMeetTest.started(join, MeetSessionActivity.class)));
        MeetSessionActivity meet = Screens.start(Screens.next(join));
        // The roster title reading two participants shows that both host and user are in before
        // the screen is returned.
        assertTrue(Screens.waitFor(() -> "Participants (2)".equals(StartMeetTest.text(meet, R.id.live_meet_roster_title))));
        return meet;
    }

    /** The share menu's files panel (its third entry): taps the panel's entry of the given text. */
    private static void filesPanel(MeetSessionActivity meet, String entry) {
        // Opens the share menu dialog; index 2 of its list is the files panel, which opens as a
        // further dialog.
        meet.findViewById(R.id.live_meet_share).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(2), 2, 2);
        Screens.idle();
        // The entry is found by its displayed text in the newest dialog's view tree, so the text
        // passed in must match a label there exactly.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry).performClick();
        Screens.idle();
    }

    @Test
    public void thePresenterSharesAConversationsFileTurnsItsPageAndStops() throws Exception {
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        // The group conversation gets two image pages, which are then filed as one file named
        // plan; that file is what the presenter picks later.
        String group = lisi.createGroup("项目组", Session.user());
        lisi.addImage(group, "one.png", picture());
        lisi.addImage(group, "two.png", picture());
        List<String> pages = lisi.pageIds(group);
        lisi.filePages(group, "plan", pages.get(0), pages.get(1));

        MainActivity main = ChatSession.signIn();
        MeetSessionActivity meet = JoinMeetTest.newMeeting(main);
        MeetPeer peer = MeetPeer.signIn(server, "lisi");
        // The peer joins the user's meeting and keeps the board id used to read pages and the
        // sharing page.
        String board = peer.join(StartMeetTest.number(meet));

        // Held now because the same button later reads Stop sharing and ends the share.
        View share = meet.findViewById(R.id.live_meet_share);
        filesPanel(meet, meet.getString(R.string.Conversations));

        // The Conversations entry starts a stack activity holding the binder chooser; Screens.next
        // takes its intent.
        FragmentActivity stack = Screens.start(Screens.next(meet));
        SelectBinderFragment binders = fragment(stack, SelectBinderFragment.class);
        assertNotNull(binders);
        // A one-element array lets the lambda record the matching row. It keeps the last match and
        // stays -1 until the group's binder appears in the adapter.
        int[] at = {-1};
        assertTrue("the conversation is offered", Screens.waitFor(() -> {
            ListAdapter a = binders.getListAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                if (a.getItem(i) instanceof UserBinder && group.equals(((UserBinder) a.getItem(i)).getBinderId())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        }));
        ListView lv = binders.getListView();
        lv.performItemClick(lv.getChildAt(at[0]), at[0], at[0]);
        Screens.idle();
        View[] row = new View[1];
        assertTrue("its files are listed", Screens.waitFor(() -> {
            SelectFilesFragment files = fragment(stack, SelectFilesFragment.class);
            // The files fragment may not be attached or laid out yet, so each step allows null and
            // the poll retries.
            RecyclerView list = files == null || files.getView() == null ? null
                    : (RecyclerView) files.getView().findViewById(R.id.recyclerView);
            // row ends up holding the view whose text is plan.
            row[0] = list == null ? null : withText(list, "plan");
            return row[0] != null;
        }));
        // Climbs from the text view up to the RecyclerView's direct child, the item view, which is
        // the one that takes the click.
        while (!(row[0].getParent() instanceof RecyclerView)) {
            row[0] = (View) row[0].getParent();
        }
        row[0].performClick();
        // The right title button confirms the selection and hands the file to the meeting.
        stack.findViewById(R.id.btn_right_text).performClick();
        Screens.idle();

        assertTrue("the file's first page is shared", Screens.waitFor(() -> {
            List<String> meetPages = peer.pages(board);
            // The meet now holds the file's two pages, and the page shared is the first of them.
            return meetPages.size() == 2 && meetPages.get(0).equals(peer.sharingPage(board));
        }));
        assertTrue(Screens.waitFor(() -> "Sharing a page".equals(StartMeetTest.text(meet, R.id.live_meet_sharing))));
        assertEquals("Stop sharing", StartMeetTest.text(meet, R.id.live_meet_share));

        ViewPager pager = (ViewPager) meet.findViewById(R.id.live_meet_shared_pager);
        assertTrue("the presenter sees its pages", Screens.waitFor(() -> pager.getAdapter().getCount() == 2));
        // Turning the presenter's pager to index 1 should make the second page the shared one, as
        // read from the peer's side.
        pager.setCurrentItem(1);
        assertTrue("the page turned to is shared", Screens.waitFor(() -> peer.pages(board).get(1).equals(peer.sharingPage(board))));

        // The share button reads Stop sharing at this point, so clicking it ends the share.
        share.performClick();
        assertTrue("sharing stops", Screens.waitFor(() -> peer.sharingPage(board).isEmpty()
                && !LiveMeetManager.getInst().isFileSharingStarted()));
        // Once sharing stops, the pager is gone from the view tree, not just hidden.
        assertNull("the pages go", meet.findViewById(R.id.live_meet_shared_pager));
    }

    /** The user joined another's meeting: his screen shows the page shared and follows it. */
    @Test
    public void aParticipantSeesTheSharedPageAndFollowsIt() throws Exception {
        MainActivity main = ChatSession.signIn();
        MeetPeer host = MeetPeer.signIn(server, "lisi");
        MeetSessionActivity meet = joinMeeting(main, host);

        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        // The pages are added straight to the host's meeting board through a chat sign-in as the
        // same peer.
        lisi.addImage(host.board, "one.png", picture());
        lisi.addImage(host.board, "two.png", picture());
        List<String> pages = host.pages(host.board);
        host.share(host.board, pages.get(0));
        assertTrue("the shared page shows", Screens.waitFor(() -> "Sharing a page".equals(StartMeetTest.text(meet, R.id.live_meet_sharing))));
        ViewPager pager = (ViewPager) meet.findViewById(R.id.live_meet_shared_pager);
        // The participant's pager follows the shared page: two pages, positioned on index 0.
        assertTrue(Screens.waitFor(() -> pager.getAdapter().getCount() == 2 && pager.getCurrentItem() == 0));
        // A participant has no share button at all.
        assertEquals("no share button for a participant", View.GONE, meet.findViewById(R.id.live_meet_share).getVisibility());

        host.share(host.board, pages.get(1));
        assertTrue("the screen turns to the page shared", Screens.waitFor(() -> pager.getCurrentItem() == 1));

        host.stopSharing(host.board);
        assertTrue("the share ends on his screen", Screens.waitFor(() -> meet.findViewById(R.id.live_meet_sharing).getVisibility() == View.GONE
                && meet.findViewById(R.id.live_meet_shared_pager) == null));
    }

    /** Taps the participant's row (not the host's) and picks its menu's second entry, which must be Stop sharing. */
    private static void stopSharingOf(MeetSessionActivity meet) {
        ListView list = (ListView) meet.findViewById(R.id.live_meet_roster);
        // When row 0 carries (host), the tap goes to row 1; otherwise it goes to row 0.
        int row = StartMeetTest.rosterRow(meet, 0).contains("(host)") ? 1 : 0;
        list.performItemClick(list.getChildAt(row), row, row);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Index 1 of the row's menu must read Stop sharing before it is tapped.
        assertEquals("Stop sharing", items.getAdapter().getItem(1));
        items.performItemClick(items.getChildAt(1), 1, 1);
    }

    /**
     * Lisi started the meeting and handed the user the host role, staying the presenter; the host ends
     * lisi's page share, then (lisi presenting again) his screen share, from lisi's row.
     */
    @Test
    public void theHostEndsAnothersPageAndScreenShare() throws Exception {
        MainActivity main = ChatSession.signIn();
        MeetPeer host = MeetPeer.signIn(server, "lisi");
        MeetSessionActivity meet = joinMeeting(main, host);
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String me = lisi.idOf(Session.user());
        // Handing the host role to the user turns his leave button into End Meet, which the next
        // wait checks.
        host.makeHost(host.board, me);
        assertTrue(Screens.waitFor(() -> "End Meet".equals(StartMeetTest.text(meet, R.id.live_meet_leave))));

        lisi.addImage(host.board, "one.png", picture());
        host.share(host.board, host.pages(host.board).get(0));
        assertTrue(Screens.waitFor(() -> "Sharing a page".equals(StartMeetTest.text(meet, R.id.live_meet_sharing))));
        stopSharingOf(meet);
        assertTrue("the page share ends", Screens.waitFor(() -> host.sharingPage(host.board).isEmpty()
                && meet.findViewById(R.id.live_meet_sharing).getVisibility() == View.GONE));

        // Lisi takes presenting back, and the host role is handed to the user again before the
        // screen share starts.
        host.present(host.board);
        host.makeHost(host.board, me);
        host.shareScreen(host.board);
        assertTrue(Screens.waitFor(() -> "Sharing the screen".equals(StartMeetTest.text(meet, R.id.live_meet_sharing))));
        stopSharingOf(meet);
        // The screen share's end is read from the board property is_desktop_share_started, which
        // must be the string false.
        assertTrue("the screen share ends", Screens.waitFor(() -> "false".equals(host.meetProperty(host.board, "is_desktop_share_started"))
                && meet.findViewById(R.id.live_meet_sharing).getVisibility() == View.GONE));
    }

    /** The host makes the user presenter: his Share shows; made presenter again, the host's hides it. */
    @Test
    public void aParticipantMadePresenterGetsShare() throws Exception {
        MainActivity main = ChatSession.signIn();
        MeetPeer host = MeetPeer.signIn(server, "lisi");
        MeetSessionActivity meet = joinMeeting(main, host);
        View share = meet.findViewById(R.id.live_meet_share);
        // Before any change, the user, a participant, has no visible share button.
        assertEquals(View.GONE, share.getVisibility());

        // The user's id as the server knows it is looked up through a chat sign-in, then that id
        // is made presenter.
        host.makePresenter(host.board, ChatPeer.signIn(server, "lisi").idOf(Session.user()));
        assertTrue("Share shows", Screens.waitFor(() -> share.getVisibility() == View.VISIBLE));
        // Giving presenting back to the host's own user id hides the share button again.
        host.makePresenter(host.board, host.userId);
        assertTrue("Share hides", Screens.waitFor(() -> share.getVisibility() == View.GONE));
    }

    /** The presenter shares the meeting's own files from the share menu's Meet files: its last page shows. */
    @Test
    public void thePresenterSharesTheMeetingsFiles() throws Exception {
        MainActivity main = ChatSession.signIn();
        MeetSessionActivity meet = JoinMeetTest.newMeeting(main);
        MeetPeer peer = MeetPeer.signIn(server, "lisi");
        String board = peer.join(StartMeetTest.number(meet));
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        lisi.addImage(board, "one.png", picture());
        lisi.addImage(board, "two.png", picture());
        List<String> pages = peer.pages(board);

        meet.findViewById(R.id.live_meet_share).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Index 3 of the share menu is Meet files, which is picked directly rather than through
        // the files panel.
        assertEquals("Meet files", items.getAdapter().getItem(3));
        items.performItemClick(items.getChildAt(3), 3, 3);
        // With two pages on the board, the last one, index 1, is the one shared.
        assertTrue("the meeting's last page is shared", Screens.waitFor(() -> pages.get(1).equals(peer.sharingPage(board))));
        assertTrue(Screens.waitFor(() -> "Sharing a page".equals(StartMeetTest.text(meet, R.id.live_meet_sharing))));
        assertTrue("its pages show, on the shared one", Screens.waitFor(() -> {
            ViewPager pager = (ViewPager) meet.findViewById(R.id.live_meet_shared_pager);
            return pager != null && pager.getAdapter().getCount() == 2 && pager.getCurrentItem() == 1;
        }));
    }

    /** A photo picked from the phone's gallery in the files panel is uploaded to the meeting and shared. */
    @Test
    public void aPhotoOfThePhoneIsShared() throws Exception {
        MainActivity main = ChatSession.signIn();
        MeetSessionActivity meet = JoinMeetTest.newMeeting(main);
        MeetPeer peer = MeetPeer.signIn(server, "lisi");
        String board = peer.join(StartMeetTest.number(meet));

        filesPanel(meet, meet.getString(R.string.Photos));
        // The Photos entry starts an activity for result with action ACTION_PICK; Robolectric
        // records it without running it.
        ShadowActivity.IntentForResult gallery = Shadows.shadowOf(meet).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The answer is delivered by hand as RESULT_OK with a file Uri pointing to a newly written
        // PNG.
        Shadows.shadowOf(meet).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(picture()))));

        assertTrue("the photo's page is shared", Screens.waitFor(() -> {
            List<String> meetPages = peer.pages(board);
            // Exactly one page, the uploaded photo, exists, and it is the one shared.
            return meetPages.size() == 1 && meetPages.get(0).equals(peer.sharingPage(board));
        }));
        assertTrue(Screens.waitFor(() -> "Sharing a page".equals(StartMeetTest.text(meet, R.id.live_meet_sharing))));
    }

    /** The files panel's entry of the given text opens its screen for a result; the screen given the text typed
     * and its right button pressed hands its result back to the meeting. */
    private static void addFromPanel(MeetSessionActivity meet, String entry, Class<?> screenClass, String typed) throws Exception {
        filesPanel(meet, entry);
        // The entry's screen is started for a result; its component must be the expected class and
        // must resolve through the package manager.
        ShadowActivity.IntentForResult open = Shadows.shadowOf(meet).getNextStartedActivityForResult();
        assertEquals(entry + " opens its screen", screenClass.getName(), open.intent.getComponent().getClassName());
        assertNotNull("its screen is in the manifest", meet.getPackageManager().resolveActivity(open.intent, 0));
        FragmentActivity screen = Screens.start(open.intent);
        ((android.widget.EditText) screen.getSupportFragmentManager().getFragments().get(0).getView()).setText(typed);
        screen.findViewById(R.id.btn_right_text).performClick();
        Screens.idle();
        // Pressing the right title button must finish the screen; its result code and intent are
        // then forwarded to the meeting by hand.
        assertTrue(screen.isFinishing());
        Shadows.shadowOf(meet).receiveResult(open.intent, Shadows.shadowOf(screen).getResultCode(),
                Shadows.shadowOf(screen).getResultIntent());
    }

    /** In a meeting the files panel's Web shares the address typed, its Note the note written. */
    @Test
    public void theFilesPanelsWebAndNoteAreShared() throws Exception {
        MainActivity main = ChatSession.signIn();
        MeetSessionActivity meet = JoinMeetTest.newMeeting(main);
        MeetPeer peer = MeetPeer.signIn(server, "lisi");
        String board = peer.join(StartMeetTest.number(meet));
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");

        // The Web entry opens the web clip screen with an address; the page made from it must
        // become the single page and the shared one.
        addFromPanel(meet, meet.getString(R.string.web), com.belrazo.binder.ui.webclip.WebClipActivity.class, "http://127.0.0.1:18080/plan");
        assertTrue("the address's page is shared", Screens.waitFor(() -> peer.pages(board).size() == 1
                && peer.pages(board).get(0).equals(peer.sharingPage(board))));
        assertTrue("a link page", lisi.pages(board).get(0).startsWith("60 "));

        // The first share is stopped before the note is added, so the note's share starts with no
        // page shared.
        meet.findViewById(R.id.live_meet_share).performClick();
        assertTrue("sharing stops", Screens.waitFor(() -> peer.sharingPage(board).isEmpty()));
        addFromPanel(meet, meet.getString(R.string.Note), com.belrazo.binder.ui.webnote.WebNoteActivity.class, "the agenda");
        // The note adds a second page, index 1, which must become the shared one.
        assertTrue("the note's page is shared", Screens.waitFor(() -> peer.pages(board).size() == 2
                && peer.pages(board).get(1).equals(peer.sharingPage(board))));
        assertTrue("a note page", lisi.pages(board).get(1).startsWith("20 "));
        // The note's file name, second in the board's files list, begins with the Note label
        // followed by a hyphen.
        assertTrue(lisi.names(board, "", "files").get(1).startsWith(meet.getString(R.string.Note) + "-"));
    }

    /** The phone's file picker, opened from the files panel's Files, is closed without a file: nothing is shared. */
    @Test
    public void aClosedFilePickerSharesNothing() throws Exception {
        // Storage read permission is granted before the Files entry is used; the test then expects
        // an ACTION_GET_CONTENT picker to have been started.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = ChatSession.signIn();
        MeetSessionActivity meet = JoinMeetTest.newMeeting(main);
        MeetPeer peer = MeetPeer.signIn(server, "lisi");
        String board = peer.join(StartMeetTest.number(meet));

        filesPanel(meet, meet.getString(R.string.Files));
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(meet).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The picker is answered with RESULT_CANCELED and no data intent, as when it is closed
        // without a choice.
        Shadows.shadowOf(meet).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        Screens.idle();

        // The board stays empty: no page was added and no page is being shared.
        assertTrue("nothing is shared", peer.pages(board).isEmpty() && peer.sharingPage(board).isEmpty());
        assertEquals(View.GONE, meet.findViewById(R.id.live_meet_sharing).getVisibility());
        assertFalse("the meeting goes on", meet.isFinishing());
    }
}
