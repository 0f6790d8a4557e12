/*
 * Drives the invite screen with Robolectric against a stub server. The user signs in, two peers
 * sign in, and the user creates two teams. A peer then makes a group with the user, and the test
 * opens that group's invite screen. Design is checked once and Sales is checked and unchecked,
 * then the right button confirms. The result intent is handed back to the settings screen, and the
 * test checks the team ids in that intent and the group's members as the peer sees them. Each tap
 * is followed by Screens.idle so queued work runs before the next step.
 */
package com.alritro.rmad.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.teams.TeamsFragment;
import com.belrazo.binder.ui.vo.ContactInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import chatcore.TeamRequests;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Teams: the invite screen's Teams row lists the user's teams; a team checked
 * there is invited (its users join the group), one checked and unchecked again is not.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamsTest {

    /**
     * Set fresh in setUp from StubServer.reset(); each peer signs in against it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly
     * (contentEquals compares the characters of any CharSequence); non-groups end the loop at
     * once, and null means no match under the view.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Scans every adapter position, including any header or footer, and skips items that are not
     * ContactInfo; the first exact display-name match wins, and -1 means the name is not listed.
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

    /**
     * Uses the position as the child index too, which matches only while the list's first visible
     * position is 0; tapping a row a second time toggles its check back off.
     */
    private static void tap(ListView list, String name) {
        int row = rowOf(list, name);
        list.performItemClick(list.getChildAt(row), row, row);
        Screens.idle();
    }

    @Test
    public void aTeamPickedInTheInviteScreenIsInvitedAndAnUncheckedOneIsNot() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        ChatPeer wangwu = ChatPeer.signIn(server, "wangwu");
        String me = SdkFactory.getBinderSdk().getUserId();
        // Only Design's id is kept, for the assertion on the result; Sales matters only through
        // its member, who must not join.
        String design = TeamRequests.create(me, "Design", wangwu.userId);
        TeamRequests.create(me, "Sales", lisi.idOf("zhaoliu"));
        String board = lisi.createGroup("Plans", com.alritro.rmad.Session.user());
        // From the casts below, the array holds the settings activity, the intent it started for a
        // result, and the invite activity.
        Object[] opened = InviteContactsTest.openInvite(main, board);
        MXStackActivity settings = (MXStackActivity) opened[0];
        Activity invite = (Activity) opened[2];

        View teamsRow = withText(invite.getWindow().getDecorView(), "Teams");
        assertNotNull("the contacts list offers the teams", teamsRow);
        // The "Teams" label itself has no click listener, so this climbs to the nearest ancestor
        // that handles the click.
        while (!teamsRow.hasOnClickListeners()) {
            teamsRow = (View) teamsRow.getParent();
        }
        teamsRow.performClick();
        Screens.idle();
        // the teams show over the contacts list, which stays below them
        ListView list = (ListView) RenameTest.top((FragmentActivity) invite, TeamsFragment.class).getView();
        // Polls because the teams list fills in after the fragment shows; both teams must be
        // present before any tap.
        assertTrue("the user's teams show", Screens.waitFor(() -> rowOf(list, "Design") >= 0 && rowOf(list, "Sales") >= 0));
        // Design is checked once; Sales is checked and then unchecked, so only Design should end
        // up in the invitees.
        tap(list, "Design");
        tap(list, "Sales");
        tap(list, "Sales");
        invite.findViewById(R.id.btn_right_text).performClick();
        // The right button finishes the invite screen; its result intent carries the chosen
        // invitees under InviteesVO.KEY.
        InviteesVO invitees = shadowOf(invite).getResultIntent().getParcelableExtra(InviteesVO.KEY);
        assertEquals("only the checked team is invited", Collections.singletonList(design), invitees.getTeamIds());
        // Delivers the invite screen's result to the settings activity as a return from the screen
        // it started, using the original request intent; the invitation itself follows from that
        // result.
        shadowOf(settings).receiveResult((Intent) opened[1], shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());

        // Membership is read from the peer's side, so a pass means the invite reached the server.
        assertTrue("the team's member joins", Screens.waitFor(() -> lisi.memberUserIds(board).contains(wangwu.userId)));
        // Checked right after the member's join is seen, without a wait of its own.
        assertFalse("the unchecked team's member does not", lisi.memberUserIds(board).contains(lisi.idOf("zhaoliu")));
    }
}
