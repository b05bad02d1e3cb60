/*
 * On screen-off, destroys each session carrying flag 2 and sends code 4 so SessionManager's thread
 * restores the keyguard through its current watcher.
 */
package com.dalrivo.framework.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenOffReceiver extends BroadcastReceiver {

    ScreenOffReceiver() {
    }

    public void onReceive(Context c, Intent intent) {
        SessionManager sm = SessionManager.getInstance();
        for (Session session : sm.getSessions()) {
            if (session.hasFlag(2)) {
                session.destroy();
            }
        }
        sm.handler.sendEmptyMessage(4);
    }
}
