/*
 * Wraps a caller's turn-on callback, forwarding the holder and code unchanged; a null caller
 * callback makes it do nothing.
 */
package com.dalrivo.framework.flashlight;

import com.dalrivo.framework.device.DeviceCallback;
import com.dalrivo.framework.device.DeviceHolder;

class TurnOnCallback implements DeviceCallback<FlashlightDevice> {

	final FlashlightManager manager;

	final DeviceCallback callback;

	TurnOnCallback(FlashlightManager manager, DeviceCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void onResult(DeviceHolder<FlashlightDevice> holder, int code) {
		if (this.callback != null) {
			this.callback.onResult(holder, code);
		}
	}
}
