/*
 * Drives a system torch by broadcast and reads its state from the torch_state system setting. A
 * content observer on that setting updates FlashState, so success is seen only as state events;
 * the caller callback is called only when CameraController.setSource refuses the source. Turning
 * on claims the source and turning off releases it.
 */
package com.dalrivo.framework.flashlight;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.dalrivo.framework.device.DeviceCallback;
import com.dalrivo.framework.device.camera.CameraController;
import com.dalrivo.framework.device.camera.Source;

class MiuiFlashlight implements FlashlightDevice {

	/**
	 * Resolved once and shared by every instance.
	 */
	private static final Uri TORCH_STATE_URI = Settings.System
			.getUriFor("torch_state");

	private final Context context;

	private final ContentResolver resolver;

	private final ContentObserver observer;

	// The MIUI system torch is toggled by broadcast; its state is read back from settings.
	private void sendToggle(boolean isEnable) {
		Intent intent = new Intent("miui.intent.action.TOGGLE_TORCH");
		intent.putExtra("miui.intent.extra.IS_ENABLE", isEnable);
		this.context.sendBroadcast(intent);
	}

	public MiuiFlashlight(Context context) {
		this.context = context;
		this.resolver = context.getContentResolver();
		// Runs on the main looper, so onChange is delivered on the main thread.
		this.observer = new TorchStateObserver(this, new Handler(Looper.getMainLooper()));
		// With notifyForDescendants set to false, only this exact URI triggers the observer.
		this.resolver.registerContentObserver(TORCH_STATE_URI, false,
				this.observer);
	}

	@Override
	public int getState() {
		// Any non-zero value maps to 1, e.g. 2 becomes 1; a missing setting reads as 0.
		if (Settings.System.getInt(this.resolver, "torch_state", 0) != 0) {
			return 1;
		}
		return 0;
	}

	@Override
	public void turnOn(Source source, DeviceCallback<FlashlightDevice> callback) {
		if (CameraController.getInstance().setSource(source)) {
			// No success callback is made; the observer reports the change.
			sendToggle(true);
		} else {
			FlashlightManager manager = FlashlightManager.getInstance();
			if (callback != null) {
				// Reported at once with the current holder; the code differs from the one turnOff
				// uses.
				callback.onResult(manager.getState(),
						-268435455);
			}
		}
	}

	@Override
	public Source getSource() {
		return CameraController.getInstance().getHolder().getSource();
	}

	@Override
	public void turnOff(Source source, DeviceCallback<FlashlightDevice> callback) {
		if (CameraController.getInstance().setSource(source)) {
			sendToggle(false);
			// Releases the source right after the broadcast, before the setting changes; the
			// observer clears it again when it reads 0.
			CameraController.getInstance().setSource(null);
		} else {
			FlashlightManager manager = FlashlightManager.getInstance();
			if (callback != null) {
				callback.onResult(manager.getState(),
						-268435454);
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Unregisters the observer when this object is collected.
		this.resolver.unregisterContentObserver(this.observer);
		super.finalize();
	}
}
