package com.alritro.rmad.chat;

import android.app.Application;
import android.content.Intent;

import com.alritro.nest.RmadService;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.rmad.Session;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After login the landing screen (MainAppActivity) has the app get the chat token
 * from the platform (RmadService, UcManager.getBelrazoLoginToken) and link the chat engine with it
 * (ImUtils.login, ChatClient.linkWithAccessToken); ChatSession.signIn then reaches the newer main
 * screen through a chat message's notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ImSignInTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
    }

    private static boolean loginSuccessSent() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (RmadService.IM_LOGIN_SUCCESS.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginLinksTheChatEngineAsTheUser() throws Exception {
        ChatSession.signIn();
        assertTrue(ImUtils.getInstance().isBeTalkLinked());

        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        assertTrue(sdk.isLoggedIn());
        assertEquals(server.state.userByLogin(Session.user()).id, sdk.getPropertyStringValue(sdk.getUserId(), "", "unique_id"));
        assertTrue(loginSuccessSent());
    }

    /** The platform refuses the chat token for an expired ticket: the engine stays unlinked. */
    @Test
    public void anExpiredTicketGetsNoChatToken() throws Exception {
        Session.login();
        server.state.expireTickets(server.state.userByLogin(Session.user()).id);
        ChatSession.runServicesUntil(() -> ImUtils.getInstance().isBeTalkLinked(), 3000);

        assertFalse(ImUtils.getInstance().isBeTalkLinked());
        assertFalse(SdkFactory.getBinderSdk().isLoggedIn());
        assertFalse(loginSuccessSent());
    }

    /** A chat token the platform never handed out: the engine refuses the sign-in and nothing is linked. */
    @Test
    public void theEngineRefusesATokenThePlatformDidNotIssue() throws Exception {
        Session.login();
        // the landing screen's own token request gets none, so only the forged token comes in
        server.state.expireTickets(server.state.userByLogin(Session.user()).id);
        RmadService.loginBetalk(RuntimeEnvironment.getApplication(), "not-a-token", "http://127.0.0.1:18080/chat/", "002");
        ChatSession.runServicesUntil(() -> ImUtils.getInstance().isBeTalkLinked(), 3000);

        assertFalse(ImUtils.getInstance().isBeTalkLinked());
        assertFalse(SdkFactory.getBinderSdk().isLoggedIn());
        assertFalse(loginSuccessSent());
    }
}
