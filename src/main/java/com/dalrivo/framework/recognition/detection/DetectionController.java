/*
 * Stores one boolean preference per microphone value and reads it back with true as the default.
 */
package com.dalrivo.framework.recognition.detection;

import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.dalrivo.framework.SmartKey;

/**
 * Whether a newly plugged headset still needs the key check, kept apart for headsets with and
 * without a microphone: a check left unfinished resets it, a check the key completed disables it.
 */
public class DetectionController {

	public static void resetDetection(int mic) {
		save(mic, true);
	}

	public static void disableDetection(int mic) {
		save(mic, false);
	}

	/** Until a check completes, headsets of the kind are checked. */
	public static boolean isDetectionEnabled(int mic) {
		// Microphone value 1 reads "smartkey.detection.1"; a kind that was never saved reads true.
		return PreferenceManager.getDefaultSharedPreferences(SmartKey.getInstance())
				.getBoolean("smartkey.detection." + mic, true);
	}

	private static void save(int mic, boolean enabled) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(SmartKey.getInstance()).edit();
		editor.putBoolean("smartkey.detection." + mic, enabled);
		editor.commit();
	}
}
