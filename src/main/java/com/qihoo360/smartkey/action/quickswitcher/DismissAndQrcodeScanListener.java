/*
 * Click handler for the panel dialog's item. It closes the dialog and then starts the QR code
 * scan.
 */
package com.qihoo360.smartkey.action.quickswitcher;

import android.view.View;

import com.qihoo360.smartkey.action.qrcodescan.QrcodeScanAction;
import com.dalrivo.framework.FrameworkApplication;

class DismissAndQrcodeScanListener implements View.OnClickListener {

    final QrcodeScanClickListener listener;

    DismissAndQrcodeScanListener(QrcodeScanClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.activity.itemDialog.dismiss();
        // It passes the application context, the same context QrcodeScanClickListener uses when no
        // dialog is shown.
        QrcodeScanAction.startQrcodeScan(FrameworkApplication
                .getAppContext());
    }
}
