/*
 * Keeps the keyguard out of the way while a gesture session runs, then puts it back.
 * SessionManager runs it as a Runnable on its own handler, and run re-posts itself every 100 ms.
 * If the keyguard was locked when the watcher was built, the first poll that finds a session with
 * flag 1 disables the keyguard and records the top activity. On a secure keyguard, polling ends
 * and the keyguard is restored once the foreground moves to an activity whose class is in the
 * class set or whose package is outside the package set. Restoring re-enables the keyguard and
 * destroys flag-1 sessions.
 */
package com.dalrivo.framework.session;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;

import java.util.HashSet;
import java.util.Set;

public class LockScreenWatcher implements Runnable {

    private final Context context;
    private final PowerManager powerManager;
    private final ActivityManager activityManager;
    private final Set<String> whitelistedClasses = new HashSet<String>();
    private final Set<String> whitelistedPackages = new HashSet<String>();
    /**
     * Captured once at construction, so a watcher never sees a lock that begins later;
     * SessionManager drops its watcher on screen-off and builds a fresh one for the next session.
     */
    private final boolean keyguardLocked;
    /**
     * Read and written under the keyguardLock monitor so disable and re-enable calls stay paired.
     */
    private boolean keyguardDisabled;
    private final KeyguardManager.KeyguardLock keyguardLock;
    private final Handler handler;
    private final SessionManager sessionManager;
    /**
     * Foreground activity at the moment of suppression; run compares the current top against it.
     */
    private ComponentName topActivity;

    public LockScreenWatcher(SessionManager sessionManager, Handler handler) {
        this.sessionManager = sessionManager;
        this.handler = handler;
        this.context = SmartKey.getInstance();
        this.keyguardLock = createKeyguardLock(this.context);
        this.keyguardLocked = isKeyguardLocked(this.context);
        this.powerManager = SystemServices.getPowerManager(this.context);
        this.activityManager = SystemServices.getActivityManager(this.context);
    }

    /**
     * Asks the KeyguardManager by reflection. Any failure reads as not locked.
     */
    public static boolean isKeyguardLocked(Context c) {
        KeyguardManager keyguardManager = SystemServices.getKeyguardManager(c);
        boolean locked = false;
        try {
            locked = (Boolean) keyguardManager.getClass().getDeclaredMethod("isKeyguardLocked").invoke(keyguardManager);
        } catch (Exception e) {
        }
        return locked;
    }

    /**
     * Asks the KeyguardManager by reflection. Any failure reads as not secure.
     */
    public static boolean isKeyguardSecure(Context c) {
        KeyguardManager keyguardManager = SystemServices.getKeyguardManager(c);
        boolean secure = false;
        try {
            secure = (Boolean) keyguardManager.getClass().getDeclaredMethod("isKeyguardSecure").invoke(keyguardManager);
        } catch (Exception e) {
        }
        return secure;
    }

    private static KeyguardManager.KeyguardLock createKeyguardLock(Context c) {
        // The current time only serves as the lock's tag.
        return SystemServices.getKeyguardManager(c).newKeyguardLock(String.valueOf(System.currentTimeMillis()));
    }

    public void suppressKeyguard() {
        // Recorded even when the keyguard is already disabled, so a repeat call moves the
        // reference activity.
        this.topActivity = this.activityManager.getRunningTasks(1).get(0).topActivity;
        synchronized (this.keyguardLock) {
            // Disables at most once per watcher, and only if the keyguard was locked when the
            // watcher was built.
            if (this.keyguardLocked && !this.keyguardDisabled) {
                this.keyguardLock.disableKeyguard();
                this.keyguardDisabled = true;
            }
        }
    }

    public void addWhitelistedPackages(String... packages) {
        for (String wp : packages) {
            this.whitelistedPackages.add(wp);
        }
    }

    boolean isClassWhitelisted(ComponentName component) {
        return this.whitelistedClasses.contains(component.getClassName());
    }

    public void restoreKeyguard() {
        // Removes pending polls first so run does not re-post after the keyguard is back.
        this.handler.removeCallbacks(this);
        synchronized (this.keyguardLock) {
            if (this.keyguardDisabled) {
                this.keyguardLock.reenableKeyguard();
                this.keyguardDisabled = false;
            }
        }
        // Sessions carrying flag 1 are destroyed along with every restore, whichever path called
        // it.
        for (Session session : this.sessionManager.getSessions()) {
            if (session.hasFlag(1)) {
                session.destroy();
            }
        }
    }

    public void addWhitelistedClasses(String... classes) {
        for (String wc : classes) {
            this.whitelistedClasses.add(wc);
        }
    }

    boolean isPackageWhitelisted(ComponentName component) {
        return this.whitelistedPackages.contains(component.getPackageName());
    }

    /**
     * One poll: suppress if a flag-1 session needs it, then decide whether to poll again in 100
     * ms.
     */
    public void run() {
        int secure;
        if (this.keyguardLocked && !this.keyguardDisabled) {
            for (Session session : this.sessionManager.getSessions()) {
                if (session.hasFlag(1)) {
                    suppressKeyguard();
                    break;
                }
            }
        }
        if (isKeyguardSecure(this.context)) {
            secure = 1;
        } else {
            secure = 0;
        }
        // Secure keyguard: while the recorded activity stays on top, polling continues. A
        // different top restores and stops, unless its package is whitelisted and its class is
        // not; for example, another activity of an allowed package keeps polling.
        if (secure != 0) {
            ComponentName component = this.activityManager.getRunningTasks(1).get(0).topActivity;
            if (this.topActivity == null || !this.topActivity.equals(component)) {
                if (isClassWhitelisted(component) || !isPackageWhitelisted(component)) {
                    restoreKeyguard();
                    return;
                }
            } else {
                this.handler.postDelayed(this, 100);
                return;
            }
        } else if (!this.powerManager.isScreenOn()) {
            return;
        }
        this.handler.postDelayed(this, 100);
    }
}
