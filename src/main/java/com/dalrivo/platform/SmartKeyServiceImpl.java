/*
 * Supplies the notification that the base service shows; tapping it opens NotificationActivity.
 */
package com.dalrivo.platform;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dalrivo.framework.recognition.SmartKeyService;

/**
 * The app's SmartKey service; its ongoing notification opens the app.
 */
public class SmartKeyServiceImpl extends SmartKeyService {

	@Override
	protected Notification createNotification() {
		Intent open = new Intent(this, NotificationActivity.class);
		// Ongoing keeps the user from swiping it away; getNotification is the older name of build
		// on this compat builder.
		return new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.service_notification_text))
				.setContentIntent(PendingIntent.getActivity(this, 0, open, 0))
				.setOngoing(true)
				.getNotification();
	}
}
