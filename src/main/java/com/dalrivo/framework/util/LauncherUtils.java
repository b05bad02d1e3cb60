/*
 * Wraps PackageManager calls about a package or one of its activities. A missing package or
 * activity becomes false, null or -1 instead of an exception.
 */
package com.dalrivo.framework.util;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;

import java.util.List;

/**
 * Package manager queries about installed apps and their launcher activities, made through the
 * application of this process.
 */
public final class LauncherUtils {
	private static final Logger log = LoggerFactory.getLogger(LauncherUtils.class);

	private LauncherUtils() {}

	public static boolean isInstalled(String packageName) {
		try {
			// Flags 0 ask for no extra details; all that matters is whether the lookup throws.
			packageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/** The application's label, or null when the package is not installed. */
	public static String getAppLabel(String packageName) {
		PackageManager pm = packageManager();
		try {
			return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
		} catch (NameNotFoundException e) {
			// Not-found is logged as an error here, while isInstalled and getVersionCode fail
			// quietly.
			log.error(e);
			return null;
		}
	}

	/** The activity's label (its application's when it has none), or null when it is not found. */
	public static String getAppLabel(String packageName, String className) {
		PackageManager pm = packageManager();
		try {
			return pm.getActivityInfo(new ComponentName(packageName, className), 0).loadLabel(pm).toString();
		} catch (NameNotFoundException e) {
			log.error(e);
			return null;
		}
	}

	/** The activity's icon, or null when it is not found. */
	public static Drawable getAppIcon(String packageName, String className) {
		try {
			return packageManager().getActivityIcon(new ComponentName(packageName, className));
		} catch (NameNotFoundException e) {
			log.error(e);
			return null;
		}
	}

	/** The installed version code, or -1 when the package is not installed. */
	public static int getVersionCode(String packageName) {
		try {
			// -1 is below any non-negative version code, so a package that is not installed
			// compares as older.
			return packageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (NameNotFoundException e) {
			return -1;
		}
	}

	/** The package's activities shown in the launcher. */
	public static List<ResolveInfo> getLauncherActivities(String packageName) {
		// setPackage limits the query to that package; the result is an empty list when nothing
		// matches.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
		return packageManager().queryIntentActivities(intent, 0);
	}

	private static PackageManager packageManager() {
		// Looked up through the application instance on each call, so it needs SmartKey to exist
		// but no caller context.
		return SmartKey.getInstance().getPackageManager();
	}
}
