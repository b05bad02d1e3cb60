/*
 * Runs a boost action when its view is clicked. It wraps the action in a new session and posts it
 * to the activity's handler.
 */
package com.qihoo360.smartkey.action.quickswitcher;

import android.os.SystemClock;
import android.view.View;

import com.qihoo360.smartkey.action.boost.BoostAction;
import com.qihoo360.smartkey.action.boost.BoostSetting;
import com.dalrivo.framework.recognition.RecognitionResult;
import com.dalrivo.framework.session.Session;
import com.dalrivo.framework.session.SessionManager;

class BoostClickListener implements View.OnClickListener {

    final QuickAccessPanelActivity activity;

    BoostClickListener(QuickAccessPanelActivity activity) {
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
        BoostSetting boostSetting = new BoostSetting(
                "boost_from_quick_access_panel", "~");
        BoostAction action = new BoostAction(session, boostSetting);
        // The action is added as a listener and the session is started before the post. When run()
        // executes later on the handler's thread, the session is therefore already running.
        session.addListener(action);
        session.start();
        activity.handler.post(action);
    }
}
