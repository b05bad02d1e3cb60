/*
 * Answers connectivity questions from the active network the connectivity manager reports at call
 * time; nothing is cached.
 */
package com.dalrivo.framework.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;

/**
 * What the active network is, read through the application of this process.
 */
public final class DeviceUtils {
	private DeviceUtils() {}

	public static boolean isNetworkAvailable() {
		NetworkInfo info = activeNetwork();
		// With no active network the info is null, so the answer is false.
		return info != null && info.isConnected();
	}

	public static boolean isWifiAvailable() {
		return isConnected(ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobileNetworkAvailable() {
		return isConnected(ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnected(int type) {
		NetworkInfo info = activeNetwork();
		// Only the active network counts: with Wi-Fi and mobile both up, only the type the system
		// made active reports true.
		return info != null && info.isConnected() && info.getType() == type;
	}

	private static NetworkInfo activeNetwork() {
		return SystemServices.getConnectivityManager(SmartKey.getInstance()).getActiveNetworkInfo();
	}

}
