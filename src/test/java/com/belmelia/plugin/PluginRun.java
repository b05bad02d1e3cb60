/*
 * Static steps shared by the plugin tests, all run against the SmartKey singleton and the
 * Robolectric main looper. entity finds a stored action by class name, bind hosts a settings
 * runner for a gesture and saves it, and press dispatches that gesture. waitFor polls until an
 * effect appears, and openStartedDialog uses it to build the activity the app started.
 */
package com.belmelia.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.recognition.GestureRecognizer;
import com.dalrivo.framework.recognition.VirtualGesture;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Test steps shared by the plugin tests: bind an action through its settings page, press a
 * gesture, wait for its effect, open the dialog it started.
 */
public final class PluginRun {
	private PluginRun() {
	}

	public static ActionEntity entity(String actionClass) {
		return SmartKey.getInstance().getRepository(ActionEntity.class)
				.queryByFields(Collections.<String, Object>singletonMap("name", actionClass)).get(0);
	}

	/** Shows the settings page in a host activity and saves it, as ActionSettingActivity does. */
	public static <R extends ActionRunner<?>> R bind(Class<R> runnerClass, String actionClass, String gesture)
			throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Built through its no-argument constructor, as fragments must be.
		R runner = runnerClass.newInstance();
		Bundle args = new Bundle();
		args.putSerializable("action_entity", entity(actionClass));
		args.putString("gesture_signature", gesture);
		runner.setArguments(args);
		// Placed in the content frame so the runner has a view; executePendingTransactions runs
		// the commit now, so saveSetting sees a created fragment.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, runner).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		runner.saveSetting();
		return runner;
	}

	public static void press(String gesture) {
		long t = SystemClock.uptimeMillis();
		GestureRecognizer.getInstance().dispatch(new VirtualGesture(gesture, t, t));
	}

	/** Idles the main looper until the condition gives a value other than null or false (at most 3 s). */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		T value = null;
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			value = condition.call();
			// Any value that is neither null nor Boolean.FALSE ends the wait, so a condition may
			// return a found object or true.
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(10);
		}
		// On timeout the last value comes back, null or false, and the caller has to check it.
		return value;
	}

	/** The activity hosting the next dialog the app starts, created and resumed. */
	@SuppressWarnings("unchecked")
	public static Activity openStartedDialog() throws Exception {
		// Each poll takes the intent it returns off the started-activity queue.
		Intent hosted = waitFor(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(SmartKey.getInstance()).getNextStartedActivity();
			}
		});
		// If nothing was started, hosted is null and this throws; the intent must also name its
		// component.
		Class<? extends Activity> host = (Class<? extends Activity>) Class.forName(hosted.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(host, hosted).setup().get();
		// Runs what the activity posted during setup before it is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
