package com.belmelia.plugin.acceleration;

import com.dalrivo.framework.action.ActionRunner;

/**
 * Freeing memory takes no values: its setting is saved as soon as it is chosen.
 */
public class AccelerationActionRunner extends ActionRunner<AccelerationSetting> {
}
