package com.alritro.rmad.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.message.MessageNotificationController;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.adapter.MemberGroupAdapter;
import com.belrazo.binder.ui.notification.MXRemoteNotificationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the chat: the test user logged in, the services the app starts run the way the
 * system runs them, so that the IM sign-in (RmadService, ImUtils) takes place, and the newer main
 * screen opened as the app's own notification of chat messages opens it.
 */
public final class ChatSession {

    private ChatSession() {
    }

    /**
     * Logs the test user in and lets the IM sign-in that the landing screen starts run to its end; then another
     * member (zhaoliu) writes twice through the chat server, whose pushes become the app's notification, and its tap
     * opens the newer main screen on the message tab. The user has let the app read the phone's storage (a
     * conversation asks for it when it opens, ChatFragment.checkOpenIn).
     */
    public static MainActivity signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainAppActivity start = Session.login();
        if (!runServicesUntil(() -> ImUtils.getInstance().isBeTalkLinked(), 30000)) {
            throw new AssertionError("the chat is not signed in after login");
        }
        return openFromNotification(start);
    }

    /**
     * Zhaoliu writes twice through the chat server, whose pushes become the app's notification, and its tap opens
     * the newer main screen (again) on the message tab; the given screen is the one shown before.
     */
    public static MainActivity openFromNotification(Activity start) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatPeer zhaoliu = ChatPeer.signIn(StubServer.start(), "zhaoliu");
        String board = zhaoliu.startConversation(Session.user());
        for (String text : new String[]{"hello", "are you there?"}) {
            zhaoliu.sendText(board, text);
            app.startService(new Intent(app, MXRemoteNotificationService.class).putExtra("action_loc_key", "BCA")
                    .putExtra("board_id", board).putExtra("alert", "zhaoliu: " + text));
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        runServicesUntil(() -> {
            Notification n = shadowOf(nm).getNotification(MessageNotificationController.NOTIFICATION_ID);
            return n != null && n.extras.getCharSequenceArray(NotificationCompat.EXTRA_TEXT_LINES).length == 2;
        }, 30000);
        shadowOf(nm).getNotification(MessageNotificationController.NOTIFICATION_ID).contentIntent.send();
        Screens.idle();
        return Screens.start(Session.expectNext(start, MainActivity.class));
    }

    /**
     * Acts as the system for the services the app asks to start: runs each one started, lets the
     * main looper and background work go on, and so on until the condition holds or nothing more
     * has happened for the given time (ms).
     */
    @SuppressWarnings("unchecked")
    public static boolean runServicesUntil(Callable<Boolean> done, long quietMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long quietUntil = System.currentTimeMillis() + quietMs;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (Boolean.TRUE.equals(done.call())) {
                return true;
            }
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                        : app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
                Class<? extends Service> c = (Class<? extends Service>) Class.forName(name);
                Robolectric.buildService(c, intent).create().startCommand(0, 1);
                quietUntil = System.currentTimeMillis() + quietMs;
                continue;
            }
            if (System.currentTimeMillis() > quietUntil) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** The row of a group's settings that shows the member with the given user id, or null. */
    public static View memberRow(ViewGroup group, String userId) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getTag() instanceof MemberGroupAdapter.ViewHolder) {
                BinderMember m = ((MemberGroupAdapter.ViewHolder) child.getTag()).mUserTag;
                if (m != null && m != MemberGroupAdapter.mock_invite && userId.equals(m.getUserId())) {
                    return child;
                }
            }
            if (child instanceof ViewGroup) {
                View found = memberRow((ViewGroup) child, userId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
