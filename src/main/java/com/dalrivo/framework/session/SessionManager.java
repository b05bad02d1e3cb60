/*
 * Singleton that creates sessions with increasing numeric ids and runs lock-screen handling on its
 * own daemon thread. Callers post to its handler. Code 3 hands a session's allowed classes and
 * packages to the watcher kept for that thread and starts polling. Code 4, sent by
 * ScreenOffReceiver, restores the keyguard and forgets the watcher. Codes 1 and 2 are accepted
 * with no work. The sessions list is read as a snapshot under its own lock.
 */
package com.dalrivo.framework.session;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.recognition.Gesture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class SessionManager implements Handler.Callback {

    private static final SessionManager instance = new SessionManager();
    /**
     * Package-visible so ScreenOffReceiver can send code 4 to this thread.
     */
    final Handler handler;
    final Logger log = LoggerFactory.getLogger(SessionManager.class);
    /**
     * Guarded by its own monitor; getSessions copies it under that lock.
     */
    final List<Session> sessions = new ArrayList<Session>();
    private final HandlerThread thread;
    /**
     * Every message runs on the one handler thread, so this holds at most one watcher at a time.
     */
    private final ThreadLocal<LockScreenWatcher> threadLocalWatcher = new ThreadLocal<LockScreenWatcher>();
    private final BroadcastReceiver screenOffReceiver = new ScreenOffReceiver();
    private static final AtomicLong idCounter = new AtomicLong(0);

    /**
     * Built eagerly at class load, which also registers the screen-off receiver, so
     * SmartKey must already exist.
     */
    private SessionManager() {
        this.thread = new HandlerThread("SessionManager");
        this.thread.setDaemon(true);
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper(), this);
        SmartKey.getInstance().registerReceiver(this.screenOffReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
    }

    public static SessionManager getInstance() {
        return instance;
    }

    public Session createSession(Gesture gesture) {
        // Ids start at 1 and never repeat within a process: the first session is "1", the next
        // "2".
        String id = String.valueOf(idCounter.incrementAndGet());
        SessionContext context = new SessionContext(id, gesture);
        this.log.debug("New session [%s]\n", id);
        // Callers receive a SessionHandle wrapping the context, not the context itself.
        return new SessionHandle(this, context);
    }

    public Session[] getSessions() {
        Session[] array;
        synchronized (this.sessions) {
            // A snapshot, so callers may destroy sessions while looping without touching the live
            // list.
            array = this.sessions.toArray(new Session[this.sessions.size()]);
        }
        return array;
    }

    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
            case 2:
                return true;
            case 3:
                LockScreenWatcher watcher = this.threadLocalWatcher.get();
                // One watcher collects entries across sessions until code 4: each new session's
                // lists are added to the same sets.
                if (watcher == null) {
                    watcher = new LockScreenWatcher(this, this.handler);
                    this.threadLocalWatcher.set(watcher);
                }
                Session sc = (Session) msg.obj;
                watcher.addWhitelistedClasses(sc.getAllowedClasses());
                watcher.addWhitelistedPackages(sc.getAllowedPackages());
                // The first poll runs 100 ms after the request.
                this.handler.postDelayed(watcher, 100);
                return true;
            case 4:
                LockScreenWatcher lsw = this.threadLocalWatcher.get();
                if (lsw != null) {
                    lsw.restoreKeyguard();
                    this.threadLocalWatcher.remove();
                }
                return true;
            default:
                return false;
        }
    }
}
