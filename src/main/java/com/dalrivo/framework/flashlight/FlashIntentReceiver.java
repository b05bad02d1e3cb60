/*
 * Turns two custom broadcast actions into direct on and off calls on the device, skipping the
 * manager's callback wrapping.
 */
package com.dalrivo.framework.flashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FlashIntentReceiver extends BroadcastReceiver {

	final FlashlightManager manager;

	FlashIntentReceiver(FlashlightManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.dalrivo.intent.ACTION_FLASH_ON".equals(action)) {
			// With a null source and callback, any result is not reported back, and only
			// FlashState events show the outcome.
			this.manager.state.getDelegate().turnOn(null, null);
		} else if ("com.dalrivo.intent.ACTION_FLASH_OFF".equals(action)) {
			this.manager.state.getDelegate().turnOff(null, null);
		}
	}
}
