/*
 * Exercises the toolbox plugin. Setup stores two ToolboxSetting rows under one box id, built from
 * the "**" gesture and the ToolboxAction entity id. It also binds the speed-up runner to the tool
 * gesture "T" and binds ToolboxPlugin as the settings page. Tests either press "**" to open the
 * panel dialog, whose numbered quick-access slots show the stored tools in order, or drive the
 * settings page directly. On the settings page, slot 3 adds a function through an app chooser
 * activity whose answer comes back as an activity result.
 */
package com.belmelia.plugin.toolbox;

import static com.belmelia.plugin.PluginRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belmelia.plugin.PluginRun;
import com.belmelia.plugin.acceleration.AccelerationActionRunner;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.storage.Repository;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The toolbox bound to "**" with two tools, speed-up and home: the gesture shows them, a tap runs
 * one, and its settings page adds an app.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolboxTest {
	/**
	 * Action class names are passed as plain strings: twice in each ToolboxSetting row and, for
	 * ACCELERATION, to the runner binding, so the two uses must spell the same name.
	 */
	private static final String ACCELERATION = "com.belmelia.plugin.acceleration.AccelerationAction";
	private static final String HOME = "com.belmelia.plugin.home.HomeAction";

	private SmartKey app;
	/**
	 * Ties the stored tools to the box: the gesture "**", a colon, then the entity id of
	 * ToolboxAction.
	 */
	private String boxId;
	private ToolboxPlugin settingsPage;

	@Before
	public void bindTheToolbox() throws Exception {
		app = SmartKey.getInstance();
		boxId = "**:" + PluginRun.entity(ToolboxAction.class.getName()).getId();
		Repository<ToolboxSetting> tools = app.getRepository(ToolboxSetting.class);
		// One row per tool, each with a random id and the same boxId; the array order matches the
		// slots checked later, speed-up in slot 1 and home in slot 2.
		for (String action : new String[] { ACCELERATION, HOME })
			tools.create(new ToolboxSetting(UUID.randomUUID().toString(), boxId, "T", app.getPackageName(), action, action));
		PluginRun.bind(AccelerationActionRunner.class, ACCELERATION, "T");
		// bind returns the plugin instance, which is kept so the edit test can reach its view and
		// activity without pressing the gesture.
		settingsPage = PluginRun.bind(ToolboxPlugin.class, ToolboxAction.class.getName(), "**");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void theGestureShowsTheTools() throws Exception {
		PluginRun.press("**");
		Activity panel = PluginRun.openStartedDialog();
		assertEquals(app.getString(com.belmelia.plugin.acceleration.R.string.action_acceleration_label),
				text(panel.getWindow().getDecorView(), R.id.quick_access_item_1));
		assertEquals(app.getString(R.string.action_home_label), text(panel.getWindow().getDecorView(), R.id.quick_access_item_2));
		// Only two tools are stored, so the third slot's wrapper must be INVISIBLE.
		assertEquals(View.INVISIBLE, panel.findViewById(R.id.quick_access_item_wrapper_3).getVisibility());
	}

	@Test
	public void aCloseBroadcastWithoutSignatureKeepsThePanel() throws Exception {
		PluginRun.press("**");
		Activity panel = PluginRun.openStartedDialog();
		// The broadcast is sent with only its action set, and the panel must still be open once
		// the looper has delivered it.
		app.sendBroadcast(new Intent(ToolboxShowFragment.TOOLBOX_RECEIVER));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(panel.isFinishing());
	}

	@Test
	public void tappingAToolRunsItsAction() throws Exception {
		PluginRun.press("**");
		Activity panel = PluginRun.openStartedDialog();
		// Two fake processes, the app's own and one other: speed-up must kill only the other, so
		// the toast reports 1 and the shadow records com.example.busy as the background package
		// killed.
		ActivityManager.RunningAppProcessInfo busy = new ActivityManager.RunningAppProcessInfo("com.example.busy", 42,
				new String[] { "com.example.busy" });
		ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 7,
				new String[] { app.getPackageName() });
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(self, busy));

		panel.findViewById(R.id.quick_access_item_wrapper_1).performClick();
		// The action reports through a toast that may not exist right after the click, so the test
		// waits until one does.
		waitFor(new Callable<String>() {
			@Override
			public String call() {
				return ShadowToast.getTextOfLatestToast();
			}
		});
		assertEquals(app.getString(com.belmelia.plugin.acceleration.R.string.action_acceleration_done, 1),
				ShadowToast.getTextOfLatestToast());
		assertEquals("com.example.busy", shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage());
	}

	@Test
	public void editModeAddsAnAppChosenInTheAppChooser() throws Exception {
		ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes).nonLocalizedLabel = "Notes";
		View page = settingsPage.getView();
		// Before anything is added, slot 3 of the settings page shows the add-function label.
		assertEquals(app.getString(R.string.action_toolbox_edit_add_function), text(page, R.id.quick_access_item_3));

		page.findViewById(R.id.quick_access_item_wrapper_3).performClick();
		ShadowActivity host = shadowOf(settingsPage.getActivity());
		// peek leaves the chooser request in the queue, so receiveResult below can answer that
		// same intent.
		Intent chooser = host.peekNextStartedActivityForResult().intent;
		assertEquals("com.dalrivo.platform.AppChooserActivity", chooser.getComponent().getClassName());
		// The reply carries what the chooser would send back: the launcher action, the picked
		// component, and the gesture_signature copied from the request intent.
		Intent result = new Intent().putExtra("selected_action", "com.belmelia.plugin.launcher.LauncherAction")
				.putExtra("package_name", notes.getPackageName()).putExtra("class_name", notes.getClassName())
				.putExtra("gesture_signature", chooser.getStringExtra("gesture_signature"));
		host.receiveResult(chooser, Activity.RESULT_OK, result);

		// After the result, the slot shows the app's label, and exactly one settings row is stored
		// for its package.
		assertEquals("Notes", text(page, R.id.quick_access_item_3));
		assertEquals(1, app.getRepository(ToolboxSetting.class)
				.queryByFields(Collections.<String, Object>singletonMap("packageName", notes.getPackageName())).size());
	}
}
