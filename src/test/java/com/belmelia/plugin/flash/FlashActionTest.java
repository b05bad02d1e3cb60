/*
 * Checks one flash cycle three times. After "*" is bound to the flash action, gestureTurnsOn
 * dispatches the gesture, finds the overlay SurfaceView the action adds and plays surfaceCreated
 * on its first callback. assertTurnedOff waits for the camera to be released and then plays
 * surfaceDestroyed. The holder and torch fields carry that surface between the two helpers. The
 * torch is put out in turn by a second gesture, by sending the notification's content intent and
 * by five minutes of idle time.
 */
package com.belmelia.plugin.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.device.camera.CameraController;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.flashlight.FlashlightManager;
import com.dalrivo.framework.recognition.GestureRecognizer;
import com.dalrivo.framework.recognition.VirtualGesture;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The flash gesture lights the torch with its notification; the next gesture, the notification or
 * the five-minute timeout puts it out. The window system's surface callbacks are played here.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashActionTest {
	private final SmartKey app = SmartKey.getInstance();
	/**
	 * Also the search sentinel: null means no overlay surface has been found yet.
	 */
	private SurfaceHolder holder;
	private SurfaceHolder.Callback torch;

	@Test
	public void theGestureTurnsTheTorchOnAndTheNextGestureTheNotificationOrTheTimeoutTurnsItOff() throws Exception {
		// The package manager reports a camera flash, so the action has a torch to light.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		bind("*");

		Notification notification = gestureTurnsOn();
		gesture();
		assertTurnedOff();

		notification = gestureTurnsOn();
		notification.contentIntent.send();
		assertTurnedOff();

		gestureTurnsOn();
		// 300000 ms is the five-minute timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300000));
		assertTurnedOff();
	}

	private void bind(String gesture) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FlashActionRunner runner = new FlashActionRunner();
		Bundle args = new Bundle();
		args.putSerializable("action_entity", app.getRepository(ActionEntity.class)
				.queryByFields(Collections.<String, Object>singletonMap("name", FlashAction.class.getName())).get(0));
		args.putString("gesture_signature", gesture);
		runner.setArguments(args);
		// Added without a container; only saveSetting is needed from the runner.
		host.getSupportFragmentManager().beginTransaction().add(runner, "runner").commit();
		host.getSupportFragmentManager().executePendingTransactions();
		runner.saveSetting();
	}

	private void gesture() {
		long t = SystemClock.uptimeMillis();
		GestureRecognizer.getInstance().dispatch(new VirtualGesture("*", t, t));
	}

	/** A gesture; once the overlay window is up the window system creates its surface. */
	private Notification gestureTurnsOn() throws InterruptedException {
		gesture();
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		// Polls up to about 2 s for a SurfaceView window and keeps its holder and the first
		// registered callback.
		for (int i = 0; i < 200 && holder == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (View view : windows.getViews()) {
				if (view instanceof SurfaceView) {
					holder = ((SurfaceView) view).getHolder();
					torch = shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks().iterator().next();
				}
			}
			Thread.sleep(10);
		}
		// Surface creation is what lights the torch; state 1 and a single notification are then
		// expected.
		torch.surfaceCreated(holder);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, FlashlightManager.getInstance().getState().getState());
		assertEquals(1, shadowOf(app.getSystemService(android.app.NotificationManager.class)).size());
		return shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications().get(0);
	}

	/** The camera is let go and the overlay window removed; the window system destroys the surface. */
	private void assertTurnedOff() throws InterruptedException {
		for (int i = 0; i < 200 && CameraController.getInstance().getHolder().get() != null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNull(CameraController.getInstance().getHolder().get());
		// The surface is destroyed only after the camera is released, as window removal would do.
		// Resetting holder makes the next turn-on search for the new window.
		torch.surfaceDestroyed(holder);
		holder = null;
		shadowOf(Looper.getMainLooper()).idle();
		// State 0 and no notification once the surface is gone.
		assertEquals(0, FlashlightManager.getInstance().getState().getState());
		assertEquals(0, shadowOf(app.getSystemService(android.app.NotificationManager.class)).size());
	}
}
