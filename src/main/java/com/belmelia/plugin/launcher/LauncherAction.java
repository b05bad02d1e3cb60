/*
 * Turns a stored setting that names a package, and optionally an activity class, into an app
 * launch. The descriptor builds the display label and icon from the PackageManager, preferring the
 * named activity and falling back to the application. The constructor registers the package with
 * the session. run collapses the status bar and then either starts the exact component or resolves
 * the package's first launcher activity. When the target is a camera app, the framework's held
 * camera source is released first. The launch is refused with a toast if a camera-named component
 * already tops the most recent task.
 */
package com.belmelia.plugin.launcher;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.action.Action.ActionDescriptor;
import com.dalrivo.framework.session.Session;
import com.dalrivo.framework.device.DeviceHolder;
import com.dalrivo.framework.device.camera.CameraController;
import com.dalrivo.framework.device.camera.ReleaseCallback;
import com.dalrivo.framework.device.camera.Source;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LauncherAction extends Action<LauncherSetting> {

    /**
     * The setting-based label and icon overrides cast the generic setting to LauncherSetting and
     * delegate to getLabel and getIcon below, so a setting of any other type throws
     * ClassCastException.
     */
    public static final ActionDescriptor<LauncherAction, LauncherSetting> DESCRIPTOR = new AbstractActionDescriptor() {

        @Override
        public String getActionLabel(ActionSetting actionSetting){
            return getLabel((LauncherSetting)actionSetting);
        }

        @Override
        public Drawable getActionIcon(ActionSetting actionSetting){
            return getIcon((LauncherSetting)actionSetting);
        }

        @Override
        public int getIcon() {
            return R.drawable.action_launcher_icon;
        }

        @Override
        public int getSelectedIcon() {
            return R.drawable.action_launcher_icon;
        }

        @Override
        public int getLabel() {
            return R.string.action_launcher_label;
        }

        // Returns null when packageName is empty or not installed. With a className, it returns
        // the label of the first activity resolved for that explicit component, otherwise the
        // application label.
        public String getLabel(LauncherSetting actionSetting){
        	// A null setting gets the descriptor's generic label instead of an app-specific one.
        	if (actionSetting == null) {
                return super.getActionLabel(actionSetting);
            }

            String appLabel = null; 
            String activityLabel = null;
            String className = actionSetting.getClassName();
            String packageName = actionSetting.getPackageName();
            PackageManager pm = context.getPackageManager();
            if(!TextUtils.isEmpty(packageName)){
	            try {
	            	// Probing installation first makes an uninstalled package yield null rather
	            	// than throwing from the lookups below.
	            	pm.getApplicationInfo(packageName, 0);
	            } catch (PackageManager.NameNotFoundException e) {
	            return appLabel;
	    	    }
	            if(TextUtils.isEmpty(className))
	            {
	            	try {
	            		ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
	            		appLabel = String.valueOf(pm.getApplicationLabel(appInfo));
	            		} catch (PackageManager.NameNotFoundException e1) {   } 
	            }
	            else
	            {	
	            	Intent intent = new Intent();
	            	intent.setClassName(packageName, className);
	            	// An explicit component intent resolves at most to that activity. An empty
	            	// list means the class was not found in the package, so the application label
	            	// is used instead, e.g. an installed package with a mistyped class still shows
	            	// its app name.
	            	List<ResolveInfo> rInfoList = pm.queryIntentActivities(intent, 0);
	            	if (rInfoList != null && !rInfoList.isEmpty()) {
	            	  ActivityInfo activityInfo = rInfoList.get(0).activityInfo;
	            	  activityLabel = String.valueOf(activityInfo.loadLabel(pm));
	                  appLabel = activityLabel;
	         		}
	            	else
	            	{
	            		try {
	            		ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
	            		appLabel = String.valueOf(pm.getApplicationLabel(appInfo));
	            		} catch (PackageManager.NameNotFoundException e1) {   } 
	            	}                 
	            }
            }
        	// Callers must accept null here, which covers an empty packageName and an uninstalled
        	// package.
        	return appLabel;
        }
        
        // Follows the same resolution order as getLabel, but returns null rather than a generic
        // icon for a null setting, an empty package or an uninstalled package.
        public Drawable getIcon(LauncherSetting actionSetting){
        	if (actionSetting == null) {
        		return null;
            }
        	Drawable appIcon = null;

            String className = actionSetting.getClassName();
            String packageName = actionSetting.getPackageName();
            PackageManager pm = context.getPackageManager();
            if(!TextUtils.isEmpty(packageName)){
	            try {
	            	pm.getApplicationInfo(packageName, 0);
	            } catch (PackageManager.NameNotFoundException e) {
	            return appIcon;
	    	    }
	            if(TextUtils.isEmpty(className))
	            {
	            	try {
	            		appIcon = pm.getApplicationIcon(packageName);
	            		} catch (PackageManager.NameNotFoundException e) {}
	            }
	            else
	            {	
	            	Intent intent = new Intent();
	            	intent.setClassName(packageName, className);
	            	List<ResolveInfo> rInfoList = pm.queryIntentActivities(intent, 0);
	            	if (rInfoList != null && !rInfoList.isEmpty()) {
	            	  ActivityInfo activityInfo = rInfoList.get(0).activityInfo;
	            	  appIcon = activityInfo.loadIcon(pm);
	         		}
	            	else
	            	{
	            		try{
	            		appIcon = pm.getApplicationIcon(packageName);
	            		}catch (PackageManager.NameNotFoundException e){}
	                }
	            }
            }
        	return appIcon;
        }
        
        
        @Override
        public Class<? extends ActionRunner<?>> getRunnerClass() {
            return LauncherRunner.class;
        }

        @Override
        public int getDescription() {
            return R.string.action_launcher_description;
        }
    };

    /**
     * A single static logger is shared by all instances and by the launch helpers.
     */
    final static Logger logger = LoggerFactory.getLogger(LauncherAction.class);

    /**
     * Flags are added to the session unconditionally, while an allowed package is registered only
     * when the setting names one.
     */
    public LauncherAction(Session session, LauncherSetting setting) {
        super(session, setting);

        // 最少需要绑定 packageName
        String packageName = setting.getPackageName();
        if(!TextUtils.isEmpty(packageName)){
            session.addAllowedPackages(new String[]{packageName});
        }

        session.addFlags(7);
    }

    /**
     * An empty packageName is logged and nothing is launched. A non-empty className selects the
     * explicit-component path, otherwise the package's launcher entry is resolved.
     */
    @Override
    public void run() {

        // 收起通知栏
        collapseStatusBar(getContext());

        // The status bar is collapsed before the setting is validated, so even a setting without a
        // package still closes the panel.
        LauncherSetting setting = this.getSetting();
        final String packageName = setting.getPackageName();
        String className = setting.getClassName();

        if(TextUtils.isEmpty(packageName)){
            logger.error("Packagename is required");
            return;
        }

        if(!TextUtils.isEmpty(className)){
            this.launchActivity(packageName, className);
        } else {
            this.launchPackage(packageName);
        }
    }

    /**
     * 删除轻划产生的NotificationCenter.通过反射的手段.
     * @param context
     */
    public static void collapseStatusBar(Context context){
        // Reflection on the status bar service uses collapse on API 16 and below and
        // collapsePanels afterwards. Any failure, including a null service or a missing method, is
        // printed and swallowed so the launch still proceeds.
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            Method collapse;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarManager.getClass().getMethod("collapse");
            } else {
                collapse = statusBarManager.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    /**
     * Resolves the package's MAIN/LAUNCHER activities, takes the first result as the explicit
     * component and starts it in a new task.
     */
    private void launchPackage(String packageName){
        final Context context = this.getContext();

        
        PackageManager pm = context.getPackageManager();

        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherIntent.setPackage(packageName);

        List<ResolveInfo> apps= pm.queryIntentActivities(launcherIntent, 0);
        // A package with no launcher activity, such as a service-only app, is logged and not
        // started.
        if(apps == null || apps.isEmpty()){
            logger.warn("No launcher found for package %s\n", packageName);
            return;
        }

        // Just pick the first one
        ResolveInfo ri = apps.get(0);
        String className = ri.activityInfo.name;

        // Execute the component
        Intent intent = new Intent(Intent.ACTION_MAIN);//launch intent
        intent.setClassName(packageName, className);
        // This is a substring test, so any package whose name contains that text, e.g.
        // com.android.camera2, takes the camera path.
        if(packageName.contains("com.android.camera")){
	        String topActivityName = getTopActivityName();
	        // If the recent task's top component string contains Camera or camera, the launch is
	        // abandoned with a toast.
	        if (topActivityName != null && (topActivityName.contains("Camera") || topActivityName.contains("camera") )  ) {
	        	Toast.makeText(context, R.string.action_launcher_err_camera, Toast.LENGTH_SHORT).show();
	        	return ;
			}
            // Only a nonzero release result shows the error toast; zero is treated as success.
            ReleaseCallback releaseCb = new ReleaseCallback() {
                @Override
                public void onReleased(int result) {
                    if (result != 0) {
                        Toast.makeText(context, R.string.action_launcher_err_camera, Toast.LENGTH_SHORT).show();
                    }
                }
            };

            // The framework's held camera source is released before launching. A RuntimeException
            // from release abandons the launch, while no source counts as a successful release.
            Source cameraLease = CameraController.getInstance().getHolder().getSource();
            if (cameraLease != null) {
                try {
                    cameraLease.release(releaseCb);
                } catch (RuntimeException e) {
                    Toast.makeText(context, R.string.action_launcher_err_camera, Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                releaseCb.onReleased(0);
            }            
        }
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is required by Android when starting an activity from a non-Activity context,
        // and RESET_TASK_IF_NEEDED brings an existing task of the app forward in its launch state.
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Unlike launchActivity, a missing component here is only logged, with no further
            // fallback.
            logger.error(e);
        }
    }
    /**
     * Returns the top component of the most recent task as a string, or null when the task list is
     * null or empty.
     */
    private String getTopActivityName(){
    	ActivityManager am = (ActivityManager)this.getContext().getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningTaskInfo> runningTaskInfos= am.getRunningTasks(1);
    	if(runningTaskInfos!= null && !runningTaskInfos.isEmpty()){
    		// ComponentName.toString gives a form such as ComponentInfo{package/class}, which
    		// callers search for the Camera or camera text.
    		return runningTaskInfos.get(0).topActivity.toString();
    	}
    	else return null;
    }
    /**
     * Builds the explicit launch intent first, then decides whether the target is the system
     * camera by matching it against system apps that handle the still-image camera intent.
     */
    private void launchActivity(String packageName, String className){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(packageName, className);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        String cameraPackName = "";
        PackageManager packageManager = this.getContext().getPackageManager();
        Intent cameraIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo.size() > 0) {
            for(ResolveInfo resolve : resolveInfo) {
                // The loop keeps overwriting the result, so if two system apps handle the intent,
                // the later one in the list is the one compared.
                if ((resolve.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    cameraPackName = resolve.activityInfo.packageName;
                }
            }
        }
        
        // The package must equal the matched system camera package exactly; when no system handler
        // was found, no camera handling runs and the intent is started directly.
        if(packageName.equals(cameraPackName)){
            String topActivityName = getTopActivityName();
            if (topActivityName != null && (topActivityName.contains("Camera") || topActivityName.contains("camera") )  ) {
            	Toast.makeText( this.getContext(), R.string.action_launcher_err_camera, Toast.LENGTH_SHORT).show();
            	return ;
    		}
        	ReleaseCallback releaseCb = new ReleaseCallback() {
                @Override
                public void onReleased(int result) {
                    if (result != 0) {
                        Toast.makeText(LauncherAction.this.getContext(), R.string.action_launcher_err_camera, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            Source cameraLease = CameraController.getInstance().getHolder().getSource();
            if (cameraLease != null) {
                try {
                    cameraLease.release(releaseCb);
                } catch (RuntimeException e) {
                    Toast.makeText(this.getContext(), R.string.action_launcher_err_camera, Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                releaseCb.onReleased(0);
            }
            
            // The holder is fetched again and its current source, if any, is released, with the
            // same toast on a nonzero result and the same abandonment on a RuntimeException.
            DeviceHolder<Camera> device = CameraController.getInstance().getHolder();
            if (device != null) {
                Source cLease = device.getSource();
                if(cLease != null ){
                    try{
                        cLease.release(new ReleaseCallback() {
                            @Override
                            public void onReleased(int result) {
                                if (result != 0) {
                                    Toast.makeText(LauncherAction.this.getContext(), R.string.action_launcher_err_camera, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } catch (RuntimeException e) {
                        Toast.makeText(LauncherAction.this.getContext(), R.string.action_launcher_err_camera, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        }
        
        // A missing component falls back to launchPackage, which applies its own camera checks and
        // may pick another launcher activity or only log.
        try {
            this.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.error(e);
            // 如果组件不见了,就固定到包
            this.launchPackage(packageName);
        }
    }
    /**
     * Scans at most 30 running services and returns true on the first whose class name equals the
     * fixed name below, false otherwise.
     */
    public boolean isPhoneServiceRunning() {
		ActivityManager myManager=(ActivityManager) this.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().toString()
					.equals("com.android.controlAddFunctions.PhoneService")) {
				return true;
			}
		}
 
		return false;
    }

	

}
