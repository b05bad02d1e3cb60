/*
 * Application base that keeps switches, a counter and headset state in the default shared
 * preferences, starts the gesture recognizer and services at launch, and reroutes some launches.
 * The constructor stores the instance in a static field that every static accessor reads, while
 * onCreate fills prefs and the cached components, so the preference accessors work only after
 * onCreate has run. Manifest activities and services are found by loading each declared class and
 * testing it against a filter type. The same class test sends BaseDialog classes to a pooled
 * activity and PluginService intents to PluginServiceManager.
 */
package com.dalrivo.framework;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.ViewConfiguration;

import com.dalrivo.AppDebug;
import com.dalrivo.framework.annotation.HeadsetName;
import com.dalrivo.framework.app.AutostartService;
import com.dalrivo.framework.app.PoolableActivity;
import com.dalrivo.framework.compat.CompatibilityManager;
import com.dalrivo.framework.component.ComponentFilter;
import com.dalrivo.framework.crash.CrashHandler;
import com.dalrivo.framework.storage.DaoProvider;
import com.dalrivo.framework.helper.DefaultRecognitionHelper;
import com.dalrivo.framework.helper.RecognitionHelper;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.plugin.BaseDialog;
import com.dalrivo.framework.plugin.PluginService;
import com.dalrivo.framework.plugin.PluginServiceManager;
import com.dalrivo.framework.recognition.GestureRecognizer;
import com.dalrivo.framework.recognition.RecognitionService;
import com.dalrivo.framework.recognition.SmartKeyService;
import com.dalrivo.framework.recognition.config.RecognizerConfig;
import com.dalrivo.framework.recognition.config.RecognizerConfigImpl;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SmartKey extends Application implements Application.ActivityLifecycleCallbacks, DaoProvider {
	/**
	 * Typefaces loaded by loadFonts from the "font" asset folder, keyed by asset path without
	 * extension, e.g. "font/Title". It is static, so it is shared by the whole process.
	 */
	private static final Map<String, Typeface>	fontCache				= new HashMap<String, Typeface>();

	/**
	 * 是否启用
	 */
	public boolean isEnabled() {
		// Returns true unconditionally in this class.
		return true;
	}

	/**
	 * Keeps only the low 8 bits of the manifest versionCode, so the result is 0 to 255; e.g. 1234
	 * & 0xFF = 210. Returns -1 if the package lookup fails.
	 */
	public final int getMaskedVersionCode() {
		PackageManager pm = getPackageManager();
		int maskedVersionCode = -1;
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			maskedVersionCode = pi.versionCode & 0xFF;
		} catch (NameNotFoundException ignore) {}
		return maskedVersionCode;
	}

	/**
	 * Returns the handler built in the constructor; onCreate installs it on the thread that runs
	 * onCreate.
	 */
	public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
		return uncaughtHandler;
	}

	/**
	 * Empty hook; onCreate calls it first with AppDebug.isDebug(), before prefs or the recognizer
	 * exist.
	 */
	public void setMode(boolean isTest) {}

	public RecognizerConfig getRecognizerConfig() {
		return this.recognizerConfig;
	}

	public RecognitionHelper getRecognitionHelper() {
		return this.recognitionHelper;
	}

	private static final Logger										log								= LoggerFactory.getLogger(SmartKey.class);

	/**
	 * Assigned in the constructor. Every static accessor dereferences it, and the preference
	 * accessors also need prefs, which only onCreate assigns.
	 */
	private static SmartKey												instance					= null;
	private RecognitionHelper											recognitionHelper;
	private RecognizerConfig											recognizerConfig;
	private SharedPreferences											prefs;

	// the components.
	private ComponentName													serviceComponent;
	/**
	 * Both components are resolved once in onCreate and stay null if no matching service or
	 * launcher activity is found.
	 */
	private ComponentName													launcherComponent;

	private final Thread.UncaughtExceptionHandler	uncaughtHandler;

	public SmartKey() {
		instance = this;
		// The anonymous CrashHandler only adds reporting of the throwable to the analytics agent;
		// everything else comes from CrashHandler.
		uncaughtHandler = new CrashHandler() {
			@Override
			protected void onUncaughtException(Thread thread, Throwable ex) {
				MobclickAgent.reportError(SmartKey.this, ex);
			};
		};
	}

	public static SmartKey getInstance() {
		return SmartKey.instance;
	}

	public static ComponentName getLauncherComponent() {
		return instance.launcherComponent;
	}

	public static ComponentName getServiceComponent() {
		return instance.serviceComponent;
	}

	/**
	 * Reads the HeadsetName annotation on the concrete subclass; any failure, including a missing
	 * annotation, yields the empty string.
	 */
	public static String getHeadsetAnnotationName() {
		String deviceName = "";
		try {
			Class<?> clazz = instance.getClass();
			HeadsetName annotation = clazz.getAnnotation(HeadsetName.class);
			deviceName = annotation.value();
		} catch (Throwable t) {}
		return deviceName;
	}

	/**
	 * State and name are written in one synchronous commit, and the stored mic flag is left as it
	 * was. The return value is the commit result.
	 */
	public static boolean saveHeadsetState(int headsetState, String headsetName) {
		Editor editor = instance.prefs.edit();
		editor.putInt("smartkey.headset.state", headsetState);
		editor.putString("smartkey.headset.name", headsetName);
		return editor.commit();
	}

	public static String getHeadsetName() {
		Class<?> clazz = instance.getClass();
		HeadsetName annotation = clazz.getAnnotation(HeadsetName.class);
		// A saved name wins; otherwise the subclass's HeadsetName annotation value is the default.
		return instance.prefs.getString("smartkey.headset.name", annotation.value());
	}

	public static boolean saveHeadsetStateWithMic(int headsetState, String headsetName, int mic) {
		Editor editor = instance.prefs.edit();
		editor.putInt("smartkey.headset.state", headsetState);
		editor.putString("smartkey.headset.name", headsetName);
		editor.putInt("smartkey.headset.hasmic", mic);
		return editor.commit();
	}

	public static int getHeadsetState() {
		// Defaults to 0 when no state has been saved.
		return instance.prefs.getInt("smartkey.headset.state", 0);
	}

	public static String getSavedHeadsetName() {
		// Unlike getHeadsetName, returns null when nothing has been saved.
		return instance.prefs.getString("smartkey.headset.name", null);
	}

	public static int getHeadsetMic() {
		return instance.prefs.getInt("smartkey.headset.hasmic", 0);
	}

	public static boolean isSwitchOn() {
		// isSwitchOn and setSwitchOn share the class lock, which is also taken by the reads of the
		// pocket, fast, file-log, timeout and proximity settings.
		synchronized (SmartKey.class) {
			return instance.prefs.getBoolean("smartkey.switch", false);
		}
	}

	public static long getCounter() {
		return instance.prefs.getLong("smartkey.counter", 0);
	}

	public static boolean incrementCounter() {
		// Reads the stored count (0 if absent) and commits count + 1, e.g. 0 becomes 1 on the
		// first call. The return value is whether the commit succeeded.
		long counter = instance.prefs.getLong("smartkey.counter", 0);
		Editor editor = instance.prefs.edit();
		editor.putLong("smartkey.counter", counter + 1);
		return editor.commit();
	}

	public static boolean setSwitchOn(boolean isOn) {
		synchronized (SmartKey.class) {
			Editor editor = instance.prefs.edit();
			editor.putBoolean("smartkey.switch", isOn);
			return editor.commit();
		}
	}

	public static boolean isVibratorSwitchOn() {
		return instance.prefs.getBoolean("smartkey.switch.vibrator", false);
	}

	public static boolean setVibratorSwitch(boolean isOn) {
		Editor editor = instance.prefs.edit();
		editor.putBoolean("smartkey.switch.vibrator", isOn);
		return editor.commit();
	}

	public static boolean isNotificationSwitchOn() {
		return instance.prefs.getBoolean("smartkey.switch.notification", false);
	}

	public static boolean setNotificationSwitch(boolean isOn) {
		Editor editor = instance.prefs.edit();
		editor.putBoolean("smartkey.switch.notification", isOn);
		return editor.commit();
	}

	public static boolean isKeepAwakeSwitchOn() {
		return instance.prefs.getBoolean("smartkey.switch.keepawake", false);
	}

	public static boolean setKeepAwakeSwitch(boolean isOn) {
		Editor editor = instance.prefs.edit();
		editor.putBoolean("smartkey.switch.keepawake", isOn);
		return editor.commit();
	}

	public static boolean isPocketModeOn() {
		synchronized (SmartKey.class) {
			return instance.prefs.getBoolean("smartkey.switch.pocketmode", false);
		}
	}

	public static boolean setPocketModeSwitch(boolean isOn) {
		Editor editor = instance.prefs.edit();
		editor.putBoolean("smartkey.switch.pocketmode", isOn);
		return editor.commit();
	}

	public static boolean isFastModeOn() {
		synchronized (SmartKey.class) {
			return instance.prefs.getBoolean("smartkey.switch.fastmode", false);
		}
	}

	public static boolean setFastModeSwitch(boolean isOn) {
		Editor editor = instance.prefs.edit();
		editor.putBoolean("smartkey.switch.fastmode", isOn);
		return editor.commit();
	}

	public static boolean isFileLogOn() {
		synchronized (SmartKey.class) {
			return instance.prefs.getBoolean("smartkey.switch.filelog", false);
		}
	}

	public static boolean setFileLogSwitch(boolean isOn) {
		Editor editor = instance.prefs.edit();
		editor.putBoolean("smartkey.switch.filelog", isOn);
		return editor.commit();
	}

	public static boolean setRecognitionTimeout(long timeout) {
		Editor editor = instance.prefs.edit();
		editor.putLong("smartkey.recognition.timeout", timeout);
		return editor.commit();
	}

	public static long getRecognitionTimeout() {
		synchronized (SmartKey.class) {
			// Defaults to 500 when unset; onCreate passes this value to the recognizer at startup.
			return instance.prefs.getLong("smartkey.recognition.timeout", 500);
		}
	}

	public static boolean isProximitySensorOn() {
		synchronized (SmartKey.class) {
			// Defaults to true, unlike most switches here, which default to false.
			return instance.prefs.getBoolean("smartkey.switch.sensor.proximity", true);
		}
	}

	public static boolean setProximitySensorSwitch(boolean isOn) {
		Editor editor = instance.prefs.edit();
		editor.putBoolean("smartkey.switch.sensor.proximity", isOn);
		return editor.commit();
	}

	public static boolean isCameraCompatibility() {
		// Defaults to true. CompatService writes false when the device model appears in the camera
		// list.
		return instance.prefs.getBoolean("smartkey.camera.compatibility", true);
	}

	public static boolean setCameraCompatibility(boolean isOn) {
		Editor editor = instance.prefs.edit();
		editor.putBoolean("smartkey.camera.compatibility", isOn);
		return editor.commit();
	}

	/**
	 * Written by CompatService's hardware check: false when the device model appears in the list,
	 * true otherwise.
	 */
	public static boolean setHardwareCompatibility(boolean isOn) {
		Editor editor = instance.prefs.edit();
		editor.putBoolean("smartkey.hardware.compatibility", isOn);
		return editor.commit();
	}

	public static boolean isResolving() {
		return instance.prefs.getBoolean("smartkey.resolving", false);
	}

	public static boolean setResolving(boolean isResolving) {
		Editor editor = instance.prefs.edit();
		editor.putBoolean("smartkey.resolving", isResolving);
		return editor.commit();
	}

	public static boolean isScreenOn() {
		PowerManager pm = SystemServices.getPowerManager(instance);
		// Reports PowerManager.isScreenOn through SystemServices.
		return pm.isScreenOn();
	}

	public static void registerPreferenceListener(OnSharedPreferenceChangeListener listener) {
		// Listeners see changes to the same preferences file that all accessors here use.
		// SharedPreferences keeps only a weak reference to a listener, so callers must hold their
		// own reference.
		instance.prefs.registerOnSharedPreferenceChangeListener(listener);
	}

	public static void unregisterPreferenceListener(OnSharedPreferenceChangeListener listener) {
		instance.prefs.unregisterOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Runs for each activity creation, not once per process.
		PushAgent.getInstance(activity).onAppStart();
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Paired with onActivityPaused, so the analytics agent sees each period in which an
		// activity is in the foreground.
		MobclickAgent.onResume(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		MobclickAgent.onPause(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setMode(AppDebug.isDebug());
		// Only the thread running onCreate gets this handler; other threads keep their own.
		Thread.currentThread().setUncaughtExceptionHandler(getUncaughtExceptionHandler());
		// Registering itself makes the lifecycle callbacks above run for every activity in the
		// process.
		registerActivityLifecycleCallbacks(this);

		loadFonts();

		ViewConfiguration vc = ViewConfiguration.get(this);
		try {
			// Clears the private flag in which ViewConfiguration caches whether a hardware menu
			// key exists. If the field does not exist on this platform version, the exception is
			// swallowed and startup continues.
			Field f = vc.getClass().getDeclaredField("sHasPermanentMenuKey");
			if (f != null) {
				f.setAccessible(true);
				f.setBoolean(vc, false);
			}
		} catch (Exception ex) {
			// Ignore
		}

		// setDefaultValues writes the defaults from R.xml.smartkey only for keys that have no
		// stored value. prefs must be assigned before any static getter runs, e.g.
		// getRecognitionTimeout below.
		PreferenceManager.setDefaultValues(this, R.xml.smartkey, true);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		recognitionHelper = new DefaultRecognitionHelper();
		recognizerConfig = new RecognizerConfigImpl(4);
		// First declared service that is a SmartKeyService subclass, or null if there is none.
		serviceComponent = findFirstService(SmartKeyService.class);
		// First activity in this package that handles MAIN with LAUNCHER, in PackageManager's
		// result order.
		launcherComponent = resolveFirstActivity(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);

		// fix the compatibilities.
		CompatibilityManager.getInstance().fixCompatibility(this);

		GestureRecognizer recognizer = GestureRecognizer.getInstance();
		recognizer.setRecognitionHelper(getRecognitionHelper());
		recognizer.setRecognizerConfig(getRecognizerConfig());
		// The recognizer gets its helper, config and timeout before start, so the fields above
		// must already be set.
		recognizer.setTimeout(SmartKey.getRecognitionTimeout());
		recognizer.start();
		RecognitionService.getInstance().start();

		// findActivities returns an empty array rather than null, so length 0 means no declared
		// activity is a ComponentFilter.
		ComponentName[] cns = findActivities(ComponentFilter.class);
		// no ComponentFilter activities: start the SmartKeyService directly.
		if ((cns == null || cns.length <= 0) && serviceComponent != null)
			startAutostartService(serviceComponent, getClass());

		// start AutostartService.
		cns = findServices(AutostartService.class);
		// Every declared AutostartService subclass is started, each with this subclass's class
		// name as the "original" extra.
		if (cns != null && cns.length > 0)
			for (ComponentName cn : cns)
				startAutostartService(cn, getClass());

		// Starts the update agent's silent update check.
		UmengUpdateAgent.silentUpdate(this);
	}

	@Override
	public void onTerminate() {
		// The platform calls onTerminate only in emulated environments, never on production
		// devices.
		unregisterActivityLifecycleCallbacks(this);
		super.onTerminate();
	}

	/**
	 * Returns the string meta-data value with this name from the application's manifest entry. It
	 * is null when there is no meta-data, the name is absent, the value is not a string, or the
	 * lookup fails.
	 */
	public String getMetaDataString(String name) {
		String value = null;
		String packageName = getPackageName();
		PackageManager packageManager = getPackageManager();
		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			Bundle bd = applicationInfo.metaData;
			if (bd != null) {
				value = bd.getString(name);
			}
		} catch (PackageManager.NameNotFoundException e) {}
		return value;
	}

	public int getVersionCode() {
		// Stays 0 when the package lookup fails.
		int versionCode = 0;
		final String packageName = getPackageName();
		try {
			versionCode = getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {}

		return versionCode;
	}

	public String getVersionName() {
		String versionName = "";
		final String packageName = getPackageName();
		try {
			versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {}

		return versionName;
	}

	public ComponentName resolveFirstActivity(String action, String category) {
		ComponentName[] cns = queryActivities(action, category);
		// Takes the first result in PackageManager's order, or null when nothing matches.
		return cns != null && cns.length > 0 ? cns[0] : null;
	}

	public ComponentName[] findActivities(Class<?> filterClass) {
		PackageManager pm = getPackageManager();
		List<ComponentName> cns = new ArrayList<ComponentName>();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			// Each declared activity class is loaded with Class.forName, which also runs its
			// static initializers. Names that cannot be loaded are skipped.
			for (ActivityInfo ai : pi.activities) {
				try {
					Class<?> clsActivity = Class.forName(ai.name);
					if (filterClass.isAssignableFrom(clsActivity)) {
						ComponentName cn = new ComponentName(ai.packageName, ai.name);
						cns.add(cn);
					}
				} catch (ClassNotFoundException e) {
					// ignore
				}
			}
		} catch (NameNotFoundException e) {
			log.error(e);
		}
		// The result is never null: it is an empty array when nothing matches or the package
		// lookup fails.
		return cns.toArray(new ComponentName[cns.size()]);
	}

	public ComponentName[] queryActivities(String action, String category) {
		Intent intent = new Intent(action);
		// Restricting the intent to this package keeps other apps' activities out of the results.
		intent.setPackage(getPackageName());
		intent.addCategory(category);

		PackageManager pm = getPackageManager();
		List<ComponentName> cns = new ArrayList<ComponentName>();

		List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
		if (infos != null && infos.size() > 0) {
			for (ResolveInfo info : infos) {
				ActivityInfo ai = info.activityInfo;
				ComponentName cn = new ComponentName(ai.packageName, ai.name);
				cns.add(cn);
			}
		}

		return cns.toArray(new ComponentName[cns.size()]);
	}

	public ComponentName findFirstService(Class<?> filterClass) {
		ComponentName[] cns = findServices(filterClass);
		// Takes the first match in manifest order, or null.
		return cns != null && cns.length > 0 ? cns[0] : null;
	}

	public ComponentName[] findServices(Class<?> filterClass) {
		PackageManager pm = getPackageManager();
		List<ComponentName> cns = new ArrayList<ComponentName>();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_SERVICES);
			// Same loading and filtering as findActivities, over declared services.
			for (ServiceInfo si : pi.services) {
				try {
					Class<?> clsService = Class.forName(si.name);
					if (filterClass.isAssignableFrom(clsService)) {
						ComponentName cn = new ComponentName(si.packageName, si.name);
						cns.add(cn);
					}
				} catch (ClassNotFoundException e) {
					// ignore
				}
			}
		} catch (NameNotFoundException e) {
			log.error(e);
		}
		return cns.toArray(new ComponentName[cns.size()]);
	}

	@Override
	public void startActivity(Intent intent) {
		ComponentName cn = intent.getComponent();
		if (cn != null) {
			String packageName = cn.getPackageName();
			String className = cn.getClassName();
			// Only components in this app's own package are checked for the dialog reroute.
			if (packageName.equals(getPackageName())) {
				try {
					Class<?> clazz = Class.forName(className);
					if (BaseDialog.class.isAssignableFrom(clazz)) {
						// A BaseDialog subclass is not launched directly; it is hosted by a free
						// activity class from PoolableActivity's pool.
						Class<?> clsActivity = PoolableActivity.findAvailableActivityClass();
						if (clsActivity != null) {
							Intent poolableIntent = new Intent(intent);
							// The copy keeps the caller's extras. NEW_TASK is required because an
							// Application context is not an Activity.
							poolableIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// Class is Serializable, so the dialog class itself travels as the
							// extra.
							poolableIntent.putExtra("fragment_class", clazz);
							poolableIntent.setClass(this, clsActivity);
							super.startActivity(poolableIntent);
							return;
						}
					}
				} catch (ClassNotFoundException e) {
					log.error(e);
				}
			}
		}
		// Used for everything else, including when no pooled class is free or the class cannot be
		// loaded.
		super.startActivity(intent);
	}

	@Override
	public ComponentName startService(Intent service) {
		ComponentName cn = service.getComponent();
		if (cn != null) {
			try {
				Class<?> clazz = Class.forName(cn.getClassName());
				// PluginService subclasses are not started directly. A wrapper intent carrying the
				// original intent under "original" and command 16 goes to PluginServiceManager.
				if (PluginService.class.isAssignableFrom(clazz)) {
					Intent nativeIntent = new Intent(this, PluginServiceManager.class);
					nativeIntent.putExtra("original", service);
					nativeIntent.putExtra("command", 16);

					ComponentName name = super.startService(nativeIntent);
					// On success the caller gets the requested component rather than the
					// manager's, and gets null if the manager could not be started.
					return name != null ? cn : null;
				}
			} catch (ClassNotFoundException e) {
				log.error(e);
			}
		}
		return super.startService(service);
	}

	@Override
	public boolean stopService(Intent service) {
		ComponentName cn = service.getComponent();
		if (cn != null) {
			try {
				Class<?> clazz = Class.forName(cn.getClassName());
				if (PluginService.class.isAssignableFrom(clazz)) {
					Intent nativeIntent = new Intent(this, PluginServiceManager.class);
					nativeIntent.putExtra("original", service);
					nativeIntent.putExtra("command", 32);

					// Stopping is also delivered by starting the manager, with command 32. The
					// result tells only whether the manager was reached.
					ComponentName name = super.startService(nativeIntent);
					return name != null;
				}
			} catch (ClassNotFoundException e) {
				log.error(e);
			}
		}
		return super.stopService(service);
	}

	public void startAutostartService(ComponentName cn, Class<?> clazz) {
		Intent intent = new Intent();
		intent.setComponent(cn);
		intent.putExtra("original", clazz.getName());
		// Goes through the overridden startService, so a PluginService component is rerouted here
		// too.
		startService(intent);
	}

	protected void loadFonts() {
		AssetManager am = getAssets();
		try {
			// An IOException from listing ends the loading silently, leaving fontCache with
			// whatever was loaded.
			String[] fonts = am.list("font");
			for (String font : fonts) {
				String path = "font/" + font;
				// Strips every trailing extension, e.g. "font/a.b.ttf" becomes "font/a" and
				// "font/Title.ttf" becomes "font/Title".
				String name = path.replaceAll("(\\.\\w+)+$", "");
				fontCache.put(name, Typeface.createFromAsset(am, path));
			}
		} catch (IOException ex) {
			// ignore.
		}
	}
}
