package com.qihoo360.smartkey.action.quickswitcher;

import android.content.Intent;
import android.view.View;

/**
 * Long-press handler for the first resolver container. It opens the system Wi-Fi settings, or the
 * one-time panel dialog first if that dialog applies.
 */
class WifiSettingsLongClickListener implements View.OnLongClickListener {

    final QuickAccessPanelActivity activity;

    WifiSettingsLongClickListener(QuickAccessPanelActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        final Intent intent = new Intent(
                android.provider.Settings.ACTION_WIFI_SETTINGS);
        // NEW_TASK starts the settings screen in its own task. RESET_TASK_IF_NEEDED resets that
        // task if it is brought back to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // When the dialog is shown, the settings screen is opened later by
        // DismissAndOpenWifiSettingsListener through the dialog. Otherwise it opens right away.
        if (!activity.
                showPanelDialog(new DismissAndOpenWifiSettingsListener(this,
                        intent))) {
            activity.startActivity(intent);
        }
        // Returning true consumes the long press in both paths, so the container's click handler
        // does not also toggle the resolver.
        return true;
    }
}
