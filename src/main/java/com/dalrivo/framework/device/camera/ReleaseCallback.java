/*
 * Single-method callback that a Source uses to report how a release turned out.
 */
package com.dalrivo.framework.device.camera;

/**
 * Told when a source has let the camera go: errno 0, or why it could not.
 */
public interface ReleaseCallback {
	void onReleased(int errno);
}
