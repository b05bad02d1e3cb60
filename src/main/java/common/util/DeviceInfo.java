/*
 * Answers device questions from the platform's API level alone.
 */
package common.util;

import android.content.Context;
import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public class DeviceInfo {

	/** Whether DevicePolicyManager.lockNow is there (Android 2.2 and later). */
	public static boolean isLockNowSupported(Context context) {
		// Compares the running API level with FROYO (level 8); the context is not consulted.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
}
