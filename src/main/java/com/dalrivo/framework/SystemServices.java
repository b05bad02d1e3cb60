/*
 * Casts Context.getSystemService results to their manager types, so callers write neither the
 * service constant nor the cast. Every method is static, keeps nothing and looks the service up
 * again on the context it is given. Only the WiFi manager comes from the application context, and
 * only the status bar manager is returned untyped.
 */
package com.dalrivo.framework;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Typed shortcuts for Context.getSystemService.
 */
public final class SystemServices {
	private SystemServices() {}

	/**
	 * A null from getSystemService passes through the cast unchanged, so each getter may return
	 * null for a service the context does not offer.
	 */
	public static PowerManager getPowerManager(Context context) {
		return (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	}

	public static WindowManager getWindowManager(Context context) {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public static Vibrator getVibrator(Context context) {
		return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public static ActivityManager getActivityManager(Context context) {
		return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	public static KeyguardManager getKeyguardManager(Context context) {
		return (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
	}

	public static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static AudioManager getAudioManager(Context context) {
		return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static InputMethodManager getInputMethodManager(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Like the others, this uses the given context directly, not its application context.
	 */
	public static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static WifiManager getWifiManager(Context context) {
		// Taken from the application context, as an activity's WifiManager would hold the activity.
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static DownloadManager getDownloadManager(Context context) {
		return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * The hidden StatusBarManager, so callers reach its methods by reflection; null where the
	 * "statusbar" service is not offered.
	 */
	public static Object getStatusBarManager(Context context) {
		// Looked up by the literal service name, since no Context constant is used for it.
		return context.getSystemService("statusbar");
	}
}
