package com.qihoo360.smartkey.action.quickswitcher;

import com.qihoo360.smartkey.R;
import com.dalrivo.framework.flashlight.FlashlightListener;
import com.dalrivo.framework.flashlight.FlashlightStateEvent;

/**
 * Updates the flashlight cell's icon when the flashlight manager reports a state change.
 * QuickAccessPanelActivity registers it in onCreate and removes it in onDestroy.
 */
class FlashStateListener implements FlashlightListener {

    final QuickAccessPanelActivity activity;

    FlashStateListener(QuickAccessPanelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(FlashlightStateEvent event) {
        // hasFlash comes from the camera-flash system feature, so on devices without a flash every
        // event is ignored.
        if (activity.hasFlash) {
            // State 0 shows the off drawable and state 1 the on drawable. Any other value leaves
            // the current icon in place, the same mapping bindResolverViews uses at startup.
            switch (event.getNewState()) {
                case 0:
                    activity.flashStateView.setCompoundDrawablesWithIntrinsicBounds(
                            null, activity.getResources().getDrawable(R.drawable.quickswitcher_flash_off), null, null);
                    break;
                case 1:
                    activity.flashStateView.setCompoundDrawablesWithIntrinsicBounds(
                            null, activity.getResources().getDrawable(R.drawable.quickswitcher_flash_on), null, null);
                    break;
            }
        }
    }

}
