/*
 * Stateless static helpers shared by the fake-call pieces. They read two boolean preferences from
 * the default shared preferences, send broadcasts limited to this package, and close the
 * notification panel by reflection.
 */
package com.belmelia.plugin.fakecall;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;

import java.lang.reflect.Method;

/**
 * Helpers the fake-call action, service and screens share: the hint preferences, the app-only
 * broadcasts between them and collapsing the status bar.
 */
public class FakeCallController {
	private static final Logger log = LoggerFactory.getLogger(FakeCallController.class);

	/** Preference "fakecall.hint.enabled", false when unset. */
	public static boolean isHintEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("fakecall.hint.enabled", false);
	}

	/** Preference "fakecall.hint.shown", false when unset. */
	public static boolean isHintShown(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("fakecall.hint.shown", false);
	}

	/** Sends the action to this app only: the receivers are registered not exported. */
	public static void sendBroadcast(String action, Context context) {
		// setPackage restricts delivery to receivers inside this app, so the action string alone
		// does not reach other apps.
		context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
	}

	/** Closes the notification panel through the "statusbar" service (collapse up to API 16). */
	public static void collapseStatusBar(Context context) {
		try {
			Object statusBarManager = SystemServices.getStatusBarManager(context);
			// The status bar service is reached by reflection because its class is not a public
			// SDK type. The method name depends on the API level.
			Method collapse = statusBarManager.getClass().getMethod(
					Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN ? "collapse" : "collapsePanels");
			collapse.invoke(statusBarManager);
		} catch (Exception e) {
			// Any failure, such as a missing method or a refused call, is only logged, so the
			// panel may simply stay open.
			log.error(e);
		}
	}
}
