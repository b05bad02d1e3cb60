/*
 * When the fifth resolver reports a change, this redraws the top icon of fourthResolverView. This
 * matches the view-to-resolver pairing used at startup in bindResolverViews.
 */
package com.qihoo360.smartkey.action.quickswitcher;

import com.qihoo360.smartkey.action.quickswitcher.resolver.ResolverListener;
import com.qihoo360.smartkey.action.quickswitcher.resolver.SwitchResolver;

class FifthResolverIconListener implements ResolverListener {

    final QuickAccessPanelActivity activity;

    FifthResolverIconListener(QuickAccessPanelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResolverChanged(SwitchResolver resolver) {
        // The icon is read from activity.fifthResolver rather than from the resolver argument.
        activity.fourthResolverView.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources()
                .getDrawable(activity.fifthResolver.getIconResId()), null, null);
    }
}
