/*
 * Handles screenshot notification intents that carry a file path and a non-empty media URI, either
 * sharing the image through a chooser or opening it in a viewer. A file that no longer exists
 * produces a toast and cancels the notification. Sharing is refused for files whose canonical path
 * lies inside the app's own data directory. Viewing broadcasts the myfileexplorer_receiver action,
 * then starts the explorer activity resolved by class name, falling back to CaptureUtils.openMedia
 * when that class is absent.
 */
package com.belmelia.plugin.capture;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;

import java.io.File;
import java.io.IOException;

/**
 * The receiver of screenshot notification.
 */
public class ScreenshotNotifyReceiver extends BroadcastReceiver {

	private static final Logger logger = LoggerFactory
			.getLogger(ScreenshotNotifyReceiver.class);

	@Override
	public void onReceive(Context ctx, Intent intent) {


		NotificationManager nm = SystemServices.getNotificationManager(ctx);
		CaptureUtils.init(ctx);
		// The path extra and a non-empty EXTRA_URI are both required; otherwise the intent is
		// ignored.
		if (intent.hasExtra("CANOCIAL_PATH")) {
			String extraMediaUri = intent.getStringExtra("EXTRA_URI");
			if (extraMediaUri != null && !extraMediaUri.equals("")) {
				String path = intent.getStringExtra("CANOCIAL_PATH");
				File file = new File(path);
				if (!file.exists()) {
					Toast.makeText(ctx, ctx.getString(R.string.action_capture_notification_deleted), Toast.LENGTH_LONG).show();
					nm.cancel(999);
				} else {
					boolean isShare = intent.getBooleanExtra(
							"EXTRA_CAPTURE_SHARE", false);
					if (isShare) {
						// Returns silently, leaving the notification posted, when the file
						// resolves into private storage.
						if (isInPrivateDataDir(ctx, file)) {
							return;
						}
						// NEW_TASK is needed because a receiver context has no activity task, and
						// CLEAR_TASK takes effect only together with it.
						int chooserFlags = Intent.FLAG_ACTIVITY_NO_HISTORY
								| Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK;
						try {
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/*");
							shareIntent.putExtra(Intent.EXTRA_TEXT, ctx.getString(ctx.getApplicationInfo().labelRes)
									+ ctx.getString(R.string.action_capture_notification_share_text));
							shareIntent.putExtra(Intent.EXTRA_STREAM,
									Uri.parse("file://" + file.getAbsolutePath()));
							ctx.startActivity(
									Intent.createChooser(shareIntent,
											ctx.getText(R.string.action_capture_notification_share))
											.setFlags(chooserFlags));

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Intent explorerIntent = new Intent("myfileexplorer_receiver");
	                    ctx.sendBroadcast(explorerIntent);
						Intent viewerIntent = new Intent();
						Uri media = Uri.parse(extraMediaUri);
						try {
							// Resolved by name at run time; if the class is not on the classpath,
							// the catch opens the media with CaptureUtils instead.
							Class<?> clazz = Class
									.forName("com.belmelia.plugin.myfileexplorer.MyFileExplorerActivity");
							viewerIntent.setClass(ctx, clazz);
							viewerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							viewerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							viewerIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							viewerIntent.putExtra("window_feature", 1);
							viewerIntent.putExtra("extra_media_type", "capture");
							viewerIntent.putExtra("EXTRA_URI", media);
							ctx.startActivity(viewerIntent);
						} catch (ClassNotFoundException e) {
							logger.error(e);
							CaptureUtils.openMedia(media, ctx);
						}
						// Cancelled on both the activity and fallback paths, but never on the
						// share path.
						nm.cancel(999);
					}
				}

			}
		}
	}

	private static boolean isInPrivateDataDir(Context ctx, File file) {
		try {
			String dataDir = new File(ctx.getApplicationInfo().dataDir)
					.getCanonicalPath();
			String target = file.getCanonicalPath();
			// Canonical paths resolve symlinks and ".." before comparing, and the appended
			// separator keeps a sibling such as /x/app2/f from matching data dir /x/app; an
			// IOException counts as private, so sharing is blocked.
			return target.equals(dataDir)
					|| target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			logger.error(e);
			return true;
		}
	}
}
