/*
 * Handles the controller's open result. A non-zero code is forwarded to the caller with the
 * FlashState holder. On 0 it attaches the overlay so that surfaceCreated can bind the preview and
 * enable the torch. The caller gets 0 once the view is added, before the torch is on; that change
 * arrives later as a FlashState event.
 */
package com.dalrivo.framework.flashlight;

import android.hardware.Camera;

import com.dalrivo.framework.device.DeviceCallback;
import com.dalrivo.framework.device.DeviceHolder;

class TurnOnCameraCallback implements DeviceCallback<Camera> {

	final CameraFlashlight owner;

	final DeviceCallback callback;

	TurnOnCameraCallback(CameraFlashlight owner, DeviceCallback callback) {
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
			// Re-attach the preview window so a fresh surface is created.
			if (CameraFlashlight.isViewAttached(this.owner.windowManager,
					this.owner.surfaceView)) {
				// Adding a view that is already attached throws, so any attached view is removed
				// and unregistered first; failures here are ignored.
				try {
					this.owner.windowManager
							.removeViewImmediate(this.owner.surfaceView);
					this.owner.surfaceHolder
							.removeCallback(this.owner);
				} catch (Exception e) {

				}
			}
			try {
				this.owner.windowManager.addView(this.owner
						.surfaceView, this.owner.layoutParams);
				// Re-registers the surface callback, since the removal above or a turn-off has
				// dropped it.
				this.owner.surfaceHolder.addCallback(this.owner);
				if (this.callback != null) {
					this.callback.onResult(manager.getState(), 0);
				}
			} catch (Exception e) {
				// On failure the caller is never called back and the state stays unchanged.
				CameraFlashlight.LOG
						.error(e);
			}
		}
	}
}
