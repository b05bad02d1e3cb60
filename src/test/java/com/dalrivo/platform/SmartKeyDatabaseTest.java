/*
 * Robolectric tests that open SmartKeyDatabase directly on the application context, read what a
 * fresh database is seeded with, then write bindings and a plugin setting back through its
 * repositories. actionId turns an action's class name into its id and requires exactly one match.
 * Bindings are keyed by gesture strings such as "*" and "**", settings by gesture, colon and
 * action id. Each test gets its own instance, closed after it.
 */
package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmelia.plugin.home.HomeSetting;
import com.dalrivo.framework.entity.ActionBinding;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.entity.GestureEntity;
import com.dalrivo.framework.storage.Repository;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartKeyDatabaseTest {
	private final SmartKeyDatabase db = new SmartKeyDatabase(RuntimeEnvironment.getApplication());

	@After
	public void close() {
		db.close();
	}

	private String actionId(String name) {
		List<ActionEntity> found = db.getRepository(ActionEntity.class)
				.queryByFields(Collections.<String, Object>singletonMap("name", name));
		assertEquals(1, found.size());
		return found.get(0).getId();
	}

	@Test
	public void freshInstallHoldsActionsGesturesAndTheirBindings() {
		List<ActionEntity> actions = db.getRepository(ActionEntity.class).queryAll();
		// Of 22 seeded actions 15 are in STATE_INSTALLED; the other 7 are the extensions.
		assertEquals(22, actions.size());
		int installed = 0;
		for (ActionEntity entity : actions)
			installed += entity.getState() == ActionEntity.STATE_INSTALLED ? 1 : 0;
		assertEquals("the seven extensions wait to be enabled", 15, installed);

		List<GestureEntity> gestures = db.getRepository(GestureEntity.class).queryAll();
		assertEquals(2, gestures.size());
		Repository<ActionBinding> bindings = db.getRepository(ActionBinding.class);
		assertEquals(actionId("com.belmelia.plugin.capture.CaptureAction"), bindings.findById("*").getActionId());
		assertEquals(actionId("com.belmelia.plugin.acceleration.AccelerationAction"), bindings.findById("**").getActionId());
		// Of the gestures, "*" is bound to capture and "**" to acceleration, while "-" has no
		// binding.
		assertNull(bindings.findById("-"));
		String capture = "*:" + bindings.findById("*").getActionId();
		// The capture setting's id is "*:" plus the bound action id, and it records gesture "*".
		assertEquals("*", db.getRepository(com.belmelia.plugin.capture.CaptureSetting.class).findById(capture).getGesture());
	}

	@Test
	public void bindingAndSettingAreReadBackByTheDispatcherIds() {
		String home = actionId("com.belmelia.plugin.home.HomeAction");
		Repository<ActionBinding> bindings = db.getRepository(ActionBinding.class);
		// createOrUpdate returns 1 for the one row written, whether it replaces the seeded "**"
		// binding or inserts "*-".
		assertEquals(1, bindings.createOrUpdate(new ActionBinding("**", home)));
		assertEquals(1, bindings.createOrUpdate(new ActionBinding("*-", home)));

		// a plugin's setting table is made on first use
		Repository<HomeSetting> settings = db.getRepository(HomeSetting.class);
		// The setting does not exist yet; the repository call has made its table empty.
		assertFalse(settings.exists("*-:" + home));
		settings.create(new HomeSetting("*-:" + home, "*-"));

		assertEquals(home, bindings.findById("**").getActionId());
		// The id is rebuilt from the binding read back, the way a dispatcher would build it, and
		// must find the stored setting.
		String id = "*-" + ":" + bindings.findById("*-").getActionId();
		assertTrue(settings.exists(id));
		assertEquals("*-", settings.findById(id).getGesture());
	}
}
