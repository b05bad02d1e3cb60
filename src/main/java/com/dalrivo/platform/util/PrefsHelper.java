/*
 * Keeps seen flags in a private preferences file named after this class. A key reads as new until
 * markSeen stores true for it.
 */
package com.dalrivo.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which new things the user has already seen.
 */
public final class PrefsHelper {
	private static final String PREFS_NAME = PrefsHelper.class.getName();

	private PrefsHelper() {}

	public static boolean isNew(Context context, String key) {
		// A key never written defaults to false, so it counts as new.
		return !prefs(context).getBoolean(key, false);
	}

	public static void markSeen(Context context, String key) {
		// commit writes synchronously, so the flag is stored before this returns.
		prefs(context).edit().putBoolean(key, true).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
