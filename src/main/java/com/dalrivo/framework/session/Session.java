package com.dalrivo.framework.session;

import android.content.Context;

import com.dalrivo.framework.recognition.Gesture;

/**
 * One gesture-triggered run. It carries the gesture, flag bits, and the classes and packages
 * allowed while it lasts.
 */
public interface Session {

    void addAllowedPackages(String... strArr);

    void addFlags(int i);

    void addListener(SessionListener sessionListener);

    void destroy();

    String[] getAllowedClasses();

    String[] getAllowedPackages();

    Context getContext();

    Gesture getGesture();

    String getId();

    boolean hasFlag(int i);

    void start();
}
