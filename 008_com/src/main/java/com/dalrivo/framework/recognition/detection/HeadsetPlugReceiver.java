package com.dalrivo.framework.recognition.detection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dalrivo.framework.SmartKey;

/**
 * Keeps the state, name and microphone flag of the headset as it is plugged in or out.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {
	public static final IntentFilter INTENT_FILTER = new IntentFilter(Intent.ACTION_HEADSET_PLUG);

	@Override
	public void onReceive(Context context, Intent intent) {
		SmartKey.saveHeadsetStateWithMic(intent.getIntExtra("state", 0), intent.getStringExtra("name"),
				intent.getIntExtra("microphone", 0));
	}
}
