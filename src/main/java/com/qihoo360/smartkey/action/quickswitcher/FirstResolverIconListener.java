/*
 * Keeps the top icon of secondResolverView in step with the first resolver. It uses the state
 * icon, just as bindResolverViews does at startup.
 */
package com.qihoo360.smartkey.action.quickswitcher;

import com.qihoo360.smartkey.action.quickswitcher.resolver.ResolverListener;
import com.qihoo360.smartkey.action.quickswitcher.resolver.SwitchResolver;

class FirstResolverIconListener implements ResolverListener {

    final QuickAccessPanelActivity activity;

    FirstResolverIconListener(QuickAccessPanelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResolverChanged(SwitchResolver resolver) {
        // This reads getStateIconResId, while most other icon listeners read getIconResId. The
        // value comes from activity.firstResolver, not from the argument.
        activity.secondResolverView.setCompoundDrawablesWithIntrinsicBounds(null, activity.getResources()
                .getDrawable(activity.firstResolver.getStateIconResId()), null, null);
    }
}
