/*
 * Robolectric tests for actions that start other apps, pages or system features. Each test binds
 * one action to the fixed GESTURE: it opens the action's settings fragment in a throwaway
 * FragmentActivity, calls saveSetting, then runs the gesture. It reads the result from the shadow
 * application: the next started activity, the latest toast, a repository row or the keyguard
 * state. Outside apps are faked by installing packages and intent filters in the shadow package
 * manager. Usually this happens between two runs, so one binding is checked both without and with
 * its target app.
 */
package com.belmelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.belmelia.plugin.boombeach.BoombeachAction;
import com.belmelia.plugin.boombeach.BoombeachSetting;
import com.belmelia.plugin.ifly.audio.AudioNoInstallDialog;
import com.belmelia.plugin.launcher.LauncherLoading;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.ActionDescriptors;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.entity.ActionBinding;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.recognition.GestureRecognizer;
import com.dalrivo.framework.recognition.VirtualGesture;
import com.dalrivo.framework.session.Session;
import com.dalrivo.platform.R;
import com.qihoo360.smartkey.action.screenlock.ScreenLockActivateActivity;
import com.qihoo360.smartkey.receiver.ScreenLockDeviceAdminReceiver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The plugins that open another app, a page or a system function: each bound to a gesture through
 * its settings page, then run by the gesture with the other app there and not there.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenPluginsTest {
	/**
	 * Stored as gesture_signature when binding and dispatched by gesture(), so the two always
	 * match.
	 */
	private static final String GESTURE = "*-";
	private final SmartKey app = SmartKey.getInstance();

	private ActionEntity entity(String action) {
		// Finds the stored entity whose name is the action's class name; get(0) throws when none
		// has it.
		return app.getRepository(ActionEntity.class)
				.queryByFields(Collections.<String, Object>singletonMap("name", action)).get(0);
	}

	/** Opens the action's settings page as ActionSettingActivity does; the caller saves it. */
	private ActionRunner<?> page(String action, Bundle args) throws Exception {
		// The runner class comes from the descriptor registered under the action name and is built
		// with its no-argument constructor.
		ActionRunner<?> runner = ActionDescriptors.getDescriptor(action).getRunnerClass().newInstance();
		// args is the caller's bundle, so extras it already holds, like launch's package and
		// class, reach the page with the entity and gesture.
		args.putSerializable("action_entity", entity(action));
		args.putString("gesture_signature", GESTURE);
		runner.setArguments(args);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Placed in the activity's content frame so the page has a view; the phone test reads an
		// EditText from it.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, runner).commit();
		// Runs the commit now, so the fragment's view exists when page returns.
		host.getSupportFragmentManager().executePendingTransactions();
		return runner;
	}

	private void bind(String action) throws Exception {
		// Saves with nothing but the entity and gesture, that is, the page's defaults.
		page(action, new Bundle()).saveSetting();
	}

	/** Installs an outside app with one activity answering the given filters. */
	private void install(String pkg, String cls, boolean system, IntentFilter... filters) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// system true sets FLAG_SYSTEM so the app looks preinstalled; only the camera installs
		// pass true.
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(app.getPackageManager()).installPackage(info);
		// The activity gets the package's ApplicationInfo, so its flags agree with the package's.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, cls)).applicationInfo = info.applicationInfo;
		// With no filters the activity exists but answers no implicit intent; the web-page and
		// voice-input tests install this way.
		for (IntentFilter filter : filters)
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, cls), filter);
	}

	private static IntentFilter filter(String action, String category, String scheme) {
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(category);
		// A null scheme leaves a filter that matches only intents without data.
		if (scheme != null)
			filter.addDataScheme(scheme);
		return filter;
	}

	private static IntentFilter launcher() {
		// MAIN with LAUNCHER, the pair an app's home-screen entry declares.
		return filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
	}

	private void gesture() {
		long t = SystemClock.uptimeMillis();
		// A zero-length gesture at the current uptime.
		GestureRecognizer.getInstance().dispatch(new VirtualGesture(GESTURE, t, t));
	}

	/** Runs the gesture; the first activity it starts, or null. */
	private Intent started() throws InterruptedException {
		gesture();
		// Up to 100 rounds of idle and a 10 ms sleep, about 1 s, returning the first started
		// activity.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null)
				return intent;
			Thread.sleep(10);
		}
		// null means nothing was started in time; the launcher and screen-lock tests assert
		// exactly that.
		return null;
	}

	/** Runs the gesture; the text of the toast it shows. */
	private String toast() throws InterruptedException {
		// The count before the gesture, so the loop waits for a new toast rather than one from an
		// earlier step.
		int shown = ShadowToast.shownToastCount();
		gesture();
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() == shown; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// If no new toast comes in time this gives the older latest toast or null, and the
		// caller's assertion fails on it.
		return ShadowToast.getTextOfLatestToast();
	}

	private static String component(Intent intent) {
		// Only for explicit intents; getComponent is null otherwise and this throws.
		return intent.getComponent().getClassName();
	}

	@Test
	public void boombeachStartsTheGameElseAsksForTheDownloadDialog() throws Exception {
		// Bound before the game is installed, so the first run takes the not-installed path.
		bind("com.belmelia.plugin.boombeach.BoombeachAction");
		Intent alert = started();
		// The alert intent carries the download dialog class in its fragment extra.
		assertEquals("com.dalrivo.intent.action.ALERT", alert.getAction());
		assertEquals(com.belmelia.plugin.boombeach.BoombeachDownloadDialog.class, alert.getSerializableExtra("fragment"));
		// Installing the game with a launcher entry switches the same binding to starting it.
		install("com.supercell.boombeach.qihoo", "com.supercell.Game", false, launcher());
		assertEquals("com.supercell.Game", component(started()));
	}

	/** startBrowser, called on the application as the action's context. */
	@Test
	public void boombeachOpensThePageInTheSecondOfTwoBrowsers() throws Exception {
		install("org.browser", "org.browser.Browser", false, filter(Intent.ACTION_VIEW, Intent.CATEGORY_BROWSABLE, "http"));
		install("org.other", "org.other.Browser", false, filter(Intent.ACTION_VIEW, Intent.CATEGORY_BROWSABLE, "http"));
		// A dynamic proxy takes the place of Session: getContext answers with the application and
		// every other call returns null.
		Session session = (Session) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] { Session.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						return "getContext".equals(method.getName()) ? app : null;
					}
				});
		// The download URL resolves to both installed browsers; the action is expected to pick the
		// one installed second.
		new BoombeachAction(session, new BoombeachSetting()).startBrowser(app, Uri.parse(BoombeachAction.DOWNLOAD_URL));
		assertEquals("org.other.Browser", component(shadowOf(app).getNextStartedActivity()));
	}

	@Test
	public void budejieStartsTheAppElseOpensItsWebPage() throws Exception {
		// checkActivities makes startActivity throw for an intent no installed activity resolves,
		// so the missing-app branch runs.
		shadowOf(app).checkActivities(true);
		bind("com.belmelia.plugin.budejie.BudejieAction");
		Intent page = started();
		// Without the app the binding opens the in-app web page, with the URL taken from
		// resources.
		assertEquals("com.dalrivo.platform.WebActivity", component(page));
		assertEquals(app.getString(R.string.action_budejie_url), page.getStringExtra("url"));
		// Installed with no filters, yet its activity is expected to be started.
		install("com.budejie.www", "com.budejie.www.activity.LaucherActivity", false);
		assertEquals("com.budejie.www.activity.LaucherActivity", component(started()));
	}

	@Test
	public void mymoneyStartsTheAppElseSaysSoAndOpensTheDownloadPage() throws Exception {
		shadowOf(app).checkActivities(true);
		// A browser for http is installed first so the download page can open after the toast.
		install("org.browser", "org.browser.Browser", false, filter(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "http"));
		bind("com.belmelia.plugin.mymoney.MyMoneyAction");
		assertEquals(app.getString(R.string.action_mymoney_not_found), toast());
		// The same gesture also started the download page; only its host is checked.
		assertEquals("www.feidee.com", shadowOf(app).getNextStartedActivity().getData().getHost());
		// Installing an app that answers the NEW_LIST action switches the binding to that action.
		install("com.mymoney", "com.mymoney.NewList", false, filter("com.mymoney.action.NEW_LIST", Intent.CATEGORY_DEFAULT, null));
		assertEquals("com.mymoney.action.NEW_LIST", started().getAction());
	}

	@Test
	public void ticketOpensTheMonitorElseSaysSo() throws Exception {
		shadowOf(app).checkActivities(true);
		bind("com.belmelia.plugin.ticket.TicketAction");
		assertEquals(app.getString(R.string.action_ticket_not_found), toast());
		// The filter's sy scheme lets the monitor URI resolve; the full data string is asserted.
		install("com.yipiao", "com.yipiao.Monitor", false, filter(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "sy"));
		assertEquals("sy://suanya.cn/monitor/add", started().getDataString());
	}

	@Test
	public void cameraOpensTheSystemCameraElseSaysItIsBusy() throws Exception {
		bind("com.belmelia.plugin.camera.CameraAction");
		// With no camera app installed, the action shows the in-use toast.
		assertEquals(app.getString(R.string.action_camera_toast_in_use), toast());
		// Installed as a system app answering both the still-image action and the launcher.
		install("org.camera", "org.camera.CameraMain", true,
				filter(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, Intent.CATEGORY_DEFAULT, null), launcher());
		assertEquals("org.camera.CameraMain", component(started()));
	}

	@Test
	public void phoneCallsTheStoredNumberElseOpensTheDialer() throws Exception {
		ActionRunner<?> page = page("com.belmelia.plugin.phone.PhoneAction", new Bundle());
		((EditText) page.getView().findViewById(R.id.action_phone_number)).setText("5550123");
		page.saveSetting();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550123", call.getDataString());
		// A fresh page saved with the field left empty rebinds the gesture, and the run now dials
		// instead of calling.
		page("com.belmelia.plugin.phone.PhoneAction", new Bundle()).saveSetting();
		assertEquals(Intent.ACTION_DIAL, started().getAction());
	}

	@Test
	public void voiceInputStartsTheRecognizerElseShowsTheInstallDialog() throws Exception {
		bind("com.belmelia.plugin.ifly.audio.AudioAction");
		// Without the recognizer app, the started intent names the install dialog in
		// fragment_class.
		assertEquals(AudioNoInstallDialog.class, started().getSerializableExtra("fragment_class"));
		install("com.iflytek.cmcc", "com.iflytek.Recognizer", false);
		Intent recognize = started();
		assertEquals("com.iflytek.cmcc.ACTION_START_RECOGNIZE", recognize.getAction());
		// START_FROM carries this app's package name.
		assertEquals(app.getPackageName(), recognize.getStringExtra("START_FROM"));
	}

	private Intent launch(String pkg, String cls) throws Exception {
		// Puts the chosen package and class in the page's arguments, as a choice made on the page
		// would, then saves and runs the gesture.
		Bundle chosen = new Bundle();
		chosen.putString("package_name", pkg);
		chosen.putString("class_name", cls);
		page("com.belmelia.plugin.launcher.LauncherAction", chosen).saveSetting();
		return started();
	}

	@Test
	public void launcherOpensTheChosenAppItsLauncherEntryWhenTheActivityIsGoneAndNothingWithoutTheApp() throws Exception {
		shadowOf(app).checkActivities(true);
		install("org.notes", "org.notes.Notes", false, launcher());
		// The chosen activity exists and is started as is.
		assertEquals("org.notes.Notes", component(launch("org.notes", "org.notes.Notes")));
		// A class the app lacks: the intent falls back to the package's launcher activity.
		Intent open = launch("org.notes", "org.notes.Old");
		assertEquals("org.notes.Notes", component(open));
		assertEquals(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, open.getFlags() & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// For a package that is not installed nothing starts, so started returns null after its
		// wait.
		assertNull(launch("org.gone", "org.gone.Main"));
	}

	/** The task list is empty here, as newer platforms may answer. */
	@Test
	public void launcherOpensTheCameraAppWhenNoTaskIsListed() throws Exception {
		install("org.camera", "org.camera.CameraMain", true,
				filter(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, Intent.CATEGORY_DEFAULT, null), launcher());
		assertEquals("org.camera.CameraMain", component(launch("org.camera", "org.camera.CameraMain")));
	}

	@Test
	public void launcherLoadingSpinsAgainWhenShownAgain() {
		// Built with an empty attribute set and laid out at 10 by 10 so draw has a size.
		LauncherLoading loading = new LauncherLoading(app, Robolectric.buildAttributeSet().build());
		loading.layout(0, 0, 10, 10);
		// Drawn once, so the spin has started.
		loading.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		// Going GONE and back to VISIBLE must leave an animation set on the spinner view.
		loading.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		assertNotNull(loading.findViewById(R.id.action_launcher_loading).getAnimation());
	}

	@Test
	public void theNotificationBroadcastBindsTheGesture() {
		String id = entity("com.belmelia.plugin.notification.NotificationAction").getId();
		// The broadcast carries the gesture and the action's entity id as extras.
		app.sendBroadcast(new Intent("android.action.notification.broadcast.action")
				.putExtra("notification_gesture_signature", GESTURE).putExtra("notification_action", id));
		// Idling delivers the broadcast to the registered receivers before the repository is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The binding is looked up by the gesture signature as its id.
		assertEquals(id, app.getRepository(ActionBinding.class).findById(GESTURE).getActionId());
	}

	@Test
	public void screenLockAsksForDeviceAdminThenLocks() throws Exception {
		bind("com.belmelia.plugin.screenlock.ScreenLockAction");
		// Without an active device admin, the first run opens the activation guide.
		Intent guide = started();
		assertEquals(ScreenLockActivateActivity.class.getName(), component(guide));
		Robolectric.buildActivity(ScreenLockActivateActivity.class, guide).setup().get()
				.findViewById(R.id.lock_screen_guide_open).performClick();
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
		ComponentName admin = new ComponentName(app, ScreenLockDeviceAdminReceiver.class);
		assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

		// Once the admin is active on the shadow DevicePolicyManager, the next run starts no
		// activity and the keyguard reports locked.
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
		assertNull(started());
		assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
	}
}
