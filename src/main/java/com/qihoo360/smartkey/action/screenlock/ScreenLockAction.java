/*
 * Gesture action that locks the screen. When run, it logs, records the use in the statistics
 * manager, and passes the session context to the screen-lock manager, which either locks at once
 * or asks for device-admin rights.
 */
package com.qihoo360.smartkey.action.screenlock;

import common.util.LogFolder;

import com.qihoo360.smartkey.statistics.SmartKeyManager;
import com.dalrivo.framework.action.BaseAction;
import com.dalrivo.framework.annotation.ActionAnnotation;
import com.dalrivo.framework.session.Session;

/**
 * SmartKey锁屏Action
 */
@ActionAnnotation(
        iconRes = 2130837653,
        pressedIconRes = 2130837652,
        labelRes = 2131492890,
        name = "ScreenLock")
public class ScreenLockAction extends BaseAction<ScreenLockSetting> {
    public ScreenLockAction(final Session session, ScreenLockSetting actionSetting) {
        super(session, actionSetting);
    }

    @Override
    public void run() {
        LogFolder.log("ScreenLockAction", "ScreenLock will response");
        SmartKeyManager.getInstance().recordScreenLock();
        // The boolean returned by lockScreen is not checked here, so the session gets no result
        // from this action.
        ScreenLockManager.getInstance().lockScreen(getContext());
    }
}
