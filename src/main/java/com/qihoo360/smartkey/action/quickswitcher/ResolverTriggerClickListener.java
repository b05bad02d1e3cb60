package com.qihoo360.smartkey.action.quickswitcher;

import android.view.View;

/**
 * Click handler for the first resolver container. It toggles thirdResolver, which is the resolver
 * shown in firstResolverView.
 */
class ResolverTriggerClickListener implements View.OnClickListener {

    final QuickAccessPanelActivity activity;

    ResolverTriggerClickListener(QuickAccessPanelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.thirdResolver.toggle();
    }
}
