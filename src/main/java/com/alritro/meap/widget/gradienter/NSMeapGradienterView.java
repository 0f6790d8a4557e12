/*
 * A spirit-level widget that inflates the "nsmeap_gradienter" layout, finds its GrafikPanel and
 * registers one listener for the orientation, magnetic-field and accelerometer sensors. The
 * listener keeps the latest accelerometer and magnetic readings and turns them into two tilt
 * angles in degrees, which it writes into the panel's y and z fields. Registration starts as soon
 * as the view is built, and it lasts until unRegister is called.
 */
package com.alritro.meap.widget.gradienter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 水平仪
 * 
 */
public class NSMeapGradienterView extends LinearLayout {

	/**
	 * 水平仪显示面板
	 */
	private GrafikPanel grafikPanel;

	private SensorManager sensorMgr;

	private SensorEventListener mySensorListener;

	/**
	 * 16 entries hold a 4x4 matrix, a size that SensorManager.getRotationMatrix and
	 * remapCoordinateSystem accept.
	 */
	private int matrix_size = 16;

	private float[] InclinationMatrix = new float[matrix_size];

	private float[] RotationMatrix = new float[matrix_size];

	/**
	 * Latest accelerometer x, y, z, overwritten on each accelerometer event.
	 */
	private float[] accels = new float[3];

	public float cal = 0;

	/**
	 * Latest magnetic-field x, y, z, overwritten on each magnetic event.
	 */
	private float[] mags = new float[3];

	/**
	 * RotationMatrix with its axes remapped, so that its pitch measures tilt about the device's
	 * other horizontal axis.
	 */
	private float[] outR = new float[matrix_size];

	/**
	 * Pitch in degrees from the unremapped matrix, sent to the panel as y.
	 */
	private double yAchse;

	/**
	 * Pitch in degrees from the remapped matrix, sent to the panel as z.
	 */
	private double zAchse;

	/**
	 * Azimuth, pitch and roll in radians from getOrientation; only index 1, the pitch, is read.
	 */
	private float[] values = new float[3];

	private float[] values2 = new float[3];

	/**
	 * 
	 * @param context
	 *            context
	 */
	public NSMeapGradienterView(Context context) {
		super(context);
		// The layout is resolved by name at runtime, so getIdentifier returns 0 when the host
		// package has no such resource.
		int layoutId = context.getResources().getIdentifier(
				"nsmeap_gradienter", "layout", context.getPackageName());
		if (layoutId == 0) {
			Log.e("View", "view  is null");
		} else {
			// The layout is inflated without a parent and then added as this view's only child.
			View view = LayoutInflater.from(context)
					.inflate(layoutId, null);
			this.addView(view);
			initWidget(context, view);
		}

	}

	/**
	 * 
	 * @param context context
	 * @param attrs attrs
	 */
	public NSMeapGradienterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int layoutId = context.getResources().getIdentifier(
				"nsmeap_gradienter", "layout", context.getPackageName());
		if (layoutId == 0) {
			Log.e("View", "view  is null");
		} else {
			View view = LayoutInflater.from(context)
					.inflate(layoutId, null);
			this.addView(view);
			initWidget(context, view);
		}

	}

	/**
	 * 
	 * @param context
	 *            context
	 * @param view
	 *            视图
	 */
	private void initWidget(Context context, View view) {

		// The panel's id is also looked up by name, inside the inflated layout.
		int gradienterId = context.getResources().getIdentifier(
				"nsmeap_gradienter", "id", context.getPackageName());
		grafikPanel = (GrafikPanel) view.findViewById(gradienterId);

		// Sensors are registered from the constructor, so the owner must call unRegister to stop
		// updates.
		initSensor(context);
	}

	/**
	 * 初始化传感器
	 * @param context context
	 */
	public void initSensor(Context context) {

		mySensorListener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {

				// Magnetic and accelerometer events store the raw readings. Any other
				// registered sensor, here the orientation sensor, triggers the tilt calculation
				// from the latest stored pair; without an orientation sensor, accelerometer
				// events trigger it. Until both have arrived, the arrays still hold zeros.
				switch (event.sensor.getType()) {

				case Sensor.TYPE_MAGNETIC_FIELD:
					mags[0] = event.values[0];
					mags[1] = event.values[1];
					mags[2] = event.values[2];
					break;
				case Sensor.TYPE_ACCELEROMETER:
					accels[0] = event.values[0];
					accels[1] = event.values[1];
					accels[2] = event.values[2];
					if (sensorMgr.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null) {
						break;
					}
				default:
					// 其他传感器事件时根据已记录的加速度与磁场数据计算倾角
					SensorManager.getRotationMatrix(RotationMatrix,
							InclinationMatrix, accels, mags);

					// The new X axis is the device's Y axis and the new Y axis is the device's
					// minus X, so values2[1] is a rotation about a different device axis than
					// values[1].
					SensorManager.remapCoordinateSystem(RotationMatrix,
							SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X,
							outR);

					SensorManager.getOrientation(RotationMatrix, values);
					SensorManager.getOrientation(outR, values2);
					// While the panel's gehalten flag is true, the angles are not recomputed, and
					// the panel keeps receiving the last values.
					if (grafikPanel.gehalten == false) {
						yAchse = Math.toDegrees(values[1]);
						zAchse = Math.toDegrees(values2[1]);
					}

					grafikPanel.y = (float) yAchse;
					grafikPanel.z = (float) zAchse;
					break;
				}
			}

			// Changes in accuracy are ignored.
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		};

		sensorMgr = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);

		Sensor magneticSensor = sensorMgr
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		Sensor accelSensor = sensorMgr
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		Sensor orientationSensor = sensorMgr
				.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		// All three sensors share one listener at the fastest rate, and the switch on the sensor
		// type tells their events apart.
		sensorMgr.registerListener(mySensorListener, orientationSensor,
				SensorManager.SENSOR_DELAY_FASTEST);

		sensorMgr.registerListener(mySensorListener, magneticSensor,
				SensorManager.SENSOR_DELAY_FASTEST);

		sensorMgr.registerListener(mySensorListener, accelSensor,
				SensorManager.SENSOR_DELAY_FASTEST);

	}

	/**
	 * 解除传感器绑定
	 */
	public void unRegister() {
		// Removes the listener from every sensor it was registered for.
		sensorMgr.unregisterListener(mySensorListener);
	}
}
