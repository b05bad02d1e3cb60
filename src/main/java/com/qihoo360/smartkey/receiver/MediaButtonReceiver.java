/*
 * Handles media-button broadcasts by taking the KeyEvent from the intent and dropping it while a
 * call is in progress. Headset-hook and play/pause keys are forwarded to MessageHub under a short
 * wake lock, unless the quick-select mode is 3. After forwarding, an ordered broadcast is stopped
 * so it does not reach other receivers.
 */
package com.qihoo360.smartkey.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.qihoo360.smartkey.service.MrTService;

import unnamed.Logger;
import unnamed.MessageHub;
import unnamed.QuickSelectSettings;

public class MediaButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d("onReceive", "MediaButtonReceiver" + System.currentTimeMillis());
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			Logger.d("MediaButtonReceiver", "KeyEvent");
			// A media-button intent without a key extra has nothing to forward.
			if (event == null) {
				return;
			}
			
			// The two delays are uptime milliseconds from the key's down time and from its event
			// time to now, which shows how late the broadcast arrived.
			Logger.d("tangwei", "got key event=%s, downDelay=%d, eventDelay=%d, MrTService.isServiceRunning=%b, Settings.getModeSelect()=%s",
					event,
					SystemClock.uptimeMillis() - event.getDownTime(),
					SystemClock.uptimeMillis() - event.getEventTime(),
					MrTService.isServiceRunning,
					QuickSelectSettings.modeToString(QuickSelectSettings.getModeSelect()));
			
			if (MrTService.isPhoning == true
					){
				Logger.d("tangwei", "discard this button event, because it is phoning");
				return;
			} else if((event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK 
					|| event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE )) {
					// In mode 3 the key is neither forwarded nor aborted, so later receivers still
					// get it.
					if(QuickSelectSettings.getModeSelect() != 3){
						PowerManager powerManager =
								(PowerManager) context.getSystemService(Context.POWER_SERVICE);
						PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MediaButtonReceiver");
						// With reference counting off, the timed acquire below frees the lock
						// after 5 seconds without needing a matching release.
						wakeLock.setReferenceCounted(false);
						// keep the CPU awake for up to 5 seconds while the event is handled
						wakeLock.acquire(5000);

						MessageHub.handleKeyEvent(event);
						// abortBroadcast is meant only for ordered broadcasts; aborting here stops
						// lower-priority receivers from also acting on the same key.
						if(isOrderedBroadcast())
							abortBroadcast();
					}
			} else {
				Logger.d("tangwei", "discard this button event, because it is NOT the needed key");
			}
			
			
		}
	}

}
