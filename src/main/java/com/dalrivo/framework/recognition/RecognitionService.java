/*
 * Feeds the current headset state to HeadsetPlugReceiver once, at startup.
 */
package com.dalrivo.framework.recognition;

import android.content.Intent;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.recognition.detection.HeadsetPlugReceiver;

/**
 * Starts recognition's view of the headset: the headset already plugged in when the app starts
 * is taken from the last headset-plug broadcast.
 */
public class RecognitionService {
	private static final RecognitionService instance = new RecognitionService();

	public static RecognitionService getInstance() {
		return instance;
	}

	public void start() {
		SmartKey app = SmartKey.getInstance();
		// A null receiver registers nothing and returns the last sticky headset-plug broadcast, or
		// null if there has been none.
		Intent plugged = app.registerReceiver(null, HeadsetPlugReceiver.INTENT_FILTER);
		// Runs the receiver's logic directly, so a headset already plugged in at startup is saved
		// and may open the check dialog as if it had just been plugged in.
		if (plugged != null)
			new HeadsetPlugReceiver().onReceive(app, plugged);
	}
}
