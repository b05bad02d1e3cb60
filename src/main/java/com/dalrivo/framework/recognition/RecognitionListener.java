/*
 * Matches the two calls GestureRecognizer makes on its helper: one per key gesture, and one per
 * closed chain or dispatched gesture.
 */
package com.dalrivo.framework.recognition;

/**
 * Told of each key gesture as it is recognised, and of the whole gesture once its chain closes.
 */
public interface RecognitionListener {
	void onRecognized(Gesture gesture);

	void onRecognitionComplete(Gesture gesture);
}
