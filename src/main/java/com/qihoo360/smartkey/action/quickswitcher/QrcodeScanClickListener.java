package com.qihoo360.smartkey.action.quickswitcher;

import android.view.View;

import com.qihoo360.smartkey.action.qrcodescan.QrcodeScanAction;
import com.dalrivo.framework.FrameworkApplication;

/**
 * Click handler for the QR scan button. The first time, it may show the panel dialog; otherwise it
 * starts the scan directly.
 */
class QrcodeScanClickListener implements View.OnClickListener {

    final QuickAccessPanelActivity activity;

    QrcodeScanClickListener(QuickAccessPanelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // If showPanelDialog returns true, the scan is left to DismissAndQrcodeScanListener, which
        // runs when the dialog item is tapped. If it returns false, the scan starts here.
        if (!activity.
                showPanelDialog(new DismissAndQrcodeScanListener(
                        this))) {
            QrcodeScanAction.startQrcodeScan(FrameworkApplication
                    .getAppContext());
        }
    }
}
