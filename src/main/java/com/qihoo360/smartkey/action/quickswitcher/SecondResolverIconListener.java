package com.qihoo360.smartkey.action.quickswitcher;

import com.qihoo360.smartkey.action.quickswitcher.resolver.ResolverListener;
import com.qihoo360.smartkey.action.quickswitcher.resolver.SwitchResolver;

/**
 * When the second resolver reports a change, this redraws the top icon of thirdResolverView, the
 * same pairing bindResolverViews uses.
 */
class SecondResolverIconListener implements ResolverListener {

    final QuickAccessPanelActivity activity;

    SecondResolverIconListener(QuickAccessPanelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResolverChanged(SwitchResolver resolver) {
        // The icon is read from activity.secondResolver, not from the resolver argument.
        activity.thirdResolverView.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources()
                .getDrawable(activity.secondResolver.getIconResId()), null, null);
    }
}
