/*
 * Exercises the fake call plugin through its real pieces. setUp creates PluginServiceManager as a
 * Robolectric service, routes binds to its binder and binds "*" with a caller's name and number on
 * the settings page. Each case dispatches the gesture; runManager forwards the command intent the
 * app started to the manager, and open builds the pooled activity the app asked for after checking
 * the fragment it hosts. The player field always holds the most recently created MediaPlayer. The
 * decline, timeout and repeat-gesture cases check that this player is released, together with the
 * screen finishing, the call notification and the plugin service.
 */
package com.belmelia.plugin.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.app.PoolableActivity;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.plugin.PluginServiceManager;
import com.dalrivo.framework.recognition.GestureRecognizer;
import com.dalrivo.framework.recognition.VirtualGesture;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The fake call as the user meets it: a gesture bound on the settings page rings, and the ringing
 * screen's slider, the timeout and the gesture again end or restart the call.
 */
@RunWith(RobolectricTestRunner.class)
public class FakeCallTest {
	private SmartKey app;
	private ServiceController<PluginServiceManager> manager;
	private MediaPlayer player;
	/**
	 * Increased before each forwarded command, so every startCommand gets a new id.
	 */
	private int startId;

	@Before
	public void setUp() throws Exception {
		app = SmartKey.getInstance();
		// The device's ringtone plays for a minute; the test keeps the player it is played on.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Each new player replaces the field, so after a restart it names the new ringtone and the
		// old one must be saved first.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
		manager = Robolectric.buildService(PluginServiceManager.class).create();
		// Binding to PluginServiceManager's component yields the binder of the service created
		// just above, so the app's binds reach that instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PluginServiceManager.class),
				manager.get().onBind(null));
		// Drops the start intents recorded so far, so runManager only sees those caused by a
		// gesture.
		shadowOf(app).clearStartedServices();
		bind("Alice", "5550100");
	}

	/** Binds "*" to the fake call on its settings page with the caller's name and number. */
	private void bind(String name, String number) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FakeCallActionRunner runner = new FakeCallActionRunner();
		Bundle args = new Bundle();
		args.putSerializable("action_entity", app.getRepository(ActionEntity.class).queryByFields(
				Collections.<String, Object>singletonMap("name", FakeCallAction.class.getName())).get(0));
		args.putString("gesture_signature", "*");
		runner.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, runner).commit();
		// Executing now attaches the fragment so getView is non-null for the text fields.
		host.getSupportFragmentManager().executePendingTransactions();
		((EditText) runner.getView().findViewById(R.id.fakecall_setting_name)).setText(name);
		((EditText) runner.getView().findViewById(R.id.fakecall_setting_number)).setText(number);
		runner.saveSetting();
	}

	private void gesture() {
		long t = SystemClock.uptimeMillis();
		GestureRecognizer.getInstance().dispatch(new VirtualGesture("*", t, t));
	}

	/** Hands the next command sent to PluginServiceManager to it (binding it records an intent too). */
	private void runManager() throws InterruptedException {
		// Up to 300 rounds of 10 ms (about 3 s). Started-service intents without a "command" extra
		// are consumed and skipped; the first with one is delivered, and the test fails if none
		// arrives.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent start = shadowOf(app).getNextStartedService();
			if (start != null && start.hasExtra("command")) {
				manager.withIntent(start).startCommand(0, ++startId);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			Thread.sleep(10);
		}
		fail("nothing sent to PluginServiceManager");
	}

	/** Opens the pooled activity the app was asked to start, checking the screen it hosts. */
	@SuppressWarnings("unchecked")
	private Activity open(Class<?> screen) throws Exception {
		Intent hosted = shadowOf(app).getNextStartedActivity();
		// An intent without "fragment_class" is the outer start; restarting it through the
		// application yields the pooled intent that carries the extra.
		if (!hosted.hasExtra("fragment_class")) {
			// Started from a receiver: Android hands it the Application that registered it,
			// Robolectric the Application's base context, which does not pool.
			app.startActivity(hosted);
			hosted = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(screen, hosted.getSerializableExtra("fragment_class"));
		// The host activity class comes from the intent's component, and the intent is passed on
		// so the activity sees its extras.
		Class<?> host = Class.forName(hosted.getComponent().getClassName());
		return Robolectric.buildActivity((Class<? extends PoolableActivity>) host, hosted).setup().get();
	}

	private Activity ring() throws Exception {
		gesture();
		runManager();
		return open(FakeCallContentFragment.class);
	}

	/** Drags the answer (left) or decline (right) handle the given part of the slider's width. */
	private void slide(Activity screen, boolean answer, float part) {
		FakeCallSlidingTab tab = (FakeCallSlidingTab) screen.findViewById(R.id.incomingSlidingTabCallWidget);
		// Starts 20 px inside the left edge to answer or the right edge to decline. For example,
		// width 300 and part 0.9 gives answer 20→290 and decline 280→10.
		float y = tab.getHeight() / 2f, from = answer ? 20 : tab.getWidth() - 20;
		float to = from + (answer ? part : -part) * tab.getWidth();
		// Down, move and up at 0, 10 and 20 ms form one drag, released at the target.
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, y, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, y, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Filtering by the fake call icon ignores any other notification the app posts.
	 */
	private List<Notification> callNotifications() {
		List<Notification> list = new ArrayList<Notification>();
		for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
			if (n.icon == R.drawable.action_fakecall_notification_icon)
				list.add(n);
		return list;
	}

	/** The call is over: screen closed, ringtone released, notification gone, service stopped. */
	private void assertEnded(Activity screen, MediaPlayer ringtone) {
		assertTrue(screen.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringtone).getState());
		assertTrue(callNotifications().isEmpty());
		// A null plugin service means the manager no longer holds the fake call service.
		assertEquals(null, manager.get().getPluginService(new ComponentName(app, FackCallService.class)));
	}

	@Test
	public void theGestureRingsWithTheStoredCallerAndPostsTheOngoingNotification() throws Exception {
		Activity screen = ring();
		assertEquals("Alice", text(screen, R.id.fakecall_name));
		assertEquals("5550100", text(screen, R.id.fakecall_number));
		assertTrue(player.isPlaying());
		// Both the ongoing and no-clear flags must be set; masking ignores any other flags.
		int ongoing = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		assertEquals(ongoing, callNotifications().get(0).flags & ongoing);
	}

	@Test
	public void theGestureLeavesNoConnectionToThePluginManager() throws Exception {
		ring();
		// Ringing must leave no bound connection to the plugin manager.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void slidingToAnswerOpensTheAnswerScreenWithARunningTimer() throws Exception {
		Activity screen = ring();
		slide(screen, true, 0.9f);
		Activity call = open(FakeCallAnswerFragment.class);
		assertTrue(screen.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals("Alice", text(call, R.id.fakecall_as_name));
		// Robolectric keeps windows hidden; the screen's window is shown as on a device.
		call.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		// At 3.5 s the timer shows whole seconds, so it reads 00:03.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals("00:03", text(call, R.id.fakecall_as_timer));
	}

	@Test
	public void aHandleLetGoShortOfTwoThirdsKeepsItRinging() throws Exception {
		Activity screen = ring();
		// 0.3 of the width stays short of two thirds; the screen stays, the ringtone plays and
		// nothing new is started.
		slide(screen, true, 0.3f);
		assertFalse(screen.isFinishing());
		assertTrue(player.isPlaying());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void slidingToDeclineEndsTheCall() throws Exception {
		Activity screen = ring();
		slide(screen, false, 0.9f);
		// Declining sends a command to the manager, which must be forwarded before the end can be
		// checked.
		runManager();
		assertEnded(screen, player);
	}

	@Test
	public void anUnansweredCallEndsAfterFiftySeconds() throws Exception {
		Activity screen = ring();
		// At 49 s the call is still ringing; one more second reaches the 50 s timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(49));
		assertFalse(screen.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		runManager();
		assertEnded(screen, player);
	}

	@Test
	public void theGestureWhileRingingStopsTheCallAndRingsAgainWithTheNewSetting() throws Exception {
		Activity first = ring();
		MediaPlayer firstRingtone = player;
		// Rebinding stores a new caller, which the restarted call must show.
		bind("Bob", "5550199");
		gesture();
		runManager(); // the stop the service asks for; its onDestroy starts it again
		assertTrue(first.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstRingtone).getState());
		// Forwards the second command, the one that rings again.
		runManager();
		Activity again = open(FakeCallContentFragment.class);
		assertEquals("Bob", text(again, R.id.fakecall_name));
		assertNotSame(firstRingtone, player);
		assertTrue(player.isPlaying());
		// The restart leaves exactly one call notification, not one per call.
		assertEquals(1, callNotifications().size());
	}
}
