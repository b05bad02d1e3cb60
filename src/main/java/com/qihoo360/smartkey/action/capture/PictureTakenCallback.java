package com.qihoo360.smartkey.action.capture;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;

/**
 * Receives the JPEG. Saving runs on an AsyncTask, on the thread pool from API 11. The state then
 * moves to AFTER_TAKEN_KEEP_A_WHILE, arming the 6 s auto-release.
 */
class PictureTakenCallback implements android.hardware.Camera.PictureCallback {

	final CaptureCamera capture;

	PictureTakenCallback(CaptureCamera capture) {
		this.capture = capture;
		
	}	

	public void onPictureTaken(byte[] data, Camera camera) {
		capture.logCamera("jdoe", "CaptureCameraView.onPictureTaken(), data.len=%d", data == null ? 0 : data.length);
		SavePictureTask task = new SavePictureTask(capture);
		if (Build.VERSION.SDK_INT >= 11)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
		else
			task.execute(data);		
		capture.changeState(CaptureState.AFTER_TAKEN_KEEP_A_WHILE);
	}

}
