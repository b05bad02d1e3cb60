package com.belmelia.plugin.mymoney;

import com.dalrivo.framework.action.ActionRunner;

/**
 * The money-book action takes no values: its setting is saved as soon as it is chosen.
 */
public class MyMoneyActionRunner extends ActionRunner<MyMoneySetting> {
}
