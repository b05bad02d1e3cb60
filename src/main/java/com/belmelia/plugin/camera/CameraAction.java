/*
 * Opens the device's built-in still camera when the gesture fires, after the framework releases
 * its own hold on the camera. The constructor resolves the system camera's package and activity
 * once and allows that package in the session. run() checks the top task, asks the shared
 * CameraController's current Source to release, and launches the camera only on a zero error code.
 * The release callback and launchCamera read the context field that run() sets, so they depend on
 * run() having started.
 */
package com.belmelia.plugin.camera;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.device.camera.CameraController;
import com.dalrivo.framework.device.camera.ReleaseCallback;
import com.dalrivo.framework.device.camera.Source;
import com.dalrivo.framework.session.Session;
import com.dalrivo.framework.util.LauncherUtils;

import java.util.List;

/**
 * StillCamera 触发
 */
public class CameraAction extends Action<CameraSetting> {

	public static final Action.ActionDescriptor<CameraAction, CameraSetting> DESCRIPTOR = new Action.AbstractActionDescriptor<CameraAction, CameraSetting>() {

		@Override
		public int getIcon() {
			return R.drawable.action_camera_icon;
		}

		@Override
		public int getSelectedIcon() {
			return R.drawable.action_camera_icon;
		}

		@Override
		public int getLabel() {
			return R.string.action_camera_label;
		}

		@Override
		public int getDescription() {
			return R.string.action_camera_description;
		}

		@Override
		public Class<? extends ActionRunner<?>> getRunnerClass() {
			return CameraActionRunner.class;
		}

	};

	private PackageManager packageManager = null;

	/**
	 * Stays null when no system app answers the still-camera intent; launchCamera then shows the
	 * in-use toast instead of starting anything.
	 */
	private String cameraPackage = null;

	private String cameraActivity = null;

	/**
	 * Set at the start of run() and read by the release callback, launchCamera and every toast
	 * call.
	 */
	private Context context = null;

	/**
	 * 构造函数
	 */
	public CameraAction(Session session, CameraSetting actionSetting) {
		super(session, actionSetting);
		// Must run before addAllowedPackages below, which reads cameraPackage.
		resolveCameraComponent();
		session.addFlags(7);
		session.addAllowedPackages(new String[] { cameraPackage });
	}

	@Override
	public void run() {
		context = getContext();
		String topActivity = getTopActivity();
		// ComponentName.toString gives text like ComponentInfo{pkg/cls}; a Camera or camera
		// anywhere in it counts as a camera already on screen, so only a toast is shown.
		if (topActivity != null
				&& (topActivity.contains("Camera") || topActivity
						.contains("camera"))) {
			showToast(context, context.getText(R.string.action_camera_toast_in_use));
		} else {
			ReleaseCallback rcb = new ReleaseCallback() {

				@Override
				public void onReleased(int errno) {
					// Zero means the holding source gave up the camera; any other code is reported
					// as in use.
					if (errno == 0) {
						launchCamera();
					} else {
						showToast(context, context.getText(R.string.action_camera_toast_in_use));
					}
				}
			};
			Source token = CameraController.getInstance()
					.getHolder().getSource();
			// With no source holding the camera, the callback is called directly with 0 so the
			// same launch path runs.
			if (token != null) {
				try {
					token.release(rcb);
				} catch (RuntimeException e) {
					// A RuntimeException from release becomes the in-use toast instead of escaping
					// run().
					showToast(context, context.getText(R.string.action_camera_toast_in_use));
				}
			} else {
				rcb.onReleased(0);
			}
		}
	}

	/**
	 * 获取系统 Camera Component
	 */
	private void resolveCameraComponent() {
		packageManager = getContext().getPackageManager();
		Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo.size() > 0) {
			for (final ResolveInfo resolve : resolveInfo) {
				// Only the first system app matching the intent is taken; non-system camera apps
				// are skipped, and with no system match both fields stay null.
				if ((resolve.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
					cameraPackage = resolve.activityInfo.packageName;
					cameraActivity = resolve.activityInfo.name;
					break;
				}
			}
		}
	}

	/**
	 * 获取栈顶 Activity 名称
	 */
	private String getTopActivity() {
		ActivityManager activityManager = (ActivityManager) getContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		// getRunningTasks(1) asks for at most the top task; a null or empty list gives null, which
		// run() treats as no camera on top.
		return (runningTaskInfos != null && !runningTaskInfos.isEmpty()) ? runningTaskInfos.get(0).topActivity
				.toString() : null;
	}

	/**
	 * 拉起 Camera
	 */
	private void launchCamera() {
		if (cameraPackage == null || cameraActivity == null) {
			showToast(context, context.getText(R.string.action_camera_toast_in_use));
			return;
		}

		// The camera is opened through a launcher entry of its package, not the resolved
		// still-image activity; with no entries nothing starts and no toast is shown.
		List<ResolveInfo> resolveInfos = LauncherUtils
				.getLauncherActivities(cameraPackage);
		int size = (resolveInfos == null) ? 0 : resolveInfos.size();
		if (size >= 1) {
			// One entry is used directly; with several, the first whose name mentions camera wins,
			// otherwise the first entry.
			if (size == 1) {
				startLauncher(cameraPackage,
						resolveInfos.get(0).activityInfo.name);
			} else {
				String cameraLauncher = findCameraLauncher(resolveInfos);
				if (cameraLauncher == null) {
					cameraLauncher = resolveInfos.get(0).activityInfo.name;
				}
				startLauncher(cameraPackage, cameraLauncher);
			}
		}
	}

	/**
	 * 启动程序
	 */
	private int startLauncher(String packageName, String className) {
		// Returns 0 if startActivity did not throw and -1 if any exception was caught.
		int ret = -1;
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// With NEW_TASK this brings back the app's existing task the way a home-screen launch
			// would.
			intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setComponent(new ComponentName(packageName, className));
			getContext().startActivity(intent);
			ret = 0;
		} catch (Exception ex) {
		}
		return ret;
	}

	/**
	 * find the camera launcher
	 */
	private String findCameraLauncher(List<ResolveInfo> resolveList) {
		for (final ResolveInfo res : resolveList) {
			final ActivityInfo activityInfo = res.activityInfo;
			// Removing the package from the class name means a package containing camera does not
			// match on its own: in package com.example.camera, com.example.camera.Main becomes
			// .Main and fails, while com.example.camera.CameraMain becomes .CameraMain and
			// matches.
			final String simpleName = activityInfo.name.replace(
					activityInfo.packageName, "");
			// Case-insensitive; the rest of the name may hold only word characters, dots and
			// dollar signs around camera.
			if (simpleName.matches("(?i)[\\w\\.\\$]*camera[\\w\\.\\$]*")) {
				return activityInfo.name;
			}
		}
		return null;
	}

	private void showToast(Context context, CharSequence content) {
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}

}
