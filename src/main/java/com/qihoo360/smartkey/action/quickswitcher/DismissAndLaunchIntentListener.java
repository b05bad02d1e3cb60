/*
 * Click handler for the panel dialog. It closes the dialog and then starts the intent it was
 * given.
 */
package com.qihoo360.smartkey.action.quickswitcher;

import android.content.Intent;
import android.view.View;

class DismissAndLaunchIntentListener implements View.OnClickListener {

    final LaunchIntentClickListener owner;

    final Intent intent;

    DismissAndLaunchIntentListener(LaunchIntentClickListener listener, Intent intent) {
        this.owner = listener;
        this.intent = intent;
    }

    @Override
    public void onClick(View v) {
        // The dialog is reached through the owning listener's activity. itemDialog is assigned in
        // showPanelDialog before this view can be clicked.
        owner.activity.itemDialog.dismiss();
        owner.activity.startActivity(intent);
    }
}
