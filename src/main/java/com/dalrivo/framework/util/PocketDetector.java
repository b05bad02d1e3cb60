/*
 * Keeps one static sensor listener and a near flag. update registers or unregisters the listener
 * to match the pocket-mode switch, the callback stores each reading, and isPocket returns the
 * stored answer.
 */
package com.dalrivo.framework.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.dalrivo.framework.SmartKey;

/**
 * Tells whether the phone is in a pocket, from the last proximity reading. It listens to the
 * proximity sensor while pocket mode is on (SmartKeyService follows the switch), so a reading is
 * there by the time a long press asks.
 */
public final class PocketDetector {
	private static volatile boolean near;
	/**
	 * Guarded by the class lock in update. It follows the switch, not whether a sensor was found.
	 */
	private static boolean listening;
	private static final SensorEventListener listener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// With a maximum range of 5, a reading of 0 is near and a reading of 5 is not.
			near = event.values[0] < event.sensor.getMaximumRange();
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	};

	private PocketDetector() {}

	/** Starts or stops listening as pocket mode is on or off. */
	public static synchronized void update(Context context) {
		if (SmartKey.isPocketModeOn() == listening)
			return;
		// Flipped before the sensor lookup, so a device without a sensor is not looked up again on
		// every call.
		listening = !listening;
		SensorManager sensors = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
		if (listening) {
			// A device without a proximity sensor is never in a pocket.
			Sensor proximity = sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			if (proximity != null) {
				sensors.registerListener(listener, proximity, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} else {
			sensors.unregisterListener(listener);
			// Cleared so an old reading cannot report a pocket after pocket mode is turned off.
			near = false;
		}
	}

	public static boolean isPocket(Context context) {
		// Brings listening in line with the switch first. Just after listening starts there is no
		// reading yet, so the answer stays false until the first one arrives.
		update(context);
		return near;
	}
}
