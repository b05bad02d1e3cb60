package com.belmelia.plugin.camera;

import com.dalrivo.framework.action.ActionRunner;

/**
 * The settings page of the camera action. It takes no values:
 * the setting is saved as soon as it is chosen.
 */
public class CameraActionRunner extends ActionRunner<CameraSetting> {
}
