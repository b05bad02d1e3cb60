package com.qihoo360.smartkey.action.quickswitcher;

import android.os.SystemClock;
import android.view.View;

import com.qihoo360.smartkey.action.launcher.LauncherAction;
import com.qihoo360.smartkey.action.launcher.LauncherSetting;
import com.dalrivo.framework.recognition.RecognitionResult;
import com.dalrivo.framework.session.Session;
import com.dalrivo.framework.session.SessionManager;

/**
 * Launches the app assigned to a panel slot. It reads the slot's LauncherSetting and runs a
 * LauncherAction in a new session.
 */
class LauncherItemClickListener implements View.OnClickListener {

    final QuickAccessPanelActivity activity;

    LauncherItemClickListener(QuickAccessPanelActivity activity) {
        this.activity = activity;
    }

    // 调用快速启动
    @Override
    public void onClick(View v) {
        // refreshSlots stores this tag only on slots that hold an app, and it attaches this
        // listener only to those slots.
        LauncherSetting launcherSetting = (LauncherSetting) v.getTag();
        // Each click creates a fresh session, and the current uptime is used for both timestamps.
        Session session = SessionManager.getInstance().createSession(
                new RecognitionResult("~", SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis()));
        LauncherAction action = new LauncherAction(
                session, launcherSetting);
        // The session is started before the action is posted, so run() later finds it already
        // started on the handler's thread.
        session.addListener(action);
        session.start();
        activity.handler.post(action);
    }
}
