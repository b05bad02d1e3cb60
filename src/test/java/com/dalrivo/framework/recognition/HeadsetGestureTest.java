/*
 * Drives headset-hook presses, sent as media-button broadcasts, through the running key service
 * and checks which bound action, if any, the finished gesture reaches. Each test starts the
 * service in startService and destroys it in stopService. A test binds a signature to an action
 * entity by name, then uses press to send a down/up pair with simulated time between them on the
 * paused main looper. Actions may start their activity from another thread, so startedActivity
 * mixes looper idles with real sleeps. Signatures use "*" for a short press and "-" for a long
 * one.
 */
package com.dalrivo.framework.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.belmelia.plugin.home.HomeAction;
import com.belmelia.plugin.home.HomeSetting;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.entity.ActionBinding;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.session.Session;
import com.dalrivo.platform.HeadsetResolveActivityImpl;
import com.dalrivo.platform.SmartKeyServiceImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Headset key presses, as MEDIA_BUTTON broadcasts, through the app's service and recognizer to
 * the bound action.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadsetGestureTest {
	/**
	 * The application singleton, shared by every test for its repositories and its static
	 * switches.
	 */
	private SmartKey app;
	private ServiceController<SmartKeyServiceImpl> service;

	@Before
	public void startService() {
		app = SmartKey.getInstance();
		// Runs both onCreate and onStartCommand, so whatever the service sets up on start is in
		// place before the first press of each test.
		service = Robolectric.buildService(SmartKeyServiceImpl.class).create().startCommand(0, 1);
	}

	@After
	public void stopService() {
		service.destroy();
	}

	/**
	 * Takes the first entity whose name field equals actionName, so that name must already exist
	 * or get(0) throws; createOrUpdate replaces any earlier binding for the same gesture.
	 */
	private void bind(String gesture, String actionName) {
		ActionEntity entity = app.getRepository(ActionEntity.class)
				.queryByFields(Collections.<String, Object>singletonMap("name", actionName)).get(0);
		app.getRepository(ActionBinding.class).createOrUpdate(new ActionBinding(gesture, entity.getId()));
	}

	private void press(long heldMillis) {
		// Both events share this down time, and the up event's event time is down + heldMillis.
		// For example, press(1000) reports a 1000 ms hold, which the tests count as a dash.
		long down = SystemClock.uptimeMillis();
		send(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0));
		// Advances the looper clock by the hold, so uptimeMillis moves with it and any timer
		// posted on key down can fire during the hold.
		waitFor(heldMillis);
		send(new KeyEvent(down, down + heldMillis, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK, 0));
	}

	private void send(KeyEvent event) {
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event));
		// Idling after each broadcast delivers it before the next one is sent, which keeps down
		// and up in order.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The next activity started once the dispatcher's worker thread has had its turn. */
	private Intent startedActivity() throws InterruptedException {
		// Up to 100 rounds with a 10 ms real sleep each, about a second. Returns null if nothing
		// starts, which tests use to assert that no action ran.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity consumes the intent, so a later call sees only later starts.
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null)
				return intent;
			Thread.sleep(10);
		}
		return null;
	}

	private static boolean isHome(Intent intent) {
		// Null-safe, so it can wrap startedActivity's result directly; a home action shows up as
		// an intent with the home category.
		return intent != null && intent.hasCategory(Intent.CATEGORY_HOME);
	}

	@Test
	public void appStartsItsServiceWithTheNotification() {
		// The application itself is expected to have started the service, separately from the
		// controller built in startService.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SmartKeyServiceImpl.class.getName(), started.getComponent().getClassName());
		assertTrue(SmartKey.isSwitchOn());
		assertEquals(1, shadowOf(SmartKey.getInstance().getSystemService(android.app.NotificationManager.class))
				.getAllNotifications().size());
	}

	@Test
	public void twoClicksThenTheTimeoutRunTheActionBoundToDoubleClick() throws Exception {
		bind("**", "com.belmelia.plugin.home.HomeAction");
		press(100);
		press(100);
		// Two clicks leave the chain open. Idling does not advance the clock, so nothing may run
		// yet.
		assertNull(startedActivity());
		// 500 ms of looper time closes the "**" chain; exactly one gesture should then be counted.
		waitFor(500);
		assertTrue(isHome(startedActivity()));
		assertEquals(1, SmartKey.getCounter());
	}

	@Test
	public void fastModeClosesTheChainAfterHalfTheTimeout() throws Exception {
		bind("**", "com.belmelia.plugin.home.HomeAction");
		// With fast mode on, 250 ms after the last release is enough to close the chain.
		SmartKey.setFastModeSwitch(true);
		press(100);
		press(100);
		waitFor(250);
		assertTrue(isHome(startedActivity()));
	}

	@Test
	public void thePressThatCompletesTheHeadsetCheckRunsNoAction() throws Exception {
		bind("*", "com.belmelia.plugin.home.HomeAction");
		// A plugged wired headset with a microphone makes the app start its headset check screen,
		// and startedActivity returns the intent that is used to build it.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("name", "h2w")
				.putExtra("microphone", 1));
		Activity check = Robolectric.buildActivity(HeadsetResolveActivityImpl.class, startedActivity()).setup().get();
		// This first press completes the check: the check screen finishes, and the "*" binding
		// must not run for it.
		press(100);
		waitFor(500);
		assertTrue(check.isFinishing());
		assertNull(startedActivity());
		// Only this second press reaches the "*" binding.
		press(100);
		waitFor(500);
		assertTrue(isHome(startedActivity()));
	}

	@Test
	public void aServiceStartedDuringACallLeavesTheKeyPaused() throws Exception {
		bind("*", "com.belmelia.plugin.home.HomeAction");
		// The service is restarted after the call state is set to off-hook, so it sees an active
		// call when it starts.
		service.destroy();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		service = Robolectric.buildService(SmartKeyServiceImpl.class).create().startCommand(0, 1);
		press(100);
		waitFor(500);
		assertNull(startedActivity());
	}

	@Test
	public void anUnboundGestureDoesNothing() throws Exception {
		// Nothing is bound here, so the "***" chain finds no action.
		press(100);
		press(100);
		press(100);
		waitFor(500);
		assertNull(startedActivity());
	}

	@Test
	public void fourPressesCloseTheChainWithoutWaitingAndALongPressCountsAsDash() throws Exception {
		// No waitFor follows the last press: a fourth press closes the chain on its release, and
		// its 1000 ms hold makes it a dash, giving "***-".
		bind("***-", "com.belmelia.plugin.home.HomeAction");
		press(100);
		press(100);
		press(100);
		press(1000);
		assertTrue(isHome(startedActivity()));
	}

	@Test
	public void aChainIsTimedFromItsFirstPressToItsLastRelease() throws Exception {
		final List<Gesture> ended = new ArrayList<Gesture>();
		GestureListener listener = new GestureListener() {
			@Override
			public void onGestureStarted(Gesture gesture) {
			}

			@Override
			public void onGestureEnded(Gesture gesture) {
				ended.add(gesture);
			}
		};
		// The listener sits on the recognizer singleton, so the finally block must remove it or it
		// would keep collecting gestures from other tests.
		GestureRecognizer.getInstance().addListener(listener);
		try {
			// start equals the first down time. end is read after the last up, whose event time is
			// its down time + 1000; idleFor has already moved uptimeMillis to that same value.
			long start = SystemClock.uptimeMillis();
			press(100);
			press(1000);
			long end = SystemClock.uptimeMillis();
			waitFor(500);
			assertEquals("*-", ended.get(0).getSignature());
			assertEquals(start, ended.get(0).getStartTime());
			assertEquals(end, ended.get(0).getEventTime());
		} finally {
			GestureRecognizer.getInstance().removeListener(listener);
		}
	}

	/** Its settings type is not on its direct superclass. */
	public static class HomeActionVariant extends HomeAction {
		public HomeActionVariant(Session session, HomeSetting setting) {
			super(session, setting);
		}
	}

	@Test
	public void anActionWithoutASettingsTypeRunsNothingAndLaterGesturesStillRun() throws Exception {
		// Adds an entity for the variant class so that bind below can find it by that class's
		// name.
		app.getRepository(ActionEntity.class).create(new ActionEntity("variant", HomeActionVariant.class.getName()));
		bind("*", HomeActionVariant.class.getName());
		bind("**", "com.belmelia.plugin.home.HomeAction");
		// The "*" chain reaches the variant, which starts nothing. The following "**" chain must
		// still reach home, so one failed action does not stop later dispatch.
		press(100);
		waitFor(500);
		assertNull(startedActivity());
		press(100);
		press(100);
		waitFor(500);
		assertTrue(isHome(startedActivity()));
	}

	@Test
	public void switchedOffTheKeyIsIgnoredAndTheStateIsBroadcast() throws Exception {
		bind("**", "com.belmelia.plugin.home.HomeAction");
		SmartKey.setSwitchOn(false);
		// The state change is expected to be the last recorded broadcast. The default of true in
		// getBooleanExtra makes a missing extra fail the check.
		Intent state = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.dalrivo.intent.action.SMARTKEY_STATE_CHANGED", state.getAction());
		assertFalse(state.getBooleanExtra("state", true));
		press(100);
		press(100);
		waitFor(500);
		assertNull(startedActivity());
	}

	@Test
	public void aChangedTimeoutPreferenceChangesWhenTheChainCloses() throws Exception {
		bind("**", "com.belmelia.plugin.home.HomeAction");
		// With the timeout at 1000 ms, 600 ms after the last release is too early, and a further
		// 400 ms reaches it.
		SmartKey.setRecognitionTimeout(1000);
		press(100);
		press(100);
		waitFor(600);
		assertNull(startedActivity());
		waitFor(400);
		assertTrue(isHome(startedActivity()));
	}

	@Test
	public void vibrationFollowsItsSwitch() throws Exception {
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		SmartKey.setVibratorSwitch(false);
		press(100);
		// A real sleep gives any feedback thread time to act before checking that the vibrator
		// stayed idle.
		Thread.sleep(100);
		assertFalse(shadowOf(vibrator).isVibrating());
		SmartKey.setVibratorSwitch(true);
		press(100);
		// Polls up to about a second for vibration to begin, then checks for a 50 ms pulse.
		for (int i = 0; i < 100 && !shadowOf(vibrator).isVibrating(); i++)
			Thread.sleep(10);
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void aLongPressLaunchDispatchesDashWithFeedbackWhileAHeadsetIsPlugged() throws Exception {
		bind("-", "com.belmelia.plugin.home.HomeAction");
		SmartKey.setVibratorSwitch(true);
		// No headset is recorded as plugged yet, so this long-press launch starts nothing.
		Robolectric.buildActivity(LongPressActivity.class).setup();
		assertNull(startedActivity());
		// Records a plugged wired headset with a microphone (state 1, mic 1). The same launch then
		// dispatches "-" to home and vibrates for 50 ms.
		SmartKey.saveHeadsetStateWithMic(1, "h2w", 1);
		Robolectric.buildActivity(LongPressActivity.class).setup();
		assertTrue(isHome(startedActivity()));
		assertEquals(50, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void inPocketModeTheFirstLongPressLaunchWithTheSensorNearDoesNothing() throws Exception {
		bind("-", "com.belmelia.plugin.home.HomeAction");
		SmartKey.saveHeadsetStateWithMic(1, "h2w", 1);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		// A proximity sensor with a maximum range of 5 that reports 0 reads as near.
		shadowOf(proximity).setMaximumRange(5);
		shadowOf(sensors).addSensor(proximity);
		SmartKey.setPocketModeSwitch(true);
		// Sent after pocket mode is switched on, because sendSensorEventToListeners reaches only
		// the listeners registered at that moment.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 0 }).build());
		Robolectric.buildActivity(LongPressActivity.class).setup();
		assertNull(startedActivity());
	}
}
