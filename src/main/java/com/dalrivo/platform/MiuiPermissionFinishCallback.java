/*
 * A finish callback that starts MainActivity from the held activity and then closes that activity.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.content.Intent;

/**
 * When the Xiaomi permission guide is over, the app goes on to MainActivity.
 */
public class MiuiPermissionFinishCallback implements PermissionHelper.FinishCallback {
	private final Activity activity;

	public MiuiPermissionFinishCallback(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onFinish() {
		activity.startActivity(new Intent(activity, MainActivity.class));
		// Finishing after the start takes this activity off the back stack, so back from
		// MainActivity does not return here.
		activity.finish();
	}
}
