/*
 * Finishes a QR scan start once the shared camera is released: reason 0 opens the scanner
 * activity, and any other reason shows an error toast using the stored context.
 */
package com.qihoo360.smartkey.action.qrcodescan;

import android.content.Context;
import android.widget.Toast;

import com.dalrivo.framework.hardware.camera.ReleaseCallback;

final class QrcodeScanCallback implements ReleaseCallback {
    final Context context;

    QrcodeScanCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onReleased(int reason) {
        if (reason == 0) {
            QrcodeScanAction.openScanActivity(context);
        } else {
            Toast.makeText(context, context.getString(2131493120),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
