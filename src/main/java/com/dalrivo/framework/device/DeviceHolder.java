/*
 * Read-only view of a device: it offers only getters, with no way to change the device.
 */
package com.dalrivo.framework.device;

import com.dalrivo.framework.device.camera.Source;

/**
 * A device, its state (0 off) and who holds it.
 */
public interface DeviceHolder<T> {
	T get();

	int getState();

	Source getSource();
}
