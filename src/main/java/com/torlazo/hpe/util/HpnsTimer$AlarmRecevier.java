/*
 * Receives the broadcasts fired by HpnsTimer's alarms, whose actions have the form "NQHPNS."
 * followed by a timer id, and dispatches each by id. For ids 0 to 10, an armed timer is marked
 * inactive, a wake lock tagged with the timer's name is taken and the id is passed to the engine.
 * Id 12 runs the statistics work, and any other id is only logged.
 */
package com.torlazo.hpe.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.obvivex.npns.Service;
import com.obvivex.npns.statistics.NpnsStatisticsInfo;
import com.obvivex.npns.util.NpnsConverter;
import com.obvivex.npns.util.NpnsWakeLock;

public final class HpnsTimer$AlarmRecevier extends BroadcastReceiver {
    private HpnsTimer$AlarmRecevier() {
    }

    /**
     * Lets HpnsTimer, in the same package, build its shared receiver instance while the
     * no-argument constructor stays private.
     */
    HpnsTimer$AlarmRecevier(byte marker) {
        this();
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if ((context == null) || (intent == null))
        {  
            Log.e("HpnsTimer", "onReceive | context/intent is/are null!");
            return;
        }
    	
    	String category = intent.getAction();
    	if (TextUtils.isEmpty(category))
    	{
            Log.e("HpnsTimer", "onReceive | category is empty!");
    	}
        else if (category.contains("NQHPNS.") == false)
        {
            Log.w("HpnsTimer", "onReceive | category does not contain: NQHPNS.");
        }
    	else
    	{
            Log.i("HpnsTimer", "timer expired, catetory: " + category);
            // Strips the prefix and parses the rest, e.g. "NQHPNS.3" gives 3, the HB-RESP timer.
            int timerId = NpnsConverter.string2Int(category.replace("NQHPNS.", ""));
            // Id 11 fails this range and is not 12, so it ends in the error log like any unknown
            // id.
            if ((timerId >= 0) && (timerId < 11))
            {
                Log.i("HpnsTimer", "timer " + HpnsTimer.timerNames[timerId] + " is expired");
                // killTimer clears this flag, so a broadcast arriving after cancellation is
                // dropped. Clearing it before notifying the engine lets the engine re-arm the same
                // id, since createTimer refuses ids that are still active.
                if (HpnsTimer.timerStates[timerId].active)
                {
                    HpnsTimer.timerStates[timerId].active = false;
                    Context serviceContext = Service.getServiceContext();
                    // The wake lock is taken before the engine message is sent and carries the
                    // timer's name as its tag.
                    NpnsWakeLock.hpnsSetWakeupLock(serviceContext, HpnsTimer.timerNames[timerId]);
                    Service.mEngineAdapter.nmsSendTimerMsgToEngine(timerId);
                }
            }
            else if (timerId == 12)
            {
                // Id 12 collects the statistics and re-arms their timer instead of notifying the
                // engine. Its active flag is cleared without being checked.
                Log.i("HpnsTimer", "timer " + HpnsTimer.timerNames[timerId] + " is expired");
                HpnsTimer.timerStates[timerId].active = false;
                NpnsStatisticsInfo.npnsGetPostInfo();
                NpnsStatisticsInfo.npnsSetPostStatisticsTimer();
            }
            else
            {
                Log.e("HpnsTimer", "onReceive | error timerId: " + timerId);
            }
        }
    } // end of onReceive()
    
} // class HpnsTimer$AlarmRecevier
