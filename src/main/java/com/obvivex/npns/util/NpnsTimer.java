/*
 * Runs numbered one-shot timers whose expiry arrives as a broadcast with the action "NQHPNS." plus
 * the decimal timer id, received by the shared AlarmRecevier. setTimer and killTimer validate
 * input and delegate to the synchronized hpnsCreateTimer and hpnsRemoveTimer, which share a lazily
 * built per-id slot array whose flag marks a timer as armed. Arming schedules the broadcast
 * through AlarmManager with an elapsed-realtime wakeup alarm, or, on listed device models, through
 * a main-looper Handler message. On expiry the receiver clears the flag and, for engine ids, takes
 * a wake lock and forwards the id to the engine adapter; the statistics id instead collects post
 * info and rearms itself.
 */
package com.obvivex.npns.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obvivex.npns.Service;
import com.obvivex.npns.statistics.NpnsStatisticsInfo;

import java.util.HashSet;

public final class NpnsTimer {
	public static final String TAG = NpnsTimer.class.getSimpleName();

	public static final int HPNS_TIMERID_REGISTRATION = 0;
	public static final int HPNS_TIMERID_CONNECTION = 1;
	public static final int HPNS_TIMERID_TRANSACTION = 2;
	public static final int HPNS_TIMERID_HEART_BEAT = 3; // heart-beat response timer
	public static final int HPNS_TIMERID_CFG_SET = 4;
	public static final int HPNS_TIMERID_FETCH = 5;
	public static final int HPNS_TIMERID_VCARD = 6;
	public static final int HPNS_TIMERID_REG_SMS = 7;
	public static final int HPNS_TIMERID_TCP_1 = 8;
	public static final int HPNS_TIMERID_TCP_2 = 9;
	public static final int HPNS_TIMERID_TCP_3 = 10;
	/**
	 * Ids below this bound are engine timers that onReceive forwards to the engine; of the ids
	 * from here to HPNS_TIMERID_ALL_MAX, only HPNS_TIMERID_STATISTICS_INFO has an expiry handler.
	 */
	public static final int HPNS_TIMERID_MAX = 11;
	public static final int HPNS_TIMERID_STATISTICS_INFO = 12;

	/**
	 * Length of the slot array, so setTimer and killTimer accept ids 0 to 12.
	 */
	public static final int HPNS_TIMERID_ALL_MAX = 13;

	public static final int HPNS_TIMER_RESULT_ERROR = -2;
	public static final int HPNS_TIMER_RESULT_OK = 0;
	/**
	 * Returned when arming an id that is already armed, and also when removing an id that is not
	 * armed.
	 */
	public static final int HPNS_TIMER_RESULT_EXIST = -1;

	/**
	 * An action is this prefix plus the id, e.g. id 3 gives "NQHPNS.3", and onReceive strips the
	 * prefix to recover 3.
	 */
	private static final String INTENT_TIMER_PREFIX = "NQHPNS.";

	/**
	 * Assigned each time a timer is armed on the AlarmManager path and reused by hpnsRemoveTimer
	 * to cancel.
	 */
	private static AlarmManager mAM;
	// set a receiver to react to the timer alarming.
	public static AlarmRecevier mReceiver = new AlarmRecevier();

	/**
	 * One slot per timer id, allocated on first access by getTimerObj.
	 */
	private static HpnsTimerObj[] mTimerObj;

    private static final HashSet<String> sTimingFilterPhones = new HashSet<>();
    static {
		// device models on which timers are driven by a main-looper Handler instead of AlarmManager
		sTimingFilterPhones.add("ZTE A2015");
	}
	/**
	 * Fallback timer: the message what is the timer id, so removeMessages(timerId) cancels it, and
	 * obj is the timer intent, broadcast at the deadline so expiry reaches the same receiver as
	 * the alarm path; nothing is sent if the service context is null.
	 */
	private static Handler sTimingHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			Context context = Service.getServiceContext();
			if (context != null) {
				try {
					Intent intent = (Intent)msg.obj;
					context.sendBroadcast(intent);
				} catch (Exception e) {
					NpnsLog.error(TAG, "[sTimingHandler] exception:" + e);
				}
			}
		}
	};


	/**
	 * Indexed by timer id; used for log text and as the wake lock info string.
	 */
	private final static String TIMER_NAME[] = new String[]{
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
	 * Per-id state: whether the timer is armed, its broadcast intent, the PendingIntent given to
	 * AlarmManager, and the context the receiver was registered on.
	 */
	private static class HpnsTimerObj {
		public boolean flag;
		public Intent intent;
		public PendingIntent sender;
		public Context receiverContext;

		HpnsTimerObj() {
			flag = false;
		}
	}

	// Broadcast received after timer expires
	public static class AlarmRecevier extends BroadcastReceiver {
		private AlarmRecevier() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if(context == null || intent == null) {
				NpnsLog.error(TAG, "onReceive | context/intent is/are null!");
				return;
			}

			String category = intent.getAction();
			if(TextUtils.isEmpty(category)) {
				NpnsLog.error(TAG, "onReceive | category is empty!");
				return;
			}

			// Any broadcast whose action lacks the prefix is ignored.
			if(false == category.contains(INTENT_TIMER_PREFIX)) {
				NpnsLog.warn(TAG, "onReceive | category does not contain: " + INTENT_TIMER_PREFIX);
				return;
			}

			NpnsLog.trace(TAG, "timer expired, catetory: " + category);

			int timerId = NpnsConverter.string2Int(category.replace(INTENT_TIMER_PREFIX, ""));

			if(timerId < 0 || timerId >= HPNS_TIMERID_MAX) {
				if(timerId == HPNS_TIMERID_STATISTICS_INFO){
					NpnsLog.trace(TAG, "timer " + TIMER_NAME[timerId] + " is expired");
					// The flag is cleared before rearming because hpnsCreateTimer refuses an id
					// whose flag is still set.
					mTimerObj[timerId].flag = false;

					//获取上报数据
					NpnsStatisticsInfo.npnsGetPostInfo();
					//重置定时器
					NpnsStatisticsInfo.npnsSetPostStatisticsTimer();
				}else{
					NpnsLog.error(TAG, "onReceive | error timerId: " + timerId);
				}
				
				return;
			}

			NpnsLog.trace(TAG, "timer " + TIMER_NAME[timerId] + " is expired");
			// Only an armed timer is forwarded; a broadcast arriving after killTimer cleared the
			// flag is dropped. The wake lock taken here is not released in this class.
			if(mTimerObj[timerId].flag) {
				mTimerObj[timerId].flag = false;
				NpnsWakeLock.hpnsSetWakeupLock(Service.getServiceContext(), NpnsTimer.TIMER_NAME[timerId]);

				Service.mEngineAdapter.nmsSendTimerMsgToEngine(timerId);
			}
		}
	}

	/**
	 * Allocates all slots on first call; the id is not range-checked here, so callers must
	 * validate it.
	 */
	private static HpnsTimerObj getTimerObj(int id) {
		if(mTimerObj == null || mTimerObj.length == 0) {
			mTimerObj = new HpnsTimerObj[HPNS_TIMERID_ALL_MAX];

			for(int i=0; i<HPNS_TIMERID_ALL_MAX; i++) {
				mTimerObj[i] = new HpnsTimerObj();
				mTimerObj[i].flag = false;

			}

			return mTimerObj[id];
		}

		return mTimerObj[id];
	}

	/**
	 * Validates id and duration, refuses an armed id with HPNS_TIMER_RESULT_EXIST, then registers
	 * the receiver if needed and schedules the broadcast.
	 */
	private synchronized static int hpnsCreateTimer(int timerId, int seconds) {
		if(timerId >= HPNS_TIMERID_ALL_MAX || timerId < 0) {
			NpnsLog.error(TAG, "HpnsCreateTimer | timerId out of range, id is " + timerId);
			return HPNS_TIMER_RESULT_ERROR;
		}

		if(seconds <= 0) {
			NpnsLog.error(TAG, "hpnsCreateTimer | seconds <= 0!");
			return HPNS_TIMER_RESULT_ERROR;
		}

		if(true == getTimerObj(timerId).flag) {
			NpnsLog.warn(TAG, "HpnsCreateTimer | timer event is processing, id is " + timerId);
			return HPNS_TIMER_RESULT_EXIST;
		}

		Context serviceContext = Service.getServiceContext();

		if(serviceContext == null) {
			NpnsLog.error(TAG, "HpnsCreateTimer | serviceContext is null!");
			return HPNS_TIMER_RESULT_ERROR;
		}

		// Marked armed before scheduling, so a second call for the same id returns
		// HPNS_TIMER_RESULT_EXIST until expiry or removal.
		getTimerObj(timerId).flag = true;

		String intentPrefix=INTENT_TIMER_PREFIX+NpnsConverter.int2String(timerId);

		// The receiver is registered once per id per service context; rearming reuses that
		// registration, and a new service context registers again.
		if (getTimerObj(timerId).receiverContext != serviceContext) {
			getTimerObj(timerId).receiverContext = serviceContext;
			// On Android 13 and later, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts
			// from this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				serviceContext.registerReceiver(mReceiver, new IntentFilter(intentPrefix), Context.RECEIVER_NOT_EXPORTED);
			} else {
				serviceContext.registerReceiver(mReceiver, new IntentFilter(intentPrefix));
			}
		}
		getTimerObj(timerId).intent = new Intent(intentPrefix);
		// Setting the package makes the broadcast go only to this app.
		getTimerObj(timerId).intent.setPackage(serviceContext.getPackageName());
		getTimerObj(timerId).sender = PendingIntent.getBroadcast(serviceContext, 0, getTimerObj(timerId).intent, 0);

		// Deadline in elapsed realtime, which counts deep sleep, e.g. 30 seconds gives now plus
		// 30000 ms.
		long firstTime = SystemClock.elapsedRealtime();
		firstTime +=  seconds * 1000;
        if (isUseHandlerTiming()) {
			// Drops any pending message for this id so at most one is queued.
			sTimingHandler.removeMessages(timerId);
			Message msg = sTimingHandler.obtainMessage(timerId);
			msg.obj = getTimerObj(timerId).intent;
			// uptimeMillis stops during deep sleep, so on this path the delay is measured in awake
			// time only.
			sTimingHandler.sendMessageAtTime(msg, SystemClock.uptimeMillis() + seconds * 1000);
		} else {
			mAM = (AlarmManager) serviceContext.getSystemService(Context.ALARM_SERVICE);
			AlarmUtil.setAlarmSupportDoze(mAM, AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, getTimerObj(timerId).sender);
		}
		return HPNS_TIMER_RESULT_OK;
	}

	/**
	 * Returns HPNS_TIMER_RESULT_EXIST if the id is not armed; otherwise cancels through the same
	 * mechanism isUseHandlerTiming selects for arming and clears the flag, leaving the receiver
	 * registered.
	 */
	private static synchronized int hpnsRemoveTimer(int timerId) {
		if(timerId >= HPNS_TIMERID_ALL_MAX || timerId < 0) {
			NpnsLog.error(TAG, "HpnsRemoveTimer | timerId out of range, id is " + timerId);
			return HPNS_TIMER_RESULT_ERROR;
		}

		if(false == getTimerObj(timerId).flag) {
			NpnsLog.warn(TAG, "HpnsRemoveTimer | timer event is removed, id is " + timerId);
			return HPNS_TIMER_RESULT_EXIST;
		}

        if (isUseHandlerTiming()) {
			sTimingHandler.removeMessages(timerId);
        } else {
			mAM.cancel(getTimerObj(timerId).sender);
		}
		getTimerObj(timerId).flag = false;
		return HPNS_TIMER_RESULT_OK;
	}

	/**
	 * Rejects non-positive durations; the id range is checked in hpnsCreateTimer.
	 */
	public static int setTimer(int timerId, int seconds) {
		if(seconds <= 0) {
			NpnsLog.error(TAG, "hpnsSetTimer | seconds <= 0!");
			return HPNS_TIMER_RESULT_ERROR;
		}

		return hpnsCreateTimer(timerId, seconds);
	}

	public static int killTimer(int timerId) {
		if(timerId >= HPNS_TIMERID_ALL_MAX || timerId < 0) {
			NpnsLog.error(TAG, "hpnsKillTimer | timerId error, id is :" + timerId);
			return HPNS_TIMER_RESULT_ERROR;
		}
		return hpnsRemoveTimer(timerId);
	}

	/**
	 * True only when Build.MODEL exactly matches an entry in sTimingFilterPhones.
	 */
	private static boolean isUseHandlerTiming() {
		String phoneModel = Build.MODEL;
		return TextUtils.isEmpty(phoneModel) ? false : sTimingFilterPhones.contains(phoneModel);
	}
}
