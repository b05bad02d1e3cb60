/*
 * Shows the camera preview and decodes QR codes from it. onResume opens the camera once the
 * preview surface exists, either at once or later from surfaceCreated, and builds a
 * CaptureHandler. onPause quits that handler and closes the camera, so each resume starts a fresh
 * handler. A decoded result reaches handleDecode, which vibrates and shows either a failure toast
 * or a dialog offering to open the text as a link.
 */
package com.qihoo360.smartkey.action.qrcodescan.scanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.Toast;

import com.a.a.l;
import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.action.camera.cameranormal.Util;
import com.qihoo360.smartkey.action.qrcodescan.scanner.camera.CameraManager;
import com.qihoo360.smartkey.action.qrcodescan.scanner.decoding.CaptureController;
import com.qihoo360.smartkey.action.qrcodescan.scanner.decoding.CaptureHandler;
import com.qihoo360.smartkey.action.qrcodescan.scanner.view.ViewfinderView;
import com.dalrivo.framework.FrameworkApplication;

import java.util.Vector;

public class QrcodeScanActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Package-visible so RetryClickListener can post to it; null whenever the activity is paused.
     */
    CaptureHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether onResume opens the
     * camera at once or waits for the callback.
     */
    private boolean hasSurface;
    private Vector <com.a.a.a_2> resultPoints;
    private String characterSet;
    private CaptureController captureController;

    private boolean vibrateEnabled;

    private boolean finishing = false;
    private final MediaPlayer.OnCompletionListener completionListener = new RewindCompletionListener(
            this);

    /**
     * If the camera cannot be opened, the activity shows an error and finishes. Otherwise a
     * handler is made only when none exists, so a second call keeps the first one.
     */
    private void initCamera (SurfaceHolder surfaceHolder) {
        if (!CameraManager.getInstance().openCamera(surfaceHolder)) {
            Util.showErrorAndFinish(this, 2131492955);
        } else if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, resultPoints,
                    characterSet);
        }
    }

    private void vibrateIfEnabled () {
        // Both the screen's own flag, set true in onResume, and the app-wide setting must be on;
        // each pulse lasts 200 ms.
        if (vibrateEnabled && FrameworkApplication.isVibrateEnabled()) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
    }

    public ViewfinderView getViewfinderView () {
        return viewfinderView;
    }

    /**
     * captureController is told about the result before anything else. The string from result.a()
     * is the text shown in the dialog. Choosing No restarts the preview through
     * RetryClickListener, and choosing Yes opens the text as a link. The dialog cannot be
     * cancelled, so one of its two buttons must be pressed.
     */
    public void handleDecode (l result, Bitmap barcode) {
        captureController.onResult();
        vibrateIfEnabled();

        String text = result.a();
        if (text.equals("")) {
            Toast.makeText(this, "扫描失败", Toast.LENGTH_SHORT).show();
        } else {
            String msg = String.format("扫描到一个地址:%s,是否打开此链接？", text);
            new AlertDialog.Builder(this).setTitle("扫描结果").setMessage(msg)
                    .setCancelable(false)
                    .setNegativeButton("否",
                            new RetryClickListener(this))
                    .setPositiveButton("是",
                            new LinkOpenClickListener(this, text)).show();
        }

    }

    public Handler getHandler () {
        return captureHandler;
    }

    public void drawViewfinder () {
        viewfinderView.redraw();
    }

    @Override
    public void onCreate (Bundle icicle) {
        super.onCreate(icicle);
        setContentView(2130903049);

        // CameraManager is initialised here, before onResume first reaches
        // CameraManager.getInstance.
        CameraManager.init(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        Button closeButton = (Button) findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new CloseClickListener(this));
        hasSurface = false;
        captureController = new CaptureController(this);
    }

    @Override
    protected void onDestroy () {
        captureController.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onPause () {
        // The handler is quit and dropped before the camera closes, and initCamera builds a new
        // one on the next resume.
        super.onPause();
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        CameraManager.getInstance().closeCamera();
    }

    @Override
    protected void onResume () {
        super.onResume();

        if (finishing) {
            finish();
        } else {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            if (hasSurface) {
                initCamera(surfaceHolder);
            } else {
                // With no surface yet, the camera is opened later from surfaceCreated.
                surfaceHolder.addCallback(this);
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }

            resultPoints = null;
            characterSet = null;

            vibrateEnabled = true;
        }

    }

    @Override
    public void surfaceChanged (SurfaceHolder holder, int format, int width,
            int height) {

    }

    @Override
    public void surfaceCreated (SurfaceHolder holder) {
        // The guard keeps a repeated surfaceCreated from opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed (SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for a new surface before opening the
        // camera.
        hasSurface = false;

    }
}
