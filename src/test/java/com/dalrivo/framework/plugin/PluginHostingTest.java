/*
 * Shows how plugin components are redirected to hosts. A BaseDialog subclass started through the
 * application becomes a PoolableActivity that carries the dialog class in the fragment_class
 * extra. A PluginService subclass started the same way is run by PluginServiceManager. The nested
 * Dialog and Service are minimal plugins for this; Service logs its lifecycle to the shared static
 * calls list, which the service test clears first. Hosts are built with Robolectric from the
 * redirected intents to check that the plugin is attached.
 */
package com.dalrivo.framework.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.Fragment;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.app.PoolableActivity;
import com.dalrivo.framework.app.PoolableActivity0x00;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Plugin dialogs and services started through the Application land in their hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHostingTest {
	/**
	 * Static so that Service instances created by the framework can append to it; shared by all
	 * tests, so the one that reads it clears it first.
	 */
	static final List<String> calls = new ArrayList<String>();

	/**
	 * Empty subclass: only its class matters, as the fragment_class a host must instantiate.
	 */
	public static class Dialog extends BaseDialog {
	}

	public static class Service extends PluginService {
		@Override
		public void onCreate() {
			calls.add("create");
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			// Records the package of the application context, which the test expects to be
			// com.dalrivo.platform.
			calls.add("start " + getApplicationContext().getPackageName());
			return START_NOT_STICKY;
		}

		@Override
		public void onDestroy() {
			calls.add("destroy");
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}

	@Test
	public void aDialogStartedThroughTheApplicationOpensInAPooledActivity() throws Exception {
		SmartKey app = SmartKey.getInstance();
		app.startActivity(new Intent(app, Dialog.class));
		// startActivity on the application does not start Dialog itself: the next started intent
		// names a host class, which is loaded by reflection below.
		Intent hosted = shadowOf(app).getNextStartedActivity();
		Class<?> host = Class.forName(hosted.getComponent().getClassName());
		assertTrue(PoolableActivity.class.isAssignableFrom(host));
		assertEquals(Dialog.class, hosted.getSerializableExtra("fragment_class"));

		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<? extends Activity>) host, hosted).setup().get();
		assertTrue(((PoolableActivity) activity).getPlugin() instanceof Dialog);
		assertTrue(((PoolableActivity) activity).getPlugin().isAdded());
	}

	/**
	 * Builds the intent that tells a pooled host which dialog class to hold.
	 */
	private static Intent hosting(Class<?> dialog) {
		return new Intent().putExtra("fragment_class", dialog);
	}

	@Test
	public void aRecreatedActivityHostsOnlyItsNewDialog() {
		ActivityController<PoolableActivity0x00> controller = Robolectric.buildActivity(PoolableActivity0x00.class,
				hosting(Dialog.class)).setup();
		controller.recreate();
		List<Fragment> added = new ArrayList<Fragment>();
		// Null entries are skipped because the fragment list can contain them; after recreate, the
		// added fragments must be exactly the host's current plugin.
		for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments())
			if (fragment != null && fragment.isAdded())
				added.add(fragment);
		assertEquals(Collections.singletonList(controller.get().getPlugin()), added);
	}

	@Test
	public void aDialogStartedForAResultOpensInTheCallersTask() {
		PoolableActivity activity = Robolectric.buildActivity(PoolableActivity0x00.class, hosting(Dialog.class)).setup()
				.get();
		// The activity and then its plugin fragment both start Dialog for a result; each must be
		// redirected to a host intent without FLAG_ACTIVITY_NEW_TASK, so the host opens in the
		// caller's task.
		activity.startActivityForResult(new Intent(activity, Dialog.class), 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Dialog.class, started.getSerializableExtra("fragment_class"));
		assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		activity.getPlugin().startActivityForResult(new Intent(activity, Dialog.class), 2);
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Dialog.class, started.getSerializableExtra("fragment_class"));
		assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void aPluginServiceRunsInsidePluginServiceManager() {
		SmartKey app = SmartKey.getInstance();
		calls.clear();
		// Starting from an empty queue of started services, the next one read is the redirect.
		shadowOf(app).clearStartedServices();
		// startService returns the plugin's own component name, while the service actually started
		// is PluginServiceManager.
		ComponentName plugin = app.startService(new Intent(app, Service.class));
		assertEquals(Service.class.getName(), plugin.getClassName());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(PluginServiceManager.class.getName(), start.getComponent().getClassName());

		// The manager is run with the redirected intent and then owns a Service instance, looked
		// up by the plugin's component name.
		ServiceController<PluginServiceManager> manager = Robolectric.buildService(PluginServiceManager.class, start)
				.create().startCommand(0, 1);
		assertTrue(manager.get().getPluginService(plugin) instanceof Service);

		// Stopping is redirected too: a second intent reaches the manager, and running it as start
		// id 2 must destroy the plugin, leaving create, start and destroy in calls.
		app.stopService(new Intent(app, Service.class));
		manager.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertEquals("[create, start com.dalrivo.platform, destroy]", calls.toString());
	}
}
