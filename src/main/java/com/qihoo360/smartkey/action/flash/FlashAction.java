/*
 * Toggles the flashlight through the shared FlashlightManager, acting as a CameraController, and
 * keeps an ongoing notification and a five-minute auto-release timer in step with the light. run
 * checks camera availability and whether a camera or QR scan activity is on top. It then either
 * asks the current controller to release before turning on through FlashReleaseCallback, or turns
 * off through TurnOffResultHandler. A listener registered once at class load updates the
 * notification on state changes. Each constructed action records its session id so AutoReleaseTask
 * can destroy those sessions. The static toast is created on the first run and is shared with the
 * result handlers.
 */
package com.qihoo360.smartkey.action.flash;

import util.log.LogFolder;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.qihoo360.smartkey.action.qrcodescan.scanner.QrcodeScanActivity;
import com.qihoo360.smartkey.statistics.SmartKeyManager;
import com.dalrivo.framework.FrameworkApplication;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.action.BaseAction;
import com.dalrivo.framework.annotation.ActionAnnotation;
import com.dalrivo.framework.device.StateListener;
import com.dalrivo.framework.device.camera.CameraController;
import com.dalrivo.framework.device.camera.CameraUtil;
import com.dalrivo.framework.device.camera.ReleaseCallback;
import com.dalrivo.framework.flashlight.FlashlightManager;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.session.Session;
import com.dalrivo.framework.util.Manufacturer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 手电筒功能
 */
@ActionAnnotation(indicator = 2130837646, background = 2130837645, title = 2131492879, name = "Flashlight")
public class FlashAction extends BaseAction<FlashSetting> implements CameraController {

    /**
     * The same id is used for notify and cancel, so a new flashlight notification replaces the
     * previous one.
     */
    private static final int notificationId = FlashAction.class.getName().hashCode();
    /**
     * Session ids of constructed FlashActions; AutoReleaseTask destroys matching sessions and
     * clears the set, and a repeated id is kept once.
     */
    static final Set<String> autoReleaseTargets = new HashSet<String>();
    static final Logger logger = LoggerFactory.getLogger(FlashAction.class);
    /**
     * Bound to the main looper, so the auto-release runs on the UI thread whatever thread reports
     * the state change.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    static final Runnable autoReleaseTask = new AutoReleaseTask();
    private static final StateListener stateListener = new FlashStateListener();
    static Toast toast;

    static {
        // 注册状态监听器，根据手电筒状态设置通知栏
        FlashlightManager.getInstance().addListener(stateListener);
    }

    /**
     * On true, posts the notification and schedules AutoReleaseTask after 5 * 60 * 1000 = 300000
     * ms; on false, cancels both.
     */
    static void updateNotification(boolean isOn) {
        Context context = FrameworkApplication.getAppContext();
        NotificationManager nm = SystemServices.getNotificationManager(context);

        if (isOn) {
            String pkg = context.getPackageName();

            // One broadcast PendingIntent serves as both the tap and the dismiss action, so either
            // path sends the same flash-off intent.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("com.dalrivo.intent.ACTION_FLASH_OFF"), 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle("手电筒正在使用")
                    .setContentText("点击关闭")
                    .setContentIntent(pi)
                    .setDeleteIntent(pi)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(2130837725)
                    .setTicker("手电筒正在使用");

            // Only on these two manufacturers is the default content replaced with a
            // device-specific layout; other devices show the standard title and text.
            if (Manufacturer.XIAOMI) {
                builder.setContent(new RemoteViews(pkg, 2130903094));
            } else if (Manufacturer.MEIZU) {
                builder.setContent(new RemoteViews(pkg, 2130903093));
            }

            Notification notification = builder.build();

            // Ongoing and no-clear flags keep the notification out of clear-all while the light is
            // on.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;

            nm.notify(notificationId, notification);

            // 五分钟后自动释放
            mainHandler.postDelayed(autoReleaseTask, 5 * 60 * 1000L);
        } else {
            nm.cancel(notificationId);

            mainHandler.removeCallbacks(autoReleaseTask);
        }
    }

    /**
     * Gathers the activity class names that handle the image-capture, still-camera and
     * video-camera intents, adds the QR scan activity, then checks the top activity of the most
     * recent task. The comparison uses class names only, not packages.
     */
    private static boolean isCameraInForeground(Context context) {
        // 检查拍照应用
        PackageManager packageManager = context.getPackageManager();
        Set<String> cameras = new HashSet<String>();
        ActivityManager am = SystemServices.getActivityManager(context);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        if (list != null) {
            for (ResolveInfo info : list) {
                cameras.add(info.activityInfo.name);
            }
        }

        // The same Intent is reused with a new action for each query.
        intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        list = packageManager.queryIntentActivities(intent, 0);
        if (list != null) {
            for (ResolveInfo info : list) {
                cameras.add(info.activityInfo.name);
            }
        }

        intent.setAction(MediaStore.INTENT_ACTION_VIDEO_CAMERA);
        list = packageManager.queryIntentActivities(intent, 0);
        if (list != null) {
            for (ResolveInfo info : list) {
                cameras.add(info.activityInfo.name);
            }
        }

        // 将二维码识别加入
        cameras.add(QrcodeScanActivity.class.getName());

        // 检查正在运行的Activity
        List<RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        if (runningTasks != null) {
            for (RunningTaskInfo runningTask : runningTasks) {
                if (cameras.contains(runningTask.topActivity.getClassName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Records this session so the auto-release destroys it when the light goes off or the timer
     * fires.
     */
    public FlashAction(Session session, FlashSetting setting) {
        super(session, setting);
        autoReleaseTargets.add(session.getId());
    }

    @Override
    public void onDestroy(Session session) {
        super.onDestroy(session);
        // 关闭手电筒

        FlashlightManager flashManager = FlashlightManager.getInstance();

        CameraController controller = flashManager.getState().getController();

        // Turns off only when a FlashAction holds the light, not necessarily this one; a light
        // held by another controller is left alone.
        if (controller != null && controller instanceof FlashAction) {
            flashManager.turnOff(this, null);
        }
    }

    @Override
    public void onStart(Session session) {
        super.onStart(session);
    }

    @Override
    public void release(ReleaseCallback callback) {

        // Refuses to give up the light by throwing while the source is nonzero, so callers must
        // catch RuntimeException, as run does for other controllers.
        if (FlashlightManager.getInstance().getState().getSource() != 0) {
            throw new RuntimeException("Flashlight is in use");
        }

        if (callback != null) {
            callback.onReleased(0);
        }
    }

    @Override
    public void run() {
        SmartKeyManager.getInstance().recordFlashlight();
        // 初始化toast
        if (toast == null) {
            // One Toast is reused for every message, so a new message replaces the shown one; the
            // result handlers rely on it already existing.
            toast = Toast.makeText(getContext(), "", Toast.LENGTH_LONG);
        }

        FlashlightManager flashManager = FlashlightManager.getInstance();

        // Both checks end run with a toast and leave the light as it is.
        if (!CameraUtil.isAvailable()) {
            // 相机状态不可用
            toast.setText(2131492917);
            toast.show();
            return;
        } else if (isCameraInForeground(getContext())) {
            // 警告用户相机正在使用
            toast.setText(2131492912);
            toast.show();
            return;
        }

        // 当前手电筒控制器
        CameraController controller = flashManager.getState().getController();

        // Source 0 leads to the turn-on path and 1 to the turn-off path; other values do nothing.
        switch (flashManager.getState().getSource()) {
            case 0:
                // 先让当前控制器释放，再打开手电筒
                ReleaseCallback callback = new FlashReleaseCallback(this, flashManager);

                // With no other controller, the callback runs at once on this thread. Otherwise
                // the light turns on only once that controller reports release, and a
                // RuntimeException from it shows a toast instead.
                if (controller == null || controller instanceof FlashAction) {
                    // 没有控制器或当前控制器正是手电筒本身
                    callback.onReleased(0);
                } else {
                    try {
                        controller.release(callback);
                    } catch (RuntimeException e) {
                        toast.setText(2131492912);
                        toast.show();
                    }
                }

                break;
            case 1:
                // Turns off only a light held by no controller or by a FlashAction; otherwise the
                // user just sees a toast.
                if (controller == null || controller instanceof FlashAction) {
                    // 关闭手电筒
                    LogFolder.debug("FlashAction", "Flashlight is going to turn off");
                    TurnOffResultHandler turnoffHandler = new TurnOffResultHandler(this);
                    flashManager.turnOff(this, turnoffHandler);
                } else {
                    toast.setText(2131492918);
                    toast.show();
                }
                break;
            default:
                break;
        }
    }

}
