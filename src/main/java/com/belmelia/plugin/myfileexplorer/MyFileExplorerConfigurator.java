package com.belmelia.plugin.myfileexplorer;

import com.dalrivo.framework.action.ActionRunner;

/**
 * The file explorer action takes no values: its setting is saved as soon as it is chosen.
 */
public class MyFileExplorerConfigurator extends ActionRunner<MyFileExplorerSetting> {
}
