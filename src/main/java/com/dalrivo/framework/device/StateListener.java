/*
 * Listener that a DeviceManager tells of each StateChangeEvent of its device.
 */
package com.dalrivo.framework.device;

public interface StateListener {
	void onStateChanged(StateChangeEvent event);
}
