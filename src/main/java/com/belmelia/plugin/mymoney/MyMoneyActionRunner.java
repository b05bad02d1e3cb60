package com.belmelia.plugin.mymoney;

import com.dalrivo.framework.action.ActionRunner;

/**
 * The settings page of the mymoney action. It takes no values:
 * the setting is saved as soon as it is chosen.
 */
public class MyMoneyActionRunner extends ActionRunner<MyMoneySetting> {
}
