/*
 * Static helpers called before and after a capture: whether external storage is writable, how many
 * bytes it has free, and opening an image in a viewer. Nothing is cached between calls, so each
 * call reads the current state.
 */
package com.belmelia.plugin.capture;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;

/**
 * Storage checks made before a capture, and the plain image viewer the screenshot notification
 * falls back on.
 */
public class CaptureUtils {
	private static final Logger log = LoggerFactory.getLogger(CaptureUtils.class);

	/** Nothing to prepare: the receiver's calls take their context as an argument. */
	public static void init(Context ctx) {
	}

	/** True while external storage is mounted for writing. */
	public static boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free bytes on external storage, or -1 when they cannot be read. */
	@SuppressWarnings("deprecation")
	public static long getAvailableStorage() {
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// The block count is widened to long before multiplying, because 2,000,000 blocks of
			// 4096 bytes is about 8.2e9, past the int range.
			return (long) stat.getAvailableBlocks() * stat.getBlockSize();
		} catch (Exception e) {
			log.error(e);
			// Any failure, such as unmounted storage, yields -1, so callers must treat a negative
			// result as unknown rather than as full storage.
			return -1;
		}
	}

	/** Shows the image in whichever app views images. */
	public static void openMedia(Uri media, Context ctx) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(media, "image/*");
		// Required because ctx may be a receiver or service context with no activity task of its
		// own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
}
