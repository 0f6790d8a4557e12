/*
 * Tests the list of chat groups in BetalkGroupActivity against the stub server. Peer lisi sets up
 * two groups and a one-to-one conversation with zhangsan before that user signs in. The test
 * checks which rows show, that a star tapped on a row reaches the chat server, that the star shows
 * again after a reload, that the title button filters to starred groups, and that a row opens its
 * conversation. names lays the RecyclerView out at a fixed size so its rows exist, and starred
 * reads which drawable resource a row's star came from.
 */
package com.alritro.rmad.chat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.nest.contacts.activity.BetalkGroupActivity;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My chat groups (BetalkGroupActivity, in the manifest; nothing in this version opens it): the
 * group chats the chat server's REST API lists (no one-to-one chat), the starred ones alone at the title's
 * button, a star set on the server, and a group opened in its conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGroupsTest {

    /**
     * Set again in setUp for each test; ChatPeer.signIn and the id lookup both use it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    private static RecyclerView list(BetalkGroupActivity groups) {
        // Every helper finds the RecyclerView through this one lookup.
        return groups.findViewById(R.id.group_list);
    }

    /** The names of the rows on screen, in order. */
    private static List<String> names(BetalkGroupActivity groups) {
        RecyclerView list = list(groups);
        // Measuring and laying out at a fixed 480 by 800 makes the RecyclerView create child views
        // for its rows; without it getChildCount could stay at zero.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> out = new ArrayList<>();
        // A hidden list gives an empty result, as does one with no children. Only rows laid out
        // within the 800-pixel height are read.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.group_name)).getText().toString());
        }
        return out;
    }

    private static boolean starred(BetalkGroupActivity groups, int row) {
        ImageView star = list(groups).getChildAt(row).findViewById(R.id.star);
        // Compares the resource id the drawable was created from; any other drawable, including
        // the unstarred one, counts as not starred.
        return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.icon_group_starred;
    }

    private static BetalkGroupActivity open(MainActivity main) throws Exception {
        // Opens the screen directly by an explicit intent, since the test does not reach it
        // through another screen.
        return Screens.start(new Intent(main, BetalkGroupActivity.class));
    }

    @Test
    public void myGroupsStarredOnlyAndOpened() throws Exception {
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        // Both groups and the one-to-one chat exist on the server before sign-in, so the first
        // load already holds them.
        String project = lisi.createGroup("项目组", "zhangsan", "wangwu");
        lisi.createGroup("周报", "zhangsan");
        lisi.startConversation("zhangsan");
        MainActivity main = ChatSession.signIn();
        String me;
        // Holds server.state's monitor while reading it, so the lookup does not interleave with
        // other code that synchronizes on the same object.
        synchronized (server.state) {
            me = server.state.userByLogin("zhangsan").id;
        }

        BetalkGroupActivity groups = open(main);
        // Exactly two names are expected, so the one-to-one conversation with lisi showing as a
        // row would fail the check.
        assertTrue("the groups show, not the one-to-one chat", Screens.waitFor(() ->
                names(groups).size() == 2 && names(groups).containsAll(Arrays.asList("项目组", "周报"))));

        // The index comes from the on-screen order, which is the RecyclerView's child order that
        // getChildAt uses.
        int row = names(groups).indexOf("项目组");
        list(groups).getChildAt(row).findViewById(R.id.star).performClick();
        assertTrue("the chat server keeps the star", Screens.waitFor(() -> {
            // Each entry is treated as an array holding the binder id at 0 and its star flag at 1.
            // The wait stays false while the group has no entry or is not starred.
            for (Object[] b : chatcore.ChatServer.get().bindersOf(me)) {
                if (b[0].equals(project)) {
                    return (Boolean) b[1];
                }
            }
            return false;
        }));

        // The screen is closed and opened again, so the star must come from a fresh load rather
        // than from the row's local state.
        groups.finish();
        BetalkGroupActivity again = open(main);
        assertTrue("the star shows", Screens.waitFor(() -> names(again).size() == 2
                && starred(again, names(again).indexOf("项目组")) && !starred(again, names(again).indexOf("周报"))));
        TextView filter = again.findViewById(R.id.title_right_text);
        // Before filtering, the title's button shows "星标".
        assertEquals("星标", filter.getText().toString());
        filter.performClick();
        // After the click, only the starred group is left and the button shows "全部" instead.
        assertEquals(Arrays.asList("项目组"), names(again));
        assertEquals("全部", filter.getText().toString());

        // With the filter on, row 0 is the starred group; its click must start
        // ChatDetailsActivity.
        list(again).getChildAt(0).performClick();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(ChatDetailsActivity.class.getName(), next.getComponent().getClassName());
    }
}
