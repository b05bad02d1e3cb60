/*
 * Wraps a SessionContext and keeps the SessionManager's shared list and handler in step with the
 * session's start and destroy. Every other Session call passes straight through to the context.
 * Here the list is guarded by locking on the list itself.
 */
package com.dalrivo.framework.session;

import android.content.Context;

import com.dalrivo.framework.recognition.Gesture;

/**
 * The session an action gets. It stands in the manager's session list from start to destroy, and
 * at start asks the manager's thread to watch the lock screen when the session may show over it
 * (flag 1). Everything else goes to its context.
 */
class SessionHandle implements Session {
    private final SessionManager manager;
    private final SessionContext context;

    SessionHandle(SessionManager manager, SessionContext context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void start() {
        // The session is listed before its context starts, so it is already in the list while the
        // context starts.
        synchronized (manager.sessions) {
            manager.sessions.add(this);
        }
        if (context.hasFlag(1)) {
            // Message 3 carries this handle as its object for the manager's handler.
            manager.handler.obtainMessage(3, this).sendToTarget();
        }
        context.start();
    }

    @Override
    public void destroy() {
        synchronized (manager.sessions) {
            // Unlisted before the context is destroyed.
            manager.sessions.remove(this);
        }
        context.destroy();
    }

    @Override
    public void addAllowedPackages(String... packages) {
        context.addAllowedPackages(packages);
    }

    @Override
    public void addFlags(int flags) {
        context.addFlags(flags);
    }

    @Override
    public void addListener(SessionListener listener) {
        context.addListener(listener);
    }

    @Override
    public String[] getAllowedClasses() {
        return context.getAllowedClasses();
    }

    @Override
    public String[] getAllowedPackages() {
        return context.getAllowedPackages();
    }

    @Override
    public Context getContext() {
        // Returns the SessionContext itself, which serves as the Context.
        return context;
    }

    @Override
    public Gesture getGesture() {
        return context.getGesture();
    }

    @Override
    public String getId() {
        return context.getId();
    }

    @Override
    public boolean hasFlag(int flag) {
        return context.hasFlag(flag);
    }
}
