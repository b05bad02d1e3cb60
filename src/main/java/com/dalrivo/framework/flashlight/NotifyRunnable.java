/*
 * Delivers one state event to a fixed snapshot of listeners, posted to the main-thread handler by
 * FlashlightManager.
 */
package com.dalrivo.framework.flashlight;

import com.dalrivo.framework.device.StateChangeEvent;
import com.dalrivo.framework.device.StateListener;

class NotifyRunnable implements Runnable {

	final FlashlightManager manager;

	final StateListener[] listeners;

	final StateChangeEvent event;

	NotifyRunnable(FlashlightManager manager, StateListener[] listeners,
			StateChangeEvent event) {
		this.manager = manager;
		this.listeners = listeners;
		this.event = event;
	}

	@Override
	public void run() {
		for (StateListener listener : this.listeners) {
			// Skips null slots, which Vector.toArray leaves when the list shrank after the
			// snapshot array was sized.
			if (listener != null) {
				listener.onStateChanged(this.event);
			}
		}
	}
}
