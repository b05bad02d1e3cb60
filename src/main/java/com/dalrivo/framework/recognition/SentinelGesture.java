/*
 * Gesture with an empty signature and zero start and end times. Every instance equals every other
 * and all hash by class, so a hash set keeps at most one.
 */
package com.dalrivo.framework.recognition;

public class SentinelGesture implements Gesture {

    public SentinelGesture() {
        // do nothing
    }

    private static final long serialVersionUID = -7592782066862895325L;

    @Override
    public String getSignature() {
        return "";
    }

    @Override
    public long getStartTime() {
        return 0;
    }

    @Override
    public long getEventTime() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SentinelGesture;
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
