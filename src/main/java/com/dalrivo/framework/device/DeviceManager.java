/*
 * Combines access to a device's holder with registering listeners for its state changes.
 */
package com.dalrivo.framework.device;

/**
 * Owns a device and tells listeners when its state changes.
 */
public interface DeviceManager<T> {
	DeviceHolder<T> getState();

	void addListener(StateListener listener);

	void removeListener(StateListener listener);
}
