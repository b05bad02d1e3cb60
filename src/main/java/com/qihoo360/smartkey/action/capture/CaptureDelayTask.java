package com.qihoo360.smartkey.action.capture;

/**
 * Runs the shot that takePictureWithDelay posted.
 */
final class CaptureDelayTask implements Runnable {

	final CaptureCamera capture;

	CaptureDelayTask(CaptureCamera mainaction) {
		capture = mainaction;
	}

	public void run() {
		capture.doTakePicture();
	}
}
