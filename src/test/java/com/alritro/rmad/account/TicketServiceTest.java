package com.alritro.rmad.account;

import android.content.Intent;

import com.alritro.nest.AlritroTicketService;
import com.alritro.rmad.SSoTicketService;
import com.alritro.rmad.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Part 3, job 1: another app binds the sign-in service and gets the current ticket. */
@RunWith(RobolectricTestRunner.class)
public class TicketServiceTest {

    private static String token() throws Exception {
        return SSoTicketService.Stub.asInterface(
                Robolectric.setupService(AlritroTicketService.class).onBind(new Intent())).getToken();
    }

    @Test
    public void aBoundCallerGetsTheSignedInUsersTicket() throws Exception {
        StubServer server = StubServer.reset();
        Session.login();
        String token = token();
        assertTrue(server.state.tickets.containsKey(token));
    }

    @Test
    public void noTicketBeforeSignIn() throws Exception {
        StubServer.reset();
        Session.toLogin();
        assertEquals("", token());
    }
}
