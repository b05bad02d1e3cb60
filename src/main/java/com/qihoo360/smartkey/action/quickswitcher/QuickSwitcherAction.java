/*
 * Opens the quick access panel when its gesture runs. The constructor may add a session flag, and
 * run() records the opening and then starts QuickAccessPanelActivity.
 */
package com.qihoo360.smartkey.action.quickswitcher;

import android.content.Intent;

import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.statistics.SmartKeyManager;
import com.dalrivo.framework.action.BaseAction;
import com.dalrivo.framework.annotation.ActionAnnotation;
import com.dalrivo.framework.session.Session;

import lib.common.DeviceInfo;

@ActionAnnotation(gestureIcon = R.drawable.scrn_gesture_quickswitcher, icon = R.drawable.scrn_quickswitcher_normal, label = R.string.FRIENDLY_gesture_quickswitcher, name = "QuickSwitcher")
public class QuickSwitcherAction extends
        BaseAction<QuickSwitcherSetting> {

    public QuickSwitcherAction(Session session,
            QuickSwitcherSetting setting) {
        super(session, setting);
        final boolean hasAccessService = DeviceInfo.hasAccessService(
                getContext(), false);
        final boolean serviceIsActive = DeviceInfo.isServiceActive(
                getContext(), false);
        // Flag 1 is added only when the service is present but not active. Every other combination
        // leaves the session flags unchanged.
        if (hasAccessService && !serviceIsActive) {
            session.addFlags(1);
        }
    }

    @Override
    public void run() {
        SmartKeyManager.getInstance().onQuickSwitcherOpened();
        Intent intent = new Intent();
        intent.setClass(getContext(), QuickAccessPanelActivity.class);
        // NEW_TASK lets the start work from a non-activity context. CLEAR_TASK clears any task the
        // panel activity already has, so each launch opens a fresh panel without a transition
        // animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getContext().startActivity(intent);
    }
}
