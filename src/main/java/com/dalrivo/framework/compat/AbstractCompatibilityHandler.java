/*
 * Base of the vendor handlers. It gives a zero score and the standard camera and screenshot
 * folders under external storage, and vendor subclasses may replace either.
 */
package com.dalrivo.framework.compat;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * A vendor's defaults. Each vendor handler reports 100 on its own devices; CompatibilityManager
 * keeps the one with the best score.
 */
public abstract class AbstractCompatibilityHandler {
	protected static final String SCREENSHOTS = File.separator + "Screenshots";
	protected static final String CAMERA = File.separator + "Camera";
	private static final String DCIM = File.separator + Environment.DIRECTORY_DCIM;

	private final Context context;

	public AbstractCompatibilityHandler(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Zero is the baseline: CompatibilityManager picks a vendor only when its score is strictly
	 * above the plain handler's.
	 */
	public int getCompatibility() {
		return 0;
	}

	public String getGalleryPath() {
		// Joins DCIM and Camera under the external storage root; for example, a root of /sdcard
		// gives /sdcard/DCIM/Camera.
		return Environment.getExternalStorageDirectory().getPath() + DCIM + CAMERA;
	}

	public String getScreenshotsPath() {
		return Environment.getExternalStorageDirectory().getPath() + DCIM + SCREENSHOTS;
	}
}
