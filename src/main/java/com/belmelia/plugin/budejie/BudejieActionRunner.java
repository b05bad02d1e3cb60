package com.belmelia.plugin.budejie;

import com.dalrivo.framework.action.ActionRunner;

/**
 * The settings page of the budejie action. It takes no values:
 * the setting is saved as soon as it is chosen.
 */
public class BudejieActionRunner extends ActionRunner<BudejieSetting> {
}
