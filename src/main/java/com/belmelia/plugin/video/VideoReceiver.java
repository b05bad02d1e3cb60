package com.belmelia.plugin.video;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;

import java.lang.reflect.Method;

public class VideoReceiver extends BroadcastReceiver {

	private static final Logger logger = LoggerFactory.getLogger(VideoReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Uri uri = intent.getParcelableExtra("EXTRA_URI");
		if ("com.belmelia.plugin.video.start.videolist".equals(action)) {
			NotificationManager nm = SystemServices.getNotificationManager(context);
			nm.cancelAll();
			Intent receiver = new Intent("myfileexplorer_receiver");
			context.sendBroadcast(receiver);
			Intent it = new Intent();
			try{
				Class<?> clazz = Class.forName("com.belmelia.plugin.myfileexplorer.MyFileExplorerActivity");
				it.setClass(context, clazz);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				it.putExtra("window_feature", Window.FEATURE_NO_TITLE);
				it.putExtra("window_flags", WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				it.putExtra("extra_media_type", "video");
				it.putExtra("EXTRA_URI", uri);
				context.getApplicationContext().startActivity(it);
			}catch (ClassNotFoundException e) {
				logger.error(e);
				it = new Intent(context, VideoListActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				it.putExtra("window_feature", Window.FEATURE_NO_TITLE);
				it.putExtra("window_flags", WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				context.getApplicationContext().startActivity(it);
			}finally {
				collapseStatusBar(context);
			}
		}

	}

	@SuppressLint("NewApi")
	public static void collapseStatusBar(Context context) {
		try {
			// 获取状态栏管理器
			Object sbm = SystemServices.getStatusBarManager(context);
			// 获取状态栏类
			Class<?> clazz = sbm.getClass();
			Method method = null;
			// 不同版本获取方法不同
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				method = clazz.getMethod("collapse");
					method.invoke(sbm);
			} else {
				method = clazz.getMethod("collapsePanels");
					method.invoke(sbm);
			}

		} catch (Exception e) {
			logger.error(e);
		}
	}
}
