/*
 * Checks a group binder's settings screen under Robolectric. Peers signed in to the stub server
 * create the group and set its description, category or cover through their own chat cores. The
 * app then opens the binder by link, and settings opens from a click on its title. Settings rows
 * are found by their visible text. Results are checked on screen and by reading board properties
 * back through a peer's core. ShadowFileImageDecoder is installed for every test, and coverWidth
 * reads the width of the picture a cover shows.
 */
package com.alritro.rmad.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.category.SelectCategoryFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.message.model.MessageItem;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.conversation.settings.BinderInfoEditFragment;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsFragment;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.obvivex.betalksdk.chat.model.Chat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A group binder's settings (BinderSettingsFragment, opened from the binder's
 * title): the description another member set shows, and the "Nothing" notification row mutes the
 * binder for this user in the chat engine. Its Category row picks one of the user's categories
 * (SelectCategoryFragment) for the binder. The binder's cover shows in the conversation and its settings; the owner
 * picks a new one in the binder's info, and duplicates the binder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class BinderSettingsTest {

    private StubServer server;

    @Before
    public void setUp() {
        // Each test starts from a fresh server state, so the group, category and copy made by one
        // test are not seen by another.
        server = StubServer.reset();
    }

    /** The row of the settings table whose text is the given one. */
    private static View row(ViewGroup table, String text) {
        // Only the table's direct children are candidates. A child matches when any text view
        // inside it shows exactly the text; the first match wins, and null means no row shows it.
        for (int i = 0; i < table.getChildCount(); i++) {
            View cell = table.getChildAt(i);
            if (shows(cell, text)) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Recursive depth-first check. The ViewGroup test in the loop condition stops the descent at
     * leaf views, and texts are compared as whole strings, not prefixes.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The binder "Plans" opened by a link, then its settings from its title. */
    private static MXStackActivity settings(BinderActivity chat) throws Exception {
        // Waits until the screen's description contains the group name, so every caller must open
        // a binder named "Plans".
        assertTrue("the binder loads", Screens.waitFor(() -> Screens.describe(chat).toString().contains("Plans")));
        // The title click only starts a new activity. The settings screen exists once the intent
        // it queued, taken by Screens.next, is started here.
        chat.findViewById(R.id.layout_title).performClick();
        return Screens.start(Screens.next(chat));
    }

    /** A picture file of the given size. */
    private static File picture(int width, int height) throws Exception {
        // A new temporary file on each call, so two pictures in one test never share a path.
        File f = File.createTempFile("cover", ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** The width of the picture that the cover shows, or -1. */
    private static int coverWidth(View cover) {
        // Assumes the cover is a ViewGroup whose first child is an ImageView. It gives -1 when
        // there is no child or no drawable yet, so waitFor keeps polling until the picture
        // arrives.
        ViewGroup container = (ViewGroup) cover;
        return container.getChildCount() == 0 || ((ImageView) container.getChildAt(0)).getDrawable() == null ? -1
                : ((ImageView) container.getChildAt(0)).getDrawable().getIntrinsicWidth();
    }

    @Test
    public void aGroupsSettingsShowItsDescriptionAndMuteIt() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        // A second core signed in as the app's own user, used only to read the per-user mute flag
        // from the server.
        ChatPeer me = ChatPeer.signIn(server, Session.user());
        String board = lisi.createGroup("Plans", Session.user());
        // The description is set before the app opens the binder, so the settings must load it
        // from the server.
        lisi.describe(board, "Where the plans are made");

        MXStackActivity settings = settings(RenameTest.openByLink(main, board));
        BinderSettingsFragment fragment = RenameTest.top(settings, BinderSettingsFragment.class);
        assertNotNull("the binder's settings open", fragment);
        assertTrue("lisi's description shows", Screens.waitFor(() ->
                "Where the plans are made".equals(String.valueOf(((TextView) fragment.getView().findViewById(R.id.tv_binder_des)).getText()))));
        // Two members: lisi, who created the group, and the invited app user.
        assertEquals("the member count shows", "Members (2)", String.valueOf(((TextView) fragment.getView().findViewById(R.id.tv_members_count)).getText()));
        assertEquals("no bot count shows without bots", View.GONE, fragment.getView().findViewById(R.id.tv_bot_count).getVisibility());

        ViewGroup table = (ViewGroup) fragment.getView().findViewById(R.id.tableView);
        View nothing = row(table, settings.getString(R.string.Nothing));
        assertNotNull("the notification rows show", nothing);
        nothing.performClick();
        // The flag is read back as the string "true", not as a boolean.
        assertTrue("the binder is muted for me", Screens.waitFor(() -> "true".equals(me.boardProperty(board, "is_notification_off"))));
    }

    /** The Category row lists the user's categories; the one picked is the group's, and the settings show it. */
    @Test
    public void aCategoryPickedInAGroupsSettingsIsShown() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        // The category belongs to the app's user and is made through a separate core. The picker
        // must therefore show it from the server.
        ChatPeer.signIn(server, Session.user()).createCategory("Projects");
        String board = lisi.createGroup("Plans", Session.user());

        MXStackActivity settings = settings(RenameTest.openByLink(main, board));
        ViewGroup table = (ViewGroup) settings.findViewById(R.id.tableView);
        assertTrue("the category row shows", Screens.waitFor(() -> row(table, settings.getString(R.string.Category)) != null));
        row(table, settings.getString(R.string.Category)).performClick();
        Screens.idle();
        SelectCategoryFragment picker = RenameTest.top(settings, SelectCategoryFragment.class);
        assertNotNull("the categories open", picker);
        ListView list = (ListView) picker.getView();
        // Two entries: the default category at position 0 and "Projects" at position 1.
        assertTrue("the user's categories show", Screens.waitFor(() -> list.getCount() == 2));
        assertEquals(settings.getString(R.string.Default_Category), list.getItemAtPosition(0));
        assertEquals("Projects", list.getItemAtPosition(1));
        // Clicks position 1 with no item view, which picks "Projects".
        list.performItemClick(null, 1, 1);
        Screens.idle();

        assertNotNull("the settings show again", RenameTest.top(settings, BinderSettingsFragment.class));
        // The table found before picking is reused, so the settings fragment's table must show the
        // new category row.
        assertTrue("the settings show the group's category", Screens.waitFor(() -> row(table, "Projects") != null));
    }

    @Test
    public void theCoverLisiSetShowsInTheConversationAndItsSettings() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.createGroup("Plans", Session.user());
        // A 48 x 36 cover, so each later check looks for an intrinsic width of 48.
        lisi.cover(board, picture(48, 36).getAbsolutePath());

        BinderActivity chat = RenameTest.openByLink(main, board);
        MXStackActivity settings = settings(chat);
        assertTrue("the conversation shows the cover", Screens.waitFor(() -> coverWidth(chat.findViewById(R.id.binder_cover)) == 48));
        assertTrue("the settings show it", Screens.waitFor(() -> coverWidth(settings.findViewById(R.id.binder_cover)) == 48));

        // the conversation chooser's row of the group (a message forwarded from lisi's one-to-one conversation)
        String conversation = lisi.startConversation(Session.user());
        lisi.sendText(conversation, "the room is booked");
        // The forward chooser lists binders a message can go to, the group among them.
        ForwardBinderFragment chooser = ForwardTest.chooser(main, conversation);
        // The row view is built straight from the adapter at the group's position, so the check
        // does not depend on the list being laid out.
        View row = chooser.getListAdapter().getView(ForwardTest.rowOf(chooser, board), null, chooser.getListView());
        assertEquals("the chooser's row shows it", 48, coverWidth(row.findViewById(R.id.layout_cover)));
    }

    @Test
    public void theOwnerPicksANewCoverInTheBindersInfo() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        // The app's user creates the group and is its owner, which the cover picker and Duplicate
        // require; lisi is only a member.
        String board = ChatPeer.signIn(server, Session.user()).createGroup("Plans", "lisi");

        BinderActivity chat = RenameTest.openByLink(main, board);
        MXStackActivity settings = settings(chat);
        settings.findViewById(R.id.layout_binder_name).performClick();
        Screens.idle();
        BinderInfoEditFragment info = RenameTest.top(settings, BinderInfoEditFragment.class);
        assertNotNull("the binder's info shows", info);
        info.getView().findViewById(R.id.layout_binder_cover).performClick();
        Screens.idle();
        // Tapping the cover asks for an ACTION_PICK activity. The result sent back carries a file
        // Uri of a 64 x 40 picture.
        Intent pick = Screens.next(settings);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(64, 40))));

        // lisi's core reporting has_cover as "true" shows the upload reached the server.
        assertTrue("lisi sees the cover", Screens.waitFor(() -> "true".equals(lisi.boardProperty(board, "has_cover"))));
        assertTrue("the conversation shows it", Screens.waitFor(() -> coverWidth(chat.findViewById(R.id.binder_cover)) == 64));
        // Back leaves the info screen, and the settings' own cover is checked only after that.
        settings.onBackPressed();
        assertTrue("the settings show it", Screens.waitFor(() -> coverWidth(settings.findViewById(R.id.binder_cover)) == 64));
    }

    @Test
    public void theOwnerDuplicatesTheBinder() throws Exception {
        MainActivity main = ChatSession.signIn();
        // The app's user owns the group, which the settings need in order to offer Duplicate.
        String board = ChatPeer.signIn(server, Session.user()).createGroup("Plans", "lisi");

        MXStackActivity settings = settings(RenameTest.openByLink(main, board));
        BinderSettingsFragment fragment = RenameTest.top(settings, BinderSettingsFragment.class);
        View duplicate = row((ViewGroup) fragment.getView().findViewById(R.id.tableView), settings.getString(R.string.Duplicate));
        assertNotNull("the settings offer Duplicate", duplicate);
        duplicate.performClick();

        // Success shows as the Copy_Done toast, and the settings screen finishes.
        assertTrue("it says so", Screens.waitFor(() -> settings.getString(R.string.Copy_Done).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue("the settings close", settings.isFinishing());
        // Scans the session list for a chat whose topic is "Plans copy" and whose owner is the
        // app's user, showing the copy was made under that user.
        assertTrue("the copy is in the user's list, the user its owner", Screens.waitFor(() -> {
            for (MessageItem item : ImUtils.getInstance().getSessionList()) {
                if (item.getTag() instanceof Chat && "Plans copy".equals(((Chat) item.getTag()).getTopic())
                        && ((Chat) item.getTag()).getOwner().isMyself()) {
                    return true;
                }
            }
            return false;
        }));
    }
}
