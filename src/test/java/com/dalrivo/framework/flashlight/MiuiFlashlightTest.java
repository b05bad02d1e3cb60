/*
 * With Manufacturer.XIAOMI set, FlashlightManager uses a MiuiFlashlight delegate. The delegate
 * asks the system to toggle the torch by broadcast and reads the state from the torch_state system
 * setting. The test plays the system's part: after each request it writes the setting, notifies
 * its URI and idles the main looper. The listener must then have seen 1 and 0.
 */
package com.dalrivo.framework.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.device.StateChangeEvent;
import com.dalrivo.framework.device.StateListener;
import com.dalrivo.framework.util.Manufacturer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On a Xiaomi the torch is the system's: toggled by broadcast, its state read from settings, which
 * the test changes as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuiFlashlightTest {

	@Test
	public void torchIsToggledByBroadcastAndFollowsTheSystemSetting() {
		// The flag is set before FlashlightManager.getInstance, and the assertion after it checks
		// that the delegate returned is MiuiFlashlight.
		Manufacturer.XIAOMI = true;
		final List<Integer> states = new ArrayList<Integer>();
		FlashlightManager manager = FlashlightManager.getInstance();
		assertTrue(manager.state.getDelegate() instanceof MiuiFlashlight);
		manager.addListener(new StateListener() {
			@Override
			public void onStateChanged(StateChangeEvent event) {
				states.add(event.getNewState());
			}
		});
		SmartKey app = SmartKey.getInstance();
		ContentResolver resolver = app.getContentResolver();

		manager.turnOn(null, null);
		// The toggle request must be the latest broadcast sent, with the IS_ENABLE extra true for
		// turning on.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent toggle = sent.get(sent.size() - 1);
		assertEquals("miui.intent.action.TOGGLE_TORCH", toggle.getAction());
		assertTrue(toggle.getBooleanExtra("miui.intent.extra.IS_ENABLE", false));
		// Writing the setting and notifying its URI plays the system's answer to the toggle.
		Settings.System.putInt(resolver, "torch_state", 1);
		resolver.notifyChange(Settings.System.getUriFor("torch_state"), null);
		shadowOf(Looper.getMainLooper()).idle();

		manager.turnOff(null, null);
		Settings.System.putInt(resolver, "torch_state", 0);
		resolver.notifyChange(Settings.System.getUriFor("torch_state"), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1, 0]", states.toString());
	}
}
