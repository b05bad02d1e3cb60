/*
 * Static helpers of the record plugin: broadcasting actions, opening dialogs through the
 * application context, checking the storage and microphone before a recording, and listing,
 * deleting and sharing the .amr files of RecordStorage.RECORD_DIR. All state lives on the storage
 * and in the system services. prepareRecording must run before a RecordStorage is started, so that
 * its directory exists.
 */
package com.belmelia.plugin.record;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.dalrivo.framework.SystemServices;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * What the record plugin's service and screens share: broadcasts among them, opening its dialogs,
 * the checks before recording, and the recordings on the storage.
 */
public final class Navigator {
	private Navigator() {
	}

	public static void sendAction(String action, Context context) {
		context.sendBroadcast(new Intent(action));
	}

	/** Broadcasts action with bundle under the extra "bundle". */
	public static void sendBroadcastWithExtras(String action, Context context, Bundle bundle) {
		context.sendBroadcast(new Intent(action).putExtra("bundle", bundle));
	}

	/**
	 * Opens a plugin dialog in a task of its own, with bundle under the extra "bundle". It goes
	 * through the application, which shows dialogs in its pooled activities.
	 */
	public static void startActivityWithExtras(Class<?> clazz, Bundle bundle, Context context) {
		// The application context lets the dialog open from a service too. NEW_TASK is required to
		// start an activity from outside an activity.
		Context app = context.getApplicationContext();
		Intent intent = new Intent(app, clazz);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("bundle", bundle);
		app.startActivity(intent);
	}

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free space on the storage, in MB. */
	public static long getAvailableStorage() {
		// Bytes divided by 1024*1024 and truncated: 1,572,864 bytes free gives 1.
		return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024);
	}

	public static boolean isMicrophoneAvailable(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
	}

	/** Makes the directory the recording goes to. */
	public static void prepareRecording(Context context) {
		// mkdirs also creates missing parents. Its result is ignored, so an existing directory is
		// fine.
		new File(RecordStorage.RECORD_DIR).mkdirs();
	}

	/** Seconds as hh:mm:ss. */
	public static String formatTime(int seconds) {
		// 3725 seconds gives 3725/3600=1, 3725/60%60=2 and 3725%60=5, so 01:02:05. Hours do not
		// wrap at 24.
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** Takes the recording's notification away. */
	public static void stopRecordingNotification(Context context) {
		// cancelAll removes every notification this app shows, not only the recording's.
		SystemServices.getNotificationManager(context).cancelAll();
	}

	/** The recordings in dir, newest (the one still recording, if any) first. */
	public static List<File> listRecordFiles(String dir) {
		List<File> files = new ArrayList<File>();
		// listFiles returns null when dir is missing or unreadable, which leaves the list empty.
		File[] found = new File(dir).listFiles();
		if (found != null) {
			for (File file : found) {
				if (file.getName().endsWith(".amr"))
					files.add(file);
			}
		}
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// The long difference is turned into a sign rather than cast to int, which could
				// overflow. Comparing b against a puts the newest first.
				long d = b.lastModified() - a.lastModified();
				return d > 0 ? 1 : d < 0 ? -1 : 0;
			}
		});
		return files;
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/** Offers the recording called name to the apps that share audio. */
	public static void shareFile(String name, Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("audio/amr");
		// name has no extension, so this is the same file a RecordStorage made with that name
		// writes to.
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(RecordStorage.RECORD_DIR + name + ".amr")));
		Intent chooser = Intent.createChooser(send, null);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
