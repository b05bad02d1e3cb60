package com.belmelia.plugin.screenlock;

import com.dalrivo.framework.action.ActionRunner;

/**
 * The settings page of the screen lock action. It takes no values:
 * its page only confirms the choice.
 */
public class ScreenLockActionRunner extends ActionRunner<ScreenLockSetting> {
}
