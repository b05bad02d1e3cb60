package com.qihoo360.smartkey.action.capture;

import android.content.ContentResolver;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.qihoo360.smartkey.SmartKeyConfig;
import com.qihoo360.smartkey.SmartKeyImpl;
import com.dalrivo.framework.FrameworkApplication;
import com.dalrivo.framework.compat.CompatibilityManager;
import com.dalrivo.framework.resource.camera.CameraResourceManager;
import com.dalrivo.framework.resource.camera.ReleaseCallback;
import com.dalrivo.framework.resource.camera.ResourceHolder;
import common.log.LogFolder;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton that runs one capture per key press through UNINIT -> INITING -> INIT_OK ->
 * AFTER_TAKEN_KEEP_A_WHILE -> DESTORYING -> UNINIT. A 1x1 overlay SurfaceView supplies the preview
 * surface, and its surfaceChanged starts preview and the shot. Entering INITING, INIT_OK or
 * AFTER_TAKEN_KEEP_A_WHILE arms a handler timeout that destroys the camera if the state is not
 * left in time.
 */
public class CaptureCamera implements Camera.ErrorCallback,
		SurfaceHolder.Callback, ResourceHolder {

	/**
	 * Device lists are matched exactly, case-sensitively, against "manufacturer/model" built with
	 * String.format("%s/%s"). Listed devices get display orientation and preview started before
	 * the parameters are configured.
	 */
	private static final String[] SURFACE_FIRST_DEVICES = new String[] { "motorola/MT887" };

	private static final String[] LENOVO_DEVICES = new String[] { "LENOVO/LNV-Lenovo A600e" };

	/**
	 * On these devices the back camera skips autofocus before the shot.
	 */
	private static final String[] NO_FOCUS_CALLBACK_DEVICES = new String[] { "Meizu/M351" };

	private static final String[] SAMSUNG_DEVICES = new String[] {
			"samsung/GT-I9200", "samsung/GT-I9500" };

	private static CaptureCamera instance = null;
	Camera camera;
	/**
	 * Stays unknown until the orientation listener reports; setRotationParameters reads it.
	 */
	int orientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	private Toast toast = null;
	CaptureState state = CaptureState.UNINIT;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams = null;
	private CaptureOrientationListener orientationListener;
	private CaptureSetting captureSetting;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set by onKeyResponse; while true, tryReleaseAction declines to release the camera.
	 */
	boolean newClickEvent = false;
	int cameraId = -1;
	/**
	 * False when the only focus mode is fixed-type or the device is listed for the back camera;
	 * doTakePicture then shoots without autofocus.
	 */
	private boolean shouldCallAutoFocusCallback = true;
	/**
	 * Cleared right after takePicture so a late focus callback or delayed task cannot shoot twice
	 * for one request.
	 */
	boolean takePictureRequested = false;
	private android.hardware.Camera.Parameters cameraParameters;
	private int rotation;

	private AudioManager audioManager;
	private int savedVolume;
	/**
	 * Timeouts and the delayed shot both run on the main looper.
	 */
	private Handler handler = new CaptureHandler(this, Looper.getMainLooper());

	final PictureTakenCallback pictureTakenCallback = new PictureTakenCallback(
			this);
	private final AutoFocusListener autoFocusCallback = new AutoFocusListener(
			this);
	/**
	 * AutoFocusListener passes shutterCallback as the raw callback and rawCallback as the postview
	 * callback; pictureTakenCallback gets the JPEG.
	 */
	final PostviewPictureCallback rawCallback = new PostviewPictureCallback(this);
	final RawPictureCallback shutterCallback = new RawPictureCallback(
			this);

	/**
	 * Writes the JPEG rotation for the current device orientation and pushes the parameters. Needs
	 * cameraParameters loaded in surfaceChanged, and must run just before takePicture so the image
	 * matches how the phone is held.
	 */
	void setRotationParameters(int cameraId, String from) {
		logCamera("jdoe", "setRotationParameters from:" + from);
		logCamera("jdoe", "mOrientation:" + orientation);
		rotation = CameraUtils.getRotation(cameraId, orientation);
		cameraParameters.setRotation(rotation);
		camera.setParameters(cameraParameters);
	}

	/**
	 * Drops the timer armed on entering oldState (124 INITING, 125 INIT_OK, 126
	 * AFTER_TAKEN_KEEP_A_WHILE) so it cannot fire after the state is left.
	 */
	private void cancelStateTimeout(CaptureState oldState, CaptureState newState) {
		if (oldState == CaptureState.INITING)
			handler.removeMessages(124);
		if (oldState == CaptureState.INIT_OK)
			handler.removeMessages(125);
		if (oldState == CaptureState.AFTER_TAKEN_KEEP_A_WHILE)
			handler.removeMessages(126);
	}

	void logCamera(String tag, String message, Object... args) {
		String showMessage = "[CaptureCamera] " + message;
		LogFolder.log(tag, showMessage, args);
	}

	// Picks a 4:3 picture size: the largest one if the camera stays within the
	// pixel limit, otherwise the smallest one above it.
	private void pickPictureSize(List<Size> sizes, android.hardware.Camera.Parameters parameters) {
		// After sorting, the code treats the last entry as the largest. An empty list throws on
		// the next line.
		Collections.sort(sizes, new SizeComparator(this));
		logCamera("jdoe", "camera support max pixel width is "+sizes.get(sizes.size() - 1).width+" max pixel height "+sizes.get(sizes.size() - 1).height);
		
		// If no 4:3 size lies in the chosen range, the picture size stays at the camera default.
		if (sizes.get(sizes.size() - 1).width * sizes.get(sizes.size() - 1).height <= 2523136) {
			int i;
			for (i = sizes.size() - 1; i >= 0; i--) {
				// Exact double comparison: 640x480 gives 0.75 and matches, while 1280x720 gives
				// 0.5625 and does not.
				if ((double) sizes.get(i).height / (double) sizes.get(i).width == 0.75D) {
					logCamera("jdoe", " this is our fill width and height"
							+ sizes.get(i).width + " " + sizes.get(i).height);
					parameters.setPictureSize(sizes.get(i).width,
							sizes.get(i).height);
					break;
				}
			}
		} else {
			// Scans from the small end, so the first 4:3 size above the limit wins.
			for (int i = 0; i < sizes.size(); i++) {

				if (sizes.get(i).width * sizes.get(i).height > 2523136) {
					if ((double) sizes.get(i).height / (double) sizes.get(i).width == 0.75D) {
						logCamera(
								"jdoe",
								" this is our fill width and height"
										+ sizes.get(i).width + " "
										+ sizes.get(i).height);
						parameters.setPictureSize(sizes.get(i).width,
								sizes.get(i).height);
						break;
					}
				}
			}

		}
		
	}

	/**
	 * Allowed moves: UNINIT->INITING; INITING or AFTER_TAKEN_KEEP_A_WHILE->INIT_OK;
	 * INIT_OK->AFTER_TAKEN_KEEP_A_WHILE; any active state->DESTORYING. UNINIT is accepted from any
	 * other state. A same-state or disallowed move returns false with no side effects, and callers
	 * rely on that as a guard.
	 */
	boolean changeState(CaptureState newState) {
		if (state == newState) {
			return false;
		}
		switch (newState) {
		case INITING:
			if (state != CaptureState.UNINIT) {
				return false;
			}
			break;
		case INIT_OK:
			if (state != CaptureState.INITING && state != CaptureState.AFTER_TAKEN_KEEP_A_WHILE) {
				return false;
			}
			break;
		case AFTER_TAKEN_KEEP_A_WHILE:
			if (state != CaptureState.INIT_OK) {
				return false;
			}
			break;
		case DESTORYING:
			if (state != CaptureState.INITING && state != CaptureState.INIT_OK
					&& state != CaptureState.AFTER_TAKEN_KEEP_A_WHILE) {
				return false;
			}
			break;
		}
		// The old timer is cancelled before the switch and the new one armed after, so at most one
		// timeout is pending.
		cancelStateTimeout(state, newState);
		logCamera("jdoe", state.toString() + " ---> " + newState.toString());
		CaptureState oldState = state;
		state = newState;
		scheduleStateTimeout(oldState, state);
		return true;
	}

	public static CaptureCamera getInstance() {
		if (instance == null)
			instance = new CaptureCamera();
		return instance;
	}

	/**
	 * Limits are INITING 20 s, INIT_OK 5 s and AFTER_TAKEN_KEEP_A_WHILE 6 s; each expiry ends in
	 * destroyCamera.
	 */
	private void scheduleStateTimeout(CaptureState oldState, CaptureState newState) {
		if (newState == CaptureState.INITING)
			handler.sendEmptyMessageDelayed(124, 20000L);
		if (newState == CaptureState.INIT_OK)
			handler.sendEmptyMessageDelayed(125, 5000L);
		if (newState == CaptureState.AFTER_TAKEN_KEEP_A_WHILE)
			handler.sendEmptyMessageDelayed(126, 6000L);
	}

	/**
	 * Acts only from an active state. Otherwise it reports -1 to the callback at once, so the
	 * caller is not left waiting.
	 */
	void destroyCamera(ReleaseCallback callback) {
		if (!changeState(CaptureState.DESTORYING)) {
			if (callback != null) {
				callback.onReleased(-1);
			}
		} else {
			logCamera("jdoe", " removeAndDestoryCamera ");
			// Preview is stopped and the camera handed back before onDestroy clears the camera
			// reference.
			stopCameraPreview(callback);
			onDestroy();
		}
	}

	/**
	 * The caller's callback gets the release code through CameraResultCallback.
	 */
	private synchronized void stopCameraPreview(ReleaseCallback callback) {
		camera.setPreviewCallback(null);
		camera.stopPreview();
		CameraResourceManager.getInstance().release(
				this,
				new CameraResultCallback(this, callback));
	}

	/**
	 * Acquires the camera and adds the overlay view; preview and shot start later from
	 * surfaceChanged. Returns if no camera is available or the state is not UNINIT.
	 */
	private void initCamera() {
		camera = (Camera) CameraResourceManager.getInstance().acquire().get();
		if (camera == null || !changeState(CaptureState.INITING)) {
			return;
		}

		if (toast == null) {
			toast = Toast.makeText(SmartKeyImpl.getInstance().getApplicationContext(),
					"", Toast.LENGTH_LONG);
		}
		if (orientationListener == null) {
			orientationListener = new CaptureOrientationListener(  this, SmartKeyImpl
					.getInstance().getApplicationContext());
		}
		orientationListener.enable();

		// Saves and mutes stream 1 on this model; onDestroy restores the saved volume.
		if ("OPPO".equals(CameraUtils.getManufacturer())
				&& "X909".equals(CameraUtils.getModel())) {
			audioManager = (AudioManager) SmartKeyImpl.getInstance()
					.getApplicationContext().getSystemService("audio");
			savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
		}

		if (windowManager == null) {
			windowManager = (WindowManager) SmartKeyImpl.getInstance()
					.getApplicationContext().getSystemService("window");
		}
		// Built once and reused; a width and height of 1 keep the preview view to a single pixel.
		if (layoutParams == null) {
			layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 4980736, PixelFormat.TRANSLUCENT);
			layoutParams.format = PixelFormat.RGBA_8888;
			layoutParams.height = 1;
			layoutParams.width = 1;
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			layoutParams.format = PixelFormat.RGBA_8888;
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		}
		try {
			surfaceView = new SurfaceView(SmartKeyImpl.getInstance()
					.getApplicationContext());
			logCamera("jdoe",
					"SurfaceView(%s) is created...", surfaceView);
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
			surfaceView.setZOrderOnTop(true);
			windowManager.addView(surfaceView, layoutParams);
		} catch (Exception ex) {
			logCamera("jdoe", "initCamera got Exception: %s",
					LogFolder.getStackTraceString(ex));
			destroyCamera(null);
		}
	}

	/**
	 * Reuses the camera and surface kept after a shot instead of reinitialising. Reached from
	 * onKeyResponse only in AFTER_TAKEN_KEEP_A_WHILE.
	 */
	private void takePhotoAgain() {
		if (!changeState(CaptureState.INIT_OK)) {
			return;
		}
		try {
			// Preview is stopped before rebinding display and orientation, then restarted.
			camera.stopPreview();
			camera.setPreviewDisplay(surfaceHolder);
			setCameraDisplayOrientation(cameraId);
			camera.startPreview();
			logCamera("jdoe", "call continuous takePicture()...");
			takePictureRequested = true;
			takePictureWithDelay();
		} catch (Exception ex) {
			logCamera("jdoe",
					"takePhoto() got Exception: %s",
					LogFolder.getStackTraceString(ex));

			destroyCamera(null);
		}
	}

	/**
	 * With the delay setting on, the shot is posted 800 ms later through CaptureDelayTask.
	 */
	private void takePictureWithDelay() {
		if (SmartKeyConfig.isCaptureDelayOn()) {
			logCamera("jdoe", "---------have delay--------");

			handler.postDelayed(new CaptureDelayTask(this), 800L);
		} else {
			logCamera("jdoe", "=========no delay=========");
			doTakePicture();
		}
	}

	/**
	 * With focus on, autofocus runs first and AutoFocusListener shoots. takePicture runs only
	 * while takePictureRequested is set, and clearing it keeps one request to one picture.
	 */
	final void doTakePicture() {
		if (getCaptureSetting().getFocusSwitchOn() != 0 && shouldCallAutoFocusCallback) {
			camera.autoFocus(autoFocusCallback);
		} else if (takePictureRequested) {
			setRotationParameters(cameraId, "takePicture");
			camera.takePicture(null, null, pictureTakenCallback);
			takePictureRequested = false;
		}
	}


	/**
	 * Sets JPEG at quality 90, a 4:3 preview size, a 4:3 picture size, flash off where offered and
	 * continuous-picture focus where offered.
	 */
	private void configureParameters() {
		cameraParameters.setPictureFormat(ImageFormat.JPEG);
		cameraParameters.set("jpeg-quality", 90);
		List<Size> previewSizes = cameraParameters.getSupportedPreviewSizes();
		// Both branches pick the smallest 4:3 preview size, scanning from whichever end holds the
		// small sizes. With no 4:3 entry the preview size is left unchanged.
		if (previewSizes.get(0).width < previewSizes
				.get(previewSizes.size() - 1).width) {
			for (int i = 0; i < previewSizes.size(); i++) {
				if ((double) previewSizes.get(i).height
						/ (double) previewSizes.get(i).width == 0.75D) {
					logCamera("jdoe", " preview suit size width "
							+ previewSizes.get(i).width
							+ " height = "
							+ previewSizes.get(i).height);
					cameraParameters.setPreviewSize(
							previewSizes.get(i).width,
							previewSizes.get(i).height);
					break;
				}
			}
		} else {
			for (int i = previewSizes.size() - 1; i >= 0; i--) {
				if ((double) previewSizes.get(i).height
						/ (double) previewSizes.get(i).width == 0.75D) {
					logCamera("jdoe", " preview size width "
							+ previewSizes.get(i).width
							+ " height = "
							+ previewSizes.get(i).height);
					cameraParameters.setPreviewSize(
							previewSizes.get(i).width,
							previewSizes.get(i).height);
					break;
				}
			}
		}
		List<Size> supportedPictureSizes = cameraParameters.getSupportedPictureSizes();
		pickPictureSize(supportedPictureSizes, cameraParameters);
		logCamera("jdoe", "width = " + cameraParameters.getPictureSize().width
				+ " height = " + cameraParameters.getPictureSize().height);
		// Null when the camera reports no flash modes.
		List<String> supportedFlashModes = cameraParameters.getSupportedFlashModes();
		String flashModes[];
		if (supportedFlashModes != null) {
			flashModes = new String[supportedFlashModes.size()];
			supportedFlashModes.toArray(flashModes);
			logCamera("jdoe", "supportedFlashModes list = [%s]", Arrays.toString(flashModes));
			if (supportedFlashModes.contains("off")) {
				cameraParameters.setFlashMode("off");
			}
		}
		List<String> supportedFocusModes = cameraParameters
				.getSupportedFocusModes();
		// Stops at continuous-picture. Autofocus is switched off only when the single supported
		// mode is infinity, edof or fixed.
		Iterator<String> iterator = supportedFocusModes.iterator();
		while (iterator.hasNext()) {
			String focusMode = iterator.next();
			logCamera("jdoe", "supportedFocusModes() = " + focusMode);
			if (focusMode.equalsIgnoreCase("continuous-picture")) {
				cameraParameters.setFocusMode("continuous-picture");
				break;
			}
			if (supportedFocusModes.size() == 1
					&& (focusMode.equalsIgnoreCase("infinity") || focusMode
							.equalsIgnoreCase("edof")
					|| focusMode.equalsIgnoreCase("fixed"))) {
				shouldCallAutoFocusCallback = false;
			}
		}

		// Applies only to the back camera and overrides the user's focus switch.
		if (isNoFocusCallbackDevice() && this.cameraId == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
			shouldCallAutoFocusCallback = false;
		}
		logCamera("jdoe",
				"shouldCallAutoFocusCallback = " + shouldCallAutoFocusCallback);
		camera.setParameters(cameraParameters);
	}

	private static boolean isNoFocusCallbackDevice() {
		String device = String.format("%s/%s", CameraUtils.getManufacturer(),
				CameraUtils.getModel());
		return Arrays.asList(NO_FOCUS_CALLBACK_DEVICES).contains(device);
	}

	/**
	 * Vibrates 50 ms on one model and 200 ms elsewhere.
	 */
	final void vibrateOnShutter() {
		if (FrameworkApplication.isVibrateOn()) {
			logCamera("jdoe", "After call takePicture, vibrate time=%d", 200L);
			Vibrator vibrator = (Vibrator) SmartKeyImpl.getInstance()
					.getSystemService("vibrator");
			if ("Nexus 5".equals(CameraUtils.getModel()))
				vibrator.vibrate(50L);
			else
				vibrator.vibrate(200L);
		}
	}

	final String getGalleryPath() {
		return CompatibilityManager.getGalleryPath();
	}

	private boolean isSurfaceFirstDevice() {
		String device = String.format("%s/%s", CameraUtils.getManufacturer(),
				CameraUtils.getModel());
		return Arrays.asList(SURFACE_FIRST_DEVICES).contains(device);
	}

	/**
	 * Writes the JPEG to path, then registers it in MediaStore with title, .jpg display name,
	 * date, orientation, path and size. Returns null if either step fails; if only the insert
	 * fails, the file stays on disk.
	 */
	public Uri saveImage(ContentResolver contentResolver, String title,
			String path, long dateTaken, int orientation, byte[] jpegData) {
		Uri uri = null;
		logCamera("jdoe", " storage file path: " + path);

		logCamera("jdoe", " storage file orientation: " + orientation);
		java.io.OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(path);
			outputStream.write(jpegData);
		} catch (Exception exception) {
			logCamera("jdoe", "Failed to write image" + exception);
			return uri;
		} finally {
			try {
				outputStream.close();
			} catch (Exception ex1) {
			}
		}

		android.content.ContentValues values = new android.content.ContentValues(
				7);
		values.put("title", title);
		values.put("_display_name", title + ".jpg");
		values.put("datetaken",
				Long.valueOf(dateTaken));
		values.put("mime_type", "image/jpeg");

		values.put("orientation", Integer.valueOf(orientation));
		values.put("_data", path);
		values.put("_size", Integer.valueOf(jpegData.length));
		try {
			uri = contentResolver.insert(
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					values);
		} catch (Throwable e) {
			logCamera("jdoe", "Failed to write MediaStore" + e);
		}
		return uri;
	}

	public CaptureSetting getCaptureSetting() {
		return captureSetting;
	}

	/**
	 * Back camera, sensor 90, ROTATION_90: (90 - 90 + 360) % 360 = 0. Front camera, sensor 270,
	 * ROTATION_0: 270 % 360 = 270, then (360 - 270) % 360 = 90 to undo the mirror. Unknown
	 * rotations count as 0.
	 */
	public void setCameraDisplayOrientation(int cameraId) {
		int degrees = 0;
		int result = 0;
		android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);
		switch (windowManager.getDefaultDisplay().getRotation()) {

		default:
		case Surface.ROTATION_0:
			degrees = 0;
			break;

		case Surface.ROTATION_90:
			degrees = 90;
			break;

		case Surface.ROTATION_180:
			degrees = 180;
			break;

		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (cameraInfo.orientation + degrees) % 360;
			result = (360 - result) % 360;
		} else {
			result = (cameraInfo.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

	public void setCaptureSetting(CaptureSetting s) {
		this.captureSetting = s;
	}

	/**
	 * Releases only when idle after a shot with no new key press. Returns true if teardown
	 * started.
	 */
	public boolean tryReleaseAction(ReleaseCallback callback) {
		boolean released = false;
		logCamera("jdoe", "releaseDoingAction  newClickEvent:" + newClickEvent
				+ "; mState:" + state);
		if (!newClickEvent
				&& state == CaptureState.AFTER_TAKEN_KEEP_A_WHILE) {
			handler.removeMessages(125);
			handler.removeMessages(126);
			destroyCamera(callback);
			released = true;
		}
		return released;
	}

	/**
	 * Entry point per key press. Opens the camera from UNINIT or shoots again from
	 * AFTER_TAKEN_KEEP_A_WHILE; other states only log. Autofocus is requested only when the focus
	 * switch equals 1.
	 */
	public void onKeyResponse(CaptureSetting setting) {
		newClickEvent = true;
		setCaptureSetting(setting);
		cameraId = getCaptureSetting().getCameraId();
		// configureParameters, which runs the device checks, follows only from UNINIT; the kept
		// camera keeps their result.
		if (state == CaptureState.UNINIT) {
			shouldCallAutoFocusCallback = getCaptureSetting().getFocusSwitchOn() == 1;
		}
		logCamera("jdoe", "responseKey " + CameraUtils.getManufacturer() + " / " + CameraUtils.getModel());
		if (state == CaptureState.INITING) {
			logCamera("jdoe", " INIT state error return ");
		} else if (state == CaptureState.INIT_OK) {
			logCamera("jdoe", " PHOTO_READY state error return ");
			
		} else if (state == CaptureState.DESTORYING) {
			logCamera("jdoe", " DESTORYING state error return ");
		
		} else {
			if (state == CaptureState.AFTER_TAKEN_KEEP_A_WHILE) {
				takePhotoAgain();
			} else if (state == CaptureState.UNINIT) {
				initCamera();
			}
		}
	}

	/**
	 * Undoes initCamera: listener, volume, surface callback and overlay view. UNINIT is set on
	 * both paths, so a failure still leaves the object reusable.
	 */
	public void onDestroy() {
		logCamera("jdoe", "onDestroy");
		try {
			if (orientationListener != null) {
				logCamera("jdoe", " orientation is reset ");

				orientationListener.disable();
			}
			if ("OPPO".equals(CameraUtils.getManufacturer())
					&& "X909".equals(CameraUtils.getModel())) {
				logCamera("jdoe", "reset the volume");

				if (audioManager != null) {
					logCamera("jdoe", " autiomanager reset ");

					audioManager.setStreamVolume(1, savedVolume, 0);
				}
			}

			if (surfaceHolder != null)
				surfaceHolder.removeCallback(this);
			surfaceHolder = null;
			logCamera("jdoe", " mSurfaceHolder is reset");

			if (surfaceView != null) {
				logCamera("jdoe", " mSurfaceView(%s) is reset, isShown=%b",
						surfaceView, surfaceView.isShown());
				if (windowManager != null) {
					logCamera("jdoe", " sWindowManager is removeView");
					windowManager.removeView(surfaceView);
				}
				surfaceView = null;
			}
			camera = null;
			logCamera("jdoe", "mCamera = null");
			setCaptureSetting(null);
			logCamera("jdoe", "setCaptureSetting(null)");
			logCamera("jdoe", " onDestory over ");

			changeState(CaptureState.UNINIT);
		} catch (Exception ex) {
			logCamera("jdoe",
					"CaptureCameraView.onDestroy() got Exception: %s",
					LogFolder.getStackTraceString(ex));
			changeState(CaptureState.UNINIT);
		}
	}

	/**
	 * Any camera error tears the capture down.
	 */
	@Override
	public void onError(int error, Camera camera) {

		logCamera("jdoe", " onError "+error);
		handler.removeMessages(125);

		destroyCamera(null);

	}

	/**
	 * Throws while a capture is active, refusing to give up the camera. In UNINIT it returns
	 * without calling the callback.
	 */
	@Override
	public void release(ReleaseCallback callback) {
		logCamera("jdoe", "release");

		if (state != CaptureState.UNINIT) {
			throw new RuntimeException("CaptureAction is in use");
		}

	}

	/**
	 * Loads parameters, binds preview, marks a shot as requested and enters INIT_OK. Listed
	 * surface-first devices run orientation and preview before configuration.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		logCamera("jdoe",
				"CaptureCameraView.surfaceChanged(%s, %d, %d, %d)",
				holder == null ? "null" : holder.toString(), format, width, height);

		try {
			cameraParameters = camera.getParameters();
			surfaceHolder = holder;
			if (!isSurfaceFirstDevice()) {
				configureParameters();
				camera.setErrorCallback(this);
				camera.setPreviewDisplay(holder);
				setCameraDisplayOrientation(cameraId);
				camera.startPreview();

			} else {
				setCameraDisplayOrientation(cameraId);
				camera.setPreviewDisplay(holder);
				camera.startPreview();
				configureParameters();
				camera.setErrorCallback(this);
			}
			// Set before the state change so the first doTakePicture sees it.
			takePictureRequested = true;
			// Fails while already INIT_OK, so a repeated surfaceChanged does not start a second
			// shot.
			if (changeState(CaptureState.INIT_OK)) {
				logCamera("jdoe", "call takePicture()...");
				takePictureWithDelay();

			}
		} catch (Exception ex) {
			logCamera("jdoe", "CaptureCameraView.surfaceChanged() got Exception: %s", LogFolder.getStackTraceString(ex));
			destroyCamera(null);
			toast.setText(2131492919);
			toast.show();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		logCamera("jdoe", "CaptureCameraView.surfaceCreated()");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		logCamera("jdoe", "CaptureCameraView.surfaceDestroyed()");
		holder.removeCallback(this);
		try {
			logCamera("jdoe", "camera is release");

		} catch (Exception e) {
			logCamera("jdoe", "surfaceDestroyed "+e.getMessage());
		}

	}
}
