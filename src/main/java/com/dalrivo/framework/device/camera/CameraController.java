/*
 * Controls use of the single Android camera among sources; a source claims it with setSource,
 * opens it with open and gives it up with close. All three are synchronized on the one instance.
 * The shared Holder records the open Camera and the source that owns it, and each request reports
 * 0 or an error code through a DeviceCallback.
 */
package com.dalrivo.framework.device.camera;

import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.device.DeviceCallback;
import com.dalrivo.framework.device.DeviceHolder;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;

/**
 * The one camera of the process and the source holding it. A source may open, close or claim it
 * only while no other source holds it.
 */
@SuppressWarnings("deprecation")
public class CameraController {
	private static final Logger log = LoggerFactory.getLogger(CameraController.class);
	private static final CameraController instance = new CameraController();

	/**
	 * Nonzero results passed to DeviceCallback: the first when another source holds the camera,
	 * the second when Camera.open fails.
	 */
	private static final int ERROR_BUSY = 0xF0000003;
	private static final int ERROR_OPEN = 0xF0000004;

	private final Holder holder = new Holder();

	public static CameraController getInstance() {
		return instance;
	}

	public DeviceHolder<Camera> getHolder() {
		return holder;
	}

	/** Claims the camera for source (null gives it up); false while another source holds it. */
	public synchronized boolean setSource(Source source) {
		// Succeeds when nobody holds the camera, when source is null, or when source already holds
		// it; for example, while A holds it, setSource(B) is refused, while setSource(null) frees
		// it so B can then claim it.
		if (holder.source != null && source != null && holder.source != source)
			return false;
		holder.source = source;
		return true;
	}

	public synchronized void open(Source source, DeviceCallback<Camera> callback, int cameraId) {
		int code = 0;
		if (!setSource(source)) {
			code = ERROR_BUSY;
		} else if (holder.camera == null) {
			try {
				holder.camera = Camera.open(cameraId);
			} catch (RuntimeException e) {
				log.error(e);
				// Clears the claim made just above, so a failed open leaves the camera free.
				holder.source = null;
				code = ERROR_OPEN;
			}
		}
		// The callback runs while the controller's lock is held, so it must not wait on another
		// thread that calls into this controller.
		if (callback != null)
			callback.onResult(holder, code);
	}

	public synchronized void close(Source source, DeviceCallback<Camera> callback) {
		int code = 0;
		// A null source skips the owner check and closes whatever is open.
		if (holder.source != null && source != null && holder.source != source) {
			code = ERROR_BUSY;
		} else {
			if (holder.camera != null)
				holder.camera.release();
			holder.camera = null;
			holder.source = null;
		}
		if (callback != null)
			callback.onResult(holder, code);
	}

	/** Whether the device has a camera flash to light as a torch. */
	public static boolean isFlashSupported() {
		return SmartKey.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	/** Lights the flash as a torch and starts the preview it needs; false when it fails. */
	public static boolean enableTorch(Camera camera) {
		try {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
			camera.startPreview();
			return true;
		} catch (RuntimeException e) {
			log.error(e);
			return false;
		}
	}

	private static final class Holder implements DeviceHolder<Camera> {
		Camera camera;
		Source source;

		@Override
		public Camera get() {
			return camera;
		}

		@Override
		public int getState() {
			// State is 1 while a camera is open and 0 otherwise.
			return camera == null ? 0 : 1;
		}

		@Override
		public Source getSource() {
			return source;
		}
	}
}
