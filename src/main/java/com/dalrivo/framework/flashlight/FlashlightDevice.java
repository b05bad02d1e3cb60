/*
 * Both device variants implement this contract; results arrive through the callback, which may be
 * null, and the shown getState implementations return 0 or 1.
 */
package com.dalrivo.framework.flashlight;

import com.dalrivo.framework.device.DeviceCallback;
import com.dalrivo.framework.device.camera.Source;

public interface FlashlightDevice {

	int getState();

	void turnOn(Source source, DeviceCallback<FlashlightDevice> callback);

	Source getSource();

	void turnOff(Source source, DeviceCallback<FlashlightDevice> callback);

}
