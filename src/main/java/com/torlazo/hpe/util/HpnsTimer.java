/*
 * Schedules and cancels one-shot wakeup alarms for a fixed table of 13 timer ids, each with a
 * TimerState holding its active flag, the context the receiver is registered with, and its
 * PendingIntent. setTimer and killTimer check their arguments and delegate to the synchronized
 * createTimer and removeTimer. When an alarm fires, HpnsTimer$AlarmRecevier clears the flag and
 * dispatches the id. An id can be armed again only once it is no longer active.
 */
package com.torlazo.hpe.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import com.obvivex.npns.Service;

import unnamed.TimerState;

public final class HpnsTimer {
    /**
     * Indexed by timer id and also used as wake-lock tags; the table has 14 names, but state
     * exists only for ids 0 to 12.
     */
    final static String[] timerNames = {
            "HEART_BEAT",
            "CONNECTION",
            "TRANSACTION",
            "HB-RESP",
            "CFG_SET",
            "FETCH",
            "VCARD",
            "NMS_TIMERID_REG_SMS",
            "TCP_1",
            "TCP_2",
            "TCP_3",
            "ENGINE_MAX",
            "STATISTICS_INFO",
            "ALL_MAX"
    };
    
    /**
     * Stays null until the first getTimerState call creates all 13 entries.
     */
    static TimerState[] timerStates = null;

    /**
     * Returns 0 when an active timer was cancelled, -1 when it was not active, and -2 for an id
     * outside 0 to 12.
     */
    public static int killTimer(int timerId) {
        if ((timerId >= 13) || (timerId < 0)) {
            Log.e("HpnsTimer",
                    "hpnsKillTimer | timerId error, id is :" + Integer.toString(timerId));
            return -2; // error timer id
        } else {
            return removeTimer(timerId);
        }
    }

    /**
     * Only the duration is checked here; the id range is checked in createTimer.
     */
    public static int setTimer(int timerId, int seconds) {
        if (seconds <= 0) {
            Log.e("HpnsTimer", "hpnsSetTimer | seconds <= 0!");
            return -2;
        } else {
            return createTimer(timerId, seconds);
        }
    }

    /**
     * Returns 0 once the alarm is scheduled, -1 if the id is still active, and -2 for a bad id, a
     * non-positive duration or a missing service context.
     */
    synchronized private static int createTimer(int id, int seconds) {
        if ((id >= 13) || (id < 0)) { 
            Log.e("HpnsTimer", "HpnsCreateTimer | timerId out of range, id is " + Integer.toString(id));
            return -2; // error timer id
        } else if (seconds <= 0) {
            Log.e("HpnsTimer", "hpnsCreateTimer | seconds <= 0!");
            return -2;
        } else if (true == getTimerState(id).active) { // the same timerId timer is processing
            Log.w("HpnsTimer", "HpnsCreateTimer | timer event is processing, id is " + Integer.toString(id));
            return -1; // awaiting expired process 
        } else {
            Context serviceContext = Service.getServiceContext();
            if (null == serviceContext) {
                Log.e("HpnsTimer", "HpnsCreateTimer | serviceContext is null!");
                return -2;
            }
            TimerState timerState = getTimerState(id);
            timerState.active = true;
            String categorys = "NQHPNS." + Integer.toString(id);
            // Registers the one shared receiver with a filter for this id's action, e.g.
            // "NQHPNS.5" for id 5, at most once per id and context.
            if (timerState.receiverContext != serviceContext) {
                timerState.receiverContext = serviceContext;
                serviceContext.registerReceiver(receiver, new IntentFilter(categorys), Context.RECEIVER_NOT_EXPORTED);
            }
            timerState.intent = new Intent(categorys);
            // Every id uses request code 0, but the intents differ by action, so each id gets its
            // own PendingIntent.
            timerState.pendingIntent = PendingIntent.getBroadcast(
                    serviceContext,
                    0,
                    timerState.intent,
                    0);

            // For example, 30 seconds gives now plus 30000 ms on the elapsed-realtime clock. That
            // clock counts through sleep, and the WAKEUP type wakes the device.
            long triggerAtTime = SystemClock.elapsedRealtime() + seconds * 1000;
            // Cached for removeTimer, which cancels through this same instance.
            alarmManager = (AlarmManager)serviceContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, timerState.pendingIntent);
        }
        return 0;
    }
    
    private static TimerState getTimerState(int id) {
        // Builds every entry at once, so an id that was never armed still reads as inactive.
        if ((timerStates == null) || (timerStates.length  == 0)) {
            timerStates = new TimerState[13];
            for (int i = 0; i < 13; i++) {
                timerStates[i] = new TimerState((byte) 0);
                timerStates[i].active = false;
            }
        }
        return timerStates[id]; 
    }

    private static AlarmManager alarmManager = null;

    /**
     * Cancels only an active timer; clearing the flag also makes the receiver ignore a broadcast
     * that is already on its way.
     */
    synchronized private static int removeTimer(int id) {
        if ((id >= 13) || (id < 0)) {
            Log.e("HpnsTimer", "HpnsRemoveTimer | timerId out of range, id is " + Integer.toString(id));
            return -2; // error timer id
        } else if (true == getTimerState(id).active) {
            alarmManager.cancel(getTimerState(id).pendingIntent);
            getTimerState(id).active = false;
            return 0;
        } else {
            Log.w("HpnsTimer", "HpnsRemoveTimer | timer event is removed, id is " + Integer.toString(id));
            return -1;
        }
    }

    /**
     * One instance serves every id, since createTimer registers it once for each id's action.
     */
    public static HpnsTimer$AlarmRecevier receiver = new HpnsTimer$AlarmRecevier((byte) 0);
} // class HpnsTimer
