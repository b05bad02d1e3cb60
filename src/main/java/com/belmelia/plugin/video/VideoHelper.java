/*
 * Static helpers of the video plugin: broadcasts, opening dialogs through the application context,
 * checks before recording, and listing, deleting and sharing the .mp4 files of VIDEO_DIR.
 * VideoService records into VIDEO_DIR, and the explorer's video tab lists it with listVideoFiles.
 */
package com.belmelia.plugin.video;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * What the video plugin's action, service and screens share: broadcasts, opening its dialogs, the
 * checks before recording, and the videos on the storage.
 */
public final class VideoHelper {
	/** Where the videos are kept, ending with a separator. */
	public static final String VIDEO_DIR = Environment.getExternalStorageDirectory().getPath() + "/smartkey/video/";

	private VideoHelper() {
	}

	public static void sendAction(String action, Context context) {
		context.sendBroadcast(new Intent(action));
	}

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free space on the storage, in MB. */
	public static long getSdCardFreeSpace() {
		// Bytes divided by 1024*1024 and truncated: 5,000,000 bytes gives 4.
		return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024);
	}

	/** True when the device has a camera to record with. */
	@SuppressWarnings("deprecation")
	public static boolean canStartRecording(Context context) {
		// Only counts cameras; context is not used.
		return Camera.getNumberOfCameras() > 0;
	}

	/** The videos in dir, newest first. */
	public static List<File> listVideoFiles(String dir) {
		List<File> files = new ArrayList<File>();
		// listFiles returns null when dir doesn't exist or can't be read, giving an empty list.
		File[] found = new File(dir).listFiles();
		if (found != null) {
			for (File file : found) {
				if (file.getName().endsWith(".mp4"))
					files.add(file);
			}
		}
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// The sign of the difference replaces an int cast, which could overflow. Comparing
				// b against a sorts newest first. Files with equal times keep their listed order,
				// since Collections.sort is stable.
				long d = b.lastModified() - a.lastModified();
				return d > 0 ? 1 : d < 0 ? -1 : 0;
			}
		});
		return files;
	}

	public static boolean deleteVideo(String path) {
		return new File(path).delete();
	}

	/**
	 * Opens a plugin dialog in a task of its own, with bundle under the extra "bundle". It goes
	 * through the application, which shows dialogs in its pooled activities.
	 */
	public static void showDialog(Class<?> clazz, Bundle bundle, Context context) {
		Context app = context.getApplicationContext();
		Intent intent = new Intent(app, clazz);
		// NEW_TASK is required to start an activity from the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("bundle", bundle);
		app.startActivity(intent);
	}

	/** Offers the video called name to the apps that share videos. */
	public static void shareVideo(String name, Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("video/mp4");
		// name has no extension, so "clip" shares VIDEO_DIR + "clip.mp4".
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(VIDEO_DIR + name + ".mp4")));
		Intent chooser = Intent.createChooser(send, null);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
