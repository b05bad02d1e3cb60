/*
 * Checks that CompatibilityManager picks a handler according to the Manufacturer flags and sets
 * gallery and screenshot paths under external storage to match. The flags are static and outlive a
 * test, so every test clears them afterwards. choose() sets up the manager on the application and
 * reads back the handler it picked. Only the HTC handler is expected to register a receiver for
 * the state-changed action.
 */
package com.dalrivo.framework.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.dalrivo.framework.compat.htc.HtcCompatibilityHandler;
import com.dalrivo.framework.compat.meizu.MeizuCompatibilityHandler;
import com.dalrivo.framework.compat.samsung.SamsungCompatibilityHandler;
import com.dalrivo.framework.util.Manufacturer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompatibilityManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every expected path is this root plus a vendor-specific folder.
	 */
	private final String root = Environment.getExternalStorageDirectory().getPath();

	@After
	public void resetVendor() {
		// Without this, a flag set by one test would still be true in the next.
		Manufacturer.HTC = Manufacturer.MEIZU = Manufacturer.SAMSUNG = false;
	}

	/**
	 * The manager is a single instance, so each call replaces the previous choice; the
	 * Samsung/Meizu test relies on this to check two picks in a row.
	 */
	private AbstractCompatibilityHandler choose() {
		CompatibilityManager.getInstance().fixCompatibility(app);
		return CompatibilityManager.getInstance().getHandler();
	}

	private int stateReceivers() {
		return shadowOf(app).getReceiversForIntent(new Intent("com.dalrivo.intent.action.SMARTKEY_STATE_CHANGED")).size();
	}

	@Test
	public void unknownVendorGetsTheDefaultsAndNoVendorReceiver() {
		AbstractCompatibilityHandler handler = choose();
		// With no flag set, the handler reports 0 and the paths fall back to DCIM/Camera and
		// DCIM/Screenshots.
		assertEquals(0, handler.getCompatibility());
		assertEquals(root + "/DCIM/Camera", CompatibilityManager.getGalleryPath());
		assertEquals(root + "/DCIM/Screenshots", handler.getScreenshotsPath());
		assertEquals(0, stateReceivers());
	}

	@Test
	public void samsungAndMeizuGetTheirOwnHandler() {
		Manufacturer.SAMSUNG = true;
		assertTrue(choose() instanceof SamsungCompatibilityHandler);
		assertEquals(root + "/DCIM/Camera", CompatibilityManager.getGalleryPath());

		// Only one flag is true at each call to choose, so each handler is picked on its own.
		Manufacturer.SAMSUNG = false;
		Manufacturer.MEIZU = true;
		AbstractCompatibilityHandler meizu = choose();
		assertTrue(meizu instanceof MeizuCompatibilityHandler);
		assertEquals(root + "/Camera", CompatibilityManager.getGalleryPath());
		assertEquals(root + "/Photo/Screenshots", meizu.getScreenshotsPath());
	}

	@Test
	public void onlyTheChosenHtcHandlerRegistersItsReceiver() {
		Manufacturer.HTC = true;
		AbstractCompatibilityHandler handler = choose();
		assertTrue(handler instanceof HtcCompatibilityHandler);
		// The chosen handler keeps the very application object it was set up with.
		assertSame(app, handler.getContext());
		assertEquals(1, stateReceivers());
	}
}
