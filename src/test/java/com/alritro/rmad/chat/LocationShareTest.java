/*
 * Tests sharing a place in a conversation: the add-file panel's Location entry, the permission
 * request when location is not granted, the place picker (MXStackActivity hosting
 * LocationFragment) with its nearby list and keyword search, and the page the other member
 * receives. phoneAt sets the phone's position through the shadow LocationManager and is called
 * again later to move the phone. The picker is built through an ActivityController so a test can
 * pause, resume and destroy it like the system would. After Send the picker's result goes to the
 * chat screen through receiveResult, and the page sent is read back through the peer.
 */
package com.alritro.rmad.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.util.UIDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Share a location in a conversation. The add-file panel's Location entry (the app's chat config
 * turns location on, and the map is the Tencent one) opens the place picker (LocationFragment with the Tencent
 * provider, LocationServiceProviderImpl) on the phone's position; it lists the places nearby (the map web service's
 * stand-in); a place is chosen and sent: the map's snapshot becomes a location page of the conversation, with the
 * place in its geo_location tag, which the other member gets.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationShareTest {

    private StubServer server;

    @Before
    public void setUp() {
        // A new stub server per test, so conversations and pages from one test do not reach the
        // next.
        server = StubServer.reset();
    }

    /** The phone stands at the given point (its GPS's last fix). */
    static void phoneAt(double lat, double lng) {
        // Enables GPS on the shadow LocationManager and simulates a fix at the given point,
        // stamped with the current time.
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf(lm).simulateLocation(fix);
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text; returns null if none
     * matches.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the conversation's place picker from the add-file panel; the picker's intent. */
    static Intent openPicker(ChatDetailsActivity chat) {
        // The add button opens the panel, and the Location entry is then found by its label inside
        // layout_chat_buttons.
        chat.findViewById(R.id.iv_addbutton).performClick();
        Screens.idle();
        View entry = withText(chat.findViewById(R.id.layout_chat_buttons), "Location");
        assertNotNull("the panel offers Location", entry);
        entry.performClick();
        Screens.idle();
        // Returns whatever the chat screen started next: the picker's intent when the permission
        // is held, the permission request otherwise, which the permission test relies on.
        return Screens.next(chat);
    }

    /** Starts the picker the way the system would, keeping its lifecycle to end it. */
    private static ActivityController<MXStackActivity> startPicker(Intent pick) {
        // setup() runs create, start, post-create, resume and makes the activity visible, so the
        // picker is fully shown when the controller is returned.
        ActivityController<MXStackActivity> controller = Robolectric.buildActivity(MXStackActivity.class, pick).setup();
        Screens.idle();
        return controller;
    }

    /** The system ends the picker (its nearby search, if one still waits, is cancelled). */
    private static void end(ActivityController<MXStackActivity> picker) {
        // Running pause, stop and destroy in order lets the picker cancel a nearby search that is
        // still pending.
        picker.pause().stop().destroy();
        Screens.idle();
    }

    /**
     * Matches by substring on each adapter item's toString, so a place is found by name whatever
     * else its text holds; returns -1 while the adapter is still null.
     */
    private static int indexOf(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aChosenPlaceIsSentAsALocationPage() throws Exception {
        // The permission is granted before the chat opens so the Location entry opens the picker
        // instead of asking for it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        phoneAt(39.9086, 116.4585);
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        String board = lisi.startConversation(Session.user());
        ChatDetailsActivity chat = ConversationTest.open(main, board);

        Intent pick = openPicker(chat);
        assertNotNull("the place picker opens", pick);
        assertEquals(MXStackActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(LocationFragment.class.getName(), pick.getStringExtra(UIDevice.KEY_FRAGMENT_CLASS));
        ActivityController<MXStackActivity> pickerLife = startPicker(pick);
        MXStackActivity picker = pickerLife.get();

        TextView address = (TextView) picker.findViewById(R.id.tv_place_address);
        assertTrue("the current place's address", Screens.waitFor(() -> address.getText().toString().contains("建国门外大街")));
        ListView places = (ListView) picker.findViewById(R.id.lv_places);
        assertTrue("the places nearby", Screens.waitFor(() -> indexOf(places, "国贸大厦") >= 0 && indexOf(places, "建外小学") >= 0));
        // A place outside the nearby range must be missing from the list.
        assertEquals("none far away", -1, indexOf(places, "天安门"));

        // The hotel is looked up under a short name and then under its full name; whichever row is
        // clicked, the title must show the full name.
        int hotel = indexOf(places, "国贸酒店");
        if (hotel < 0) {
            hotel = indexOf(places, "中国国际贸易中心酒店");
        }
        places.performItemClick(places.getChildAt(hotel), hotel, hotel);
        Screens.idle();
        assertEquals("中国国际贸易中心酒店", ((TextView) picker.findViewById(R.id.tv_place_title)).getText().toString());

        // btn_right_text is Send here; it finishes the picker with RESULT_OK and the chosen place
        // in its result intent.
        picker.findViewById(R.id.btn_right_text).performClick();
        Screens.idle();
        ShadowActivity shadowPicker = Shadows.shadowOf(picker);
        assertTrue("send closes the picker", picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowPicker.getResultCode());

        // The picker is ended before its result is given to the chat, the order in which the
        // system delivers a result to the caller.
        end(pickerLife);
        Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowPicker.getResultIntent());
        Screens.idle();
        assertTrue("lisi gets the location page", Screens.waitFor(() -> lisi.pages(board).toString().contains("中国国际贸易中心酒店")));
        // Only the page's leading marker and the first digits of the chosen place's coordinates
        // are checked, so rounding of the coordinates sent does not break the test.
        String page = lisi.pages(board).get(0);
        assertTrue(page, page.startsWith("90 "));
        assertTrue(page, page.contains("39.909") && page.contains("116.46"));
    }

    /** Without the location permission the entry asks for it and opens no picker. */
    @Test
    public void withoutThePermissionItIsAskedForFirst() throws Exception {
        phoneAt(39.9086, 116.4585);
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        ChatDetailsActivity chat = ConversationTest.open(main, lisi.startConversation(Session.user()));

        Intent next = openPicker(chat);
        // Without the permission, the next started intent is the permission request, and no picker
        // follows it.
        assertEquals("the permission is asked for", "android.content.pm.action.REQUEST_PERMISSIONS", next.getAction());
        assertEquals("and no picker opens", null, Screens.next(chat));
        String[] asked = Shadows.shadowOf(chat).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
    }

    /** Nearby places come nearest first; a keyword found in no place of the city is looked for everywhere. */
    @Test
    public void nearbyPlacesAreNearestFirstAndASearchWidensBeyondTheCity() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        phoneAt(39.9071, 116.4534);
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        ChatDetailsActivity chat = ConversationTest.open(main, lisi.startConversation(Session.user()));
        ActivityController<MXStackActivity> pickerLife = startPicker(openPicker(chat));
        MXStackActivity picker = pickerLife.get();

        ListView places = (ListView) picker.findViewById(R.id.lv_places);
        // Once the expected six places have loaded, the loop checks that each distance is at least
        // the one before it.
        assertTrue(Screens.waitFor(() -> places.getAdapter().getCount() == 6));
        double last = -1;
        for (int i = 0; i < places.getAdapter().getCount(); i++) {
            double d = ((com.belrazo.binder.ui.location.MXPlace) places.getAdapter().getItem(i)).getDistance();
            assertTrue("nearest first", d >= last);
            last = d;
        }
        // Index 0 holds the nearest place, and the phone stands at the school.
        assertEquals("the school the phone is at", 0, indexOf(places, "建外小学"));

        TextView box = (TextView) picker.findViewById(R.id.et_location_search);
        box.setText("广州塔");
        // onEditorAction with IME_ACTION_SEARCH starts the search the way the keyboard's search
        // key would; a single hit from another city shows the search went beyond the current one.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertTrue("found in another city", Screens.waitFor(() -> places.getAdapter().getCount() == 1 && indexOf(places, "广州塔") == 0));
        end(pickerLife);
    }

    /** Paused (another screen in front) and back, the picker follows the phone's moves again. */
    @Test
    public void backInThePickerItFollowsThePhoneAgain() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        phoneAt(39.9086, 116.4585);
        MainActivity main = ChatSession.signIn();
        ChatPeer lisi = ChatPeer.signIn(server, "lisi");
        ChatDetailsActivity chat = ConversationTest.open(main, lisi.startConversation(Session.user()));
        ActivityController<MXStackActivity> pickerLife = startPicker(openPicker(chat));
        TextView address = (TextView) pickerLife.get().findViewById(R.id.tv_place_address);
        assertTrue(Screens.waitFor(() -> address.getText().toString().contains("建国门外大街")));

        // Pausing and resuming, then moving the phone, checks that the picker takes in location
        // fixes again after resume and not just the place it showed before.
        pickerLife.pause().resume();
        Screens.idle();
        assertTrue("back on the same place", Screens.waitFor(() -> address.getText().toString().contains("建国门外大街")));
        phoneAt(39.9044, 116.4597);
        assertTrue("the new place's address", Screens.waitFor(() -> address.getText().toString().contains("东三环中路")));
        end(pickerLife);
    }
}
