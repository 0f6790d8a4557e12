/*
 * Drives the contact and invite screens under Robolectric against a stub server, with peers signed
 * in through ChatPeer who create groups and conversations and later report their members. The
 * helpers chain together: openInvite opens a binder by link, opens its settings from the title and
 * the invite screen from the settings' invite row, and returns the settings activity, the intent
 * it sent and the started invite screen. pickWangwu or a test then acts on the invite screen.
 * invited hands that screen's result back to the settings through the shadow's receiveResult and
 * waits until the server lists the new member. rowOf and inviteRow locate rows by display name and
 * by view-holder tag.
 */
package com.alritro.rmad.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.adapter.MemberGroupAdapter;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.contacts.BizDirectoryFragment;
import com.belrazo.binder.ui.profile.ContactProfileFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A group's settings open the invite screen (Navigator's INVITE_ACTIVITY),
 * which lists the contacts the engine holds, and invite the one picked there; a
 * contact's profile (as the contacts list opens it, after listing the contacts) shows the contact and
 * removes it. The invite screen's organisation row lists the organisation's members to pick from
 * (BizDirectoryFragment); a one-to-one conversation's Invite makes a new binder of its members and
 * those picked.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteContactsTest {

    /**
     * Each test gets a new stub server; peers sign in against it, and membership checks read its
     * state through those peers.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Resetting before every test keeps users, groups and contacts made by one test out of the
        // next.
        server = StubServer.reset();
    }

    /**
     * Returns the adapter position (headers included) of the first ContactInfo item whose display
     * name equals name, or -1; items of any other type are skipped by the instanceof check.
     */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ContactInfo && name.equals(((ContactInfo<?>) item).getDisplayName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aContactIsRemovedFromItsProfile() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        // The contacts list is opened and waited on before the profile, as the contacts list would
        // open it, so the engine already holds lisi as a contact when the removal is tried.
        Bundle listArgs = new Bundle();
        listArgs.putInt("invite_type", 10);
        Activity contacts = Screens.start(UIDevice.makeAdaptiveIntent(main, Navigator.getActivity(Navigator.INVITE_ACTIVITY), null, listArgs, null));
        ListView shown = (ListView) contacts.findViewById(android.R.id.list);
        assertTrue("the contacts show", Screens.waitFor(() -> rowOf(shown, "李四") >= 0));
        String me = SdkFactory.getBinderSdk().getUserId();
        // The profile is addressed by an EntityVO: the object id is the signed-in user and the
        // item id is "c" followed by lisi's user id; show_remove_from_contacts makes the profile
        // offer the remove row.
        EntityVO contact = new EntityVO();
        contact.setObjectId(me);
        contact.setItemId("c" + lisi.userId);
        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(contact));
        args.putBoolean("show_remove_from_contacts", true);
        UIDevice.showAdaptiveUI(main, Navigator.getActivity(8), ContactProfileFragment.class.getName(), args,
                "member_profile_fragment");
        // showAdaptiveUI only starts the profile from main, so Screens.next reads that intent and
        // Screens.start runs it.
        MXStackActivity profile = Screens.start(Screens.next(main));

        assertTrue("the profile shows", Screens.waitFor(() -> Screens.describe(profile).toString().contains("lisi@alritro.example")));
        profile.findViewById(R.id.tv_remove_from_contacts).performClick();
        Screens.idle();
        // Remove asks for confirmation first; only the dialog's positive button goes on with the
        // removal.
        assertNotNull(ShadowDialog.getLatestDialog());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue("the profile closes", Screens.waitFor(profile::isFinishing));
        args = new Bundle();
        args.putInt("invite_type", 10);
        // A new invite screen is opened so the list is loaded again from the engine after the
        // removal.
        Activity invite = Screens.start(UIDevice.makeAdaptiveIntent(main, Navigator.getActivity(Navigator.INVITE_ACTIVITY), null, args, null));
        ListView list = (ListView) invite.findViewById(android.R.id.list);
        // Waiting for a row beyond the headers keeps the absence check below from passing just
        // because the list has not loaded yet.
        assertTrue(Screens.waitFor(() -> list.getCount() > list.getHeaderViewsCount()));
        assertFalse("lisi is no contact any more", rowOf(list, "李四") >= 0);
    }

    /**
     * Depth-first search for the member row whose ViewHolder tag carries
     * MemberGroupAdapter.mock_invite as its user tag, which is the invite entry among the member
     * rows; returns null while no such row is inflated.
     */
    private static View inviteRow(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getTag() instanceof MemberGroupAdapter.ViewHolder
                    && ((MemberGroupAdapter.ViewHolder) child.getTag()).mUserTag == MemberGroupAdapter.mock_invite) {
                return child;
            }
            if (child instanceof ViewGroup && inviteRow((ViewGroup) child) != null) {
                return inviteRow((ViewGroup) child);
            }
        }
        return null;
    }

    /** Opens the group's settings from a belrazo link and, there, the invite screen. */
    static Object[] openInvite(MainActivity main, String board) throws Exception {
        // Defaults to the binder title the group tests use and to their assertion message.
        return openInvite(main, board, "Plans", "the group offers to invite");
    }

    /** Opens the binder's settings (once the binder shows its title) from a belrazo link and, there, the invite screen. */
    private static Object[] openInvite(MainActivity main, String board, String title, String offers) throws Exception {
        BinderActivity chat = RenameTest.openByLink(main, board);
        // Waiting for the title before tapping it keeps the tap from landing before the binder has
        // loaded.
        assertTrue(Screens.waitFor(() -> Screens.describe(chat).toString().contains(title)));
        chat.findViewById(R.id.layout_title).performClick();
        // Each screen change is a Screens.next / Screens.start pair: the first reads the intent
        // the previous activity sent, the second runs it.
        MXStackActivity settings = Screens.start(Screens.next(chat));
        ViewGroup members = (ViewGroup) settings.findViewById(R.id.layout_members);
        assertTrue(offers, Screens.waitFor(() -> inviteRow(members) != null));
        inviteRow(members).performClick();
        // The intent is kept because receiveResult in invited must get the same intent the
        // settings sent.
        Intent asked = Screens.next(settings);
        // The order settings, intent, invite screen is what invited and the tests index into.
        return new Object[]{settings, asked, Screens.start(asked)};
    }

    /** Picks wangwu in the invite screen, once the contacts show, and presses its Done. */
    private static void pickWangwu(Activity invite) {
        ListView list = (ListView) invite.findViewById(android.R.id.list);
        assertTrue("the contacts show", Screens.waitFor(() -> rowOf(list, "王五") >= 0));
        int row = rowOf(list, "王五");
        // getChildAt takes a child index while row is an adapter position; the two match while the
        // list is scrolled to its top, as it is on a newly shown screen.
        list.performItemClick(list.getChildAt(row), row, row);
        Screens.idle();
        // btn_right_text is the invite screen's Done; it sets the result that invited later hands
        // back.
        invite.findViewById(R.id.btn_right_text).performClick();
    }

    /** Hands the invite screen's result back to the group's settings (as openInvite opened them): wangwu is a member then. */
    private static void invited(Object[] opened, ChatPeer lisi, String board, ChatPeer wangwu) {
        Activity invite = (Activity) opened[2];
        // The result code and intent are read from the invite screen's shadow after Done has set
        // them.
        shadowOf((MXStackActivity) opened[0]).receiveResult((Intent) opened[1], shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        // Membership changes arrive asynchronously, so the server is polled through lisi until
        // wangwu's id shows up.
        assertTrue("wangwu is a member now", Screens.waitFor(() -> lisi.memberUserIds(board).contains(wangwu.userId)));
    }

    /** The group's settings invite whom the user picks in the invite screen. */
    @Test
    public void aContactPickedFromTheGroupsSettingsIsInvited() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        ChatPeer wangwu = ChatPeer.signIn(server, "wangwu");
        String board = lisi.createGroup("Plans", com.alritro.rmad.Session.user());
        Object[] opened = openInvite(main, board);
        Activity invite = (Activity) opened[2];

        pickWangwu(invite);
        invited(opened, lisi, board, wangwu);
    }

    /** An address typed in the search box is invited by its INVITE button, which a malformed one leaves off. */
    @Test
    public void aTypedEMailAddressIsInvitedAndAMalformedOneCannotBe() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        ChatPeer wangwu = ChatPeer.signIn(server, "wangwu");
        String board = lisi.createGroup("Plans", com.alritro.rmad.Session.user());
        Object[] opened = openInvite(main, board);
        Activity invite = (Activity) opened[2];
        ListView list = (ListView) invite.findViewById(android.R.id.list);
        assertTrue("the contacts show", Screens.waitFor(() -> rowOf(list, "王五") >= 0));

        EditText search = (EditText) invite.findViewById(R.id.search_query);
        // With no dot after the at sign the address counts as malformed: the invite row shows, but
        // its button stays disabled.
        search.setText("wangwu@alritro");
        Screens.idle();
        View button = invite.findViewById(R.id.invite_text);
        assertNotNull("the invite row shows", button);
        assertFalse("a malformed address cannot be invited", button.isEnabled());
        search.setText("wangwu@alritro.example");
        Screens.idle();
        assertTrue(button.isEnabled());
        // Clicking INVITE adds the typed address to the pick; Done then returns it as the only
        // e-mail in the InviteesVO.
        button.performClick();
        Screens.idle();
        invite.findViewById(R.id.btn_right_text).performClick();
        InviteesVO invitees = shadowOf(invite).getResultIntent().getParcelableExtra(InviteesVO.KEY);
        assertEquals(java.util.Collections.singletonList("wangwu@alritro.example"), invitees.getEmails());
        // Being invited by address still makes wangwu a member, because the server matches the
        // address to wangwu's account.
        invited(opened, lisi, board, wangwu);
    }

    /**
     * The invite screen's organisation row lists the organisation's members; the one checked there (not one checked
     * and unchecked again) is invited by Done.
     */
    @Test
    public void aMemberCheckedInTheOrganisationsDirectoryIsInvited() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        ChatPeer wangwu = ChatPeer.signIn(server, "wangwu");
        String board = lisi.createGroup("Plans", com.alritro.rmad.Session.user());
        Object[] opened = openInvite(main, board);
        FragmentActivity invite = (FragmentActivity) opened[2];
        // A one-element array lets the lambda passed to waitFor store the view it finds, since a
        // local captured by a lambda must be effectively final.
        View[] org = new View[1];
        assertTrue("the organisation's row shows", Screens.waitFor(() ->
                (org[0] = TeamsTest.withText(invite.getWindow().getDecorView(), "阿尔特罗科技有限公司")) != null));
        // The matching text view is not itself clickable, so the loop climbs parents to the first
        // view with a click listener, which is the row that opens the directory.
        while (!org[0].hasOnClickListeners()) {
            org[0] = (View) org[0].getParent();
        }
        org[0].performClick();
        Screens.idle();

        // The directory is a fragment inside the invite activity, so the Done pressed below is
        // still the invite screen's own.
        BizDirectoryFragment directory = RenameTest.top(invite, BizDirectoryFragment.class);
        assertNotNull("the organisation's directory opens", directory);
        ListView list = (ListView) directory.getView();
        assertTrue("its members show", Screens.waitFor(() -> rowOf(list, "王五") >= 0 && rowOf(list, "李四") >= 0 && rowOf(list, "赵六") >= 0));
        int row = rowOf(list, "王五");
        // The click handling needs no child view here; the second member is clicked twice,
        // checking and then unchecking it, so it must not be among the invitees.
        list.performItemClick(null, row, row);
        int other = rowOf(list, "赵六");
        list.performItemClick(null, other, other);
        list.performItemClick(null, other, other);
        Screens.idle();
        invite.findViewById(R.id.btn_right_text).performClick();
        InviteesVO invitees = shadowOf(invite).getResultIntent().getParcelableExtra(InviteesVO.KEY);
        // Emails and user ids are summed because a pick may come back in either list; a total of 1
        // means only wangwu was kept.
        assertEquals("one checked and unchecked again is not invited", 1, invitees.getEmails().size() + invitees.getUserIds().size());
        invited(opened, lisi, board, wangwu);
    }

    /** A one-to-one conversation's Invite (its settings) makes a new binder of its two members and the one picked, which opens. */
    @Test
    public void inviteInAOneToOneConversationOpensANewBinderWithThePick() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        ChatPeer wangwu = ChatPeer.signIn(server, "wangwu");
        String conversation = lisi.startConversation(com.alritro.rmad.Session.user());
        // A one-to-one conversation is titled with the peer's display name, so openInvite waits
        // for that name instead of a group title.
        Activity invite = (Activity) openInvite(main, conversation, "李四", "the conversation offers to invite")[2];

        pickWangwu(invite);

        // Here Done hands nothing back to the settings: the invite screen starts the new binder
        // itself, and the wait picks that intent up as its next one.
        Intent[] next = new Intent[1];
        assertTrue("a binder opens", Screens.waitFor(() -> (next[0] = Screens.next(invite)) != null));
        BinderActivity group = Screens.start(next[0]);
        // The new binder's id is read from the UserBinderVO parcel in the intent that opened it.
        String board = ((UserBinderVO) Parcels.unwrap(group.getIntent().getParcelableExtra("UserBinderVO"))).toUserBinder().getBinderId();
        assertNotEquals("it is a new one", conversation, board);
        assertTrue("the conversation's members and the one picked are its members", Screens.waitFor(() ->
                lisi.memberUserIds(board).containsAll(Arrays.asList(lisi.userId, wangwu.userId, SdkFactory.getBinderSdk().getUserId()))));
        // A size of 2 shows the conversation still holds only the user and lisi, so the pick went
        // into the new binder alone.
        assertEquals("the conversation stays as it was", 2, lisi.memberUserIds(conversation).size());
    }
}
