/*
 * Exercises the torch, the microphone screen and the spirit level on Robolectric's system
 * services. The microphone checks inspect live threads: a thread that is an NSMeapMicrophone and
 * is inside an android.media.Audio read or write counts as playing. The screen counts as stopped
 * once no live NSMeapMicrophone thread is left. The spirit level gets sensor events fed by hand
 * through the shadow sensor manager, after the three sensors are registered.
 */
package com.alritro.rmad.meap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.alritro.meap.widget.gradienter.GrafikPanel;
import com.alritro.meap.widget.gradienter.NSMeapGradienterView;
import com.alritro.meap.widget.light.NSMeapLightFlash;
import com.alritro.meap.widget.microphone.NSMeapMicrophone;
import com.alritro.meap.widget.microphone.NSMeapMicrophoneActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Torch, microphone and spirit level, on the phone's devices as Robolectric stands them in (camera with a
 * flash, microphone and speaker, accelerometer, magnetometer and orientation sensor).
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * The test holds no reference to the microphone thread, so it is found by type among all the
     * JVM's threads.
     */
    private static boolean microphoneRunning() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof NSMeapMicrophone && t.isAlive());
    }

    /** The microphone thread is in its loop, passing what it records to the speaker. */
    private static boolean microphonePlaying() {
        // A thread counts as playing only when its current stack holds a read or write frame in a
        // class whose name starts with android.media.Audio, such as AudioRecord.read or
        // AudioTrack.write.
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey() instanceof NSMeapMicrophone
                && java.util.Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("android.media.Audio")
                && (f.getMethodName().equals("read") || f.getMethodName().equals("write"))));
    }

    @Test
    public void torchSwitchesTheFlashOnAndOff() {
        Application app = RuntimeEnvironment.getApplication();
        // The flash feature is declared to the package manager before the torch is obtained.
        FeatureInfo flash = new FeatureInfo();
        flash.name = PackageManager.FEATURE_CAMERA_FLASH;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(flash);
        NSMeapLightFlash torch = NSMeapLightFlash.getIntance(app);
        assertTrue(torch.openLight());
        // isOnpen is static, so its value is shared by every torch instance and carries over
        // between tests in the same JVM.
        assertTrue(NSMeapLightFlash.isOnpen);
        assertTrue(torch.closeLight());
        assertFalse(NSMeapLightFlash.isOnpen);
    }

    @Test
    public void microphoneScreenStartsAndStopsPlayingTheMicrophone() {
        Activity screen = Robolectric.buildActivity(NSMeapMicrophoneActivity.class).setup().get();
        // The same start_stop button starts the microphone and, clicked again, stops it.
        screen.findViewById(R.id.start_stop).performClick();
        assertTrue(Screens.waitFor(DevicesTest::microphonePlaying));
        screen.findViewById(R.id.start_stop).performClick();
        // Stopping is judged by the thread ending, which is waited for because it can outlive the
        // click.
        assertTrue(Screens.waitFor(() -> !microphoneRunning()));
    }

    @Test
    public void spiritLevelFollowsTheTilt() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        // The sensors are registered before the view is created, so getDefaultSensor can find
        // them.
        for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION }) {
            shadow.addSensor(ShadowSensor.newInstance(type));
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NSMeapGradienterView level = new NSMeapGradienterView(host);
        host.setContentView(level);
        GrafikPanel panel = (GrafikPanel) level.findViewById(R.id.nsmeap_gradienter);

        // tilted by 30 degrees about the phone's x axis
        send(sensors, Sensor.TYPE_ACCELEROMETER, 0f, 4.9f, 8.49f);
        send(sensors, Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f);
        send(sensors, Sensor.TYPE_ORIENTATION, 0f, 0f, 0f);
        // The sign of the pitch is not checked, and a margin of 2 degrees absorbs the rounding in
        // 4.9 and 8.49.
        assertTrue("pitch " + panel.y, Math.abs(Math.abs(panel.y) - 30) < 2);
    }

    /**
     * Builds one event with the three values for the default sensor of the given type and passes
     * it to that sensor's listeners. getDefaultSensor returns null if that type was never added.
     */
    private static void send(SensorManager sensors, int type, float x, float y, float z) {
        Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { x, y, z }).build(), sensor);
    }
}
