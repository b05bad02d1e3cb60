package com.dalrivo.framework.recognition;

import android.os.SystemClock;

/**
 * This class represents a basic gesture, which could be clicked, long pressed, or relatively complicated gesture
 * formed from user-defined gestures. Since a gesture might be combination of several other sub-gesture, it means
 * <code>Gesture</code> has it start time, and end time.
 * 
 * <p>
 * This class also provides user-friendly toString method, consisting of gesture signature, start time and end time,
 * for example <code>!@?{1414764377453,1414764378093}</code>.
 */
public abstract class AbstractGesture implements Gesture {

	/**
	 * Stored times come from this constructor or stay 0; equals, hashCode and toString read them
	 * only through the getters, so subclasses that override the getters are compared by their own
	 * values.
	 */
	private static final long serialVersionUID = 5681291004079373687L;

	private String signature;
	private long startTime;
	private long eventTime;

	public AbstractGesture() {
		// do nothing
	}

	public AbstractGesture(String signature, long startTime, long eventTime) {
		this.signature = signature;
		this.startTime = startTime;
		this.eventTime = eventTime;

		// Sanity check
		if (this.startTime <= 0) {
			this.startTime = SystemClock.uptimeMillis();
		}
		if (this.eventTime <= 0) {
			this.eventTime = SystemClock.uptimeMillis();
		}
	}

	/* (non-Javadoc)
	 * @see com.dalrivo.framework.recognition.Gesture#getSignature()
	 */
	@Override
	public String getSignature() {
		return signature;
	}

	/* (non-Javadoc)
	 * @see com.dalrivo.framework.recognition.Gesture#getStartTime()
	 */
	@Override
	public long getStartTime() {
		return startTime;
	}

	/* (non-Javadoc)
	 * @see com.dalrivo.framework.recognition.Gesture#getEventTime()
	 */
	@Override
	public long getEventTime() {
		return eventTime;
	}

	@Override
	public int hashCode() {
		final int prime = 31;

		long st = getStartTime(), et = getEventTime();
		int result = getSignature().hashCode();
		// Folds each 64-bit time into an int. For example, st = 4294967301 (2^32 + 5) gives
		// 4294967301 ^ 1 = 4294967300, which casts to 4.
		result = prime * result + (int) (st ^ (st >>> 32));
		result = prime * result + (int) (et ^ (et >>> 32));

		return result;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;

		// Any AbstractGesture subclass can match, so two gestures of different classes with the
		// same signature and times are equal.
		if (o instanceof AbstractGesture) {
			AbstractGesture other = (AbstractGesture) o;
			result = (getStartTime() == other.getStartTime()) && (getEventTime() == other.getEventTime())
					&& getSignature().equals(other.getSignature());
		}

		return result;
	}

	@Override
	public String toString() {
		return getSignature() + "{" + getStartTime() + "," + getEventTime() + "}";
	}
}
