package com.dalrivo.framework.recognition;

import android.content.Context;
import android.os.Handler;

import com.dalrivo.framework.SmartKey;

/**
 * Lets key input reach the recognizer while SmartKey is switched on.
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
		updateSwitch(context, false);
	}

	public void updateSwitch(Context context, boolean on) {
		GestureRecognizer.getInstance().setEnabled(on);
	}
}
