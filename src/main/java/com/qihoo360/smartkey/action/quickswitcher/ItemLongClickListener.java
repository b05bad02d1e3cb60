package com.qihoo360.smartkey.action.quickswitcher;

import android.view.View;

import com.qihoo360.smartkey.action.launcher.LauncherSetting;

/**
 * On a long press of an app slot, this opens the item menu for the LauncherSetting stored in the
 * view's tag.
 */
class ItemLongClickListener implements View.OnLongClickListener {

    final QuickAccessPanelActivity activity;

    ItemLongClickListener(QuickAccessPanelActivity activity) {
        this.activity = activity;
    }

    // 提示是否需要删除
    @Override
    public boolean onLongClick(View v) {
        // A second menu opens only if no menu exists or the last one is no longer showing. onPause
        // clears the field so the next press works.
        if (activity.itemMenuDialog == null || !activity.itemMenuDialog.isShowing()) {
            final LauncherSetting setting = (LauncherSetting) v.getTag();
            activity.showItemMenu(setting);
        }
        // Returning true consumes the long press in every case, including when no menu was opened.
        return true;
    }
}
