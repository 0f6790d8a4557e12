/*
 * Drives the main screen through the app's own message notification. Two messages are posted, the
 * notification's content intent is sent, and the captured intent starts MainActivity. That screen
 * is then checked for its tab set, the chosen message tab, its unread badge, and the update dialog
 * that follows from the client release published at the start.
 */
package com.alritro.rmad.home;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.RadioButton;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.message.activity.fragment.MessageFragment;
import com.alritro.nest.message.MessageNotificationController;
import com.alritro.nest.view.BadgeRadioButton;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.MarketServices;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The newer main screen as the app's own message notification opens it: the
 * message tab chosen, the unread badge for the server's notice, and the forced update prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MarketServices market;

    @Before
    public void setUp() {
        // Only the market service is kept; the reset server behind it is not used directly.
        market = StubServer.reset().service(MarketServices.class);
    }

    @Test
    public void notificationOpensTheMessageTabWithBadgeAndAForcedUpdateHasNoCancel() throws Exception {
        // Published before login so that the update dialog checked at the end can appear with the
        // main screen.
        market.releaseClient("9.0.0.1", "", 1);
        Session.login();
        Application app = RuntimeEnvironment.getApplication();
        // Two messages: a tap on the notification opens the message list of the main screen.
        MessageNotificationController.getInstance().sendNotification(app, "张三: 你好", new Intent());
        // Both messages are sent before the notification is looked up, so the one read by
        // NOTIFICATION_ID is the state after the second.
        MessageNotificationController.getInstance().sendNotification(app, "李四: 开会", new Intent());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(MessageNotificationController.NOTIFICATION_ID);
        assertNotNull(n);
        // Under Robolectric, sending the PendingIntent only records the started activity; the
        // screen itself is built from that intent further down.
        n.contentIntent.send();
        Screens.idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Opening from the notification must also cancel it.
        assertNull(shadowOf(nm).getNotification(MessageNotificationController.NOTIFICATION_ID));

        MainActivity main = Screens.start(open);
        // only the tabs that the screen's binding handles
        assertEquals(java.util.Arrays.asList(R.id.main_application, R.id.main_meeting, R.id.main_colleague,
                R.id.main_contact, R.id.main_mine), Screens.shownIds(main.findViewById(R.id.main_group)));
        // main_meeting is the tab that holds the message list, which the fragment and badge checks
        // below rely on.
        assertTrue(((RadioButton) main.findViewById(R.id.main_meeting)).isChecked());
        assertTrue(Screens.waitFor(() -> main.getSupportFragmentManager()
                .findFragmentByTag(MessageFragment.class.getName()) != null));
        BadgeRadioButton messages = (BadgeRadioButton) main.findViewById(R.id.main_meeting);
        // The badge field is private, so reflection reads it; the test only needs it to become
        // non-null.
        assertTrue(Screens.waitFor(() -> ReflectionHelpers.getField(messages, "mBadgeText") != null));

        // The dialog is taken as the latest one only once it is an AlertDialog that is showing.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(update.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(main.getString(R.string.button_app_download),
                update.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button exists but is hidden, so its visibility is checked; a null button
        // would throw here.
        assertEquals(android.view.View.GONE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Back must not dismiss the forced update either; idle lets any dismissal run before
        // isShowing is checked.
        update.onBackPressed();
        Screens.idle();
        assertTrue(update.isShowing());
    }
}
