/*
 * A camera holder that gives the camera up through a callback when asked.
 */
package com.dalrivo.framework.device.camera;

/**
 * One who holds the camera, asked to let it go when another wants it.
 */
public interface Source {
	void release(ReleaseCallback callback);
}
