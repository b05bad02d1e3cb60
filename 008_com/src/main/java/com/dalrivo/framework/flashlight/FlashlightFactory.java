package com.dalrivo.framework.flashlight;

import com.dalrivo.framework.FrameworkApplication;
import com.dalrivo.framework.util.Manufacturer;

public class FlashlightFactory {

	public static FlashlightDevice create() {
		FrameworkApplication app = FrameworkApplication.getInstance();
		return (Manufacturer.XIAOMI ? new MiuiFlashlight(app)
				: new CameraFlashlight(app));
	}
}
