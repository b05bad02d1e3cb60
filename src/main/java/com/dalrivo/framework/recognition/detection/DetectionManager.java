/*
 * Handles carry no state and read the saved headset state each time isReady is called.
 */
package com.dalrivo.framework.recognition.detection;

import com.dalrivo.framework.SmartKey;

/**
 * Hands out handles on headset detection; a handle is ready while a headset is plugged in.
 */
public class DetectionManager {

	public static DetectionHandle getHandle() {
		return new DetectionHandle();
	}

	/** A handle holds nothing, so releasing it has nothing to free. */
	public static void release(DetectionHandle handle) {
	}

	public static class DetectionHandle {
		public boolean isReady() {
			// Any non-zero saved state counts as plugged in. Nothing is cached, so a handle
			// follows later plug events.
			return SmartKey.getHeadsetState() != 0;
		}
	}
}
