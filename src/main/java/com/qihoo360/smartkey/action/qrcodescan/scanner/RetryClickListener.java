/*
 * Handles the No button of the scan result dialog by sending the restart_preview message to the
 * activity's capture handler 1500 ms later, so scanning resumes after a pause.
 */
package com.qihoo360.smartkey.action.qrcodescan.scanner;

import android.content.DialogInterface;

import com.qihoo360.smartkey.R;

class RetryClickListener implements android.content.DialogInterface.OnClickListener {

	final QrcodeScanActivity activity;

    RetryClickListener(QrcodeScanActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
        activity.captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, 1500L);
	}
}
