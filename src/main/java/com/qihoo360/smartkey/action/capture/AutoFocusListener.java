package com.qihoo360.smartkey.action.capture;

import android.hardware.Camera;

/**
 * Takes the picture once focusing ends, whether or not focus succeeded. takePictureRequested keeps
 * it to one shot per request.
 */
final class AutoFocusListener implements android.hardware.Camera.AutoFocusCallback {

	final CaptureCamera capture;

	AutoFocusListener(CaptureCamera capture) {
		this.capture = capture;
	}

	public void onAutoFocus(boolean success, Camera camera) {
		capture.logCamera("jdoe", "onAutoFocus " + success);
		if (capture.takePictureRequested) {
			capture.setRotationParameters(capture.cameraId, "onAutoFocus");
			capture.camera.takePicture(null, capture.shutterCallback, capture.rawCallback, capture.pictureTakenCallback);
			capture.takePictureRequested = false;
		}
	}

}
