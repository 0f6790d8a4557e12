/*
 * Robolectric tests open the team profile screen directly, hosting TeamProfileFragment in
 * MXStackActivity with arguments that choose read-only or owner mode. Each test starts from a
 * reset stub server where the app's user creates a team with one other member. The read-only case
 * checks that editing controls are disabled or hidden and that tapping a member opens no dialog.
 * The owner cases rename the team, remove the other member, or hand ownership to them. Each result
 * is read back from the server through TeamRequests and through UserTeam as the other member sees
 * it.
 */
package com.alritro.rmad.chat;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.teams.profile.TeamProfileFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.EntityVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import chatcore.TeamRequests;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The team profile, hosted as its callers open it (no list of the program reaches
 * it): read-only from a conversation's settings, it lists the members and changes nothing;
 * editable from the contacts list, its owner renames the team and removes a member.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamProfileTest {

    private static MXStackActivity open(String me, String teamId, Bundle args) throws Exception {
        // The screen learns whose profile and which team from this object: the app's user as the
        // object id, and the team id with a "g" prefix as the item id, the same form UserTeam is
        // given below.
        EntityVO vo = new EntityVO();
        vo.setObjectId(me);
        vo.setItemId("g" + teamId);
        args.putParcelable("vo", Parcels.wrap(vo));
        // The fragment is hosted under the tag "team_profile_fragment" and started at once, so the
        // test holds the live activity.
        MXStackActivity profile = Screens.start(UIDevice.makeAdaptiveIntent(RuntimeEnvironment.getApplication(),
                MXStackActivity.class, TeamProfileFragment.class.getName(), args, "team_profile_fragment"));
        // Loading the members is left to the waits that follow; idle only runs what the start has
        // already posted.
        Screens.idle();
        return profile;
    }

    private static int rows(MXStackActivity profile) {
        // The adapter's count includes rows not laid out, so it does not depend on the list's size
        // on screen.
        return ((ListView) profile.findViewById(android.R.id.list)).getAdapter().getCount();
    }

    @Test
    public void readOnlyItListsTheMembersAndItsOwnerRenamesTheTeamAndRemovesAMember() throws Exception {
        StubServer server = StubServer.reset();
        ChatSession.signIn();
        ChatPeer wangwu = ChatPeer.signIn(server, "wangwu");
        String me = SdkFactory.getBinderSdk().getUserId();
        // The app's user creates the team and so owns it; wangwu is its only other member.
        String team = TeamRequests.create(me, "Design", wangwu.userId);

        Bundle readOnly = new Bundle();
        readOnly.putBoolean("read_only", true);
        MXStackActivity shown = open(me, team, readOnly);
        assertTrue("the members show", Screens.waitFor(() -> rows(shown) == 2));
        assertEquals("Design", shown.getTitle().toString());
        assertFalse("the name cannot be edited", shown.findViewById(R.id.et_team_name).isEnabled());
        assertFalse(shown.findViewById(R.id.btn_rename_team).isShown());
        assertFalse(shown.findViewById(R.id.btn_leave_team).isShown());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((ListView) shown.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        // The latest dialog is the same object as before the tap, so the tap opened none.
        assertSame("a tapped member offers nothing", before, ShadowAlertDialog.getLatestAlertDialog());
        shown.finish();

        Bundle editable = new Bundle();
        editable.putBoolean("is_team_owner", true);
        editable.putString("team_name", "Design");
        MXStackActivity profile = open(me, team, editable);
        assertTrue(Screens.waitFor(() -> rows(profile) == 2));
        ((EditText) profile.findViewById(R.id.et_team_name)).setText("Design Team");
        profile.findViewById(R.id.btn_rename_team).performClick();
        assertTrue("the team is renamed", Screens.waitFor(() -> "Design Team".equals(profile.getTitle().toString())));
        // The new name is read from the server as wangwu sees the team, not only from the screen's
        // title.
        assertEquals("Design Team", new UserTeam(wangwu.userId, "g" + team).getName());

        ListView list = (ListView) profile.findViewById(android.R.id.list);
        // The member order is not fixed, so the other member's row is whichever of rows 0 and 1 is
        // not the app's user.
        int row = me.equals(((TeamMember) list.getAdapter().getItem(0)).getUserId()) ? 1 : 0;
        list.performItemClick(null, row, row);
        // Entry 1 of the member's menu removes them; entry 0 in the next test hands the ownership
        // on.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue("the member is removed", Screens.waitFor(() -> rows(profile) == 1));
        assertEquals(Collections.singletonList(me), TeamRequests.members(team));
    }

    @Test
    public void handingTheOwnershipOnTurnsTheOwnersControlsIntoAMembers() throws Exception {
        StubServer server = StubServer.reset();
        ChatSession.signIn();
        ChatPeer wangwu = ChatPeer.signIn(server, "wangwu");
        String me = SdkFactory.getBinderSdk().getUserId();
        String team = TeamRequests.create(me, "Design", wangwu.userId);
        Bundle editable = new Bundle();
        editable.putBoolean("is_team_owner", true);
        editable.putString("team_name", "Design");
        MXStackActivity profile = open(me, team, editable);
        assertTrue(Screens.waitFor(() -> rows(profile) == 2));

        ListView list = (ListView) profile.findViewById(android.R.id.list);
        int row = me.equals(((TeamMember) list.getAdapter().getItem(0)).getUserId()) ? 1 : 0;
        list.performItemClick(null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Ownership is checked as wangwu sees the team on the server.
        assertTrue("wangwu owns the team", Screens.waitFor(() -> new UserTeam(wangwu.userId, "g" + team).isOwner()));
        assertTrue("no rename for a member", Screens.waitFor(() -> !profile.findViewById(R.id.btn_rename_team).isShown()));
        // After the hand-over, the former owner's leave button shows the member's leave text.
        assertEquals(profile.getString(R.string.team_profile_leave),
                ((TextView) profile.findViewById(R.id.btn_leave_team)).getText().toString());
    }
}
