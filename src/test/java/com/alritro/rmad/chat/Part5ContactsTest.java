package com.alritro.rmad.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.profile.ContactProfileFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 15 jobs 1 and 2: the invite screen (Navigator's INVITE_ACTIVITY, as a binder's settings
 * open it for result) lists the contacts the engine holds and hands back the picked ones; a
 * contact's profile (as the contacts list opens it, after listing the contacts) shows the contact and
 * removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class Part5ContactsTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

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
    public void pickedContactsComeBackAsInvitees() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        Bundle args = new Bundle();
        args.putInt("invite_type", 10);
        Intent intent = UIDevice.makeAdaptiveIntent(main, Navigator.getActivity(Navigator.INVITE_ACTIVITY), null, args, null);
        Activity invite = Screens.start(intent);

        ListView list = (ListView) invite.findViewById(android.R.id.list);
        assertTrue("the contacts show", Screens.waitFor(() -> rowOf(list, "李四") >= 0));
        int row = rowOf(list, "李四");
        list.performItemClick(list.getChildAt(row), row, row);
        Screens.idle();
        invite.findViewById(R.id.btn_right_text).performClick();

        assertTrue(invite.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
        InviteesVO invitees = shadowOf(invite).getResultIntent().getParcelableExtra(InviteesVO.KEY);
        assertEquals("lisi@alritro.example", invitees.getEmails().get(0));
        assertTrue(lisi.userId != null);
    }

    @Test
    public void aContactIsRemovedFromItsProfile() throws Exception {
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        Bundle listArgs = new Bundle();
        listArgs.putInt("invite_type", 10);
        Activity contacts = Screens.start(UIDevice.makeAdaptiveIntent(main, Navigator.getActivity(Navigator.INVITE_ACTIVITY), null, listArgs, null));
        ListView shown = (ListView) contacts.findViewById(android.R.id.list);
        assertTrue("the contacts show", Screens.waitFor(() -> rowOf(shown, "李四") >= 0));
        String me = SdkFactory.getBinderSdk().getUserId();
        EntityVO contact = new EntityVO();
        contact.setObjectId(me);
        contact.setItemId("c" + lisi.userId);
        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(contact));
        args.putBoolean("show_remove_from_contacts", true);
        UIDevice.showAdaptiveUI(main, Navigator.getActivity(8), ContactProfileFragment.class.getName(), args,
                "member_profile_fragment");
        MXStackActivity profile = Screens.start(Screens.next(main));

        assertTrue("the profile shows", Screens.waitFor(() -> Screens.describe(profile).toString().contains("lisi@alritro.example")));
        profile.findViewById(R.id.tv_remove_from_contacts).performClick();
        Screens.idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue("the profile closes", Screens.waitFor(profile::isFinishing));
        args = new Bundle();
        args.putInt("invite_type", 10);
        Activity invite = Screens.start(UIDevice.makeAdaptiveIntent(main, Navigator.getActivity(Navigator.INVITE_ACTIVITY), null, args, null));
        ListView list = (ListView) invite.findViewById(android.R.id.list);
        assertTrue(Screens.waitFor(() -> list.getCount() > list.getHeaderViewsCount()));
        assertFalse("lisi is no contact any more", rowOf(list, "李四") >= 0);
    }
}
