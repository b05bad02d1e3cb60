/*
 * Maps each phone-state broadcast straight onto the recognizer's enabled flag.
 */
package com.dalrivo.framework.recognition.detection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.recognition.GestureRecognizer;

/**
 * A call owns the headset key: key input stops while the phone rings or is off the hook and comes
 * back, when SmartKey is on, once the phone is idle.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
	public static final IntentFilter INTENT_FILTER = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing state extra counts as not idle, so input stays off until an idle broadcast
		// arrives.
		boolean idle = TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
		// Turning input off drops the chain in progress; turning it back on starts from an empty
		// chain.
		GestureRecognizer.getInstance().setEnabled(idle && SmartKey.isSwitchOn());
	}
}
