/*
 * Contract for a gesture-started session: a Context with an id and gesture, a flag bit set,
 * allowed class and package lists, and start and destroy listeners.
 */
package com.dalrivo.framework.session;

import android.content.Context;

import com.dalrivo.framework.recognition.Gesture;

public interface Session {

    void addAllowedPackages(String... packages);

    void addFlags(int flags);

    void addListener(SessionListener listener);

    void destroy();

    String[] getAllowedClasses();

    String[] getAllowedPackages();

    Context getContext();

    Gesture getGesture();

    String getId();

    boolean hasFlag(int flag);

    void start();
}
