/*
 * runCompatService first checks that starting the app queued CompatService, then sets the model
 * and a missing network, creates the service and waits for its results. Each test then checks the
 * stored compatibility flag for a listed or an unlisted model.
 */
package com.qihoo360.smartkey.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.entity.ConfigurationEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * CompatService, started with the app, flags the device from its bundled lists when offline.
 */
@RunWith(RobolectricTestRunner.class)
public class CompatServiceTest {

	private SharedPreferences runCompatService(String model) throws InterruptedException {
		SmartKey app = SmartKey.getInstance();
		List<String> started = new ArrayList<String>();
		// getNextStartedService removes each intent it returns, so this loop drains the queue.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			started.add(i.getComponent().getClassName());
		assertTrue(started.contains(CompatService.class.getName()));

		ShadowBuild.setModel(model);
		// With no active network the service must use its bundled lists. Both this setting and the
		// model must come before create() so the service sees them.
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Robolectric.buildService(CompatService.class).create();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Idles the main looper every 10 ms, up to 200 times (about 2 s), until both the
		// preference and the incompat_camera entry exist, so that posted work can finish.
		for (int i = 0; i < 200 && !(prefs.contains("smartkey.hardware.compatibility")
				&& app.getRepository(ConfigurationEntity.class).exists("incompat_camera")); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle runs anything posted after the last check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.getRepository(ConfigurationEntity.class).findById("incompat_hardware").value.contains("M040"));
		return prefs;
	}

	@Test
	public void aListedModelIsFlaggedIncompatible() throws Exception {
		SharedPreferences prefs = runCompatService("M040");
		assertEquals(false, prefs.getBoolean("smartkey.hardware.compatibility", true));
		assertEquals(true, SmartKey.isCameraCompatibility());
	}

	@Test
	public void anUnlistedModelStaysCompatible() throws Exception {
		SharedPreferences prefs = runCompatService("Pixel 9");
		assertEquals(true, prefs.getBoolean("smartkey.hardware.compatibility", false));
	}
}
