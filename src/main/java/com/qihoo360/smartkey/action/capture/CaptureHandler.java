package com.qihoo360.smartkey.action.capture;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-looper handler for state timeouts. Each message goes to destroyCamera, which only reports
 * -1 once the state is no longer active.
 */
final class CaptureHandler extends Handler {

	final CaptureCamera capture;

	CaptureHandler(CaptureCamera capture, Looper looper) {
		super(looper);
		this.capture = capture;
	}

	public void handleMessage(Message message) {
		switch (message.what) {
		case 124:
			capture.logCamera("jdoe", "initing state timeout...", new Object[0]);
			capture.destroyCamera(null);
			break;

		case 125:
			capture.logCamera("jdoe", "init_ok state timeout...", new Object[0]);
			capture.destroyCamera(null);
			break;

		case 126:
			capture.logCamera("jdoe", "auto release after a while...", new Object[0]);
			capture.destroyCamera(null);
			break;
		}
		super.handleMessage(message);
	}
}
