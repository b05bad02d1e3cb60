/*
 * Gesture with a caller-chosen signature; the no-argument constructor leaves the signature null
 * and both times 0.
 */
package com.dalrivo.framework.recognition;

public class VirtualGesture extends AbstractGesture {

	public static final String SIGNATURE = "~";
	
	private static final long serialVersionUID = -890196722417247519L;

	public VirtualGesture() {
		// Do nothing.
	}
	
	public VirtualGesture(String signature, long startTime, long endTime) {
		super(signature, startTime, endTime);
	}
}
