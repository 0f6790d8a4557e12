/*
 * Checks the profile a group member opens from the group's settings. The peer creates two groups
 * with the user and one without; the user opens one by link, opens its settings from the title,
 * and taps the peer's member row. The profile must show the e-mail as a mailto link, both shared
 * groups but not the third, and a message button, and its Call button must start the audio call
 * screen. An e-mail app is registered with the shadow package manager before the profile opens.
 */
package com.alritro.rmad.chat;

import android.view.View;
import android.view.ViewGroup;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.profile.BinderMemberProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A member of a group, tapped in the group's settings, shows the member's profile
 * with the conversations the two share, the e-mail address as a link to the e-mail app, and Call
 * starting an audio call.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberProfileTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    /**
     * Waits for the member's row, taps it, starts the screen it opens, and checks that
     * android.R.id.primary holds BinderMemberProfileFragment, so later lookups run on the member
     * profile.
     */
    private static MXStackActivity profileOf(MXStackActivity settings, String userId) throws Exception {
        ViewGroup members = (ViewGroup) settings.findViewById(R.id.layout_members);
        assertTrue("the members show", Screens.waitFor(() -> ChatSession.memberRow(members, userId) != null));
        ChatSession.memberRow(members, userId).performClick();
        MXStackActivity profile = Screens.start(Screens.next(settings));
        assertTrue(profile.getSupportFragmentManager().findFragmentById(android.R.id.primary)
                instanceof BinderMemberProfileFragment);
        return profile;
    }

    @Test
    public void aMembersProfileShowsTheConversationsSharedWithThem() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.createGroup("Plans", Session.user());
        lisi.createGroup("Budget", Session.user());
        // A group without the user is the negative case: it must not be listed as shared.
        lisi.createGroup("Without me", "wangwu");

        // the phone has an e-mail app
        android.content.IntentFilter mail = new android.content.IntentFilter(android.content.Intent.ACTION_VIEW);
        // Registered before the profile opens, so an activity that handles mailto views is present
        // while the profile shows the address.
        mail.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        mail.addDataScheme("mailto");
        android.content.ComponentName mailApp = new android.content.ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(mailApp, mail);

        BinderActivity chat = RenameTest.openByLink(main, board);
        // Waiting for the group's title before tapping it keeps the tap from landing before the
        // binder has loaded.
        assertTrue(Screens.waitFor(() -> Screens.describe(chat).toString().contains("Plans")));
        chat.findViewById(R.id.layout_title).performClick();
        MXStackActivity settings = Screens.start(Screens.next(chat));

        MXStackActivity profile = profileOf(settings, lisi.userId);
        assertTrue("lisi's e-mail shows", Screens.waitFor(() -> Screens.describe(profile).toString().contains("lisi@alritro.example")));
        assertTrue("the shared conversations show", Screens.waitFor(() -> {
            String shown = Screens.describe(profile).toString();
            return shown.contains("Plans") && shown.contains("Budget");
        }));
        assertFalse("a conversation without me is not shared", Screens.describe(profile).toString().contains("Without me"));
        assertTrue(profile.findViewById(R.id.btn_message).isShown());

        // the e-mail address is a link to the e-mail app
        android.widget.TextView email = (android.widget.TextView) profile.findViewById(R.id.tv_email);
        // Exactly one URLSpan across the whole text means the address is one link and nothing else
        // in the field is linked.
        android.text.style.URLSpan[] links = ((android.text.Spanned) email.getText())
                .getSpans(0, email.getText().length(), android.text.style.URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("mailto:lisi@alritro.example", links[0].getURL());

        // Call starts an audio call with lisi
        profile.findViewById(R.id.btn_call).performClick();
        android.content.Intent call = Screens.next(profile);
        assertNotNull("the call screen opens", call);
        // The call's target is compared with the class Navigator maps to AUDIO_CALL_ACTIVITY, so
        // the test follows the app's own mapping.
        assertEquals(Navigator.getActivity(Navigator.AUDIO_CALL_ACTIVITY).getName(), call.getComponent().getClassName());
    }
}
