/*
 * Runs an audio recording as a plugin service. Each start command builds a file name from a label
 * and a timestamp, opens the recording screen, starts a worker thread that drives RecordStorage
 * and counts seconds, and posts an ongoing notification. The worker broadcasts the elapsed time
 * every second and refreshes that notification. One broadcast receiver, registered in onCreate and
 * removed in onDestroy, turns stop, error, delete and show actions into activity launches,
 * broadcasts and a manager command. fileName, recordSeconds, recordingState and the notification
 * fields are shared by the main thread, the worker and the stop thread.
 */
package com.belmelia.plugin.record;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.IBinder;
import android.view.Window;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.app.PendingActivity;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.plugin.PluginService;
import com.dalrivo.framework.plugin.PluginServiceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordingService extends PluginService {
	
	private static final Logger logger = LoggerFactory.getLogger(RecordingService.class);
	/**
	 * Extra name under which showFileNotification tells the file explorer activity which media
	 * type to show.
	 */
	private final String mediaTypeExtraKey ="extra_media_type";
	private RecordingActionReceiver actionReceiver;
	private RecordStorage recordStorage;
	/**
	 * Id of the current ongoing notification, taken from the clock each time it is posted;
	 * volatile because the worker thread re-posts under it while the receiver may replace it.
	 */
	private volatile int notificationId;
	private NotificationManager notificationManager;
	private Notification notification;
	private Thread recordingThread;
	private RemoteViews remoteViews;
	private RecordFileObserver fileObserver;
	
	private final Context context = this;
	/**
	 * 1 while the worker loop should keep counting, 0 once stopTask runs; volatile so the worker
	 * sees a change made on the stop thread.
	 */
	private volatile int recordingState = 0;
	/**
	 * Elapsed seconds, written by the worker and read by the receiver and the notification
	 * builders on other threads.
	 */
	private int recordSeconds = 0;
	private String fileName;
	
	/**
	 * Incremented for every PendingIntent so each one gets its own request code and does not match
	 * an earlier one built from the same intent.
	 */
	private int requestCode = 1;
	
	/**
	 * Watches the recording file; on any event it checks whether the file still exists, and if not
	 * it broadcasts the delete action so the session ends.
	 */
	private final class RecordFileObserver extends FileObserver
	{

		File file = null;
		
		public RecordFileObserver(String path) {
			super(path);
			
			file = new File(path);
		}

		@Override
		public void onEvent(int event, String path) {
			
			if (!file.exists())
				Navigator.sendAction("com.belmelia.plugin.record.delete.stop.service", context);
			
		}
	}
	
	/**
	 * Receivers are registered before any start command runs, so actions broadcast during the
	 * first start are caught.
	 */
	@Override
	public void onCreate() {
		registerReceivers();
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		Date dt = new Date();
		// yyyyMMddHHmmss gives 14 digits with no separators, so names with the same label sort by
		// start time.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		String ndt = fmt.format(dt);
		
		// fileName must be set before startRecording, because the worker reads it to build
		// RecordStorage and the file path.
		fileName = context.getString(R.string.action_record_label) + ndt;		
		Bundle bundle = new Bundle();
		bundle.putBoolean("isRunning", true);	
		bundle.putString("fileName", fileName);
		Navigator.startActivityWithExtras(RecordContentActivity.class, bundle, context);
		startRecording();				
		// showRecordingNotification must run before cancelFileNotification, which uses
		// notificationManager without a null check; this call fills that field. The cancel then
		// removes a file notification left from an earlier session.
		showRecordingNotification(context,false);
		cancelFileNotification(context);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(fileObserver != null){
		    fileObserver.stopWatching();
        }
		unregisterReceivers();
		stopRecording();
		cancelNotification(context);
	}
	
	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.belmelia.plugin.record.stop.key.service");
		intentFilter.addAction("com.belmelia.plugin.record.stop.done.service");
		intentFilter.addAction("com.belmelia.plugin.record.activity.show");		
		intentFilter.addAction("com.belmelia.plugin.record.start.contentactivity");
		intentFilter.addAction("com.belmelia.plugin.record.stop.service.for.error");
		intentFilter.addAction("com.belmelia.plugin.record.stop.notification.service");
		intentFilter.addAction("com.belmelia.plugin.record.show.notification");
		intentFilter.addAction("com.belmelia.plugin.record.delete.stop.service");
		intentFilter.addAction("com.belmelia.plugin.record.show.notification.list.key.back");
		intentFilter.addAction("com.belmelia.plugin.record.activity.list.show");

		actionReceiver = new RecordingActionReceiver();
		// On API 33 and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app;
		// older versions take no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(actionReceiver, intentFilter);
		}
	}
	
	private void unregisterReceivers() {
		if (actionReceiver != null) {
			context.unregisterReceiver(actionReceiver);
			actionReceiver = null;
		}
	}
	
	private void startRecording() {
		recordingThread = new Thread(recordingTask,"RecordingService");
		recordingThread.start();	
	}
	
	/**
	 * stopTask runs on a new thread so RecordStorage.stop and the interrupt do not block the
	 * caller.
	 */
	private void stopRecording() {
		new Thread(stopTask).start();
	}

	/**
	 * Worker body: starts storage, checks that the .amr file appeared, watches it, then counts
	 * once per second until recordingState drops to 0. A missing file or a start exception
	 * broadcasts the error action and ends the thread without counting.
	 */
	@SuppressLint("SimpleDateFormat")
	private Runnable recordingTask  = new Runnable() 
	{
		@Override
		public void run() 
		{
			recordingState = 1;
			recordSeconds = 0;
			try
			{
				recordStorage = new RecordStorage(fileName);
				recordStorage.start();
				String filePath = RecordStorage.RECORD_DIR + fileName + ".amr";
                File file = new File(filePath);
                // A file that is absent after start counts as failure; the error handler shows the
                // permission-check toast.
                if(!file.exists()){
                	Navigator.sendAction("com.belmelia.plugin.record.stop.service.for.error", context);
                	return;
                }
				fileObserver = new RecordFileObserver(filePath);
				fileObserver.startWatching();
			}
			catch (Exception e) 
			{
				logger.error(e);
				Navigator.sendAction("com.belmelia.plugin.record.stop.service.for.error", context);
				return;
			}
			
			while (recordingState == 1)
			{
			    // 60 * 60 = 3600, so after one hour the stop action is broadcast. It is sent again
			    // on every later tick until stopTask clears recordingState.
			    if(recordSeconds >= 60 * 60){
			        Navigator.sendAction("com.belmelia.plugin.record.stop.key.service", context);
		        }			    
				try 
				{					
					// The counter rises before the broadcast, so the first setTime broadcast,
					// about one second in, reports 1.
					recordSeconds += 1;
					Bundle bundle = new Bundle();
					
					bundle.putString("fileName", fileName);					
					bundle.putInt("recordTime", recordSeconds);					
					bundle.putBoolean("isRunning", true);					
							
					Navigator.sendBroadcastWithExtras(
							"com.belmelia.plugin.record.setTime", context, bundle);
					
					updateNotificationTime(context);
					Thread.sleep(1000);					
				} 
				catch (InterruptedException e) 
				{
					logger.error(e);
				}				
			}
		}
	};
	
	private Runnable stopTask = new Runnable() 
	{
		@Override
		public void run() 
		{
			// State is cleared first so that the interrupt below ends the worker loop instead of
			// just cutting one sleep short.
			recordingState = 0;
			
			try 
			{
				// Failures in stopping storage are only logged, so the worker is still
				// interrupted.
				recordStorage.stop();
			}
			catch (Exception e) 
			{
				logger.error(e);
			}
			
			if (recordingThread != null)
				if (!recordingThread.isInterrupted())
				{
					recordingThread.interrupt();
					recordingThread = null;
				}				
		}
	};
	
	/**
	 * Wraps an intent naming this service in one sent to PluginServiceManager with command 32; the
	 * receiver calls this first on every stop, error and delete action.
	 */
	private void sendServiceCommand(Context context) {
		Intent origin = new Intent(context, RecordingService.class);
		Intent managerIntent = new Intent(context, PluginServiceManager.class);
		managerIntent.putExtra("original", origin);
		managerIntent.putExtra("command", 32);
		context.startService(managerIntent);
	}
	
	/**
	 * Posts the ongoing notification with file name and elapsed time. Tapping it broadcasts the
	 * list or content show action, chosen by isExitFormList. Dismissing it or pressing its button
	 * broadcasts the notification stop action. Each call takes a new id, so callers cancel the old
	 * one first.
	 */
	private void showRecordingNotification(Context context, boolean isExitFormList) {
		// The cast keeps only the low 32 bits of the millisecond clock.
		notificationId = (int)System.currentTimeMillis();		
		Intent in;
		if(isExitFormList)
			in = new Intent("com.belmelia.plugin.record.activity.list.show");
		else
			in = new Intent("com.belmelia.plugin.record.activity.show");
		PendingIntent pi= PendingIntent.getBroadcast(context, requestCode++,
				in, 0); 
		
		Intent del = new Intent("com.belmelia.plugin.record.stop.notification.service");
		PendingIntent delPi = PendingIntent.getBroadcast(context, requestCode++, del, 0);
		
		// Kept in a field so updateNotificationTime can change the time text and re-post the same
		// notification.
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.action_record_notification);
		
		remoteViews.setTextViewText(R.id.action_record_not_filename, fileName);
		remoteViews.setTextViewText(R.id.action_record_not_time, String.valueOf(Navigator.formatTime(recordSeconds)));
		
		Intent btIntent = new Intent().setAction("com.belmelia.plugin.record.stop.notification.service");
		PendingIntent btPendingIntent = PendingIntent.getBroadcast(context, requestCode++, btIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.action_record_not_btn, btPendingIntent);

		notification = new Notification();
		notification.contentIntent = pi;
		notification.deleteIntent = delPi;
		notification.icon = R.drawable.action_record_notification_icon;
		notification.tickerText = context.getString(R.string.action_record_notification_back_content);				
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		notification.contentView = remoteViews;
				
		if (notificationManager == null)
			notificationManager = SystemServices.getNotificationManager(context);
		
		notificationManager.notify(notificationId, notification);	
	}
	
	/**
	 * Called from the worker thread each second; it edits the shared remoteViews and re-posts
	 * under the current id. Before any notification exists, only the view text changes.
	 */
	private void updateNotificationTime(Context context) {
		
		if (remoteViews == null)
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.action_record_notification);

		remoteViews.setTextViewText(R.id.action_record_not_time, String.valueOf(Navigator.formatTime(recordSeconds)));
																			
		if (notificationManager == null)
			notificationManager = SystemServices.getNotificationManager(context);
		
		if (notification != null)
			notificationManager.notify(notificationId, notification);
	}
	
	private void cancelNotification(Context context) {
		
		if (notificationManager == null)
			notificationManager = SystemServices.getNotificationManager(context);
		
		// Only the current id is cancelled; a notification posted under an older id stays unless
		// it was cancelled before the id changed.
		notificationManager.cancel(notificationId);
	}
	
	private void showFileNotification(Context context){
    	
		if (notificationManager == null)
			notificationManager = SystemServices.getNotificationManager(context);
		
		// cancelAll removes the ongoing recording notification before the finished-file
		// notification is posted.
		notificationManager.cancelAll();
		
    	Intent reciever = new Intent("myfileexplorer_receiver");
    	context.sendBroadcast(reciever);
    	
    	String path = RecordStorage.RECORD_DIR + fileName + ".amr";
    	
    	Intent it;
    	// Open the file explorer plugin if it is installed, otherwise the record list.
    	try {
    		it = new Intent();
    		String className = "com.belmelia.plugin.myfileexplorer.MyFileExplorerActivity";
    		// Class.forName tests whether the explorer activity class can be loaded;
    		// ClassNotFoundException selects the record list fallback.
    		Class<?> clazz = Class.forName(className);
    		it.setClass(context, clazz);
    		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
    		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    		it.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    		it.putExtra("window_feature", Window.FEATURE_NO_TITLE);
    		it.putExtra(mediaTypeExtraKey, "record");
    		it.putExtra("extra_notifi_id", -99);
    		it.putExtra("EXTRA_URI",path);
    		
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			it = new Intent(context, RecordListActivity.class);
	    	it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	    	it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    	it.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	    	it.putExtra("window_feature", Window.FEATURE_NO_TITLE);
			
			Bundle bundle = new Bundle();
	    	bundle.putString("fileName", fileName);
			bundle.putInt("recordTime", recordSeconds);
			// isRunning false with isRemove true hands the list screen the final name and time of
			// a finished recording.
			bundle.putBoolean("isRunning", false);	
			bundle.putBoolean("isRemove", true);
	    	
	    	it.putExtra("bundle", bundle);
		}
    	
    	// The target intent travels inside PendingActivity under "original", the same wrapping
    	// that sendServiceCommand uses for the manager.
    	Intent pendingActivityIntent = new Intent(context, PendingActivity.class);
    	pendingActivityIntent.putExtra("original", it);
		PendingIntent pi = PendingIntent.getActivity(context, requestCode++,
				pendingActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		RemoteViews fileViews = new RemoteViews(context.getPackageName(), R.layout.action_record_notification_go);
		
		fileViews.setTextViewText(R.id.action_record_not_go_filename, fileName);
		fileViews.setTextViewText(R.id.action_record_not_go_time, String.valueOf(Navigator.formatTime(recordSeconds)));
			
		fileViews.setOnClickPendingIntent(R.id.action_record_not_go_btn, pi);				
		
		Notification fileNotification = new Notification();
		fileNotification.contentIntent = pi;
		fileNotification.icon = R.drawable.action_record_notification_icon;
		fileNotification.tickerText = context.getString(R.string.action_record_notification_list_content);				
		fileNotification.when = System.currentTimeMillis();
		// FLAG_AUTO_CANCEL removes this notification once it is tapped, unlike the ongoing one.
		fileNotification.flags = Notification.FLAG_AUTO_CANCEL;
		fileNotification.contentView = fileViews;
			
		if (notificationManager == null)
			notificationManager = SystemServices.getNotificationManager(context);
		
		// The fixed id -99 matches cancelFileNotification and the extra_notifi_id extra, so the
		// next session's start removes it.
		notificationManager.notify(-99, fileNotification);
    }
	
	private void cancelFileNotification(Context context){
		notificationManager.cancel(-99);
	}
	
	/**
	 * Handles every action registered in registerReceivers, comparing the action string and
	 * running one branch.
	 */
	private class RecordingActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			// The three normal stop actions share one path: manager command, stop notice, final
			// time to the activity, file notification and a completion toast.
			if (action.equals("com.belmelia.plugin.record.stop.key.service") ||
				action.equals("com.belmelia.plugin.record.stop.done.service") ||
				action.equals("com.belmelia.plugin.record.stop.notification.service")) {
				
				sendServiceCommand(context);
				
				Navigator.stopRecordingNotification(context);
				
				Bundle bundle = new Bundle();
				bundle.putString("fileName", fileName);
				bundle.putInt("recordTime", recordSeconds);			
				bundle.putBoolean("isRunning", false);	
				Navigator.sendBroadcastWithExtras("com.belmelia.plugin.record.stop.key.activity", context, bundle);
				/**
				 * 录音结束后通知栏显示录音信息
				 */
				showFileNotification(context);
				Toast.makeText(context, R.string.action_record_toast_record_complete, Toast.LENGTH_SHORT).show();
				
			} else if (action.equals("com.belmelia.plugin.record.activity.show")) {
				Bundle bundle = new Bundle();
				bundle.putString("fileName", fileName);
				bundle.putInt("recordTime", recordSeconds);			
				bundle.putBoolean("isRunning", true);
				Navigator.startActivityWithExtras(RecordContentActivity.class, bundle, getApplicationContext());
			} else if (action.equals("com.belmelia.plugin.record.start.contentactivity")) {
				Bundle bundle = new Bundle();
				bundle.putString("fileName", fileName);
				bundle.putInt("recordTime", recordSeconds);			
				bundle.putBoolean("isRunning", false);
				Navigator.startActivityWithExtras(RecordContentActivity.class, bundle, getApplicationContext());
			} else if (action.equals("com.belmelia.plugin.record.stop.service.for.error")) {
				sendServiceCommand(context);
				
				Bundle bundle = new Bundle();
				bundle.putString("fileName", fileName);
				bundle.putInt("recordTime", recordSeconds);			
				bundle.putBoolean("isRunning", false);		
				bundle.putBoolean("isShow", false);			
				Navigator.sendBroadcastWithExtras("com.belmelia.plugin.record.stop.key.activity", context, bundle);
				
				Toast.makeText(context, R.string.action_record_toast_record_fail_for_checking_permission, Toast.LENGTH_SHORT).show();
			} else if (action.equals("com.belmelia.plugin.record.show.notification")) {
				cancelNotification(context);
				showRecordingNotification(context,false);
				Toast.makeText(context, R.string.action_record_toast_click_notification_and_goto_recording_board, Toast.LENGTH_SHORT).show();
			} else if(action.equals("com.belmelia.plugin.record.delete.stop.service")){
				sendServiceCommand(context);
				
				Bundle bundle = new Bundle();
				bundle.putString("fileName", fileName);
				bundle.putInt("recordTime", recordSeconds);
				bundle.putBoolean("isRunning", false);				
				Navigator.sendBroadcastWithExtras("com.belmelia.plugin.record.stop.key.activity", context, bundle);
			} else if (action.equals("com.belmelia.plugin.record.show.notification.list.key.back")) {
				cancelNotification(context);
				showRecordingNotification(context,true);
				Toast.makeText(context, R.string.action_record_toast_click_notification_and_goto_recording_board, Toast.LENGTH_SHORT).show();
			} else if (action.equals("com.belmelia.plugin.record.activity.list.show")) {
				Bundle bundle = new Bundle();
				bundle.putString("fileName", fileName);
				bundle.putInt("recordTime", recordSeconds);			
				bundle.putBoolean("isRunning", true);
				Navigator.startActivityWithExtras(RecordListActivity.class, bundle, getApplicationContext());
			}
		}
	}
}
