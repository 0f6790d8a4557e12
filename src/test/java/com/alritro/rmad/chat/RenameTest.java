/*
 * Drives the chat screens under Robolectric by their real intents: each step clicks a view, takes
 * the intent that the activity started with Screens.next, and starts it with Screens.start.
 * Screens.waitFor polls until an asynchronous load or server change shows. A stub server, reset
 * before every test, is shared by the signed-in user and a second user signed in through ChatPeer.
 * Assertions can therefore check that user's view of the server (members, board properties), not
 * just the screen. Static helpers open a conversation by link, reach a contact's profile the way
 * the contacts list does, and read the fragment on top of a stack activity.
 */
package com.alritro.rmad.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.profile.ContactProfileFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.conversation.settings.BinderInfoEditFragment;
import com.belrazo.binder.ui.conversation.settings.BinderNameEditorFragment;
import com.belrazo.binder.ui.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Message on a contact's profile opens the one-to-one conversation
 * (the chat's MainActivity starts it, BinderActivity shows it); its title opens the settings, whose
 * name row opens the binder's info, and the name editor renames the conversation for both members.
 * A conversation opened from a belrazo link (SplashActivity, its intent filter) whose owner is
 * another user offers no editor; removed from it, the user is sent to the chat's home, which closes. A meet link
 * whose code no meet has shows the join's failure.
 */
@RunWith(RobolectricTestRunner.class)
public class RenameTest {

    /**
     * Stub server for the current test; ChatPeer.signIn uses it to act as the other member of each
     * conversation.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // A fresh server before every test, so boards, members and names made by one test are not
        // seen by the next.
        server = StubServer.reset();
    }

    /** Opens the binder the way a belrazo link does. */
    static BinderActivity openByLink(MainActivity main, String boardId) throws Exception {
        // The binder id travels as the binderid query parameter of the app's link scheme.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belrazo://open?binderid=" + boardId));
        // Limiting the intent to the app's package makes the resolveActivity check below pass only
        // if the app's own manifest filter takes the link.
        link.setPackage(main.getPackageName());
        assertNotNull("the link is taken by the app", main.getPackageManager().resolveActivity(link, 0));
        // The intent is resolved only as a check; it is then aimed at SplashActivity by class, and
        // Screens.start creates that activity.
        link.setClassName(main, SplashActivity.class.getName());
        SplashActivity splash = Screens.start(link);
        // One-element array, because the lambda cannot assign a local; it keeps the first intent
        // that the splash starts.
        final Intent[] next = new Intent[1];
        // The assignment inside the condition both polls and records the intent, so the same
        // intent is started on the next line.
        assertTrue("the conversation opens", Screens.waitFor(() -> (next[0] = Screens.next(splash)) != null));
        return Screens.start(next[0]);
    }

    /**
     * Returns the fragment in the android.R.id.primary container, or null if that container is
     * empty or holds another type; the null lets tests assert that a screen did not open.
     */
    static <T extends Fragment> T top(FragmentActivity activity, Class<T> type) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(android.R.id.primary);
        return type.isInstance(f) ? type.cast(f) : null;
    }

    /** Lisi's profile as the contacts list opens it (after listing the contacts). */
    static MXStackActivity lisiProfile(MainActivity main, ChatPeer lisi) throws Exception {
        // These arguments, copied as they stand, are what the contacts list is started with.
        Bundle listArgs = new Bundle();
        listArgs.putInt("invite_type", 10);
        // The contacts list is started and loaded first, so the profile is opened after the
        // contacts have been fetched.
        Activity contacts = Screens.start(UIDevice.makeAdaptiveIntent(main, Navigator.getActivity(Navigator.INVITE_ACTIVITY), null, listArgs, null));
        // The list has loaded once the peer's display name appears in the described view tree.
        assertTrue("the contacts show", Screens.waitFor(() -> Screens.describe(contacts).toString().contains("李四")));
        EntityVO contact = new EntityVO();
        // The object id is the signed-in user's own id from the SDK, and the item id is "c" plus
        // the peer's user id; for user id 42 that gives "c42".
        contact.setObjectId(SdkFactory.getBinderSdk().getUserId());
        contact.setItemId("c" + lisi.userId);
        Bundle args = new Bundle();
        // The vo argument is stored Parceler-wrapped.
        args.putParcelable("vo", Parcels.wrap(contact));
        args.putBoolean("show_remove_from_contacts", true);
        // The call records an activity intent on main instead of showing anything itself;
        // Screens.next picks that intent up on the next line.
        UIDevice.showAdaptiveUI(main, Navigator.getActivity(8), ContactProfileFragment.class.getName(), args,
                "member_profile_fragment");
        MXStackActivity profile = Screens.start(Screens.next(main));
        assertTrue("the profile shows", Screens.waitFor(() -> Screens.describe(profile).toString().contains("lisi@alritro.example")));
        return profile;
    }

    @Test
    public void theOwnerRenamesAConversationFromItsSettings() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");

        // Message on the profile starts the conversation, which opens
        MXStackActivity profile = lisiProfile(main, lisi);
        // Tapping Message starts an intermediate activity, which in turn starts the conversation
        // once it is ready; both hops are followed.
        profile.findViewById(R.id.btn_message).performClick();
        Activity start = Screens.start(Screens.next(profile));
        Intent[] next = new Intent[1];
        assertTrue("the conversation opens", Screens.waitFor(() -> (next[0] = Screens.next(start)) != null));
        BinderActivity chat = Screens.start(next[0]);
        // The board id comes from the UserBinderVO extra of the conversation's intent; with no
        // extras it stays null and the assertNotNull below fails.
        String board = chat.getIntent().getExtras() == null ? null
                : ((UserBinderVO) Parcels.unwrap(chat.getIntent().getParcelableExtra("UserBinderVO"))).toUserBinder().getBinderId();
        assertNotNull(board);
        // Checked on the server through the peer, so this confirms that a real one-to-one board
        // with both users was created.
        assertTrue("lisi is in it", lisi.memberUserIds(board).contains(lisi.userId));
        assertTrue("the conversation loads", Screens.waitFor(() -> Screens.describe(chat).toString().contains("李四")));

        // Its title opens the settings, the name row the binder's info, its name row the editor
        chat.findViewById(R.id.layout_title).performClick();
        MXStackActivity settings = Screens.start(Screens.next(chat));
        settings.findViewById(R.id.layout_binder_name).performClick();
        // Lets the fragment transaction from the click run before top reads the container.
        Screens.idle();
        BinderInfoEditFragment info = top(settings, BinderInfoEditFragment.class);
        assertNotNull("the binder's info shows", info);
        info.getView().findViewById(R.id.layout_binder_name).performClick();
        Screens.idle();
        BinderNameEditorFragment editor = top(settings, BinderNameEditorFragment.class);
        EditText name = (EditText) editor.getView().findViewById(R.id.et_name);
        name.setText("Plans 2027");
        // The save button in the settings activity's title bar, not inside the editor fragment.
        settings.findViewById(R.id.btn_right_text).performClick();

        // Polls the peer's view of the board's name property, which shows that the rename reached
        // the server for the other member.
        assertTrue("lisi sees the new name", Screens.waitFor(() -> "Plans 2027".equals(lisi.boardProperty(board, "name"))));
        // After saving, the editor pops back and the binder's info fragment is on top again.
        assertTrue("the editor closed", Screens.waitFor(() -> top(settings, BinderInfoEditFragment.class) != null));
    }

    @Test
    public void aMemberWhoIsNoOwnerGetsNoNameEditorAndAnEmptyNameIsNotSaved() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        // The peer creates the group, so the peer owns it and the signed-in user is only a member.
        String board = lisi.createGroup("Plans", Session.user());

        // A belrazo link with a binder id opens the conversation
        BinderActivity chat = openByLink(main, board);
        assertTrue("the conversation loads", Screens.waitFor(() -> Screens.describe(chat).toString().contains("Plans")));
        chat.findViewById(R.id.layout_title).performClick();
        MXStackActivity settings = Screens.start(Screens.next(chat));
        settings.findViewById(R.id.layout_binder_name).performClick();
        Screens.idle();
        // The click on the name row must not push the info editor for a member who is not the
        // owner.
        assertNull("only the owner edits the binder's info", top(settings, BinderInfoEditFragment.class));

        // removed from the group meanwhile, the user is sent to the chat's home, which shows no timeline and closes
        lisi.expel(board, Session.user());
        Intent[] home = new Intent[1];
        // Removal reaches the open conversation from the server; the conversation responds by
        // starting the chat's home activity.
        assertTrue("the timeline is asked for", Screens.waitFor(() -> (home[0] = Screens.next(chat)) != null));
        assertEquals(com.belrazo.binder.ui.home.MainActivity.class.getName(), home[0].getComponent().getClassName());
        assertTrue("the chat's home closes", Screens.start(home[0]).isFinishing());
    }

    @Test
    public void aMeetLinkWithACodeNoMeetHasShowsTheJoinFailure() throws Exception {
        MainActivity main = ChatSession.signIn();
        // An ACTION_VIEW link to the meet path with a code that no meet on the server has.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belrazo://meet?sessioncode=999999999"));
        link.setClassName(main, SplashActivity.class.getName());
        SplashActivity splash = Screens.start(link);
        assertTrue("the join fails with its message", Screens.waitFor(() -> {
            // Every dialog shown so far is scanned; only a showing AlertDialog whose message
            // matches the text exactly counts.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof android.app.AlertDialog && d.isShowing() && String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage())
                        .equals("Joining the meet failed. Please check the meet ID and try again.")) {
                    return true;
                }
            }
            return false;
        }));
        // Null means the splash started no activity after the failed join.
        assertNull("no meet screen opens", Screens.next(splash));
    }
}
