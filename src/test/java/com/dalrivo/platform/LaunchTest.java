/*
 * Robolectric tests of the app's entry points: MainActivity's choice between the guide, the
 * manufacturer tutorial and Home, the guide's reminder alarm, the notification entry, and Home's
 * tabs, action labels, events button and overflow menu. launch builds an activity and reports only
 * the class its next started intent names; bind links a gesture to an action entity through the
 * ActionBinding repository so Home shows it. What one step stores in SmartKey's repositories and
 * preferences decides what the next launch does, so the steps inside each test must keep their
 * order.
 */
package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelia.plugin.PluginRun;
import com.belmelia.plugin.launcher.LauncherSetting;
import com.belmelia.plugin.phone.PhoneSetting;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.entity.ActionBinding;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.util.Manufacturer;
import com.qihoo360.smartkey.gui.TutorialActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher entry as a user meets it: the guide on the first launch, Home afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/** Launches the class and returns the class of the activity it starts. */
	private static String launch(Class<? extends Activity> cls) {
		Activity activity = Robolectric.buildActivity(cls).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Null when nothing was started; otherwise the intent must name a component, whose class
		// name is returned.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void firstLaunchShowsTheGuideWhoseLastPageLeadsHomeAndLaterLaunchesGoHome() {
		assertEquals(TutorialActivity.class.getName(), launch(MainActivity.class));
		// The first launch also broadcasts a launcher's install-shortcut action, taken here as the
		// first broadcast sent.
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());

		TutorialActivity guide = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.activity_tutorial_pager);
		assertEquals(4, pager.getAdapter().getCount());
		// Index 3 is the last of the four pages, selected before the try button is clicked.
		guide.onPageSelected(3);
		guide.findViewById(R.id.tutorial_button_try).performClick();
		assertTrue(guide.isFinishing());
		// The guide hands back to MainActivity, which from then on starts Home; the two launches
		// below check that the first-launch mark persists across launches.
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		assertEquals(HomeActivity.class.getName(), launch(MainActivity.class));
		assertEquals(HomeActivity.class.getName(), launch(MainActivity.class));
	}

	@Test
	public void theGuidesReminderOpensHomeAndTheChooserCancelsIt() throws Exception {
		SmartKey app = SmartKey.getInstance();
		TutorialActivity guide = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		guide.onPageSelected(3);
		guide.findViewById(R.id.tutorial_button_try).performClick();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The try button schedules an alarm; sending its PendingIntent directly and idling plays
		// its firing, after which a notification exists under the id R.string.notification_title.
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(R.string.notification_title);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

		// Opening the chooser for gesture "*" cancels the pending reminder, so no alarm remains
		// scheduled.
		Robolectric.buildActivity(ActionChooserActivity.class, new Intent().putExtra("gesture_signature", "*")).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void theXiaomiTutorialShowsOnceOnAXiaomi() {
		// Manufacturer.XIAOMI is a static flag shared across tests, set here for this test only
		// and cleared at its end.
		Manufacturer.XIAOMI = true;
		SmartKey app = SmartKey.getInstance();
		// Marking "launch-once-v1.12" done skips the general guide, so the next launch picks the
		// manufacturer tutorial once and Home after it.
		app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("launch-once-v1.12", true).commit();
		assertEquals(XiaomiTutorialActivity.class.getName(), launch(MainActivity.class));
		assertEquals(HomeActivity.class.getName(), launch(MainActivity.class));
		Manufacturer.XIAOMI = false;
	}

	@Test
	public void theNotificationOpensTheAppInAFreshTask() {
		Activity entry = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// Only these two flags are masked out of the started intent, so other flags may be set as
		// well.
		assertEquals(flags, shadowOf(entry).getNextStartedActivity().getFlags() & flags);
	}

	@Test
	public void homeShowsBothGestureTabsWithTheirBoundActionsAndSwitchesTabs() {
		SmartKey app = SmartKey.getInstance();
		ActionEntity home = app.getRepository(ActionEntity.class)
				.queryByFields(Collections.<String, Object>singletonMap("name", "com.belmelia.plugin.home.HomeAction")).get(0);
		// The seeded home action is found by its class name; binding "**" to it replaces the
		// double-click binding, so one tab must show "Home".
		app.getRepository(ActionBinding.class).createOrUpdate(new ActionBinding("**", home.getId()));

		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.activity_home_action_bar);
		assertEquals("Click", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("Double click", ((TextView) tabs.getChildAt(1)).getText().toString());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.activity_home_pager);
		List<String> labels = new ArrayList<String>();
		// Only pages the ViewPager has created as child views are read for their action label.
		for (int i = 0; i < pager.getChildCount(); i++)
			labels.add(((TextView) pager.getChildAt(i).findViewById(R.id.action_tab_action_label)).getText().toString());
		assertTrue(labels.toString(), labels.contains("Home"));

		// Clicking the second tab moves the pager to item 1 and marks only that tab selected.
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(1).isSelected());
		assertTrue(!tabs.getChildAt(0).isSelected());
	}

	@Test
	public void aTabShowsTheAppItsGestureOpensAndTheNumberItCalls() {
		SmartKey app = SmartKey.getInstance();
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		alipay.applicationInfo = new ApplicationInfo();
		alipay.applicationInfo.packageName = alipay.packageName;
		alipay.applicationInfo.nonLocalizedLabel = "Alipay";
		// The package is installed with a text label only, so the tab label comes straight from
		// it.
		shadowOf(app.getPackageManager()).installPackage(alipay);
		String launcher = bind("*", "com.belmelia.plugin.launcher.LauncherAction");
		// Setting ids join gesture and action id with a colon, as "*:" followed by the id.
		app.getRepository(LauncherSetting.class).createOrUpdate(new LauncherSetting("*:" + launcher, "*", alipay.packageName));
		String phone = bind("**", "com.belmelia.plugin.phone.PhoneAction");
		app.getRepository(PhoneSetting.class).createOrUpdate(new PhoneSetting("**:" + phone, "**", "10086"));

		ViewPager pager = (ViewPager) Robolectric.buildActivity(HomeActivity.class).setup().get()
				.findViewById(R.id.activity_home_pager);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < pager.getChildCount(); i++)
			labels.add(((TextView) pager.getChildAt(i).findViewById(R.id.action_tab_action_label)).getText().toString());
		// In tab order: the click tab shows the app's label, the double-click tab "Call" with the
		// number on a second line.
		assertEquals("[Alipay, Call\n10086]", labels.toString());
	}

	/** Binds the gesture to the named action and returns the action's id. */
	private static String bind(String gesture, String actionName) {
		// The action's entity is looked up by class name; the id returned is what setting ids are
		// built from.
		String actionId = PluginRun.entity(actionName).getId();
		SmartKey.getInstance().getRepository(ActionBinding.class).createOrUpdate(new ActionBinding(gesture, actionId));
		return actionId;
	}

	/** The visibility of Home's Events button for the stored event config; the app is version 1.12. */
	private static int eventsButton(String config) {
		SmartKey app = SmartKey.getInstance();
		// The JSON config is stored before Home is built so setup reads it; the first action
		// button holds the events button.
		app.getSharedPreferences(HomeActivity.PREFS_NAME, 0).edit().putString("eventConfig", config).commit();
		return Robolectric.buildActivity(HomeActivity.class).setup().get()
				.getActionButtons()[0].findViewById(R.id.activity_event_btn_event).getVisibility();
	}

	@Test
	public void theEventsButtonShowsFromItsMinimumVersionOnWhileTheEventRuns() {
		// minVersion is compared part by part as numbers: 1.9 and 1.12 are no higher than the
		// app's 1.12 and show the button, 1.13 is higher and hides it; a plain string comparison
		// would rank "1.9" above "1.12".
		assertEquals(View.VISIBLE, eventsButton("{\"url\":\"http://127.0.0.1/\",\"minVersion\":\"1.9\"}"));
		assertEquals(View.VISIBLE, eventsButton("{\"url\":\"http://127.0.0.1/\",\"minVersion\":\"1.12\"}"));
		assertEquals(View.GONE, eventsButton("{\"url\":\"http://127.0.0.1/\",\"minVersion\":\"1.13\"}"));
		// An endTime in the past hides the button even though minVersion 1.0 is met.
		assertEquals(View.GONE, eventsButton("{\"url\":\"http://127.0.0.1/\",\"time\":\"2000-01-01 00:00:00\","
				+ "\"endTime\":\"2000-01-02 00:00:00\",\"minVersion\":\"1.0\"}")); // ended
	}

	@Test
	public void eachOverflowItemOpensItsScreen() {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		activity.getOverflowButton().performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Items are clicked with a null view and with position and id both i, one after
			// another on the same activity.
			menu.performItemClick(null, i, i);
			Intent next = shadowOf(activity).getNextStartedActivity();
			// An item that starts no activity is recorded as the switch state after its click; the
			// expected list shows the second item turning SmartKey off.
			opened.add(next == null ? "switch " + SmartKey.isSwitchOn() : next.getComponent().getShortClassName());
		}
		// Short class names are relative to the package, so ".actiontab.PluginListActivity" lies
		// in a subpackage.
		assertEquals("[.GlobalSettingActivity, switch false, .actiontab.PluginListActivity, .FeedbackActivity, "
				+ ".HelpCenterActivity, .AboutActivity]", opened.toString());
	}
}
