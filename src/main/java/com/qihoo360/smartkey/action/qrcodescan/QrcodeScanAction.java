/*
 * Starts the QR scanner activity after freeing the shared camera. startQrcodeScan records the use
 * and returns early when the top task's activity name contains Camera or camera. Otherwise it asks
 * the SharedCamera from CameraService to release itself with a QrcodeScanCallback, which opens
 * QrcodeScanActivity when the release reports 0. When no camera is held, the callback is called
 * directly with 0.
 */
package com.qihoo360.smartkey.action.qrcodescan;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.qihoo360.smartkey.action.qrcodescan.scanner.QrcodeScanActivity;
import com.qihoo360.smartkey.statistics.SmartKeyManager;
import com.dalrivo.framework.action.BaseAction;
import com.dalrivo.framework.annotation.ActionAnnotation;
import com.dalrivo.framework.hardware.camera.CameraService;
import com.dalrivo.framework.hardware.camera.ReleaseCallback;
import com.dalrivo.framework.hardware.camera.SharedCamera;
import com.dalrivo.framework.session.Session;

import java.util.List;

@ActionAnnotation(
        icon = 2130837653,
        actionIcon = 2130837652,
        label = 2131492890,
        name = "QrcodeScan")
public class QrcodeScanAction extends BaseAction <QrcodeScanSetting> {

    public QrcodeScanAction (Session session, QrcodeScanSetting setting) {
        super(session, setting);
    }

    /**
     * Package-visible so QrcodeScanCallback can call it; CLEAR_TASK together with NEW_TASK starts
     * the scanner in a fresh task and drops any activities already in it.
     */
    static void openScanActivity (Context context) {
        Intent intent = new Intent();
        intent.setClass(context, QrcodeScanActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns the component string of the top activity of the most recent running task, or null
     * when the list is null or empty.
     */
    private static String getTopActivityName (Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && !list.isEmpty()) {
            return list.get(0).topActivity.toString();
        }
        return null;
    }

    public static void startQrcodeScan (Context context) {
        
        SmartKeyManager.getInstance().recordQrcodeScan();

        String topActivityName = getTopActivityName(context);

        // Skip when a camera app is already in the foreground
        if (topActivityName != null && (topActivityName.contains("Camera")
                || topActivityName.contains("camera"))) {
            return;
        }
        
        ReleaseCallback cb = new QrcodeScanCallback(context);

        SharedCamera camera = CameraService.getInstance().getProvider().getCamera();

        if (camera != null) {
            try {
                // A RuntimeException from release shows the same error toast the callback shows
                // for a nonzero reason, and the scanner is not opened.
                camera.release(cb);
            } catch (RuntimeException e) {
                Toast.makeText(context,
                        context.getString(2131493120),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            cb.onReleased(0);
        }
    }

    @Override
    public void run () {
        startQrcodeScan(getContext());
    }

}
