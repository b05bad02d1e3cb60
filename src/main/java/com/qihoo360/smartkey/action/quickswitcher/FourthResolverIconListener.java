package com.qihoo360.smartkey.action.quickswitcher;

import com.qihoo360.smartkey.action.quickswitcher.resolver.ResolverListener;
import com.qihoo360.smartkey.action.quickswitcher.resolver.SwitchResolver;

/**
 * When the fourth resolver reports a change, this redraws the top icon of fifthResolverView. This
 * mirrors the pairing in bindResolverViews.
 */
class FourthResolverIconListener implements ResolverListener {

    final QuickAccessPanelActivity activity;

    FourthResolverIconListener(QuickAccessPanelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResolverChanged(SwitchResolver resolver) {
        // The icon is read from activity.fourthResolver, not from the resolver argument.
        activity.fifthResolverView.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources()
                .getDrawable(activity.fourthResolver.getIconResId()), null, null);
    }
}
