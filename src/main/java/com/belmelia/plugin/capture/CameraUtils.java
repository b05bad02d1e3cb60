/*
 * Static helpers for capture: device make and model, the rotation a JPEG needs, the snapping of
 * sensor readings to right angles, and the decode sample size for a target size. They keep no
 * state, so callers pass the previous rounded orientation back in for the hysteresis.
 */
package com.belmelia.plugin.capture;

import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.view.OrientationEventListener;

/**
 * Device names for the per-model camera quirks, and the orientation and sampling sums of a
 * capture.
 */
@SuppressWarnings("deprecation")
public class CameraUtils {
	/** How far past a 45 degree boundary the device must turn before the orientation changes. */
	private static final int ORIENTATION_HYSTERESIS = 5;

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * The rotation the JPEG needs for a device held at orientation degrees: the sensor's mount
	 * angle plus the orientation (minus it for the mirrored front camera); 0 while unknown.
	 */
	public static int getPictureRotation(int cameraId, int orientation) {
		if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
			return 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		// Example: a back camera mounted at 90 held at 90 gives 180. A front camera mounted at 270
		// held at 90 gives (270 - 90 + 360) % 360 = 180; the +360 keeps the result non-negative.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			return (info.orientation - orientation + 360) % 360;
		return (info.orientation + orientation) % 360;
	}

	/**
	 * Rounds a sensed orientation to 0, 90, 180 or 270, keeping the previous value until the device
	 * has turned clearly past the boundary.
	 */
	public static int roundOrientation(int orientation, int orientationHistory) {
		boolean change = true;
		if (orientationHistory != OrientationEventListener.ORIENTATION_UNKNOWN) {
			int dist = Math.abs(orientation - orientationHistory);
			dist = Math.min(dist, 360 - dist);
			// The switch needs 45 + 5 = 50 degrees of distance, measured the short way round the
			// circle. From 0, a reading of 40 or 320 keeps 0, while 310 switches: (310 + 45) / 90
			// * 90 = 270.
			change = dist >= 45 + ORIENTATION_HYSTERESIS;
		}
		// The % 360 folds readings from 315 up to 359 back to 0.
		return change ? ((orientation + 45) / 90 * 90) % 360 : orientationHistory;
	}

	/** The largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int halfHeight = options.outHeight / 2;
		int halfWidth = options.outWidth / 2;
		// Example: a 4000x3000 source and a 1000x750 request give halves of 2000x1500, so the size
		// grows 1, 2, 4 and stops there because 500 < 1000. The decode comes out at 1000x750.
		while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth)
			inSampleSize *= 2;
		return inSampleSize;
	}
}
