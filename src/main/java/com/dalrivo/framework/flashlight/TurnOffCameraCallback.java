/*
 * Handles the controller's close result. A non-zero code is forwarded with the FlashState holder.
 * On 0 it detaches the overlay and reports 0.
 */
package com.dalrivo.framework.flashlight;

import android.hardware.Camera;

import com.dalrivo.framework.device.DeviceCallback;
import com.dalrivo.framework.device.DeviceHolder;

class TurnOffCameraCallback implements DeviceCallback<Camera> {

	final CameraFlashlight owner;

	final DeviceCallback callback;

	TurnOffCameraCallback(CameraFlashlight owner, DeviceCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onResult(DeviceHolder<Camera> holder, int code) {
		FlashlightManager manager = FlashlightManager.getInstance();
		if (code != 0) {
			if (this.callback != null) {
				this.callback.onResult(manager.getState(), code);
			}
		} else {
			try {
				// The view is removed before this object's surface callback is dropped, so a
				// surfaceDestroyed raised by the removal still resets the state.
				this.owner.windowManager.removeViewImmediate(
						this.owner.surfaceView);
				this.owner.surfaceHolder
						.removeCallback(this.owner);
				if (this.callback != null) {
					this.callback.onResult(manager.getState(), 0);
				}
			} catch (Exception e) {
				// On failure the caller is never called back.
				CameraFlashlight.LOG
						.error(e);
			}
		}
	}
}
