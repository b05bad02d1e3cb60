package com.qihoo360.smartkey.action.quickswitcher;

import android.content.DialogInterface;

import com.qihoo360.smartkey.action.launcher.LauncherSetting;
import com.qihoo360.smartkey.data.CounterStore;

/**
 * Handles a choice in the app slot's long-press menu. Only the first entry acts: it removes the
 * app from the store and refreshes the panel.
 */
class RemoveItemDialogListener implements DialogInterface.OnClickListener {

    final QuickAccessPanelActivity activity;

    final LauncherSetting setting;

    RemoveItemDialogListener(QuickAccessPanelActivity activity, LauncherSetting setting) {
        this.activity = activity;
        this.setting = setting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Position 0 removes the stored app. Any other position closes the menu without
            // changing anything.
            case 0:
                CounterStore
                        .removeLaunchers(new LauncherSetting[]{setting});
                // The slots are re-read and redrawn, so the remaining apps shift up and the add
                // button moves into the freed slot.
                activity.reloadItems();
                break;
        }
    }
}
