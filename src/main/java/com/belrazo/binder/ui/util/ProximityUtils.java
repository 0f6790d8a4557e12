/*
 * Works out which of three proximity strategies the device supports and acquires or releases a
 * screen wake lock to match. The constructor probes the platform once. It picks a proximity
 * screen-off wake lock if the power manager reports that flag, otherwise a custom sensor listener,
 * otherwise no sensor. Callers and the listener pass a bit mask to lockScreen or unlockScreen,
 * which act only when the current mode's bit lies inside that mask. Only the screen-off mode then
 * acquires or releases the wake lock. destroy releases the lock, unregisters the listener and
 * drops the manager references.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.belrazo.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ProximityUtils {
    /**
     * Modes are single bits so one mask can name several of them; PROXIMITY_DIM_ALL is 1|2|4.
     */
    public static final int PROXIMITY_DIM_SENSOR_SCREEN_OFF = 1;
    public static final int PROXIMITY_DIM_SENSOR_CUSTOM = 2;
    public static final int PROXIMITY_DIM_NO_SENSOR = 4;
    public static final int PROXIMITY_DIM_ALL = 7;

    /**
     * Stays at no-sensor unless the probe finds both a proximity sensor and a power manager.
     */
    private int proximityMode = PROXIMITY_DIM_NO_SENSOR;
    private PowerManager powerManager;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private PowerManager.WakeLock wakeLock;
    private ProximityListener listener;

    public ProximityUtils(Context context) {
        initProximity(context);

        // Only the custom mode needs raw sensor readings; in screen-off mode the platform wake
        // lock itself reacts to proximity.
        if (proximityMode == PROXIMITY_DIM_SENSOR_CUSTOM) {
            listener = new ProximityListener();
            sensorManager.registerListener(listener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void initProximity(Context context) {
        Log.d("[ACMESDK]ProximityUtils", "initProximity: Initializing proximity");
        try {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

            // Custom is the fallback once a sensor exists, and it is kept if the reflective
            // lookups below fail or the flag is not supported.
            if (proximitySensor != null && powerManager != null) {
                proximityMode = PROXIMITY_DIM_SENSOR_CUSTOM;
                try {

                    // The supported-flags query and the wake-lock constant are both reached by
                    // reflection, so any failure lands in the inner catch and leaves the mode at
                    // custom.
                    Method getSupportedFlags =
                            powerManager.getClass().getDeclaredMethod("getSupportedWakeLockFlags");
                    int flags = (Integer) getSupportedFlags.invoke(powerManager);
                    Log.d("[ACMESDK]ProximityUtils", "initProximity: List supported flgs: {}", flags);

                    Class PowerManagerClass = PowerManager.class;
                    Field proximityScreen =
                            PowerManagerClass.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
                    int psOff = (Integer) proximityScreen.get(null);
                    if ((flags & psOff) != 0) {
                        // We have related wake lock
                        wakeLock = powerManager.newWakeLock(psOff, "Acme Proximity Lock");
                        // Without reference counting, a single release cancels any number of
                        // earlier acquires.
                        wakeLock.setReferenceCounted(false);

                        proximityMode = PROXIMITY_DIM_SENSOR_SCREEN_OFF;
                    }

                } catch (Exception ex) {
                    Log.e("[ACMESDK]ProximityUtils",
                            "initProximity: Impossible to get power manager supported wake lock flags: {}", ex);
                }
            }
            Log.d("[ACMESDK]ProximityUtils", "initProximity: Proximity options : {}", proximityMode);

        } catch (Throwable t) {
            // A failure here, such as a missing sensor service, keeps whatever mode had been set
            // before it.
            Log.e("[ACMESDK]ProximityUtils", "initProximity: Error when evaluating proximity options: {}", t);
        }
    }

    public void destroy() {
        // Runs while proximityMode is still set; the ALL mask matches any mode, so a held
        // screen-off lock is released before the references are cleared.
        unlockScreen(PROXIMITY_DIM_ALL);
        Log.d("[ACMESDK]ProximityUtils", "destroy: called");
        try {
            if (proximityMode == PROXIMITY_DIM_SENSOR_CUSTOM && sensorManager != null) {
                sensorManager.unregisterListener(listener);
                listener = null;
            }
        } catch (Throwable t) {
            Log.e("[ACMESDK]ProximityUtils", "destroy: {}", t);
        }
        powerManager = null;
        sensorManager = null;
        proximitySensor = null;

        try {
            if (wakeLock != null && wakeLock.isHeld())
            {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Throwable t) {
            Log.e("[ACMESDK]ProximityUtils", "destroy: {}", t);
        }
    }

    public void orientationChanged(){
        Log.d("[ACMESDK]ProximityUtils", "orientationChanged");
        // In the other modes the ALL mask passes the check, but lockScreen takes no action for
        // them, so only the screen-off mode ends up acquiring its lock.
        if (proximityMode != PROXIMITY_DIM_SENSOR_SCREEN_OFF) {
            lockScreen(PROXIMITY_DIM_ALL);
        } else if (proximityMode == PROXIMITY_DIM_SENSOR_SCREEN_OFF) {
            lockScreen(PROXIMITY_DIM_SENSOR_SCREEN_OFF);
        } else {
            unlockScreen(PROXIMITY_DIM_ALL);
        }
    }

    public void lockScreen(int prMode) {
        // Passes when every bit of the current mode is in prMode: mode 2 with mask 7 gives 2&7=2
        // and proceeds, while mode 2 with mask 1 gives 0 and returns without doing anything.
        if ((proximityMode & prMode) == proximityMode) { // we set dim bits how want dim in specific method
            Log.d("[ACMESDK]ProximityUtils", "lockScreen: proximityMode={}", proximityMode);
            try {
                if (proximityMode == PROXIMITY_DIM_SENSOR_SCREEN_OFF) {
                    // The isHeld check keeps repeated lock calls from acquiring again.
                    if (wakeLock != null && !wakeLock.isHeld()) {
                        Log.d("[ACMESDK]ProximityUtils", "lockScreen: acquiring lock");
                        wakeLock.acquire();
                    }
                } else if (proximityMode == PROXIMITY_DIM_SENSOR_CUSTOM)
                {

                } else if (proximityMode == PROXIMITY_DIM_NO_SENSOR)
                {

                }

            } catch (Throwable t) {
                Log.e("[ACMESDK]ProximityUtils", "lockScreen: {}", t);
            }
        }

    }

    public void unlockScreen(int prMode) {
        // Same mask rule as lockScreen, so unlockScreen(PROXIMITY_DIM_ALL) reaches every mode.
        if ((proximityMode & prMode) == proximityMode) { // we set dim bits how want dim in specific method
            Log.d("[ACMESDK]ProximityUtils", "unlockScreen: proximityMode={}", proximityMode);
            try {
                if (proximityMode == PROXIMITY_DIM_SENSOR_SCREEN_OFF) {
                    if (wakeLock != null && wakeLock.isHeld()) {

                        Log.d("[ACMESDK]ProximityUtils", "releasing lock");
                        wakeLock.release();
                    }
                } else if (proximityMode == PROXIMITY_DIM_SENSOR_CUSTOM)
                {

                } else if (proximityMode == PROXIMITY_DIM_NO_SENSOR)
                {

                }

            } catch (Throwable t) {
                Log.e("[ACMESDK]ProximityUtils", "unlockScreen: {}", t);
            }
        }
    }

    /**
     * Registered only in custom mode, so its calls with PROXIMITY_DIM_SENSOR_CUSTOM always pass
     * the mask check.
     */
    private class ProximityListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            float distance = event.values[0];
            // Near means a reading from 0 up to but not including 5 that is also below the
            // sensor's maximum range; a sensor whose maximum is 5 and reports 5 counts as far.
            boolean isActive = distance >= 0.0 && distance < 5.0f
                    && distance < event.sensor.getMaximumRange();

            Log.d("[ACME]ProximityListener", "onSensorChanged: distance={}, isActive={}", distance, isActive);
            if(isActive) {
                lockScreen(PROXIMITY_DIM_SENSOR_CUSTOM);
            } else {
                unlockScreen(PROXIMITY_DIM_SENSOR_CUSTOM);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }
}
