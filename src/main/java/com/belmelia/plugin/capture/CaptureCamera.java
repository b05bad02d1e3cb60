package com.belmelia.plugin.capture;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dalrivo.ResourceUtils;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.compat.CompatibilityManager;
import com.dalrivo.framework.device.DeviceCallback;
import com.dalrivo.framework.device.DeviceHolder;
import com.dalrivo.framework.device.camera.CameraController;
import com.dalrivo.framework.device.camera.ReleaseCallback;
import com.dalrivo.framework.device.camera.Source;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class CaptureCamera implements Camera.ErrorCallback, SurfaceHolder.Callback, Source
{
	private static final String[] PREVIEW_FIRST_MODELS = new String[] {"motorola/MT887"};
	private static final String[] NO_AUTOFOCUS_MODELS = new String[] {"Meizu/M351"};
	private static CaptureCamera instance = null;
	private static Application app = null;
	private static Vibrator vibrator = null;
	private static final Logger LOG = LoggerFactory.getLogger(CaptureCamera.class);
	private OrientationListener orientationListener;
	private AudioManager audioManager;
	private int savedVolume;
	private Camera camera;
	private Camera.Parameters cameraParameters;
	private int orientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	private int rotation;
	private Toast toast = null;
	private State state = State.UNINIT;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams = null;
	private boolean capturing = false;
	private int cameraId = -1;
	private CaptureSetting captureSetting;
	private boolean autoFocusEnabled = true;
	private boolean pendingTakePicture = false;
	private boolean shouldDelayFocus = true;
	// Each state has a timeout message; when it fires the camera is closed.
	private Handler handler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case 124:
					closeWithCallback(null);
					break;
				case 125:
					closeWithCallback(null);
					break;
				case 126:
					closeWithCallback(null);
					break;
				default:
					break;
			}

			super.handleMessage(msg);
		}
	};
	private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback()
	{
		// Stops the preview, saves off the main thread, then keeps the camera open for 6 s so a
		// new startCapture can reuse it.
		public void onPictureTaken(byte[] data, Camera camera)
		{
			camera.setPreviewCallback(null);
			camera.stopPreview();

			SaveTask saveTask = new SaveTask();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				// From API 11 the default executor is serial; the pool lets a save run while an
				// earlier one is still writing.
				saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
			} else
			{
				saveTask.execute(data);
			}

			CaptureCamera.this.transitionTo(CaptureCamera.State.AFTER_TAKEN_KEEP_A_WHILE);
		}
	};
	private final AutoFocusHandler focusCallback = new AutoFocusHandler();
	private final PostviewCallback postviewCallback = new PostviewCallback();
	private final RawCallback rawCallback = new RawCallback();
	private final ScreenshotNotifyReceiver screenshotReceiver = new ScreenshotNotifyReceiver();

	/**
	 * Not synchronized; meant to be called on one thread. The receiver is registered only when the
	 * instance is first created.
	 */
	public static CaptureCamera getInstance() {
		if (instance == null) {
			instance = new CaptureCamera();
			app = SmartKey.getInstance();
			IntentFilter filter = new IntentFilter("com.belmelia.android.smartkey_screenshot");
			app.registerReceiver(instance.screenshotReceiver, filter);
			vibrator = SystemServices.getVibrator(app);
		}
		return instance;
	}

	public CaptureSetting getCaptureSetting()
	{
		return this.captureSetting;
	}

	public void setCaptureSetting(CaptureSetting captureSetting) {
		this.captureSetting = captureSetting;
	}

	/**
	 * Settings and cameraId are stored even when the call is ignored because a session is
	 * starting, previewing or closing. capturing stays true until the save finishes, which blocks
	 * tryRelease.
	 */
	public void startCapture(CaptureSetting shotSetting)
	{
		this.capturing = true;

		setCaptureSetting(shotSetting);

		this.cameraId = getCaptureSetting().getCameraId();
		this.autoFocusEnabled = (getCaptureSetting().getFocusSwitchOn() == 1);

		if ((this.state == State.INITING) || (this.state == State.INIT_OK) || (this.state == State.DESTORYING))
			return;
		// Reuses the camera that is still open after the last shot instead of reopening it.
		if (this.state == State.AFTER_TAKEN_KEEP_A_WHILE)
			startPreview();
		else if (this.state == State.UNINIT) {
			openCamera();

			showCaptureNotification();
		}
	}

	private void showCaptureNotification()
	{
		Context context = SmartKey.getInstance();
		NotificationManager notificationManager = SystemServices.getNotificationManager(context);

		// -999 is the in-progress notification id; onSaveResult cancels it too.
		notificationManager.cancel(-999);

		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setComponent(SmartKey.getLauncherComponent());
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		Notification notification = new Notification();
		notification.contentIntent = contentIntent;
		notification.icon = R.drawable.action_capture_notification_logo;
		String msg = context.getString(R.string.action_capture_notification_msg);
		notification.tickerText = msg;
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.action_capture_notification_msg);

		notification.when = System.currentTimeMillis();
		notification.contentView.setTextViewText(R.id.action_capture_notification_tv, msg);

		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(-999, notification);
	}

	/**
	 * Releases only an idle open session: AFTER_TAKEN_KEEP_A_WHILE with no save pending. Otherwise
	 * it returns false and cb is not called.
	 */
	public boolean tryRelease(ReleaseCallback cb)
	{
		boolean released = false;
		if ((!this.capturing) && (this.state == State.AFTER_TAKEN_KEEP_A_WHILE)) {
			this.handler.removeMessages(125);
			this.handler.removeMessages(126);
			closeWithCallback(cb);
			released = true;
		}
		return released;
	}

	@SuppressLint({"ShowToast"})
	private void openCamera()
	{
		this.camera = CameraController.getInstance().getHolder().get();

		// No device means nothing is set up and the state stays UNINIT.
		if (this.camera == null) {
			return;
		}
		if (transitionTo(State.INITING)) {
			if (this.toast == null) {
				this.toast = Toast.makeText(app, "", Toast.LENGTH_LONG);
			}

			if (this.orientationListener == null) {
				this.orientationListener = new OrientationListener(app);
			}
			this.orientationListener.enable();

			// This model's system stream volume is saved and muted here, and resetState restores it
			// under the same check.
			if (("OPPO".equals(CameraUtils.getManufacturer())) && ("X909".equals(CameraUtils.getModel())))
			{
				this.audioManager = SystemServices.getAudioManager(app);

				this.savedVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
				this.audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
			}
			if (this.windowManager == null) {
				this.windowManager = SystemServices.getWindowManager(app);
			}
			if (this.layoutParams == null) {
				// 1x1 overlay window that hosts the preview surface
				WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.TRANSLUCENT);

				windowParams.format = PixelFormat.RGBA_8888;
				windowParams.height = 1;
				windowParams.width = 1;

				windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				windowParams.format = PixelFormat.RGBA_8888;

				windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				windowParams.gravity = Gravity.TOP | Gravity.LEFT;

				this.layoutParams = windowParams;
			}

			try
			{
				// The preview needs a surface in a window; setup continues in surfaceChanged. If
				// adding the view fails, the session is closed.
				this.surfaceView = new SurfaceView(app);
				this.surfaceHolder = this.surfaceView.getHolder();
				this.surfaceHolder.addCallback(this);
				this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				this.surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

				this.surfaceView.setZOrderOnTop(true);
				this.windowManager.addView(this.surfaceView, this.layoutParams);
			}
			catch (Exception e)
			{
				LOG.error(e);
				closeWithCallback(null);
			}
		}
	}

	/**
	 * Reached only from AFTER_TAKEN_KEEP_A_WHILE; entering INIT_OK arms the 5 s timeout again.
	 */
	private void startPreview()
	{
		// Re-arms shooting for this capture, even while the last photo is still being saved.
		this.pendingTakePicture = true;
		if (transitionTo(State.INIT_OK))
			try
			{
				this.camera.stopPreview();
				this.camera.setPreviewDisplay(this.surfaceHolder);

				applyDisplayOrientation(this.cameraId);

				this.camera.startPreview();

				scheduleFocus();
			} catch (Exception e) {
				LOG.error(e);
				closeWithCallback(null);
			}
	}

	/**
	 * Maps display rotation 0..3 to 0/90/180/270 and combines it with the sensor mount angle.
	 * Example: back camera mounted at 90 with rotation 1 gives (90 - 90 + 360) % 360 = 0; with
	 * rotation 0 it gives 90. This relies on windowManager, which openCamera sets.
	 */
	public void applyDisplayOrientation(int cameraId)
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);

		int rotation = this.windowManager.getDefaultDisplay().getRotation();

		int degrees = 0;
		switch (rotation) {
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
		}

		int result = 0;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			// The front camera preview is mirrored, so the sum is reversed. Example: mount 270
			// with rotation 1 gives (270 + 90) % 360 = 0, then (360 - 0) % 360 = 0.
			result = (360 - result) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		try
		{
			this.camera.setDisplayOrientation(result);
		}
		catch (Exception e)
		{
		}
	}

	@SuppressLint({"DefaultLocale"})
	private void scheduleFocus()
	{
		boolean compatible = SmartKey.isCameraCompatibility();

		boolean delay = (compatible) && (this.shouldDelayFocus);

		if (delay) {
			this.handler.postDelayed(new Runnable() {
				public void run() {
					CaptureCamera.this.tryTakePicture();
				}
			}
			, 800L);
			this.shouldDelayFocus = false;
		} else {
			tryTakePicture();
		}
	}

	/**
	 * Allowed moves are UNINIT→INITING, INITING→INIT_OK, AFTER_TAKEN_KEEP_A_WHILE→INIT_OK,
	 * INIT_OK→AFTER_TAKEN_KEEP_A_WHILE, and INITING, INIT_OK or
	 * AFTER_TAKEN_KEEP_A_WHILE→DESTORYING. UNINIT has no guard, so any state may return to it. A
	 * move to the current state returns false and runs no hooks.
	 */
	private boolean transitionTo(State newState)
	{
		boolean changed = false;
		if (this.state != newState) {
			switch (newState) {
				case DESTORYING:
					if ((this.state != State.INITING) && (this.state != State.INIT_OK) && (this.state != State.AFTER_TAKEN_KEEP_A_WHILE)) {
						return changed;
					}
					break;
				case INITING:
					if (this.state != State.UNINIT) {
						return changed;
					}
					break;
				case INIT_OK:
					if ((this.state != State.INITING) && (this.state != State.AFTER_TAKEN_KEEP_A_WHILE)) {
						return changed;
					}
					break;
				case AFTER_TAKEN_KEEP_A_WHILE:
					if (this.state != State.INIT_OK) {
						return changed;
					}
					break;
			}

			// The leave hook runs before the state changes and the enter hook after, so the old
			// timeout is cancelled before the new one is armed.
			onLeaveState(this.state, newState);

			State oldState = this.state;
			this.state = newState;
			onEnterState(oldState, this.state);
			changed = true;
		}
		return changed;
	}

	private void onLeaveState(State oldState, State newState)
	{
		if (oldState == State.INITING) {
			this.handler.removeMessages(124);
		}
		if (oldState == State.INIT_OK) {
			this.handler.removeMessages(125);
		}
		if (oldState == State.AFTER_TAKEN_KEEP_A_WHILE)
			this.handler.removeMessages(126);
	}

	private void onEnterState(State oldState, State newState)
	{
		if (newState == State.INITING) {
			this.handler.sendEmptyMessageDelayed(124, 20000L);
		}
		if (newState == State.INIT_OK)
			this.handler.sendEmptyMessageDelayed(125, 5000L);
		if (newState == State.AFTER_TAKEN_KEEP_A_WHILE)
			this.handler.sendEmptyMessageDelayed(126, 6000L);
	}

	/**
	 * Shoots only while pendingTakePicture is set. surfaceChanged and startPreview set it, and every
	 * shot clears it, so each arm yields at most one picture. A RuntimeException is only logged,
	 * and the running state timeout then closes the camera.
	 */
	private void tryTakePicture()
	{
		try
		{
			if ((getCaptureSetting().getFocusSwitchOn() == 0) || (!this.autoFocusEnabled))
			{
				if (this.pendingTakePicture) {
					applyRotation(this.cameraId, "takePicture");
					this.camera.takePicture(null, null, this.pictureCallback);

					this.pendingTakePicture = false;
				}
			}
			else {
				this.camera.autoFocus(this.focusCallback);
			}
		}
		catch (RuntimeException e)
		{
			LOG.error(e.toString());
		}
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
	}

	/**
	 * On models in PREVIEW_FIRST_MODELS the preview is started before parameters are applied;
	 * other models get parameters first. pendingTakePicture must be set before the INIT_OK
	 * transition so that scheduleFocus actually shoots.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		try
		{
			this.cameraParameters = this.camera.getParameters();
			this.surfaceHolder = holder;

			if (isPreviewFirstModel()) {
				applyDisplayOrientation(this.cameraId);
				this.camera.setPreviewDisplay(holder);
				this.camera.startPreview();

				configureParameters();
				this.camera.setErrorCallback(this);
			} else {
				configureParameters();

				this.camera.setErrorCallback(this);
				this.camera.setPreviewDisplay(holder);
				applyDisplayOrientation(this.cameraId);
				this.camera.startPreview();
			}

			this.pendingTakePicture = true;

			if (transitionTo(State.INIT_OK))
				scheduleFocus();
		}
		catch (Exception e)
		{
			closeWithCallback(null);
			this.toast.setText(R.string.action_capture_toast_open_camare_error);
			this.toast.show();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		closeWithCallback(null);
	}

	public void onError(int error, Camera camera)
	{
		this.handler.removeMessages(125);
		closeWithCallback(null);
	}

	/**
	 * Whichever way the device orders its preview sizes, both loops pick the narrowest size with
	 * height/width exactly 0.75 (e.g. 640x480). If none matches, the preview size is left
	 * unchanged. An empty list throws, and surfaceChanged catches that and closes.
	 */
	private void configureParameters()
	{
		this.cameraParameters.setPictureFormat(ImageFormat.JPEG);
		this.cameraParameters.set("jpeg-quality", 90);

		List<Camera.Size> previewSupport = this.cameraParameters.getSupportedPreviewSizes();
		if (previewSupport.get(0).width < previewSupport.get(previewSupport.size() - 1).width) {
			for (int i = 0; i < previewSupport.size(); i++)
				if ((double) previewSupport.get(i).height / previewSupport.get(i).width == 0.75)
				{
					this.cameraParameters.setPreviewSize(previewSupport.get(i).width, previewSupport.get(i).height);
					break;
				}
		}
		else
		{
			for (int i = previewSupport.size() - 1; i >= 0; i--) {
				if ((double) previewSupport.get(i).height / previewSupport.get(i).width == 0.75)
				{
					this.cameraParameters.setPreviewSize(previewSupport.get(i).width, previewSupport.get(i).height);
					break;
				}
			}
		}
		List<Camera.Size> supported = this.cameraParameters.getSupportedPictureSizes();
		choosePictureSize(supported, this.cameraParameters);

		List<String> supportedFlash = this.cameraParameters.getSupportedFlashModes();
		if (supportedFlash != null) {
			if (supportedFlash.contains("off")) {
				this.cameraParameters.setFlashMode("off");
			}
		}

		List<String> supportedFocusModes = this.cameraParameters.getSupportedFocusModes();
		for (String focusMode : supportedFocusModes) {
			if (focusMode.equalsIgnoreCase("continuous-picture")) {
				this.cameraParameters.setFocusMode("continuous-picture");
				break;
			}
			// Autofocus is turned off only when the single supported mode cannot focus. Any list
			// containing continuous-picture selects it and stops.
			if ((supportedFocusModes.size() == 1) && ((focusMode.equalsIgnoreCase("infinity")) || (focusMode.equalsIgnoreCase("edof")) || (focusMode.equalsIgnoreCase("fixed")))) {
				this.autoFocusEnabled = false;
			}
		}
		if ((isNoAutoFocusModel()) && (this.cameraId == 0)) {
			this.autoFocusEnabled = false;
		}
		this.camera.setParameters(this.cameraParameters);
	}

	/**
	 * Sorts the list in place by width only. If the widest size is at or under 2523136 pixels, it
	 * takes the largest 4:3 size; otherwise it takes the smallest 4:3 size above that limit.
	 * Example: if the widest is 1600x1200 (1,920,000), 1600x1200 is chosen; if it is 3264x2448,
	 * 2048x1536 (3,145,728) is chosen. If no size matches, the picture size is left unchanged. An
	 * empty list throws.
	 */
	private void choosePictureSize(List<Camera.Size> support, Camera.Parameters parameters)
	{
		SizeComparator sizeComparator = new SizeComparator();
		Collections.sort(support, sizeComparator);
		int width = support.get(support.size() - 1).width;
		if (support.get(support.size() - 1).height * width <= 2523136)
		{
			// Largest 4:3 size when no size exceeds the pixel limit
			for (int i = support.size() - 1; i >= 0; i--)
				if ((double) support.get(i).height / support.get(i).width == 0.75) {
					parameters.setPictureSize(support.get(i).width, support.get(i).height);
					break;
				}
		}
		else
			// Otherwise the smallest 4:3 size above the pixel limit
			for (int i = 0; i < support.size(); i++) {
				int sizeWidth = support.get(i).width;
				if ((support.get(i).height * sizeWidth > 2523136) && 
					((double) support.get(i).height / support.get(i).width == 0.75)) {
					parameters.setPictureSize(support.get(i).width, support.get(i).height);
					break;
				}
			}
	}

	/**
	 * If DESTORYING cannot be entered (already UNINIT or DESTORYING), nothing is released and cb
	 * gets -1 immediately. Otherwise the device is released and the state ends in UNINIT.
	 */
	private void closeWithCallback(ReleaseCallback cb)
	{
		if (!transitionTo(State.DESTORYING)) {
			if (cb != null)
				cb.onReleased(-1);
		}
		else {
			releaseDevice(cb);
			resetState();
		}
	}

	/**
	 * cb receives the errno reported by CameraController. If release throws, cb is not called, but
	 * closeWithCallback still resets the state.
	 */
	private synchronized void releaseDevice(ReleaseCallback cb)
	{
		try
		{
			// The camera is held under the CaptureAction that opened it, so it is closed whoever holds it.
			CameraController.getInstance().close(null, new DeviceCallback<Camera>()
			{
				@Override
				public void onResult(DeviceHolder<Camera> dev, int errno)
				{
					if (cb != null)
						cb.onReleased(errno);
				}
			});
		}
		catch (RuntimeException e)
		{
			this.toast.setText(R.string.action_capture_toast_open_camare_error);
			this.toast.show();
			LOG.error(e.toString());
		}
	}

	/**
	 * Refuses with an exception in every state but UNINIT; when idle there is nothing to release.
	 */
	public void release(ReleaseCallback cb) throws RuntimeException
	{
		if (this.state != State.UNINIT) {
			throw new RuntimeException("CaptureAction is in use");
		}
	}

	/**
	 * The surface callback is removed before the view is removed, so surfaceDestroyed cannot call
	 * back into closeWithCallback during teardown. Any failure still ends in UNINIT.
	 */
	public void resetState()
	{
		try
		{
			if (this.orientationListener != null) {
				this.orientationListener.disable();
			}
			if ((("OPPO".equals(CameraUtils.getManufacturer())) && ("X909".equals(CameraUtils.getModel()))) &&
			  (this.audioManager != null)) {
				this.audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, this.savedVolume, 0);
			}
			if (this.surfaceHolder != null) {
				this.surfaceHolder.removeCallback(this);
			}

			this.surfaceHolder = null;
			if (this.surfaceView != null) {
				if (this.windowManager != null) {
					this.windowManager.removeView(this.surfaceView);
				}
				this.surfaceView = null;
			}

			this.camera = null;

			setCaptureSetting(null);

			transitionTo(State.UNINIT);
		}
		catch (Exception e) {
			this.toast.setText(R.string.action_capture_toast_open_camare_error);
			this.toast.show();

			transitionTo(State.UNINIT);
		}
		// Re-enables the one-time focus delay for the next session's first shot.
		this.shouldDelayFocus = true;
	}

	/**
	 * Returns null if the file cannot be written or the MediaStore insert throws.
	 */
	public Uri insertImage(ContentResolver resolver, String title, String path, long date, int orientation, byte[] jpeg)
	{
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			out.write(jpeg);
		}
		catch (Exception e)
		{
			return null;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception ee) {
			}
		}
		ContentValues values = new ContentValues(7);
		values.put("title", title);
		values.put("_display_name", title + ".jpg");
		values.put("datetaken", Long.valueOf(date));
		values.put("mime_type", "image/jpeg");
		values.put("orientation", Integer.valueOf(orientation));
		values.put("_data", path);
		values.put("_size", Integer.valueOf(jpeg.length));

		Uri url = null;
		try {
			url = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		catch (Throwable e) {
		}
		return url;
	}

	private static boolean isNoAutoFocusModel() {
		String manuAndModel = String.format("%s/%s", CameraUtils.getManufacturer(), CameraUtils.getModel());
		return Arrays.asList(NO_AUTOFOCUS_MODELS).contains(manuAndModel);
	}

	private void vibrateShutter() {
		if (SmartKey.isVibratorSwitchOn()) {
			// Wait 0 ms, then two 50 ms pulses with 200 ms gaps; -1 means no repeat.
			long[] pattern = { 0L, 50L, 200L, 50L, 200L };
			vibrator.vibrate(pattern, -1);
		}
	}

	/**
	 * Rotation comes from the last sensed device orientation and must be set before takePicture so
	 * the JPEG carries it.
	 */
	private void applyRotation(int cameraId, String from) {
		this.rotation = CameraUtils.getPictureRotation(cameraId, this.orientation);
		this.cameraParameters.setRotation(this.rotation);
		this.camera.setParameters(this.cameraParameters);
	}

	private String getSavePath() {
		return CompatibilityManager.getGalleryPath();
	}

	private boolean isPreviewFirstModel() {
		boolean ret = false;
		String manuAndModel = String.format("%s/%s", CameraUtils.getManufacturer(), CameraUtils.getModel());
		List<String> names = Arrays.asList(PREVIEW_FIRST_MODELS);
		if (names.contains(manuAndModel)) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Compares width only, so sizes of equal width compare equal.
	 */
	private static final class SizeComparator
	implements Comparator<Camera.Size>
	{
		public int compare(Camera.Size lhs, Camera.Size rhs)
		{
			return compareSizes(lhs, rhs);
		}

		public int compareSizes(Camera.Size lhs, Camera.Size rhs)
		{
			return lhs.width == rhs.width ? 0 : lhs.width > rhs.width ? 1 : -1;
		}
	}

	private final class AutoFocusHandler
	implements Camera.AutoFocusCallback
	{
		private AutoFocusHandler()
		{
		}

		/**
		 * Takes the picture whether or not focusing succeeded.
		 */
		public void onAutoFocus(boolean focused, Camera camera) {
			if (CaptureCamera.this.pendingTakePicture) {
				CaptureCamera.this.applyRotation(CaptureCamera.this.cameraId, "onAutoFocus");
				camera.takePicture(null, CaptureCamera.this.rawCallback, CaptureCamera.this.postviewCallback, CaptureCamera.this.pictureCallback);
				CaptureCamera.this.pendingTakePicture = false;
			}
		}
	}

	private final class PostviewCallback
	implements Camera.PictureCallback
	{
		public void onPictureTaken(byte[] data, Camera camera)
		{
		}
	}

	private final class RawCallback
	implements Camera.PictureCallback
	{
		private RawCallback()
		{
		}

		public void onPictureTaken(byte[] rawData, Camera camera)
		{
		}
	}

	private class OrientationListener extends OrientationEventListener
	{
		public OrientationListener(Context context)
		{
			super(context);
		}

		public void onOrientationChanged(int orientation) {
			CaptureCamera.LOG.debug("Orientation changed : %d\n", orientation);
			// While the orientation is unknown, the last known orientation is kept.
			if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
				CaptureCamera.this.orientation = CameraUtils.roundOrientation(orientation, CaptureCamera.this.orientation);
				CaptureCamera.LOG.debug("Corrected orientation : %d\n", CaptureCamera.this.orientation);
			}
		}
	}

	private static enum State
	{
		UNINIT, INITING, INIT_OK, AFTER_TAKEN_KEEP_A_WHILE, DESTORYING;
	}

	private class SaveTask extends AsyncTask<byte[], Void, Boolean>
	{
		File savedFile;
		Uri savedUri;
		boolean saved = false;

		private SaveTask() {
		}

		protected Boolean doInBackground(byte[]... jpegs) {
			return savePicture(jpegs);
		}

		protected void onPostExecute(Boolean result)
		{
			onSaveResult(result);
		}

		/**
		 * Runs on a worker thread. The random suffix (0..999999, not zero-padded) separates shots
		 * taken in the same second.
		 */
		protected Boolean savePicture(byte[]... jpegs) {
			vibrateShutter();
			File pictureFileDir = new File(getSavePath());
			if ((!pictureFileDir.exists()) && 
			  (!pictureFileDir.mkdirs())) {
				;
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss",
					Locale.US);
			String date = dateFormat.format(new Date());

			Random random = new Random();
			String fileNamePrefix = CaptureCamera.app.getString(ResourceUtils.getStringId("camera_capture_file_prefix"));
			String photoFile = fileNamePrefix + date + random.nextInt(1000000) + ".jpg";
			this.savedFile = new File(pictureFileDir, photoFile);
			try
			{
				FileOutputStream fos = new FileOutputStream(this.savedFile);
				fos.write(jpegs[0]);
				fos.flush();
				fos.close();
				this.saved = true;

				this.savedUri = CaptureCamera.this.insertImage(CaptureCamera.app.getContentResolver(), photoFile, this.savedFile.getAbsolutePath(), System.currentTimeMillis(), ExifUtils.getOrientation(jpegs[0]), jpegs[0]);

				CaptureCamera.app.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", this.savedUri));
				CaptureCamera.app.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", this.savedUri));
				CaptureCamera.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + this.savedFile.getAbsolutePath())));
			}
			catch (Exception e1) {
				this.saved = false;
			}
			// Drops the JPEG bytes so the array is not held by the task.
			jpegs[0] = null;
			return this.saved;
		}

		/**
		 * Runs on the main thread and clears capturing so tryRelease can close the camera.
		 */
		protected void onSaveResult(Boolean result) {
			CaptureCamera.this.capturing = false;

			if (result.booleanValue()) {
				try {
					Context context = SmartKey.getInstance();

					RemoteViews convertView = new RemoteViews(context.getPackageName(), R.layout.action_capture_notification);

					String canonicalPath = this.savedFile.getCanonicalPath();
					// Without a media store entry the notification still opens the file itself.
					String mediaUri = (this.savedUri != null ? this.savedUri : Uri.fromFile(this.savedFile)).toString();

					Intent shareIntent = new Intent("com.belmelia.android.smartkey_screenshot");
					shareIntent.putExtra("EXTRA_CAPTURE_SHARE", true);
					shareIntent.putExtra("CANOCIAL_PATH", canonicalPath);
					shareIntent.putExtra("EXTRA_URI", mediaUri);
					// Distinct request codes keep the share and view intents as separate
					// PendingIntents, since they differ only in extras.
					PendingIntent sharePend = PendingIntent.getBroadcast(context, RequestCodeGenerator.next(), shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					Intent viewIntent = new Intent("com.belmelia.android.smartkey_screenshot");
					viewIntent.putExtra("EXTRA_CAPTURE_SHARE", false);
					viewIntent.putExtra("CANOCIAL_PATH", canonicalPath);
					viewIntent.putExtra("EXTRA_URI", mediaUri);
					PendingIntent viewPend = PendingIntent.getBroadcast(context, RequestCodeGenerator.next(), viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					Bitmap bmp = loadThumbnail(this.savedFile.getAbsolutePath());
					if (bmp != null) {
						convertView.setImageViewBitmap(R.id.capture_notification_iv, bmp);
					}

					convertView.setOnClickPendingIntent(R.id.capture_notification_iv_share, sharePend);
					convertView.setOnClickPendingIntent(R.id.capture_notification_rly, viewPend);

					NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
					builder.setContent(convertView).setSmallIcon(R.drawable.capture_notification_icon);
					builder.setAutoCancel(true);
					builder.setWhen(System.currentTimeMillis());
					builder.setTicker(CaptureCamera.app.getText(R.string.action_capture_notification_ticker));

					NotificationManager notificationManager = SystemServices.getNotificationManager(context);

					// Removes the in-progress notice and any earlier result before posting the new
					// one.
					notificationManager.cancel(-999);
					notificationManager.cancel(999);
					notificationManager.notify(999, builder.build());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(CaptureCamera.app.getApplicationContext(), R.string.action_capture_toast_save_photo_fail, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * EXIF orientation 6, 3 and 8 become 90, 180 and 270 degrees; all others give 0. Any
		 * failure returns null, and the notification is then shown without an image.
		 */
		private Bitmap loadThumbnail(String path) {
			Bitmap ret = null;
			try {
				ExifInterface exif = new ExifInterface(path);
				int degree = 0;
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				switch (orientation)
				{
				case ExifInterface.ORIENTATION_ROTATE_270: 
					degree = 270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180: 
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90: 
					degree = 90;
				}

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);

				options.inSampleSize = CameraUtils.calculateInSampleSize(options, 90, 90);

				options.inJustDecodeBounds = false;
				ret = BitmapFactory.decodeFile(path, options);
				if (ret != null) {
					Matrix matrix = new Matrix();
					matrix.postRotate(degree);
					Bitmap newBmp = Bitmap.createBitmap(ret, 0, 0, 90, 90, matrix, true);
					if (!ret.isRecycled()) {
						ret.recycle();
					}
					ret = newBmp;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				ret = null;
			}
			return ret;
		}
	}
}
