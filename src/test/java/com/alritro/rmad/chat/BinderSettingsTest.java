package com.alritro.rmad.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.category.SelectCategoryFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 6 of the chat, a group binder's settings (BinderSettingsFragment, opened from the binder's
 * title): the description another member set shows, and the "Nothing" notification row mutes the
 * binder for this user in the chat engine. Its Category row picks one of the user's categories
 * (SelectCategoryFragment) for the binder.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderSettingsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    /** The row of the settings table whose text is the given one. */
    private static View row(ViewGroup table, String text) {
        for (int i = 0; i < table.getChildCount(); i++) {
            View cell = table.getChildAt(i);
            if (shows(cell, text)) {
                return cell;
            }
        }
        return null;
    }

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

    /** The group's settings, opened from its title in the binder that a belrazo link opens. */
    private static MXStackActivity openSettings(MainActivity main, String board) throws Exception {
        BinderActivity chat = Part5RenameTest.openByLink(main, board);
        assertTrue("the binder loads", Screens.waitFor(() -> Screens.describe(chat).toString().contains("Plans")));
        chat.findViewById(R.id.layout_title).performClick();
        return Screens.start(Screens.next(chat));
    }

    @Test
    public void aGroupsSettingsShowItsDescriptionAndMuteIt() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        ChatPeer me = ChatPeer.signIn(server, Session.user());
        String board = lisi.createGroup("Plans", Session.user());
        lisi.describe(board, "Where the plans are made");

        MXStackActivity settings = openSettings(main, board);
        BinderSettingsFragment fragment = Part5RenameTest.top(settings, BinderSettingsFragment.class);
        assertNotNull("the binder's settings open", fragment);
        assertTrue("lisi's description shows", Screens.waitFor(() ->
                "Where the plans are made".equals(String.valueOf(((TextView) fragment.getView().findViewById(R.id.tv_binder_des)).getText()))));
        assertEquals("the member count shows", "Members (2)", String.valueOf(((TextView) fragment.getView().findViewById(R.id.tv_members_count)).getText()));
        assertEquals("no bot count shows without bots", View.GONE, fragment.getView().findViewById(R.id.tv_bot_count).getVisibility());

        ViewGroup table = (ViewGroup) fragment.getView().findViewById(R.id.tableView);
        View nothing = row(table, settings.getString(R.string.Nothing));
        assertNotNull("the notification rows show", nothing);
        nothing.performClick();
        assertTrue("the binder is muted for me", Screens.waitFor(() -> "true".equals(me.boardProperty(board, "is_notification_off"))));
    }

    /** The Category row lists the user's categories; the one picked is the group's, and the settings show it. */
    @Test
    public void aCategoryPickedInAGroupsSettingsIsShown() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        ChatPeer.signIn(server, Session.user()).createCategory("Projects");
        String board = lisi.createGroup("Plans", Session.user());

        MXStackActivity settings = openSettings(main, board);
        ViewGroup table = (ViewGroup) settings.findViewById(R.id.tableView);
        assertTrue("the category row shows", Screens.waitFor(() -> row(table, settings.getString(R.string.Category)) != null));
        row(table, settings.getString(R.string.Category)).performClick();
        Screens.idle();
        SelectCategoryFragment picker = Part5RenameTest.top(settings, SelectCategoryFragment.class);
        assertNotNull("the categories open", picker);
        ListView list = (ListView) picker.getView();
        assertTrue("the user's categories show", Screens.waitFor(() -> list.getCount() == 2));
        assertEquals(settings.getString(R.string.Default_Category), list.getItemAtPosition(0));
        assertEquals("Projects", list.getItemAtPosition(1));
        list.performItemClick(null, 1, 1);
        Screens.idle();

        assertNotNull("the settings show again", Part5RenameTest.top(settings, BinderSettingsFragment.class));
        assertTrue("the settings show the group's category", Screens.waitFor(() -> row(table, "Projects") != null));
    }
}
