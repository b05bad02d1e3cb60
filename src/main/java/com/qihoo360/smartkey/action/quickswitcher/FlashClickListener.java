/*
 * Turns on the flashlight action when its view is clicked. It wraps a FlashAction in a new session
 * and posts it to the activity's handler.
 */
package com.qihoo360.smartkey.action.quickswitcher;

import android.os.SystemClock;
import android.view.View;

import com.qihoo360.smartkey.action.flash.FlashAction;
import com.qihoo360.smartkey.action.flash.FlashSetting;
import com.dalrivo.framework.recognition.RecognitionResult;
import com.dalrivo.framework.session.Session;
import com.dalrivo.framework.session.SessionManager;

class FlashClickListener implements View.OnClickListener {

    final QuickAccessPanelActivity activity;

    FlashClickListener(QuickAccessPanelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each click creates a fresh session, and the current uptime is passed as both timestamps
        // of the recognition result.
        Session session = SessionManager.getInstance()
                .createSession(
                        new RecognitionResult("~",
                                SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis()));
        FlashSetting flashSetting = new FlashSetting(
                "flash_from_quick_access_panel", "~");

        FlashAction action = new FlashAction(session, flashSetting);
        // The listener is registered and the session started before the post. When run() executes
        // later on the handler's thread, the session is therefore already started.
        session.addListener(action);
        session.start();
        activity.handler.post(action);
    }
}
