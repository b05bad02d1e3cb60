/*
 * Carries signature "*"; the one-argument constructor ends the gesture at the current wall-clock
 * time, and the base class replaces any non-positive time with uptime.
 */
package com.dalrivo.framework.recognition;

/**
 * The <code>ShortClickGesture</code> class describes a short single click.
 * 
 */
public class ShortClickGesture extends AbstractGesture {

	public static final String SIGNATURE = "*";

	private static final long serialVersionUID = 5127673549838766950L;

	public ShortClickGesture(long startTime) {
		super(SIGNATURE, startTime, System.currentTimeMillis());
	}

	public ShortClickGesture(long startTime, long eventTime) {
		super(SIGNATURE, startTime, eventTime);
	}
}
