/*
 * Reacts to each headset-plug broadcast and saves its three extras for the rest of the app.
 */
package com.dalrivo.framework.recognition.detection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalrivo.framework.SmartKey;

/**
 * Keeps the state, name and microphone flag of the headset as it is plugged in or out. A headset
 * newly plugged in while SmartKey is on and its kind still needs the check opens the check dialog
 * (action com.dalrivo.intent.action.HEADSET_RESOLVE, with the same three extras).
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {
	public static final IntentFilter INTENT_FILTER = new IntentFilter(Intent.ACTION_HEADSET_PLUG);

	@Override
	public void onReceive(Context context, Intent intent) {
		// Missing extras read as 0, which means unplugged and no microphone.
		int state = intent.getIntExtra("state", 0), mic = intent.getIntExtra("microphone", 0);
		String name = intent.getStringExtra("name");
		// The saved state is compared before it is overwritten below, so only a change from
		// unplugged opens the dialog; a repeated "plugged" broadcast does nothing.
		if (state != 0 && SmartKey.getHeadsetState() == 0 && SmartKey.isSwitchOn()
				&& DetectionController.isDetectionEnabled(mic)) {
			// NEW_TASK is needed because the context here may be a receiver or application
			// context, not an activity.
			context.startActivity(new Intent("com.dalrivo.intent.action.HEADSET_RESOLVE")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("microphone", mic).putExtra("state", state)
					.putExtra("name", name));
		}
		// Saved on every broadcast, including unplugs and the broadcasts that opened the dialog.
		SmartKey.saveHeadsetStateWithMic(state, name, mic);
	}
}
