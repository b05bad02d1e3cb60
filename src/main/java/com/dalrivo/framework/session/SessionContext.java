/*
 * Implements Session as a ContextWrapper around the application object, so actions can use it as
 * their Context. Allowed classes and packages start from the AllowedClasses and AllowedPackages
 * annotations on the application class. They grow as activities are started through the session.
 * Service start and stop requests are rewritten into intents to PluginServiceManager. start and
 * destroy each notify listeners at most once.
 */
package com.dalrivo.framework.session;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.annotation.AllowedClasses;
import com.dalrivo.framework.annotation.AllowedPackages;
import com.dalrivo.framework.recognition.Gesture;
import com.dalrivo.framework.plugin.PluginServiceManager;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

class SessionContext extends ContextWrapper implements Session {

    private final Set<String> allowedClasses = new HashSet<String>();
    private final Set<String> allowedPackages = new HashSet<String>();
    private int flags;
    private final Gesture gesture;
    private final String id;
    private final Vector<SessionListener> listeners = new Vector<SessionListener>();
    private ComponentName lastComponent;
    /**
     * Volatile because start, destroy and their callers may run on different threads.
     */
    private volatile boolean started;
    /**
     * Milliseconds; set to 5000 by the constructor and read through getTimeout.
     */
    private long timeout;
    private volatile boolean destroyed;

    public SessionContext(String id, Gesture gesture) {
        super(SmartKey.getInstance());
        this.id = id;
        this.gesture = gesture;
        this.timeout = 5000L;
        // Annotations come from the runtime class of the application singleton, not from the
        // action.
        Class<?> cls = SmartKey.getInstance().getClass();
        AllowedClasses classes = cls.getAnnotation(AllowedClasses.class);
        if (classes != null) {
            for (Class<?> allowed : classes.value()) {
                this.allowedClasses.add(allowed.getName());
            }
        }
        AllowedPackages packages = cls.getAnnotation(AllowedPackages.class);
        if (packages != null) {
            for (String pkg : packages.value()) {
                this.allowedPackages.add(pkg);
            }
        }
    }

    @Override
    public void destroy() {
        // A second call does nothing. Listeners are told first and the lists emptied afterwards,
        // so getAllowedClasses and getAllowedPackages then return empty arrays.
        if (!this.destroyed) {
            this.destroyed = true;
            for (SessionListener listener : this.listeners) {
                listener.onDestroy(this);
            }
            this.listeners.clear();
            this.allowedClasses.clear();
            this.allowedPackages.clear();
        }
    }

    @Override
    public void addFlags(int flags) {
        // Bits accumulate and are never cleared: addFlags(1) then addFlags(2) leaves 3, and
        // hasFlag(2) is then true.
        this.flags |= flags;
    }

    @Override
    public void addListener(SessionListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void addAllowedPackages(String... packages) {
        for (String pkg : packages) {
            this.allowedPackages.add(pkg);
        }
    }

    @Override
    public boolean hasFlag(int flag) {
        // True if any bit of the argument is set, so hasFlag(3) holds when only flag 1 is set.
        return (this.flags & flag) != 0;
    }

    @Override
    public String[] getAllowedClasses() {
        // Returns a copy, so callers cannot change the set; order follows the HashSet and is not
        // fixed.
        return this.allowedClasses.toArray(new String[this.allowedClasses.size()]);
    }

    @Override
    public String[] getAllowedPackages() {
        return this.allowedPackages.toArray(new String[this.allowedPackages.size()]);
    }

    @Override
    public String getId() {
        return this.id;
    }

    public Context getContext() {
        return this;
    }

    @Override
    public Gesture getGesture() {
        return this.gesture;
    }

    @Override
    public void start() {
        // Listeners added after the first start are never told of it.
        if (!isStarted()) {
            this.started = true;
            for (SessionListener listener : this.listeners) {
                listener.onStart(this);
            }
        }
    }

    public long getTimeout() {
        return this.timeout;
    }

    public boolean isStarted() {
        return this.started;
    }

    @Override
    public void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component != null) {
            if (this.lastComponent != null) {
                this.lastComponent = component;
            }
            // Any activity launched through the session with an explicit component adds that
            // component's package to the allowed packages; intents without a component add
            // nothing.
            this.allowedPackages.add(component.getPackageName());
        }
        super.startActivity(intent);
    }

    // Service calls are routed through PluginServiceManager with the original intent and a command code.
    public ComponentName startService(Intent service) {
        // The caller gets back PluginServiceManager's component, not the target's.
        Intent intent = new Intent(this, PluginServiceManager.class);
        intent.putExtra("original", service);
        intent.putExtra("command", 16);
        return super.startService(intent);
    }

    @Override
    public boolean stopService(Intent name) {
        // Sent through startService with command 32. True means PluginServiceManager was reached, not that
        // the target stopped.
        Intent intent = new Intent(this, PluginServiceManager.class);
        intent.putExtra("original", name);
        intent.putExtra("command", 32);
        return super.startService(intent) != null;
    }
}
