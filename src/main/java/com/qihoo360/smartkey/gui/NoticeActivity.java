/*
 * Shows a modal notice that can appear over the lock screen. It closes when the user taps OK or
 * when the detection receiver calls onReceive. While the activity is started, it listens through a
 * DetectionReceiver that is registered in onStart and unregistered in onStop. Before registering,
 * onStart copies the intent's "microphone" extra into DetectionConfig. Every close goes through
 * finish, which adds the center_out exit animation.
 */
package com.qihoo360.smartkey.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;

import com.qihoo360.smartkey.R;
import com.dalrivo.framework.FrameworkApplication;
import com.dalrivo.framework.recognition.detection.DetectionConfig;
import com.dalrivo.framework.recognition.detection.DetectionListener;
import com.dalrivo.framework.recognition.detection.DetectionReceiver;

public class NoticeActivity extends Activity implements DialogInterface.OnClickListener, DetectionListener {

    /**
     * Built with this activity as its listener, so its events arrive at onReceive, which closes
     * the notice.
     */
    private final DetectionReceiver microphoneReceiver = new DetectionReceiver(this);

    @Override
    public void onReceive(Context context, Intent intent) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.center_out);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags let the notice turn the screen on, show above the keyguard and keep the
        // screen on while it is visible.
        getWindow().addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD
                | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_KEEP_SCREEN_ON
                | LayoutParams.FLAG_TURN_SCREEN_ON);
        // The dialog can't be cancelled by back or by an outside touch, so tapping OK is the only
        // way the dialog itself closes the activity.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.detection_notice).
                setMessage(R.string.notice_detection).setPositiveButton(android.R.string.ok, this)
                .setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the detecting flag each time the notice comes to the foreground.
        FrameworkApplication.setDetecting(false);
    }

    @Override
    protected void onStart() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the key is missing, the Bundle gives 0.
            DetectionConfig.setMicrophone(bundle.getInt("microphone"));
        }
        super.onStart();
        registerReceiver(microphoneReceiver, DetectionReceiver.filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(microphoneReceiver);
    }
}
