package com.qihoo360.smartkey.action.capture;

/**
 * Runs the shot that takePictureWithDelay posted.
 */
final class CaptureDelayTask implements Runnable {

	final CaptureCamera capture;

	CaptureDelayTask(CaptureCamera capture) {
		this.capture = capture;
	}

	public void run() {
		capture.doTakePicture();
	}
}
