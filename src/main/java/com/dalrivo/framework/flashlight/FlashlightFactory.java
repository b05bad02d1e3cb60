/*
 * Picks the device variant, using the application singleton as context: MiuiFlashlight when the
 * manufacturer flag is set, otherwise CameraFlashlight.
 */
package com.dalrivo.framework.flashlight;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.util.Manufacturer;

public class FlashlightFactory {

	public static FlashlightDevice create() {
		SmartKey app = SmartKey.getInstance();
		return (Manufacturer.XIAOMI ? new MiuiFlashlight(app)
				: new CameraFlashlight(app));
	}
}
