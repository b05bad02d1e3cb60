/*
 * Handles two kinds of broadcast. The cancel action clears a pending alarm whose intent carries
 * NO_SMARTKEY. Any other action posts a notification that opens HomeActivity, but only while the
 * tutorial's shared preference flag is true.
 */
package com.dalrivo.platform;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrivo.framework.SystemServices;
import com.qihoo360.smartkey.gui.tutorial.TutorialPage4;

/**
 * The guide's reminder. The guide's last page sets an alarm for NO_SMARTKEY an hour later: while
 * "show_notification" is set, it brings one notification that opens Home. The action chooser's first
 * opening sends CANCEL_NOTIFI_ALARM, which cancels that alarm.
 */
public class NotificationAlarmReceiver extends BroadcastReceiver {
    /**
     * The action of the alarm's broadcast; the cancel branch rebuilds an intent with it so the
     * pending alarm is matched.
     */
    private static final String NO_SMARTKEY = "com.dalrivo.intent.action.NO_SMARTKEY";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than this one, NO_SMARTKEY included, falls to the notification branch.
        if ("com.dalrivo.intent.action.CANCEL_NOTIFI_ALARM".equals(intent.getAction())) {
            // The guide's alarm, matched by the same broadcast intent.
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Request code 0 and an action-only intent must match how the alarm was made; when no
            // alarm matches, cancel does nothing.
            alarmManager.cancel(PendingIntent.getBroadcast(context, 0, new Intent(NO_SMARTKEY), 0));
        } else if (context.getSharedPreferences(TutorialPage4.SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(TutorialPage4.SHOW_NOTIFICATION, false)) {
            // The preference defaults to false, so nothing is shown until the tutorial has stored
            // true.
            Intent home = new Intent(context, HomeActivity.class);
            // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP closes
            // any activities above an existing HomeActivity.
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String text = context.getString(R.string.service_notification_text);
            // Auto-cancel removes the notification once tapped; FLAG_UPDATE_CURRENT keeps one
            // pending intent for request code 0 and refreshes it.
            Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(text).setAutoCancel(true).setContentTitle(context.getString(R.string.notification_title))
                    .setContentText(text)
                    .setContentIntent(PendingIntent.getActivity(context, 0, home, PendingIntent.FLAG_UPDATE_CURRENT))
                    .build();
            // The string resource id doubles as the notification id, so a later delivery replaces
            // the earlier notification instead of adding one.
            SystemServices.getNotificationManager(context).notify(R.string.notification_title, notification);
        }
    }
}
