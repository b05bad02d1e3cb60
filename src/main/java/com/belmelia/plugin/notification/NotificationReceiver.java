/*
 * Broadcast listener that, for one exact action string, reads the gesture and action-id extras and
 * passes them to NotificationGestureUpdater.update; it ignores every other broadcast.
 */
package com.belmelia.plugin.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

		if ("android.action.notification.broadcast.action".equals(action))
		{
			String gesture = intent.getStringExtra("notification_gesture_signature");
			String actionId = intent.getStringExtra("notification_action");

			NotificationGestureUpdater.update(actionId, gesture);
		}

	}
}
