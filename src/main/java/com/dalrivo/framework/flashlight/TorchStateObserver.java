/*
 * Maps changes in the torch setting onto FlashState, and releases the camera source when the torch
 * goes off.
 */
package com.dalrivo.framework.flashlight;

import android.database.ContentObserver;
import android.os.Handler;

import com.dalrivo.framework.device.camera.CameraController;

class TorchStateObserver extends ContentObserver {

	final MiuiFlashlight owner;

	TorchStateObserver(MiuiFlashlight owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}

	@Override
	public void onChange(boolean selfChange) {
		FlashlightManager manager = FlashlightManager.getInstance();
		FlashState holder = (FlashState) manager.getState();
		// Re-reads the setting instead of using selfChange; setState ignores repeats, so repeated
		// notifications cause no extra events.
		switch (this.owner.getState()) {
		case 0:
			holder.setState(0);
			CameraController.getInstance().setSource(null);
			break;
		case 1:
			holder.setState(1);
			break;
		}
	}
}
