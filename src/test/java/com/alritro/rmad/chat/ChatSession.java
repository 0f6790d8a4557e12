package com.alritro.rmad.chat;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.login.activity.MainAppActivity;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.rmad.Screens;
import com.alritro.rmad.Session;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.adapter.MemberGroupAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the chat: the test user logged in, the newer main screen opened as the app's
 * own notifications open it, and the services the app starts run the way the system runs them, so
 * that the IM sign-in (RmadService, ImUtils) takes place.
 */
public final class ChatSession {

    private ChatSession() {
    }

    /**
     * Logs the test user in, opens the newer main screen and lets the IM sign-in run to its end. The user has let the
     * app read the phone's storage (a conversation asks for it when it opens, ChatFragment.checkOpenIn).
     */
    public static MainActivity signIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainAppActivity start = Session.login();
        MainActivity main = Screens.start(new Intent(start, MainActivity.class));
        runServicesUntil(() -> ImUtils.getInstance().isBeTalkLinked(), 30000);
        return main;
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
