/*
 * Runs the torch through FlashlightManager when its delegate is CameraFlashlight. Turning on opens
 * the camera; the test then calls surfaceCreated itself so torch mode gets set. The flash-off
 * broadcast releases the camera, after which the test calls surfaceDestroyed. A listener records
 * each new state, which must read 1 then 0.
 */
package com.dalrivo.framework.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.device.StateChangeEvent;
import com.dalrivo.framework.device.StateListener;
import com.dalrivo.framework.device.camera.CameraController;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The torch through the camera: the window system's surface callbacks are played by the test.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class CameraFlashlightTest {

	@Test
	public void torchGoesOnThenOffByTheFlashOffBroadcast() {
		// States are kept in arrival order; for on then off, toString gives "[1, 0]".
		final List<Integer> states = new ArrayList<Integer>();
		FlashlightManager manager = FlashlightManager.getInstance();
		manager.addListener(new StateListener() {
			@Override
			public void onStateChanged(StateChangeEvent event) {
				states.add(event.getNewState());
			}
		});
		// The delegate and its surfaceHolder are taken from the manager's state, since the test,
		// not a window, has to drive the surface callbacks.
		CameraFlashlight torch = (CameraFlashlight) manager.state.getDelegate();

		manager.turnOn(null, null);
		Camera camera = CameraController.getInstance().getHolder().get();
		assertNotNull(camera);
		// Torch mode is checked only after surfaceCreated has been called and the looper idled.
		torch.surfaceCreated(torch.surfaceHolder);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertEquals(1, manager.getState().getState());

		// The broadcast alone empties the camera holder; the surface is then torn down by hand
		// before the recorded states are compared.
		SmartKey.getInstance().sendBroadcast(new Intent("com.dalrivo.intent.ACTION_FLASH_OFF"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(CameraController.getInstance().getHolder().get());
		torch.surfaceDestroyed(torch.surfaceHolder);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1, 0]", states.toString());
	}
}
