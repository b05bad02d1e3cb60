/*
 * Robolectric tests of the headset check: the SmartKey service is started, system intents are
 * broadcast through the application, and the activities they start are followed. plug sends a
 * headset-plug broadcast and openNext builds whatever activity was started, keeping its controller
 * so close can tear it down before the service is destroyed. send always idles the main looper, so
 * receivers and posted work have run before any assertion. Order matters: the service exists
 * before any broadcast, and an activity is opened only after the intent that starts it.
 */
package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.entity.ConfigurationEntity;
import com.qihoo360.smartkey.service.CompatService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

/**
 * A headset plugged in opens the check dialog; a key press passes it, its end without one shows the
 * error dialog, and a listed device gets the incompatible-hardware dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadsetResolveTest {
	private SmartKey app;
	private ServiceController<SmartKeyServiceImpl> service;
	/**
	 * Controllers of every activity openNext built; close pauses, stops and destroys them in the
	 * order they were opened.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void startService() {
		app = SmartKey.getInstance();
		// startCommand(0, 1) passes no flags and start id 1, so the service is created and started
		// before any test broadcasts.
		service = Robolectric.buildService(SmartKeyServiceImpl.class).create().startCommand(0, 1);
	}

	@After
	public void close() {
		for (ActivityController<?> activity : opened)
			activity.pause().stop().destroy();
		service.destroy();
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Activity plug(int state, int mic) throws Exception {
		// The extras follow the platform's headset-plug broadcast: state 1 is plugged and 0
		// unplugged, microphone 1 means the headset has one.
		send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("name", "h2w")
				.putExtra("microphone", mic));
		return openNext();
	}

	/** Opens the next started activity where the manifest resolves its intent. */
	private Activity openNext() throws Exception {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Null means the broadcast started no activity, which the tests check with assertNull.
		if (intent == null)
			return null;
		// MATCH_DEFAULT_ONLY resolves the intent as a startActivity call would, so an implicit
		// intent reaches the same class the app would open.
		String name = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
		ActivityController<? extends Activity> activity = Robolectric
				.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
		opened.add(activity);
		shadowOf(Looper.getMainLooper()).idle();
		return activity.get();
	}

	private static Fragment shown(Activity alert) {
		// The alert activity is cast to AlertDialog, and the kind of dialog is told apart by the
		// fragment placed in its content container.
		return ((AlertDialog) alert).getSupportFragmentManager().findFragmentById(R.id.activity_alert_dialog_content);
	}

	/** Plugs a headset without microphone and lets the screen go off with no key press. */
	private Activity errorDialog() throws Exception {
		Activity check = plug(1, 0);
		// Screen off ends the check with no key press; the check must already be finishing before
		// the next activity is read.
		send(new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue(check.isFinishing());
		return openNext();
	}

	@Test
	public void aPluggedHeadsetOpensTheCheckOverTheLockScreen() throws Exception {
		Activity check = plug(1, 1);
		assertTrue(check instanceof HeadsetResolveActivityImpl);
		assertTrue((check.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
	}

	@Test
	public void aKeyPressCompletesTheCheckForGood() throws Exception {
		Activity check = plug(1, 1);
		// Both events share one down time and the up event comes 100 ms later, a full press and
		// release of the hook key; the looper is advanced 100 ms between them so time-based
		// handling sees that gap.
		long down = SystemClock.uptimeMillis();
		send(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		send(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(down, down + 100, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK, 0)));
		assertTrue(check.isFinishing());
		// A passed check starts nothing more, and after an unplug a new plug opens no check, so
		// the pass is remembered.
		assertNull(openNext());
		plug(0, 0);
		assertNull(plug(1, 1));
	}

	@Test
	public void noPressBeforeTheEndShowsTheErrorDialog() throws Exception {
		assertTrue(shown(errorDialog()) instanceof HeadsetErrorDialog);
	}

	@Test
	public void switchingSmartKeyOffClosesTheErrorDialog() throws Exception {
		Activity alert = errorDialog();
		assertFalse(alert.isFinishing());
		SmartKey.setSwitchOn(false);
		shadowOf(Looper.getMainLooper()).idle();
		// Switching SmartKey off and idling is enough to make the open error dialog finish.
		assertTrue(alert.isFinishing());
	}

	@Test
	public void aDialogIsTitledWithAnApplicationLabelGivenAsText() {
		ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		// With labelRes 0 and a nonLocalizedLabel, the title can only come from the label text,
		// not from a string resource.
		info.labelRes = 0;
		info.nonLocalizedLabel = "SmartKey";
		assertEquals("SmartKey", Robolectric.buildActivity(LongPressConflictDialog.class).setup().get().getTitle().toString());
	}

	@Test
	public void aListedDeviceGetsTheIncompatibleHardwareDialog() throws Exception {
		ShadowBuild.setBrand("Meizu");
		ShadowBuild.setModel("M040");
		ShadowBuild.setManufacturer("Meizu");
		// The device identity is set to one the compatibility service lists, with no active
		// network, before that service is created; the loop then polls up to 200 times 10 ms, two
		// seconds, for the incompat_hardware entry, since it is not written by the time create
		// returns.
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Robolectric.buildService(CompatService.class).create();
		for (int i = 0; i < 200 && !app.getRepository(ConfigurationEntity.class).exists("incompat_hardware"); i++)
			Thread.sleep(10);
		// On a listed device the check finishes at once and the next activity carries the
		// incompatible-hardware fragment.
		assertTrue(plug(1, 1).isFinishing());
		assertTrue(shown(openNext()) instanceof IncompatibleHardwareDialog);
	}
}
