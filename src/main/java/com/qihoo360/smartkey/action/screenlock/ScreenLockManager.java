/*
 * Locks the screen through the device policy service and handles the device-admin activation the
 * lock depends on. A single instance is created on first use and holds a dim wake lock built from
 * the application object. lockScreen calls lockNow only when the device supports it and the admin
 * receiver is active. Otherwise it shows the activation screen through showActivateScreen, which
 * skips the launch when the top task already shows the add-admin screen or the activation screen.
 * The other public methods request, query or remove admin state for the same receiver component.
 */
package com.qihoo360.smartkey.action.screenlock;

import common.util.DeviceInfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.qihoo360.smartkey.receiver.ScreenLockDeviceAdminReceiver;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;

import java.util.List;

public class ScreenLockManager {
    private static ScreenLockManager instance = null;
    /**
     * Wake lock that dims the screen on but also wakes it when acquired. Only the fallback branch
     * of lockScreen acquires it, with a timeout, and each lockScreen call first releases any hold.
     */
    private PowerManager.WakeLock wakeLock;

    private ScreenLockManager() {
        PowerManager powerManager = SystemServices.getPowerManager(SmartKey.getInstance());
        wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "acmezhijian_screenlock");
    }

    /**
     * 获取单例
     */
    public static ScreenLockManager getInstance() {
        if (instance == null) {
            instance = new ScreenLockManager();
        }
        return instance;
    }

    private void releaseWakeLock() {
        // The isHeld check keeps release from being called on a lock that is no longer held, for
        // example after its timeout ran out, which would throw.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * @return 顶部Activity的名字，没有则返回null
     */
    private String getTopActivityName(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only one task is requested, so topActivity is the top activity of the most recent task.
        List<ActivityManager.RunningTaskInfo> task = activityManager.getRunningTasks(1);
        if (task != null && !task.isEmpty()) {
            return task.get(0).topActivity.toString();
        } else {
            return null;
        }
    }

    /**
     * 移除device admin
     */
    public void removeDeviceAdmin(Activity context) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);

        ComponentName componentName = new ComponentName(context, ScreenLockDeviceAdminReceiver.class);
        devicePolicyManager.removeActiveAdmin(componentName);
    }

    /**
     * 请求锁屏权限
     */
    public void requestDeviceAdmin(Context context, boolean withNewTaskFlag) {
        ComponentName name = new ComponentName(context, ScreenLockDeviceAdminReceiver.class);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        // Callers that are not activities must pass true, because starting an activity from such a
        // context without the new-task flag fails.
        if (withNewTaskFlag) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, name);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Acme智健锁屏");
        context.startActivity(intent);
    }

    /**
     * 执行锁屏
     */
    public boolean lockScreen(Context context) {
        releaseWakeLock();
        boolean lockFlag = false;
        DevicePolicyManager policy = (DevicePolicyManager)context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName name = new ComponentName(context, ScreenLockDeviceAdminReceiver.class);
        // Supported branch: with an active admin it locks and returns true. Without one it shows
        // the activation screen and returns false.
        if (DeviceInfo.isLockNowSupported(context)) {
            if (policy.isAdminActive(name)) {
                policy.lockNow();
                lockFlag = true;
            } else {
                showActivateScreen(context);
            }
        } else {
            // Fallback branch: instead of locking, it keeps the screen on for 5000 ms. It still
            // prompts for admin rights when they are missing, and it returns true in either case.
            wakeLock.acquire(5000L);
            if (!policy.isAdminActive(name)) {
                showActivateScreen(context);
            }
            lockFlag = true;
        }
        return lockFlag;
    }

    void showActivateScreen(Context context) {
        String topActivity = getTopActivityName(context);
        // Substring match on the flattened component string. A top activity whose name contains
        // DeviceAdminAdd or this app's activation class name suppresses a second launch, so
        // repeated lock gestures do not stack copies.
        if (topActivity != null && (topActivity.contains("DeviceAdminAdd")
                || topActivity.contains(ScreenLockActivateActivity.class.getSimpleName()))) {
            return;
        }
        Intent intent = new Intent();
        // The new-task flag is needed because the context here need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, ScreenLockActivateActivity.class);
        context.startActivity(intent);
    }

    /**
     * 是否激活了锁屏权限
     */
    public boolean isDeviceAdminActive(Activity activity) {
        DevicePolicyManager policy = (DevicePolicyManager)activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName name = new ComponentName(activity, ScreenLockDeviceAdminReceiver.class);
        return policy.isAdminActive(name);
    }
}
