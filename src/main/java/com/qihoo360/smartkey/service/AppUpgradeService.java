/*
 * A started service that downloads an app upgrade and shows its progress in a notification.
 * onStartCommand reads the download URL and builds a notification with a progress bar at 0% whose
 * tap opens the main activity. It then starts a DownloadThread built from this service. The static
 * accessors let helper objects holding a reference to the service read and set its private state.
 * Storage mount broadcasts go to MediaStateReceiver between onCreate and onDestroy. isValidApkFile
 * checks that an archive carries the same signing certificates as this app, and installApk hands a
 * file to the package installer.
 */
package com.qihoo360.smartkey.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.qihoo360.smartkey.App;
import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.SmartKeyMainSquaredActivity;

import java.io.File;
import java.util.Arrays;

import unnamed.RequestCodeGenerator;
import unnamed.DownloadListener;
import unnamed.UpgradeHandler;
import unnamed.UpgradeDownloadListener;
import unnamed.MediaStateReceiver;
import unnamed.DownloadThread;
import unnamed.Logger;

/**
 * APP 升级服务
 */


public class AppUpgradeService extends Service {
	private String downloadUrl = null;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private PendingIntent pendingIntent = null;
	private File cacheFile = null;
	private File downloadFile = null;
	/**
	 * Set true in onStartCommand before the download starts; setDownloading changes it from
	 * outside.
	 */
	private boolean isDownloading = false;
	private Handler handler = new UpgradeHandler(this);
	private DownloadListener downloadListener = new UpgradeDownloadListener(this);
	private final BroadcastReceiver mediaReceiver = new MediaStateReceiver(this);
	
	public static File getDownloadFile(AppUpgradeService service) {
		return service.downloadFile;
	}

	/**
	 * Returns the value it stored, so a caller can assign and use it in one expression.
	 */
	public static File setDownloadFile(AppUpgradeService service, File file) {
		service.downloadFile = file;
		return file;
	}

	public static boolean setDownloading(AppUpgradeService service, boolean downloading) {
		service.isDownloading = downloading;
		return downloading;
	}

	public static NotificationManager getNotificationManager(AppUpgradeService service) {
		return service.notificationManager;
	}

	public static boolean isDownloading(AppUpgradeService service) {
		return service.isDownloading;
	}

	public static Notification getNotification(AppUpgradeService service) {
		return service.notification;
	}

	public static PendingIntent getPendingIntent(AppUpgradeService service) {
		return service.pendingIntent;
	}

	public static Handler getHandler(AppUpgradeService service) {
		return service.handler;
	}

	public static String getDownloadUrl(AppUpgradeService service) {
		return service.downloadUrl;
	}

	public static DownloadListener getDownloadListener(AppUpgradeService service) {
		return service.downloadListener;
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because the installer activity is started from a service,
	 * not an activity.
	 */
	public void installApk(File apk) {  
	    Uri uri = Uri.fromFile(apk);
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.setDataAndType(uri, "application/vnd.android.package-archive");
	    startActivity(intent);
	}

	/**
	 * Returns true only when the archive parses and its signature array equals this app's element
	 * by element, in the same order. An unparsable file, an unsigned archive or any exception
	 * gives false.
	 */
	public boolean isValidApkFile(String apkFilePath){
        try{
            PackageManager pm = this.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkFilePath,
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            if (info == null) {
                return false;
            }
            // GET_SIGNATURES on both lookups fills the signatures arrays compared below.
            PackageInfo self = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] apkSignatures = info.signatures;
            return apkSignatures != null && apkSignatures.length > 0
                    && Arrays.equals(apkSignatures, self.signatures);
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		// Covers mount, unmount, checking and scan-finished events. The file data scheme is needed
		// because these broadcasts carry a file URI, and a filter without a scheme would not match
		// them.
		final IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
	    filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
	    filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
	    filter.addAction(Intent.ACTION_MEDIA_CHECKING);
	    filter.addDataScheme("file");	    
	    registerReceiver(mediaReceiver, filter); 
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(mediaReceiver);
		// Removes the progress notification posted under id -1.
		notificationManager.cancel(-1);
		Logger.d("AppUpgradeService", "download service is ondestory");
		super.onDestroy();
	}	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		downloadUrl = intent.getStringExtra("downloadUrl");
		Logger.d("AppUpgradeService", "#######url address = " + downloadUrl + " downfile = " + App.getDownloadPath());
		isDownloading = true;
		downloadFile = new File(App.getDownloadPath());
		if (downloadFile == null) {
			Toast.makeText(getApplicationContext(), "SD存储卡不可用", Toast.LENGTH_SHORT).show();
			return super.onStartCommand(intent, flags, startId);
		}
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		notification = new Notification();
		notification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.app_upgrade_notification);

		Intent messageIntent = new Intent();
		messageIntent.setClass(getApplication().getApplicationContext(), SmartKeyMainSquaredActivity.class);
		// PendingIntents with equal intents and request codes share one entry; FLAG_UPDATE_CURRENT
		// makes this call update such an entry instead of creating another.
		pendingIntent = PendingIntent.getActivity(this, RequestCodeGenerator.next(), messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.icon = R.drawable.start_running;
		notification.tickerText = "开始下载";
		notification.contentIntent = pendingIntent;
		// A maximum of 100 makes progress a percentage, matching the 0% label.
		notification.contentView.setProgressBar(R.id.app_upgrade_progressbar, 100, 0, false); 
		notification.contentView.setTextViewText(R.id.app_upgrade_progresstext, "0%"); 
		// Cancelling first clears any notification left under id -1 by an earlier start before the
		// new one is posted.
		notificationManager.cancel(-1);
		notificationManager.notify(-1, notification);		
		// Started last, once downloadUrl, downloadFile and the notification are set, since the
		// thread is built from this service.
		new DownloadThread(this).start();
		// A restart after process death gets the intent again, with its URL.
		return START_REDELIVER_INTENT;
	}
	
}
