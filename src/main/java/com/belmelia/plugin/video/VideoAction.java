package com.belmelia.plugin.video;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.session.Session;
import com.dalrivo.framework.device.DeviceHolder;
import com.dalrivo.framework.device.camera.CameraController;
import com.dalrivo.framework.device.camera.ReleaseCallback;
import com.dalrivo.framework.device.camera.Source;
import com.dalrivo.framework.plugin.PluginServiceManager;
import com.dalrivo.framework.plugin.ServiceHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class VideoAction extends Action<VideoSetting> {
	
	private static Toast toast;
	
	public static final Action.ActionDescriptor<VideoAction, VideoSetting> DESCRIPTOR = new Action.AbstractActionDescriptor<VideoAction, VideoSetting>() {

		@Override
		public int getIcon() {
			return R.drawable.action_video_icon;
		}

		@Override
		public int getSelectedIcon() {
			return R.drawable.action_video_icon;
		}

		@Override
		public int getLabel() {
			return R.string.action_video_label;
		}

		@Override
		public int getDescription() {
			return R.string.action_video_description;
		}

		@Override
		public Class<? extends ActionRunner<?>> getRunnerClass() {
			return VideoActionRunner.class;
		}
	};
	
	
	private static final Pattern CAMERA_PATTERN = Pattern.compile("camera", Pattern.CASE_INSENSITIVE);

	public VideoAction(Session session, VideoSetting setting) {
		super(session, setting);
		
		if(android.os.Build.VERSION.INCREMENTAL.contains("Flyme_2.4.1") ){
			session.addFlags(2);
		}
		
	}

	@Override
	public void run() {
		
		final Context context = getContext();
		DeviceHolder<Camera> device = CameraController.getInstance().getHolder();
		
		if(device != null){
			Source releasable = device.getSource();
			if(releasable != null && !(releasable instanceof VideoService)){
				try{
					releasable.release(new ReleaseCallback(){
						@Override
						public void onReleased(int errno) {
							if(errno != 0){
								showCameraError(context);
							}else{
								openVideoService(context);
							}
						}
					});
				}catch(RuntimeException e){
					showCameraError(context);
				}
			}else{
				openVideoService(context);
			}
		}else{
			openVideoService(context);
		}
	}
	
	private void showCameraError(Context context){
		if (toast == null)
			toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		toast.setText(context.getString(R.string.action_video_toast_open_camare_error));
		toast.show();
	}
	
	private void openVideoService(final Context context) {
		if(isCameraRunning(context)){
			showCameraError(context);
			return;
		}	
		
		Intent origin = new Intent(context, VideoService.class);
		Intent service = new Intent(context, PluginServiceManager.class);
		service.putExtra("original", origin);
		context.bindService(service, new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				ComponentName cn = new ComponentName(context, VideoService.class);
				ServiceHolder<PluginServiceManager> binder = (ServiceHolder<PluginServiceManager>) service;
				PluginServiceManager psm = binder.getService();
				VideoService ps = (VideoService) psm.getPluginService(cn);
				if(ps != null){
					VideoHelper.sendAction("com.belmelia.plugin.video.stop.key.service", context);
				}else{
					if (!VideoHelper.isSdCardMounted()) {
						Toast.makeText(context, R.string.action_video_no_sdcard, Toast.LENGTH_SHORT).show();
					} else if (VideoHelper.getSdCardFreeSpace() < 20L) {
						Toast.makeText(context, R.string.action_video_sdcard_no_memory, Toast.LENGTH_SHORT).show();
					} else if (!VideoHelper.canStartRecording(context)) {
						Toast.makeText(context, R.string.action_video_toast_open_record_error, Toast.LENGTH_SHORT).show();
					} else {
						context.startService(new Intent(context, VideoService.class).putExtra("setting", getSetting()));
					}
				}
				context.unbindService(this);
			}
		}, Context.BIND_AUTO_CREATE);
	}
	
	private static boolean isCameraRunning(Context ctx){
		PackageManager pm = ctx.getPackageManager();		
		Set<String> activityNames = new HashSet<String>();
		ActivityManager am = SystemServices.getActivityManager(ctx);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
		if(activities != null){
			for(ResolveInfo ri : activities){
				activityNames.add(ri.activityInfo.name);
			}
		}
		intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		activities = pm.queryIntentActivities(intent, 0);
		if(activities != null){
			for(ResolveInfo ri : activities){
				activityNames.add(ri.activityInfo.name);
			}
		}
		intent.setAction(MediaStore.INTENT_ACTION_VIDEO_CAMERA);
		activities = pm.queryIntentActivities(intent, 0);
		if(activities != null){
			for(ResolveInfo ri : activities){
				activityNames.add(ri.activityInfo.name);
			}
		}
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if(tasks != null){				
			for(ActivityManager.RunningTaskInfo rti : tasks){
				String topActivity = rti.topActivity.getClassName();
				if(activityNames.contains(topActivity)){
					return true;
				}else{
					String name = topActivity.replace(rti.topActivity.getPackageName(), "");
					if(CAMERA_PATTERN.matcher(name).find()){
						return true;
					}
				}
			}
		}
		return false;
	}

}
