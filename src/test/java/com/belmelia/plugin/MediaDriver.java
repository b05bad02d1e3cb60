/*
 * Test helper that wires PluginServiceManager into the Robolectric application and then plays the
 * app's side of plugin traffic. bind saves a gesture binding through an ActionRunner hosted in a
 * throwaway FragmentActivity, and gesture dispatches a virtual gesture. runManager and open poll
 * the shadow application's queues of started services and activities, idling the main looper
 * between polls. They hand a matching intent to the service controller, or build the activity it
 * names.
 */
package com.belmelia.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.plugin.PluginServiceManager;
import com.dalrivo.framework.recognition.GestureRecognizer;
import com.dalrivo.framework.recognition.VirtualGesture;

import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Drives the media plugins the way the app joins them: binds a gesture through the action's
 * settings page, runs gestures, feeds PluginServiceManager the intents sent to it and opens the
 * pooled activities the app starts.
 */
public final class MediaDriver {
	/**
	 * The application singleton whose shadow records the started services, started activities and
	 * registered receivers read below.
	 */
	public final SmartKey app = SmartKey.getInstance();
	/**
	 * Created once per driver, so every command runManager delivers reaches this same service
	 * instance.
	 */
	public final ServiceController<PluginServiceManager> manager = Robolectric.buildService(PluginServiceManager.class).create();
	/**
	 * Incremented before each delivery, so start ids run 1, 2, 3 across the driver's life.
	 */
	private int startId;

	/** The manager answers bindService as the system would. */
	public MediaDriver() {
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PluginServiceManager.class),
				manager.get().onBind(null));
	}

	public void bind(String gesture, Class<?> action, ActionRunner<?> runner) throws Exception {
		// Takes the first stored entity whose name is the action class's name; get(0) throws when
		// none matches.
		ActionEntity entity = app.getRepository(ActionEntity.class)
				.queryByFields(Collections.<String, Object>singletonMap("name", action.getName())).get(0);
		Bundle args = new Bundle();
		args.putSerializable("action_entity", entity);
		args.putString("gesture_signature", gesture);
		runner.setArguments(args);
		// A fresh host per bind. The runner is added with no container id, so it gets its
		// lifecycle without a place in the layout.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(runner, null).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// Runs only after executePendingTransactions has attached and created the runner.
		runner.saveSetting();
	}

	public void gesture(String signature) {
		long t = SystemClock.uptimeMillis();
		// Start and end share the current uptime, so the gesture has zero duration.
		GestureRecognizer.getInstance().dispatch(new VirtualGesture(signature, t, t));
	}

	public static void idle() {
		// Runs every task queued on the main looper now, so work the app posted finishes before
		// the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Hands the next command sent to the manager to it and returns it (0: none came). Robolectric
	 * lists bindService's intents among the started ones: they carry no command.
	 */
	public int runManager() throws InterruptedException {
		// Up to 300 rounds. The sleep happens only when the queue is empty, giving other threads
		// roughly 3 s to send a command.
		for (int i = 0; i < 300; i++) {
			idle();
			Intent intent = shadowOf(app).getNextStartedService();
			// Intents without a command, such as the bind intents, are taken off the queue and the
			// loop polls again at once.
			if (intent != null && intent.hasExtra("command")) {
				// withIntent sets the intent and startCommand delivers it with flags 0 and the
				// next start id.
				manager.withIntent(intent).startCommand(0, ++startId);
				return intent.getIntExtra("command", 0);
			}
			if (intent == null)
				Thread.sleep(10);
		}
		return 0;
	}

	/** Opens the next pooled activity started for the dialog class. */
	public Activity open(Class<?> dialog) throws Exception {
		for (int i = 0; i < 300; i++) {
			idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			// Non-matching activity intents are consumed and dropped, so a later open call will
			// not see them.
			if (intent != null && dialog.equals(intent.getSerializableExtra("fragment_class"))) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> host = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				// setup creates, starts and resumes the activity with the original intent; the
				// idle after it runs what the activity posted.
				Activity activity = Robolectric.buildActivity(host, intent).setup().get();
				idle();
				return activity;
			}
			if (intent == null)
				Thread.sleep(10);
		}
		throw new AssertionError("not opened: " + dialog);
	}

	/** Whether a visible TextView under root shows text. */
	public static boolean shows(View root, String text) {
		// A hidden view hides its whole subtree, so the search stops here; INVISIBLE and GONE both
		// count.
		if (root.getVisibility() != View.VISIBLE)
			return false;
		// The whole text must match exactly.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return true;
		// Depth-first over the children, stopping at the first match.
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (shows(((ViewGroup) root).getChildAt(i), text))
					return true;
		return false;
	}

	/** Whether the receivers registered for action take it from this app only. */
	public boolean keptInApp(String action) {
		boolean registered = false;
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			if (receiver.getIntentFilter().hasAction(action)) {
				registered = true;
				// One matching receiver without RECEIVER_NOT_EXPORTED makes the answer false.
				if ((receiver.flags & Context.RECEIVER_NOT_EXPORTED) == 0)
					return false;
			}
		}
		// False as well when no receiver lists the action at all.
		return registered;
	}
}
