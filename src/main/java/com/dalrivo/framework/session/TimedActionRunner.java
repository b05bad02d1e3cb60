/*
 * Runnable that runs one action on whatever handler it is posted to, logs any Exception the action
 * throws, then logs the elapsed milliseconds.
 */
package com.dalrivo.framework.session;

import android.os.SystemClock;

import com.dalrivo.framework.action.Action;

class TimedActionRunner implements Runnable {

    final Action action;
    final GestureDispatcher dispatcher;

    TimedActionRunner(GestureDispatcher dispatcher, Action action) {
        this.dispatcher = dispatcher;
        this.action = action;
    }

    public void run() {
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes.
        long start = SystemClock.elapsedRealtime();
        try {
            this.action.run();
        } catch (Exception e) {
            GestureDispatcher.LOG.error(e);
        }
        GestureDispatcher.LOG.debug("Elapsed %d ms for %s\n", SystemClock.elapsedRealtime() - start, this.action.getName());
    }
}
