/*
 * Handles the confirm button of the scan result dialog by opening the scanned text as a URI with
 * ACTION_VIEW.
 */
package com.qihoo360.smartkey.action.qrcodescan.scanner;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class LinkOpenClickListener implements android.content.DialogInterface.OnClickListener {

	final QrcodeScanActivity activity;
    final String link;

    LinkOpenClickListener(QrcodeScanActivity activity, String link) {
        this.activity = activity;
        this.link = link;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
        // Any exception, such as no app handling the URI, is only printed, so the dialog closes
        // with nothing opened.
        try {
            Uri uri = Uri.parse(link);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
