package com.qihoo360.smartkey.action.quickswitcher;

import com.qihoo360.smartkey.action.quickswitcher.resolver.ResolverListener;
import com.qihoo360.smartkey.action.quickswitcher.resolver.SwitchResolver;

/**
 * When the third resolver reports a change, this redraws the top icon of firstResolverView, the
 * same pairing bindResolverViews uses.
 */
class ThirdResolverIconListener implements ResolverListener {

    final QuickAccessPanelActivity activity;

    ThirdResolverIconListener(QuickAccessPanelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResolverChanged(SwitchResolver resolver) {
        // The icon is read from activity.thirdResolver, not from the resolver argument.
        activity.firstResolverView.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources()
                .getDrawable(activity.thirdResolver.getIconResId()), null, null);
    }
}
