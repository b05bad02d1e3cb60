package com.belmelia.plugin.flash;

import com.dalrivo.framework.action.ActionRunner;

/**
 * The flash action takes no values: its setting is saved as soon as it is chosen.
 */
public class FlashActionRunner extends ActionRunner<FlashSetting> {
}
