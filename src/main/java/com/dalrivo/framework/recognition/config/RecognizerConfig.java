package com.dalrivo.framework.recognition.config;

/**
 * How the recognizer chains key gestures.
 */
public interface RecognizerConfig {
	/** A chain closes at once when it holds this many key gestures. */
	int getMaxChainLength();
}
