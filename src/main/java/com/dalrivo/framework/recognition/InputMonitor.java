/*
 * Decides whether the recognizer takes key input: SmartKey's switch must be on and the telephony
 * call state idle, checked each time start or updateSwitch runs.
 */
package com.dalrivo.framework.recognition;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;

/**
 * Lets key input reach the recognizer while SmartKey is switched on and no call owns the key.
 */
public class InputMonitor {
	private final Context context;

	public InputMonitor(Context context, Handler handler) {
		this.context = context;
	}

	public void start() {
		updateSwitch(context, SmartKey.isSwitchOn());
	}

	public void stop() {
		// Disables input whatever the call state, which drops any chain in progress.
		updateSwitch(context, false);
	}

	/**
	 * Uses the context passed in, not the one the monitor holds.
	 */
	public void updateSwitch(Context context, boolean on) {
		GestureRecognizer.getInstance().setEnabled(
				on && SystemServices.getTelephonyManager(context).getCallState() == TelephonyManager.CALL_STATE_IDLE);
	}
}
