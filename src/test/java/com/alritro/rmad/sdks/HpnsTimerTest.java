/*
 * Checks the push engine's HPNS timers under Robolectric. A boot broadcast starts the push
 * service, and the test waits until its engine is online at the stub push server. A heart-beat
 * timer is then set through HpnsTimer, its alarm is found by intent action and fired, and the
 * heartbeat count and wake lock show that the engine handled it. The timer is set again and
 * killed, a stray broadcast of its action is checked, and the error codes are pinned down.
 */
package com.alritro.rmad.sdks;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alritro.rmad.Screens;
import com.obvivex.npns.Service;
import com.torlazo.hpe.util.HpnsTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import stubserver.PushServer;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The HPNS timers of the push engine: set through HpnsTimer while the push service runs, fired by the phone's
 * alarm into the engine (the heart-beat timer makes it send a heartbeat to the push server), and killed.
 */
@RunWith(RobolectricTestRunner.class)
public class HpnsTimerTest {

    private static final int HEART_BEAT = 0;

    @Test
    public void timerFiresIntoTheEngineAndIsKilled() throws Exception {
        StubServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Screens.idle();
        new Host().deliverStartedServices();
        assertTrue(Screens.waitFor(() -> Service.isEngInitDone
                && PushServer.running().online().contains(Service.mEngineAdapter.nmsGetHID())));
        String hid = Service.mEngineAdapter.nmsGetHID();

        // Return codes seen in this test: 0 on success, -1 when the timer is already armed (set)
        // or not armed (kill), and -2 for an unknown id (13) or a zero interval.
        assertEquals(0, HpnsTimer.setTimer(HEART_BEAT, 30));
        assertEquals("an armed timer isn't set twice", -1, HpnsTimer.setTimer(HEART_BEAT, 30));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(alarms, "NQHPNS.0");
        alarms.fireAlarm(alarm);
        assertTrue("the engine sends its heartbeat", Screens.waitFor(() -> PushServer.running().heartbeats(hid) == 1));
        assertFalse("and lets the timer's wake lock go", ShadowPowerManager.getLatestWakeLock().isHeld());

        assertEquals("a fired timer may be set again", 0, HpnsTimer.setTimer(HEART_BEAT, 30));
        assertEquals(0, HpnsTimer.killTimer(HEART_BEAT));
        assertNull("the alarm is cancelled", alarm(alarms, "NQHPNS.0"));
        // Sending the action by hand after the kill checks that the engine ignores it, not only
        // that the alarm is gone. The 200 ms sleep gives any background handling time to run
        // before the count is read.
        app.sendBroadcast(new Intent("NQHPNS.0"));
        Screens.idle();
        Thread.sleep(200);
        assertEquals("a killed timer doesn't reach the engine", 1, PushServer.running().heartbeats(hid));

        assertEquals(-1, HpnsTimer.killTimer(HEART_BEAT));
        assertEquals(-2, HpnsTimer.killTimer(13));
        assertEquals(-2, HpnsTimer.setTimer(HEART_BEAT, 0));
    }

    /**
     * Returns the first scheduled alarm whose saved intent has the given action, or null if there
     * is none. Alarms without an operation are skipped.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }
}
