/*
 * Close-button handler for the first-run hint. It hides the hint, shows the first app slot again
 * and records that the hint was seen.
 */
package com.qihoo360.smartkey.action.quickswitcher;

import android.view.View;

import com.qihoo360.smartkey.SmartKeyConfig;

class HideHintAndShowListener implements View.OnClickListener {

    final QuickAccessPanelActivity activity;

    final View hintView;

    final View slotView;

    HideHintAndShowListener(QuickAccessPanelActivity activity, View emptyView, View firstSlotView) {
        this.activity = activity;
        this.hintView = emptyView;
        this.slotView = firstSlotView;
    }

    @Override
    public void onClick(View v) {
        // The hint is set to GONE, while slotView goes back to VISIBLE from the INVISIBLE state
        // that updateEmptyState gave it.
        hintView.setVisibility(View.GONE);
        slotView.setVisibility(View.VISIBLE);
        // With this flag set, updateEmptyState no longer shows the hint on later launches.
        SmartKeyConfig.setQuickAccessHintShown(true);
    }
}
