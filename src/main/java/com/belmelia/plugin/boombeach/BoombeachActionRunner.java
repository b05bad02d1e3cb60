package com.belmelia.plugin.boombeach;

import com.dalrivo.framework.action.ActionRunner;

/**
 * The settings page of the boombeach action. It takes no values: the setting is saved as soon as
 * it is chosen.
 */
public class BoombeachActionRunner extends ActionRunner<BoombeachSetting> {
}
