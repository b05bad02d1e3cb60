/*
 * Callbacks of GestureRecognizer, made in listener order from its add, close and dispatch.
 */
package com.dalrivo.framework.recognition;

/**
 * Told when a gesture begins (its first key gesture) and when it ends (the whole gesture).
 */
public interface GestureListener {
	void onGestureStarted(Gesture gesture);

	void onGestureEnded(Gesture gesture);
}
