/*
 * Receives the result of a device request together with the holder of the device.
 */
package com.dalrivo.framework.device;

/**
 * Told how a request on a device ended: code 0 when it worked.
 */
public interface DeviceCallback<T> {
	void onResult(DeviceHolder<T> holder, int code);
}
