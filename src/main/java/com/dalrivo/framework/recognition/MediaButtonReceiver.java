package com.dalrivo.framework.recognition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

/**
 * Hands the headset key's MEDIA_BUTTON events to the recognizer and keeps them from other apps.
 */
public class MediaButtonReceiver extends BroadcastReceiver {
	public static final IntentFilter INTENT_FILTER = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);

	static {
		INTENT_FILTER.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
			GestureRecognizer.getInstance().onKeyEvent(event);
			if (isOrderedBroadcast())
				abortBroadcast();
		}
	}
}
