package com.belmelia.plugin.home;

import com.dalrivo.framework.action.ActionRunner;

/**
 * The home action takes no values: its setting is saved as soon as it is chosen.
 */
public class HomeActionRunner extends ActionRunner<HomeSetting> {
}
