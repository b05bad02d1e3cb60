/*
 * On each broadcast it receives, starts SmartKey's service component through the autostart path,
 * naming this receiver class as the caller; the intent's action is never checked.
 */
package com.dalrivo.framework.recognition;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalrivo.framework.SmartKey;

public class BootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName cn = SmartKey.getServiceComponent();
		SmartKey.getInstance().startAutostartService(cn, getClass());
	}

}
