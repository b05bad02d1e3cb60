package com.dalrivo.framework.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells whether the phone is in a pocket, from the last proximity reading. The first call starts
 * listening to the proximity sensor for good, so it answers false until a reading has come in.
 */
public final class PocketDetector {
	private static volatile boolean near;
	private static SensorEventListener listener;

	private PocketDetector() {}

	public static synchronized boolean isPocket(Context context) {
		if (listener == null) {
			listener = new SensorEventListener() {
				@Override
				public void onSensorChanged(SensorEvent event) {
					near = event.values[0] < event.sensor.getMaximumRange();
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {}
			};
			SensorManager sensors = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
			// A device without a proximity sensor is never in a pocket.
			Sensor proximity = sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			if (proximity != null) {
				sensors.registerListener(listener, proximity, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
		return near;
	}
}
