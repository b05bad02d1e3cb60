/*
 * Runs one simulated incoming call from start to end. On its first start it registers a receiver
 * for the plugin's action broadcasts and takes the call setting from the start intent. It then
 * opens the ringing screen, rings or vibrates according to the ringer mode, posts an ongoing
 * notification and schedules an automatic dismissal. The receiver turns actions from the two call
 * screens, the notification and the phone state into answer, decline or dismissal, always ending
 * the service through PluginServiceManager. onDestroy undoes the receiver, notification and alert,
 * and restarts the service with the newest setting when a restart was requested.
 */
package com.belmelia.plugin.fakecall;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.plugin.PluginService;
import com.dalrivo.framework.plugin.PluginServiceManager;

/**
 * 模拟来电服务<BR>
 * 服务模拟电话来的时候，等待用户的动作，控制着铃声播放以及Notification的显示
 * 
 */
public class FackCallService extends PluginService {
	private static final Logger log = LoggerFactory
			.getLogger(FackCallService.class);

	
	/** 通知栏的序列号，主要是为了唯一性 */
	private static volatile int notificationId;
	

	
	/**
	 * Assigned only in showNotification, so it stays null until the first notification is posted
	 * and cancelNotification does nothing before that.
	 */
	private NotificationManager notificationManager;
	/**
	 * Application context set on the first start; the handler, the receiver registration and
	 * onDestroy all use it, so it is null until onStartCommand has run once.
	 */
	private Context context;
	
	/**
	 * Runs on the main looper. Message 123 is the ring timeout posted on start: when it fires, the
	 * service is dismissed and the ringing screen is told to finish. stopAlert removes it, so
	 * answering cancels the timeout.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 123) {
				dismissCall(context);
				FakeCallController.sendBroadcast("com.belmelia.plugin.fackcall.finish.activity", 
						context);
			}
		}
	};
	
	private FackCallActionReceiver receiver = null;
	
	/**
	 * Together with vibrator this marks the call state: both are null once stopAlert has run,
	 * which the show.activity branch reads as an answered call.
	 */
	private MediaPlayer mediaPlayer = null;
	private Vibrator vibrator = null;
	
	/**
	 * Increased for every PendingIntent so the content and delete intents never share a request
	 * code; the first notification uses 0 and 1, a re-posted one 2 and 3.
	 */
	private int requestCode = 0;
	
	/**
	 * Read from the start intent, or replaced by the stop.service.key broadcast; it is forwarded
	 * to both screens and to the restart intent.
	 */
	private FakeCallSetting setting;
	
	/**
	 * Set only by the stop.service.key action and consumed once in onDestroy, so a single request
	 * gives a single restart.
	 */
	private boolean restartOnDestroy = false;
	
	
	/** 服务是否已启动 */
	private boolean started = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Guards the one-time setup, so repeated starts of the same instance neither register a
		// second receiver nor start a second alert.
		if (!started) {
			started = true;
			
			context = getApplicationContext();
			registerActionReceiver();
			
			//取得setting
			if (null == setting) {
				// The intent is only consulted while no setting is held, so a setting set before
				// the start is kept.
				setting = (FakeCallSetting) intent.getSerializableExtra("setting");
			}
			
			startCallScreen(context);
			
			startAlert();
	
			showNotification(context);
			
			// 50 * 1000 = 50,000 ms, so an unanswered call is dismissed after 50 seconds.
			handler.sendEmptyMessageDelayed(123, 50 * 1000);
		}
		
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The receiver is removed first so no action broadcast can reach this instance while it is
		// being torn down.
		unregisterActionReceiver();
		
		cancelNotification(getApplicationContext());
		
		stopAlert();
		// The flag is cleared before the restart so the new instance starts with its own flag
		// unset.
		if (restartOnDestroy) {
			restartOnDestroy = false;
			FakeCallController.collapseStatusBar(context);
			context.startService(
					new Intent(context, FackCallService.class)
					.putExtra("setting", setting));
		}
	}
	
	

	/**
	 * Every action the service reacts to goes through one receiver. On Android 13 and later it is
	 * registered as not exported, so only this app's broadcasts and protected system broadcasts
	 * such as the phone state change reach it.
	 */
	private void registerActionReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.belmelia.plugin.fackcall.stop.service");
		intentFilter.addAction("com.belmelia.plugin.fackcall.release.res");
		intentFilter.addAction("com.belmelia.plugin.fackcall.left.handle");
		intentFilter.addAction("com.belmelia.plugin.fackcall.right.handle");
		intentFilter.addAction("com.belmelia.plugin.fackcall.show.activity");
		intentFilter.addAction("com.belmelia.plugin.fackcall.delete.notiication");
		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intentFilter.addAction("com.belmelia.plugin.fackcall.call.off");
		intentFilter.addAction("com.belmelia.plugin.fackcall.stop.service.key");
		intentFilter.addAction("com.belmelia.plugin.fackcall.show.notification");
		
		receiver = new FackCallActionReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, intentFilter);
		}
	}
	
	private void unregisterActionReceiver() {
		if (null != receiver) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	/**
	 * Music that is playing is asked to pause first. Silent and vibrate modes vibrate; normal mode
	 * plays the default ringtone in a loop on the ring stream. The pattern is off 800, on 150, off
	 * 400, on 130 ms, and repeat index 2 loops the last pair (400 off, 130 on) until cancelled.
	 */
	private void startAlert(){
		final AudioManager am = SystemServices.getAudioManager(context);
		
    	if (am.isMusicActive()) {
    		Intent pauseIntent = new Intent();
	        pauseIntent.setAction("com.android.music.musicservicecommand");
	        pauseIntent.putExtra("command", "pause");
	        context.sendBroadcast(pauseIntent);

    	}
    	int ringermode = am.getRingerMode();
		if (ringermode == AudioManager.RINGER_MODE_SILENT
				|| ringermode == AudioManager.RINGER_MODE_VIBRATE) {
			try {  
				vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				long[] pattern = { 800, 150, 400, 130 }; // OFF/ON/OFF/ON...
				vibrator.vibrate(pattern, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (ringermode == AudioManager.RINGER_MODE_NORMAL) {

			// If the ringtone cannot be loaded or played, the code falls back to the same
			// vibration so the call is never silent without reason.
			try {
				Uri uri = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(context, uri);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				mediaPlayer.setLooping(true);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				log.error("setAudioStreamType e.printStackTrace()" + e);
				try {
					vibrator = (Vibrator) context
							.getSystemService(Context.VIBRATOR_SERVICE);
					
					long[] pattern = { 800, 150, 400, 130 }; // OFF/ON/OFF/ON...
					vibrator.vibrate(pattern, 2);
				} catch (Exception exc) {
					log.error("vibrator e.printStackTrace()" + exc);
				}

			}
		}
	}
	
	/**
	 * Does not stop the service directly: it asks PluginServiceManager, with the command value 32,
	 * to act on an intent naming this service, so the manager performs the stop and onDestroy
	 * follows.
	 */
	private void dismissCall(Context context) {
		Intent original = new Intent(context, FackCallService.class);
		Intent managerIntent = new Intent(context, PluginServiceManager.class);
		managerIntent.putExtra("original", original);
		managerIntent.putExtra("command", 32);
		context.startService(managerIntent);
	}
	
	/**
	 * Each call gets a fresh id from the current time, truncated to int, and that id is kept in
	 * the static field for cancelNotification. Tapping sends show.activity; removing the
	 * notification sends the delete action, which dismisses the call.
	 */
	private void showNotification(Context context) {
		notificationId = (int)System.currentTimeMillis();
		Intent in = new Intent("com.belmelia.plugin.fackcall.show.activity");
		PendingIntent pi = PendingIntent.getBroadcast(context, requestCode++, in, 0);
		
		Intent delIntent = new Intent("com.belmelia.plugin.fackcall.delete.notiication");
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, requestCode++, delIntent, 0);

		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.action_fakecall_notification);
		Notification no = new Notification();
		no.contentIntent = pi;
		no.deleteIntent = deletePendingIntent;
		no.icon = R.drawable.action_fakecall_notification_icon;
		no.tickerText = getString(R.string.action_fakecall_noti_back_content);
		no.when = System.currentTimeMillis();
		// Ongoing and no-clear keep the notification from being swiped or cleared in bulk while
		// the call is active.
		no.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		no.contentView = contentView;
		
		notificationManager = SystemServices.getNotificationManager(context);
		notificationManager.notify(notificationId, no);
	}
	
	private void cancelNotification(Context context) {
		if (null != notificationManager) {
			notificationManager.cancel(notificationId);
		}
	}
	
	
	/**
	 * 启动响铃界面
	 * @param context
	 */
	private void startCallScreen(Context context) {
		// A screen started from a service needs NEW_TASK; CLEAR_TASK drops any earlier screen in
		// that task, so only one ringing screen is shown.
		Intent intent = new Intent(context, FakeCallContentFragment.class);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);		
		
		intent.putExtra("window_feature", Window.FEATURE_NO_TITLE);
		intent.putExtra("setting", setting);
		
		context.startActivity(intent);
	}
	
	/**
	 * 停止铃声
	 */
	private void stopAlert(){
		// Player and vibrator are released independently, so a failure in one does not leave the
		// other running. Removing message 123 also stops the timeout from dismissing a call that
		// is already answered.
		try {
			if(null != mediaPlayer && mediaPlayer.isPlaying()){
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(null != vibrator){
				vibrator.cancel();
				vibrator = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.removeMessages(123);
	} 
	
	/**
	 * Maps each action to a state change. Answer stops the alert and opens the answer screen;
	 * decline, notification deletion, phone state change and call-off dismiss the service and
	 * close the open screens; show.notification re-posts the notification.
	 */
	private class FackCallActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals("com.belmelia.plugin.fackcall.stop.service")) {
				dismissCall(context);
			} else if (action.equals("com.belmelia.plugin.fackcall.release.res")) {
				stopAlert();
			} else if (action.equals("com.belmelia.plugin.fackcall.left.handle")) {
				//接收 -> 开启通话界面
				stopAlert();
				
				//结束正在响铃的页面
				FakeCallController.sendBroadcast("com.belmelia.plugin.fackcall.finish.activity", context);
				
				Intent it = new Intent(context, FakeCallAnswerFragment.class);
				//Clear task
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				it.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("window_feature", Window.FEATURE_NO_TITLE);
				it.putExtra("window_flags", 
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				it.putExtra("setting", setting);
				context.startActivity(it);
				
			} else if (action.equals("com.belmelia.plugin.fackcall.right.handle")) {
				//拒绝
				dismissCall(context);
				
				FakeCallController.sendBroadcast("com.belmelia.plugin.fackcall.finish.activity", context);
				
			} else if (action.equals("com.belmelia.plugin.fackcall.show.activity")) {
				//点击通知 -> 状态栏下拉 ->打开通话界面
				FakeCallController.collapseStatusBar(context);
				
				// With no player and no vibrator the alert was stopped by answering, so the tap
				// reopens the in-call screen; otherwise the ringing screen is shown again.
				if (null == mediaPlayer && null == vibrator) {
					//正在通话中
					Intent it = new Intent(context, FakeCallAnswerFragment.class);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					it.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra("window_feature", Window.FEATURE_NO_TITLE);
					it.putExtra("window_flags", 
							WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
					it.putExtra("setting", setting);
					context.startActivity(it);
				} else {
					//未接 ，此时启动的是响铃界面
					Intent it = new Intent(context, FakeCallContentFragment.class);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					it.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					it.putExtra("window_feature", Window.FEATURE_NO_TITLE);
					it.putExtra("setting", setting);
					context.startActivity(it);
				}
				
			} else if (action.equals("com.belmelia.plugin.fackcall.delete.notiication")) {
				dismissCall(context);
			} else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				dismissCall(context);
				
				FakeCallController.sendBroadcast("com.belmelia.plugin.fackcall.finish.activity", 
						context);
				FakeCallController.sendBroadcast("com.belmelia.plugin.fackcall.finish.answer.activity", 
						context);
			} else if (action.equals("com.belmelia.plugin.fackcall.call.off")) {
				dismissCall(context);
				
				FakeCallController.sendBroadcast("com.belmelia.plugin.fackcall.finish.answer.activity", 
						context);
			} else if (action.equals("com.belmelia.plugin.fackcall.stop.service.key")) {
				FakeCallController.sendBroadcast("com.belmelia.plugin.fackcall.finish.activity", 
						context);
				FakeCallController.sendBroadcast("com.belmelia.plugin.fackcall.finish.answer.activity", 
						context);
				// The restart flag is set and the new setting stored before onDestroy runs, so the
				// restart carries the setting sent with this broadcast.
				dismissCall(context);
				restartOnDestroy = true;

				//每次重新开启都要记录setting
				setting = (FakeCallSetting) intent.getSerializableExtra("setting");
			} else if (action.equals("com.belmelia.plugin.fackcall.show.notification")) {
				// Cancel first, then post with a new time-based id, so only one notification for
				// the call remains.
				cancelNotification(context);
				showNotification(context);
			}
		}
	}
}
