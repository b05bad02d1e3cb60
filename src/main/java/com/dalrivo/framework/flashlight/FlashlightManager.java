/*
 * Acts as the singleton entry point for the flashlight. It owns the FlashState, wraps each caller
 * callback in TurnOnCallback or TurnOffCallback before delegating to the device, and registers a
 * receiver for the on/off broadcast actions. State changes raised by FlashState are delivered to
 * listeners on the main thread through NotifyRunnable.
 */
package com.dalrivo.framework.flashlight;

import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.device.DeviceCallback;
import com.dalrivo.framework.device.DeviceHolder;
import com.dalrivo.framework.device.DeviceManager;
import com.dalrivo.framework.device.StateChangeEvent;
import com.dalrivo.framework.device.StateListener;
import com.dalrivo.framework.device.camera.Source;

import java.util.Vector;

public class FlashlightManager implements DeviceManager<FlashlightDevice> {

	/**
	 * Eager initialisation, so loading this class builds the device and registers the broadcast
	 * receiver.
	 */
	private static final FlashlightManager INSTANCE = new FlashlightManager();

	public static FlashlightManager getInstance() {
		return INSTANCE;
	}

	final FlashState state;

	private final Handler handler;

	/**
	 * A Vector is synchronised per call, so listeners can be added or removed from any thread.
	 */
	private final Vector<StateListener> listeners;

	private FlashlightManager() {
		this.state = new FlashState(this);
		this.handler = new Handler(Looper.getMainLooper());
		this.listeners = new Vector<StateListener>();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalrivo.intent.ACTION_FLASH_ON");
		filter.addAction("com.dalrivo.intent.ACTION_FLASH_OFF");
		SmartKey.getInstance().registerReceiver(
				new FlashIntentReceiver(this), filter);
	}

	public DeviceHolder<FlashlightDevice> getState() {
		return this.state;
	}

	// Listeners are notified on the main thread with a snapshot of the list.
	void notifyListeners(final StateChangeEvent event) {
		// Takes a snapshot, so a listener added or removed after this call does not affect this
		// event.
		final StateListener[] array = new StateListener[this.listeners.size()];
		this.listeners.toArray(array);
		// Even when the state changes on the main thread, delivery is deferred to a later loop
		// iteration.
		this.handler.post(new NotifyRunnable(this, array, event));
	}

	public void turnOn(Source source, DeviceCallback<FlashlightDevice> callback,
			Object... params) {
		// The wrapper forwards the device's holder and code unchanged.
		this.state.getDelegate().turnOn(source,
				new TurnOnCallback(this, callback));
	}

	public void turnOff(Source source, DeviceCallback<FlashlightDevice> callback,
			Object... params) {
		this.state.getDelegate().turnOff(source,
				new TurnOffCallback(this, callback));
	}

	public void addListener(StateListener listener) {
		// Duplicates are allowed, so a listener added twice is notified twice; remove drops one
		// occurrence.
		this.listeners.add(listener);
	}

	public void removeListener(StateListener listener) {
		this.listeners.remove(listener);
	}
}
