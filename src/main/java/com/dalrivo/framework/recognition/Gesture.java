package com.dalrivo.framework.recognition;

import java.io.Serializable;

/**
 * The <code>Gesture</code> class represents a basic gesture, which could be clicked, long pressed, or relatively complicated gesture
 * formed from user-defined gestures. Since a gesture might be combination of several other sub-gesture, it means
 * <code>Gesture</code> has it start time, and end time.
 */
public interface Gesture extends Serializable {

	/**
	 * Get the signature of this gesture. Signature is the basic identity.
	 * @return the signature of this gesture.
	 */
	String getSignature();

	/**
	 * Get the start time of this gesture. 
	 * @return the start time of this gesture.
	 */
	long getStartTime();

	/**
	 * Get the last event time of this gesture. 
	 * @return the last event time of this gesture.
	 */
	long getEventTime();
}
