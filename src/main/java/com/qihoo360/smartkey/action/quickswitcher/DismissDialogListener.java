/*
 * Close-button handler for the dialog built in showPanelDialog. It only dismisses itemDialog, so
 * the dialog's item action never runs.
 */
package com.qihoo360.smartkey.action.quickswitcher;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {

    final QuickAccessPanelActivity activity;

    DismissDialogListener(QuickAccessPanelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.itemDialog.dismiss();
    }
}
