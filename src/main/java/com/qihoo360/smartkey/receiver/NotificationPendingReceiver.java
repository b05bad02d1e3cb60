/*
 * Receives taps from notification buttons, identified by the SELECT_NOTIFICATION extra. Ids 0 to 3
 * set a quick-select mode and start MrTService. Id 4 collapses the panel and opens the main
 * activity. Any listener set through setListener is then told the id.
 */
package com.qihoo360.smartkey.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.smartkey.SmartKeyMainSquaredActivity;
import com.qihoo360.smartkey.service.MrTService;

import unnamed.QuickSelectSettings;
import unnamed.NotificationSelectListener;
import unnamed.NotificationPanel;
import unnamed.Logger;

public class NotificationPendingReceiver extends BroadcastReceiver {
	private static boolean openMainActivity = false;
	public static NotificationSelectListener listener;
	public static void setListener(NotificationSelectListener newListener){
		listener = newListener;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra defaults to 0, which selects mode 0.
		int id = intent.getIntExtra("SELECT_NOTIFICATION", 0);
		Logger.d("NotificationPendingReceiver", "remoteviews receive id is = " + id);
		switch(id){
		case 0:
			QuickSelectSettings.setModeSelect(0);
			openMainActivity = false;
			break;
		case 1:
			QuickSelectSettings.setModeSelect(1);
			openMainActivity = false;
			break;
		case 2:
			// Button 2 maps to mode 5, not 2.
			QuickSelectSettings.setModeSelect(5);
			openMainActivity = false;
			break;
		case 3:
			QuickSelectSettings.setModeSelect(3);
			openMainActivity = false;
			break;
		case 4:
			openMainActivity=true;
			break;
		}
		// openMainActivity is static, and an id outside 0 to 4 leaves it unchanged. Such an id
		// therefore repeats whatever the previous tap chose.
		if(openMainActivity){
			NotificationPanel.collapse(context);
			Intent messageIntent = new Intent();
			messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			messageIntent.setClass(context, SmartKeyMainSquaredActivity.class);
			context.startActivity(messageIntent);
		}else{
			context.startService(new Intent(context, MrTService.class));
		}
		if(listener!=null){
			listener.onNotificationSelected(id);
		}
	}

}
