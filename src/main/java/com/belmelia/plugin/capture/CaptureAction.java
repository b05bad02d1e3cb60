/*
 * Starts photo capture on the configured camera after checking storage, and coordinates use of the
 * shared camera through CameraController. run first stops if storage is unavailable or under 3 MB
 * is free. It then looks at the camera holder's current source. A capture owner already on the
 * same camera just starts capture. A capture owner on a different camera is asked to release, and
 * releaseCallback reopens the camera with this setting's id. With no owner, the camera is opened
 * unless the foreground task looks like a camera app. As a Source, release hands off to
 * CaptureCamera, and every failure is reported through one shared Toast.
 */
package com.belmelia.plugin.capture;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.widget.Toast;

import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.Action.AbstractActionDescriptor;
import com.dalrivo.framework.action.Action.ActionDescriptor;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.device.DeviceCallback;
import com.dalrivo.framework.device.DeviceHolder;
import com.dalrivo.framework.device.camera.CameraController;
import com.dalrivo.framework.device.camera.ReleaseCallback;
import com.dalrivo.framework.device.camera.Source;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.session.Session;

import java.util.List;

/**
 * Capture action, take photos using front or back camera.
 */
public class CaptureAction extends Action<CaptureSetting> implements
		Source {

	private static final Logger logger = LoggerFactory
			.getLogger(CaptureAction.class);
	/**
	 * Created lazily by the first run and shared by all instances; run creates it before it
	 * registers any callback that shows it.
	 */
	private static Toast toast = null;

	/**
	 * Descriptor instance
	 */
	public static final ActionDescriptor<CaptureAction, CaptureSetting> DESCRIPTOR = new AbstractActionDescriptor<CaptureAction, CaptureSetting>() {

		@Override
		public int getIcon() {
			return R.drawable.action_capture_icon;
		}

		@Override
		public int getSelectedIcon() {
			return R.drawable.action_capture_icon;
		}

		@Override
		public Class<? extends ActionRunner<?>> getRunnerClass() {
			return CaptureActionRunner.class;
		}

		@Override
		public int getLabel() {
			return R.string.action_capture_label;
		}

		@Override
		public int getDescription() {
			return R.string.action_capture_description;
		}
	};

	/**
	 * Runs after the previous owner gives up the camera: errno 0 opens the camera with this
	 * setting's id and starts capture once open also reports 0, while any non-zero code at either
	 * step shows the open-error toast.
	 */
	final ReleaseCallback releaseCallback = new ReleaseCallback() {
		@Override
		public void onReleased(int errno) {
			if (errno == 0) {
				CameraController.getInstance().open(CaptureAction.this,
						new DeviceCallback<Camera>() {
							@Override
							public void onResult(DeviceHolder<Camera> dev,
									int errno) {
								if (errno != 0) {
									toast.setText(R.string.action_capture_toast_open_camare_error);
									toast.show();
								} else {
									CaptureCamera.getInstance().startCapture(
											getSetting());
								}
							}
						}, getSetting().getCameraId());
			} else {
				
				toast.setText(R.string.action_capture_toast_open_camare_error);
				toast.show();
			}
		}
	};

	public CaptureAction(Session session, CaptureSetting setting) {
		super(session, setting);
		// On builds whose incremental version string contains this marker, session flag 2 is
		// added; other builds leave the session unchanged.
		if(Build.VERSION.INCREMENTAL.contains("Flyme_2.4.1")){
			session.addFlags(2);
		}
		
	}

	@Override
	public void run() {
		
		// Made with empty text once, then reused by calling setText before each show.
		if (toast == null) {
			toast = Toast.makeText(getContext(), "", Toast.LENGTH_LONG);
		}
		
		if (!CaptureUtils.isStorageAvailable()) {
			toast.setText(getContext().getText(R.string.action_capture_toast_no_storage));
			toast.show();
		} else {
			// The threshold is 3 * 1024 * 1024 = 3,145,728 bytes, so for example 2,000,000 bytes
			// free shows the not-enough-space toast and nothing is opened.
			long availableStorage = CaptureUtils.getAvailableStorage();
			// -1 means the available space could not be determined
			if (availableStorage == -1
					|| availableStorage < 3 * 1024 * 1024) {
				toast.setText(getContext().getText(R.string.action_capture_not_enough_space));
				toast.show();
			} else {
				CameraController cm = CameraController.getInstance();
				// The source is whoever currently owns the camera; null means the holder is free.
				Source token = cm.getHolder().getSource();
				// Stays -1 while CaptureCamera has no setting, so it differs from any non-negative
				// requested id and a capture owner is then asked to release.
				int currentCameraId = -1;
				if (CaptureCamera.getInstance().getCaptureSetting() != null) {
					currentCameraId = CaptureCamera.getInstance()
							.getCaptureSetting().getCameraId();
				}
				int newCameraId = getSetting().getCameraId();
				if (token != null) {
					// Only capture-owned holders are reused or released; any other owner makes
					// this action fail with a toast instead of taking the camera.
					if (token instanceof CaptureAction
							|| token instanceof CaptureCamera) {
						if (currentCameraId == newCameraId) {
							CaptureCamera.getInstance().startCapture(getSetting());
						} else if (currentCameraId != newCameraId) {
							try {
								// A RuntimeException here means the owner refused, as
								// CaptureAction.release does when tryRelease fails, and it is
								// reported as an open error.
								token.release(releaseCallback);
							} catch (RuntimeException e) {
								toast.setText(R.string.action_capture_toast_open_camare_error);
								toast.show();
							}
						}
					} else {
						toast.setText(R.string.action_capture_toast_open_camare_error);
						toast.show();
					}
				} else if (token == null) {
					// With no registered owner, a camera-like foreground activity is taken to mean
					// another app holds the camera, so opening is skipped.
					if (isCameraRunning()) {
						toast.setText(R.string.action_capture_toast_open_camare_error);
						toast.show();
					} else {
						cm.open(this, new DeviceCallback<Camera>() {
							@Override
							public void onResult(DeviceHolder<Camera> dev, int errno) {
								if (errno != 0) {
									toast.setText(R.string.action_capture_toast_open_camare_error);
									toast.show();
								} else {
									CaptureCamera.getInstance().startCapture(
											getSetting());
								}
							}
						}, getSetting().getCameraId());
					}
				}
			}
		}
	}

	@Override
	public void release(ReleaseCallback cb) throws RuntimeException {
		// tryRelease returning false means CaptureCamera could not let go; the exception is what
		// run catches around token.release.
		if (!CaptureCamera.getInstance().tryRelease(cb)) {
			throw new RuntimeException("CaptureAction is in use");
		}
	}
	
	
	private boolean isCameraRunning() {

		boolean isAppRunning = false;
		ActivityManager am = (ActivityManager) getContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested; a null or empty list counts as no camera app in front.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list == null || list.isEmpty()) {
			return false;
		}
		String topActivityName = list.get(0).topActivity.toString();
		if (isCameraActivity(topActivityName)) {
			isAppRunning = true;
		}
		return isAppRunning;
	}

	private boolean isCameraActivity(String topName) {
		// Case-sensitive substring test on the component string, so a name containing only
		// "CAMERA" does not match.
		if (topName.contains("camera") || topName.contains("Camera")) {
			return true;
		} else {
			return false;
		}
	}
}
