/*
 * Static helpers for the gallery's pictures: saveImage inserts a bitmap into the media store, and
 * shareImage writes it to a JPEG file and opens a share chooser. The availability check reads the
 * current external storage state on each call.
 */
package com.belmelia.plugin.meizitu.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the pictures of the gallery to the phone's pictures, and shares them.
 */
public final class ImageUtils {
	private static final Logger log = LoggerFactory.getLogger(ImageUtils.class);

	private ImageUtils() {
	}

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Adds the picture to the phone's pictures through the media store. Gives the new picture's URI,
	 * or null when it could not be stored.
	 */
	public static String saveImage(ContentResolver resolver, Bitmap bitmap, String title, String description) {
		return MediaStore.Images.Media.insertImage(resolver, bitmap, title, description);
	}

	/** Writes the picture to the app's external cache and offers it to the apps that share images. */
	public static void shareImage(Activity activity, Bitmap bitmap) {
		// A fixed file name means each share overwrites the previous shared image.
		File file = new File(activity.getExternalCacheDir(), "share.jpg");
		// When writing fails, nothing is offered and the user sees no chooser.
		if (write(bitmap, file)) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			// A null title leaves the chooser with its default heading.
			activity.startActivity(Intent.createChooser(intent, null));
		}
	}

	private static boolean write(Bitmap bitmap, File file) {
		// Creates the cache directory if it does not exist yet; an existing one is left as is.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// Quality 90 of 100. The result is compress's own success flag, so a bitmap that
				// cannot be encoded also returns false.
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				// Closed even when compress fails, so the file is never left open.
				out.close();
			}
		} catch (IOException e) {
			log.error(e);
			return false;
		}
	}
}
