/*
 * Schedules AlarmManager alarms by calling the non-public setImpl through reflection, picking its
 * parameter list by API level. Level 24 and up use the eleven-parameter form, which adds a
 * listener, tag and handler. Level 23 uses the eight-parameter form for repeating alarms and the
 * public set call for one-shot alarms. Older levels call the public methods directly. Any
 * exception from lookup or invocation is logged and replaced by a public call.
 */
package com.obvivex.npns.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;
import android.os.Handler;
import android.os.WorkSource;

import java.lang.reflect.Method;

/**
 * Function : Alarm Util
 *
 */
public class AlarmUtil {

    /**
     * The log label
     * 日志TAG
     */
    public static final String TAG = AlarmUtil.class.getSimpleName();

    /**
     * Set Alarm to support doze
     * 设置闹铃支持doze
     */
    @SuppressLint("NewApi")
    @TargetApi(23)
    public static void setAlarmRepeatingSupportDoze(AlarmManager am,
            int type, long triggerAtTime, long interval,
            PendingIntent operation) {

        // The Class array must match setImpl's declared parameter types exactly, or
        // getDeclaredMethod throws NoSuchMethodException and the catch falls back to setRepeating.
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                Method m = am.getClass().getDeclaredMethod(
                        "setImpl",
                        new Class[] { int.class, long.class, long.class,
                                long.class, int.class, PendingIntent.class,
                                AlarmManager.OnAlarmListener.class, String.class,
                                Handler.class, WorkSource.class,
                                AlarmManager.AlarmClockInfo.class });
                // Needed because setImpl is not public; without it invoke throws
                // IllegalAccessException.
                m.setAccessible(true);
                // Arguments follow setImpl's parameter order: type, trigger time, 0, the repeat
                // interval, the flag value 4 and the PendingIntent. Null fills the listener, tag,
                // handler, work source and alarm clock info, and invoke widens the int 0 to long.
                m.invoke(am, new Object[] {
                        type,
                        triggerAtTime, 0, interval, 4,
                        operation,
                        null,
                        null,
                        null,
                        null,
                        null});
            } else if (Build.VERSION.SDK_INT >= 23) {
                Method m = am.getClass().getDeclaredMethod(
                        "setImpl",
                        new Class[] { int.class, long.class, long.class,
                                long.class, int.class, PendingIntent.class,
                                WorkSource.class, AlarmManager.AlarmClockInfo.class });
                m.setAccessible(true);
                // Same leading arguments as above; the two nulls fill the work source and the
                // alarm clock info.
                m.invoke(am, new Object[] {
                        type,
                        triggerAtTime, 0, interval, 4,
                        operation,
                        null,
                        null });
            } else {
                am.setRepeating(type, triggerAtTime, interval, operation);
            }
        } catch (Exception e) {
            NpnsLog.error(TAG, "[setAlarmRepeatingSupportDoze] exception:" + e);
            // The fallback is the public repeating alarm; an exception it throws is not caught
            // here.
            am.setRepeating(type, triggerAtTime, interval, operation);
        }
    }

    /**
     * Set Alarm to support doze
     * 设置闹铃支持doze
     */
    @SuppressLint("NewApi")
    @TargetApi(23)
    public static void setAlarmSupportDoze(AlarmManager am, int type,
            long triggerAtTime, PendingIntent operation) {
    
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                Method m = am.getClass().getDeclaredMethod(
                        "setImpl",
                        new Class[] { int.class, long.class, long.class,
                                long.class, int.class, PendingIntent.class,
                                AlarmManager.OnAlarmListener.class, String.class,
                                Handler.class, WorkSource.class,
                                AlarmManager.AlarmClockInfo.class });
                m.setAccessible(true);
                // Both the third and fourth long arguments are 0, so unlike the repeating variant
                // no interval is passed.
                m.invoke(am, new Object[] {
                        type, triggerAtTime,
                        0L, 0L, 4,
                        operation,
                        null,
                        null,
                        null,
                        null,
                        null});
            } else if (Build.VERSION.SDK_INT >= 23) {
                // Level 23 takes the public set call directly, the same as older levels, with no
                // reflection.
                am.set(type, triggerAtTime, operation);
            } else {
                am.set(type, triggerAtTime, operation);
            }
        } catch (Exception e) {
            NpnsLog.error(TAG, "[setAlarmSupportDoze] exception:" + e);
            // After a reflection failure the fallback is setExact, not the set call used on lower
            // levels.
            am.setExact(type, triggerAtTime, operation);
        }
    }
}
