/*
 * Holds the single device instance and its last known on/off state, and notifies the manager's
 * listeners only when that state actually changes.
 */
package com.dalrivo.framework.flashlight;

import com.dalrivo.framework.device.DeviceHolder;
import com.dalrivo.framework.device.StateChangeEvent;
import com.dalrivo.framework.device.camera.Source;

class FlashState implements DeviceHolder<FlashlightDevice> {

	private final FlashlightManager manager;

	private final FlashlightDevice delegate;

	private int state;

	public FlashState(FlashlightManager manager) {
		this.manager = manager;
		// The device is built once here; FlashlightManager owns the only FlashState, so there is
		// one device per process.
		this.delegate = FlashlightFactory.create();
		this.state = this.delegate.getState();
	}

	@Override
	public FlashlightDevice get() {
		return getDelegate();
	}

	public void setState(int state) {
		// Repeated values are ignored, e.g. setState(1) twice sends one event with old 0 and new
		// 1.
		if (this.state != state) {
			int old = this.state;
			this.state = state;
			this.manager
					.notifyListeners(new StateChangeEvent(this, old, state));
		}
	}

	@Override
	public int getState() {
		return this.state;
	}

	@Override
	public Source getSource() {
		return this.delegate.getSource();
	}

	public FlashlightDevice getDelegate() {
		return this.delegate;
	}
}
