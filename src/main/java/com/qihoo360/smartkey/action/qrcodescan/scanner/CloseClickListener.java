/*
 * Closes the scanner screen when its close button is clicked, by finishing the activity it was
 * built with.
 */
package com.qihoo360.smartkey.action.qrcodescan.scanner;

import android.view.View;

class CloseClickListener implements android.view.View.OnClickListener {
	final QrcodeScanActivity activity;

	CloseClickListener(QrcodeScanActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
