package com.qihoo360.smartkey.action.capture;

import android.hardware.Camera;

import com.dalrivo.framework.resource.Resource;
import com.dalrivo.framework.resource.ResourceCallback;
import com.dalrivo.framework.resource.camera.ReleaseCallback;

/**
 * Passes the release result code to the caller's callback. With a null callback, no one is
 * notified.
 */
class CameraResultCallback implements ResourceCallback<Camera> {
	final CaptureCamera capture;
	final ReleaseCallback callback;

	CameraResultCallback(CaptureCamera capture, ReleaseCallback callback) {
		this.capture = capture;
		this.callback = callback;
	}

	@Override
	public void onResult( Resource<Camera> resource, int code) {
		if(callback != null) {
			callback.onReleased(code);
		}
	}
	

}
