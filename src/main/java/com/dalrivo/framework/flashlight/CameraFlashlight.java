/*
 * Turns the torch on by opening the camera through CameraController, then showing a 1x1 overlay
 * window whose SurfaceView gives the camera a preview surface. The chain runs from turnOn to
 * CameraController.open, then to TurnOnCameraCallback, which attaches the overlay, and then to
 * surfaceCreated, which binds the preview, enables the torch and sets FlashState to 1. turnOff
 * closes the camera, and TurnOffCameraCallback removes the overlay, after which surfaceDestroyed
 * sets the state back to 0. The window manager, layout params, view and holder are shared with
 * those two callbacks.
 */
package com.dalrivo.framework.flashlight;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.device.DeviceCallback;
import com.dalrivo.framework.device.camera.CameraController;
import com.dalrivo.framework.device.camera.Source;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;

import java.lang.reflect.Method;

/**
 * Needed because android.hardware.Camera is a deprecated API.
 */
@SuppressWarnings("deprecation")
class CameraFlashlight implements SurfaceHolder.Callback, FlashlightDevice {

	/**
	 * Shared with the camera callbacks, which log their failures here.
	 */
	static final Logger LOG = LoggerFactory.getLogger(CameraFlashlight.class);

	/**
	 * Package-private, like the view fields below, so the camera callbacks can add and remove the
	 * overlay themselves.
	 */
	final WindowManager windowManager;

	final WindowManager.LayoutParams layoutParams;

	final SurfaceView surfaceView;

	final SurfaceHolder surfaceHolder;

	private final PowerManager powerManager;

	private final PowerManager.WakeLock wakeLock;

	public CameraFlashlight(Context context) {
		this.powerManager = SystemServices.getPowerManager(context);
		this.windowManager = SystemServices.getWindowManager(context);
		this.wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GenericFlashlight");
		this.wakeLock.setReferenceCounted(false);

		// A 1x1 overlay window hosts the preview surface the camera needs for torch mode.
		WindowManager.LayoutParams lp = this.layoutParams = new WindowManager.LayoutParams(
				1, 1, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.RGBA_8888);
		// Pins the 1x1 window to the top-left corner.
		lp.gravity = Gravity.TOP | Gravity.LEFT;

		this.surfaceView = new SurfaceView(context);
		this.surfaceView.setZOrderOnTop(true);

		SurfaceHolder holder = this.surfaceHolder = this.surfaceView
				.getHolder();
		// Registers this object for surface lifecycle events; the callbacks remove and re-register
		// it around each detach and attach.
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSPARENT);
	}

	// Calls the hidden findViewLocked(View, boolean); returns -1 if the view is unknown or the call fails.
	private static int findViewLocked(Object manager, View view) {
		// Stays -1 on any failure, such as a missing method, a denied access or a null result that
		// fails to unbox.
		int index = -1;
		try {
			Method method;
			Class<?> clz = manager.getClass();
			// getDeclaredMethod searches only the runtime class itself, not its superclasses.
			method = clz.getDeclaredMethod("findViewLocked", View.class, Boolean.TYPE);
			method.setAccessible(true);
			index = (Integer) method.invoke(manager, view, false);
		} catch (Exception e) {
		}
		return index;
	}

	// Uses WindowManagerGlobal where present, otherwise asks the WindowManager itself.
	static boolean isViewAttached(WindowManager wm, View view) {
		// This starts true but becomes false whenever the lookup yields a negative index, and
		// findViewLocked yields -1 on failure, so the result is true only when an index of 0 or
		// more is found.
		boolean isAttached = true;
		try {
			Method method;
			Class<?> clz = Class.forName("android.view.WindowManagerGlobal");
			method = clz.getMethod("getInstance");
			// The receiver argument is ignored for a static method.
			Object manager = method.invoke(clz);
			if (findViewLocked(manager, view) < 0) {
				isAttached = false;
			}
		} catch (Exception e) {
			// Reached only when WindowManagerGlobal or its getInstance cannot be resolved or
			// invoked.
			if (findViewLocked(wm, view) < 0) {
				isAttached = false;
			}
		}
		return isAttached;
	}

	@Override
	public int getState() {
		// Always 0, so FlashState starts in the off state for this device.
		return 0;
	}

	@Override
	public void turnOn(Source source, DeviceCallback<FlashlightDevice> callback) {
		CameraController.getInstance().open(
				source,
				new TurnOnCameraCallback(this,
						callback), 0);
	}

	@Override
	public Source getSource() {
		// The source is read from the controller's shared holder, not kept here.
		return CameraController.getInstance().getHolder().getSource();
	}

	@Override
	public void turnOff(Source source, DeviceCallback<FlashlightDevice> callback) {
		CameraController.getInstance().close(source,
				new TurnOffCameraCallback(this, callback));
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		FlashlightManager manager = FlashlightManager.getInstance();
		// Assumes the camera is already open; the overlay is only added after open reports
		// success.
		Camera camera = CameraController.getInstance().getHolder().get();
		try {
			camera.setPreviewDisplay(holder);
			// The state becomes 1 only if enableTorch returns true; exceptions are logged and
			// leave the state unchanged.
			if (CameraController.enableTorch(camera)) {
				((FlashState) manager.getState()).setState(1);
			}
		} catch (Exception e) {
			LOG.error(e);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Resets to 0 on every surface teardown, including removals during re-attachment.
		FlashlightManager manager = FlashlightManager.getInstance();
		((FlashState) manager.getState()).setState(0);
	}
}
